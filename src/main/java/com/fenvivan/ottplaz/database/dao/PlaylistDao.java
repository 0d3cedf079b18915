package com.fenvivan.ottplaz.database.dao;

import androidx.lifecycle.LiveData;

import com.fenvivan.ottplaz.playlists.Playlist;

import java.util.List;

/**
 * Data Access Object for Playlist records. Only observeAll returns an observable result; every
 * other method returns its value directly.
 */
public interface PlaylistDao {

    void insert(String name, int order);

    void insertAll(List<Playlist> playlists);

    void upsert(Playlist playlist);

    void update(Playlist playlist);

    Playlist getFirst();

    void reset();

    List<Playlist> getAllOrdered();

    Playlist getById(long id);

    List<Playlist> getAll();

    LiveData<List<Playlist>> observeAll();

    void updateOrder(long id, long newOrder);

    void updateName(long id, String newName);

    long getIdByName(String name);

    List<String> getAllNames();

    void replace(Playlist playlist);

    void deleteAll();

    void deleteById(long id);

    void clearSelection();

    int count();
}
