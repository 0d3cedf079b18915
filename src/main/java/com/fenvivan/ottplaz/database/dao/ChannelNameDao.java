package com.fenvivan.ottplaz.database.dao;

import com.fenvivan.ottplaz.epg.EpgChannelName;

import java.util.List;

/**
 * Data Access Object for the channel_names table, implemented by ChannelNameDaoImpl.
 */
public interface ChannelNameDao {

    void insertAll(List<EpgChannelName> names);

    void updateAll(List<EpgChannelName> names);

    List<Long> getIdsByNames(List<String> names);

    List<Long> getIdsByNameOrAlias(String name, String alias);
}
