package com.fenvivan.ottplaz.database.dao;

import androidx.lifecycle.LiveData;

import com.fenvivan.ottplaz.playlists.Playlist;

import java.util.List;

/**
 * Data Access Object for Playlist records. Only observeAll returns an observable result; every
 * other method returns its value directly.
 */
public interface PlaylistDao {

    void insert(String source, int daysMax);

    void insertAll(List<Playlist> playlists);

    void insert(Playlist playlist);

    void update(Playlist playlist);

    Playlist getFirst();

    void reset();

    List<Playlist> getAllOrdered();

    Playlist getById(long id);

    List<Playlist> getAll();

    LiveData<List<Playlist>> observeAll();

    void updateOrder(long id, long lastUpdated);

    void updateName(long id, String timezone);

    long getIdByName(String source);

    List<String> getAllNames();

    void delete(Playlist playlist);

    void deleteAll();

    void deleteById(long id);

    void clearSelection();

    int count();
}
