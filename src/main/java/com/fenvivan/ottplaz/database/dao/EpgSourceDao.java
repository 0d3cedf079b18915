package com.fenvivan.ottplaz.database.dao;

import androidx.lifecycle.LiveData;

import com.fenvivan.ottplaz.epg.EpgSource;

import java.util.List;

/**
 * Data Access Object for the epg_sources table, implemented by EpgSourceDaoImpl.
 */
public interface EpgSourceDao {

    void insertAll(List<EpgSource> sources);

    void insert(EpgSource source);

    void deleteById(long id);

    void resetLastUpdated();

    void deactivate(long id);

    EpgSource getFirstSource();

    boolean isEmpty();

    List<EpgSource> getActiveSources();

    List<EpgSource> getActiveSourcesByIds(List<Long> sourceIds);

    List<EpgSource> getAllSources();

    LiveData<List<EpgSource>> observeAll();

    long getIdByUrl(String url);

    void updateLastUpdated(long sourceId, long timestamp);

    int getTimeOffsetForChannel(long channelId);

    int getMaxTimeOffset();

    void updateSource(long id, String name, String url, int updateFrequency, int timeOffset, boolean isActive);

    /**
     * The body of isEmpty, kept outside the implementation.
     */
    final class DefaultImpls {

        private DefaultImpls() {
        }

        public static boolean isEmpty(EpgSourceDao dao) {
            return dao.getFirstSource() == null;
        }
    }
}
