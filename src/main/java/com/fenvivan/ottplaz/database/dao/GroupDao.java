package com.fenvivan.ottplaz.database.dao;

import com.fenvivan.ottplaz.groups.Group;

import java.util.List;

/**
 * Data Access Object for {@link Group} entity. Provides operations for managing group records in the database.
 */
public interface GroupDao {

    /**
     * Inserts multiple groups into the database.
     *
     * @param groups List of {@link Group} entities to be inserted.
     */
    void insertAll(List<Group> groups);

    /**
     * Deletes all groups associated with a specific playlist.
     *
     * @param playlistId The ID of the playlist whose groups are to be deleted.
     */
    void deleteByPlaylistId(long playlistId);

    /**
     * Retrieves all groups associated with a specific playlist.
     *
     * @param playlistId The ID of the playlist.
     * @return A list of groups belonging to the specified playlist.
     */
    List<Group> getByPlaylistId(long playlistId);
}
