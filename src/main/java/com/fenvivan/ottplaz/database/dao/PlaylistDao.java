/*
 * Declares the operations on stored playlists that callers use: single and bulk inserts, updates,
 * deletes, lookups by id or source, default selection and catch-up limits. Only observeAll returns
 * LiveData; every other method returns a plain value or nothing.
 */
package com.fenvivan.ottplaz.database.dao;

import androidx.lifecycle.LiveData;

import com.fenvivan.ottplaz.playlists.Playlist;

import java.util.List;

public interface PlaylistDao {

    void updateCatchupDays(String source, int daysMax);

    void insertAll(List<Playlist> playlists);

    void insert(Playlist playlist);

    void update(Playlist playlist);

    Playlist getDefault();

    void clearDefault();

    List<Playlist> getAllOrdered();

    Playlist getById(long id);

    List<Playlist> getAllEnabled();

    LiveData<List<Playlist>> observeAll();

    void updateLastUpdated(long id, long lastUpdated);

    void updateTimezone(long id, String timezone);

    long getIdBySource(String source);

    List<String> getEnabledSources();

    void delete(Playlist playlist);

    void resetLastUpdated();

    void setDefault(long id);

    void setFirstEnabledDefault();

    int getMaxCatchupDays();
}
