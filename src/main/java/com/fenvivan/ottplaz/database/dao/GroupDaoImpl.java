/*
 * Reads and writes rows of the groups table through a Room database, mapping each to a Group. The
 * constructor prepares an insertion adapter and a reusable delete statement; the two write methods
 * run them in their own transactions, releasing the delete statement in a finally block. The read
 * method copies every row for one playlist_id into new Group objects and closes its cursor and
 * pooled query whatever happens.
 */
package com.fenvivan.ottplaz.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvivan.ottplaz.groups.Group;

import java.util.ArrayList;
import java.util.List;

public final class GroupDaoImpl implements GroupDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<Group> __insertionAdapterOfGroup;

    private final SharedSQLiteStatement __deleteStatement;

    public GroupDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfGroup = new EntityInsertionAdapter<Group>(__db) {
            @Override
            public String createQuery() {
                // nullif stores a Group whose id is 0 without an explicit id, and OR IGNORE skips
                // a row that breaks a table constraint instead of throwing.
                return "INSERT OR IGNORE INTO `groups` (`id`,`playlist_id`,`group_name`,`channel_count`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Group entity) {
                // Binding indexes follow the INSERT's column order: id, playlist_id, group_name,
                // channel_count.
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getPlaylistId());
                if (entity.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getName());
                }
                statement.bindLong(4, entity.getChannelCount());
            }
        };
        this.__deleteStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every group of one playlist at once; a playlist with no groups deletes
                // nothing.
                return "DELETE FROM groups WHERE playlist_id = ?";
            }
        };
    }

    /**
     * All groups go in one transaction, so an exception rolls back the whole list while OR IGNORE
     * skips do not.
     */
    @Override
    public void insertAll(final List<Group> groups) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfGroup.insert(groups);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteByPlaylistId(final long playlistId) {
        this.__db.assertNotSuspendingTransaction();
        // The shared statement is borrowed here and handed back after endTransaction, even when
        // the delete throws.
        final SupportSQLiteStatement _stmt = this.__deleteStatement.acquire();
        _stmt.bindLong(1, playlistId);
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__deleteStatement.release(_stmt);
        }
    }

    @Override
    public List<Group> getByPlaylistId(final long playlistId) {
        final String _sql = "SELECT `groups`.`id` AS `id`, `groups`.`playlist_id` AS `playlist_id`, `groups`.`group_name` AS `group_name`, `groups`.`channel_count` AS `channel_count` FROM groups WHERE playlist_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, playlistId);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
            final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
            final int _cursorIndexOfChannelCount = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_count");
            // Returns an empty list, never null, when the playlist has no groups.
            final List<Group> _result = new ArrayList<Group>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Group _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpPlaylistId;
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfGroupName);
                final int _tmpChannelCount;
                _tmpChannelCount = _cursor.getInt(_cursorIndexOfChannelCount);
                // Unlike EpgSource, Group takes its id through the constructor, so no setter is
                // needed after building it.
                _item = new Group(_tmpId,_tmpPlaylistId,_tmpName,_tmpChannelCount);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
