/*
 * Declares the blocking operations on stored EPG channel identifiers: batch insert and icon
 * refresh, lookups by source, identity or id, a per-source count, and a per-source delete that
 * removes at most one fixed-size batch per call.
 */
package com.fenvivan.ottplaz.database.dao;

import com.fenvivan.ottplaz.epg.EpgChannelIdentifier;

import java.util.List;
import java.util.Set;

/**
 * Data Access Object for the channel_identifiers table, implemented by ChannelIdentifierDaoImpl.
 */
public interface ChannelIdentifierDao {

    void insertAll(List<EpgChannelIdentifier> identifiers);

    void updateAll(List<EpgChannelIdentifier> identifiers);

    List<EpgChannelIdentifier> getBySourceId(long sourceId);

    List<Long> getIdsByChannelIdentities(List<String> identities);

    long getCount(long sourceId);

    int deleteBatch(long sourceId);

    List<Long> getIdsByIdentityAndSourceIds(String identity, List<Long> sourceIds);

    List<EpgChannelIdentifier> getByIdsAndSourceIds(Set<Long> ids, List<Long> sourceIds);
}
