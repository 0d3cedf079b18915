/*
 * Stores and queries channel names, each row tying one name string to an EPG channel id. Inserts
 * skip rows the OR IGNORE clause rejects, updates rewrite rows matched by their stored id, and
 * each list runs in one transaction. The two lookups turn names into distinct channel ids through
 * the DaoQueries helpers, the same ones the identifier DAO uses.
 */
package com.fenvivan.ottplaz.database.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvivan.ottplaz.epg.EpgChannelName;

import java.util.List;

/**
 * Room DAO for the channel_names table. All methods block the calling thread, and each write runs
 * in its own transaction.
 */
public final class ChannelNameDaoImpl implements ChannelNameDao {
    /**
     * Database shared by both adapters and the lookups.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<EpgChannelName> __insertionAdapterOfEpgChannelName;

    private final EntityDeletionOrUpdateAdapter<EpgChannelName> __updateAdapterOfEpgChannelName;

    public ChannelNameDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEpgChannelName = new EntityInsertionAdapter<EpgChannelName>(__db) {
            @Override
            public String createQuery() {
                // OR IGNORE skips a name already attached to the same channel (unique index on
                // channel_id and channel_name).
                return "INSERT OR IGNORE INTO `channel_names` (`id`,`channel_id`,`channel_name`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final EpgChannelName entity) {
                // An id of 0 passes through nullif as NULL so the database assigns one; channel_id
                // is bound exactly as the entity holds it.
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getChannelId());
                if (entity.getChannelName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getChannelName());
                }
            }
        };
        this.__updateAdapterOfEpgChannelName = new EntityDeletionOrUpdateAdapter<EpgChannelName>(__db) {
            @Override
            public String createQuery() {
                // Every column is rewritten from the entity and the row is found by id; id appears
                // in SET and WHERE with the same value, so the key itself never changes.
                return "UPDATE OR ABORT `channel_names` SET `id` = ?,`channel_id` = ?,`channel_name` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final EpgChannelName entity) {
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getChannelId());
                if (entity.getChannelName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getChannelName());
                }
                // Parameter 4 is the WHERE id; an entity whose id has no stored row updates
                // nothing.
                statement.bindLong(4, entity.getId());
            }
        };
    }

    @Override
    public void insertAll(final List<EpgChannelName> names) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // A throw mid-list skips setTransactionSuccessful, so endTransaction undoes names
            // already inserted in this call.
            this.__insertionAdapterOfEpgChannelName.insert(names);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void updateAll(final List<EpgChannelName> names) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // OR ABORT makes a constraint failure throw, which skips setTransactionSuccessful and
            // rolls back every row of the list.
            this.__updateAdapterOfEpgChannelName.handleMultiple(names);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * The EPG channel ids (channel_identifiers.id) that carry any of the given names.
     */
    @Override
    public List<Long> getIdsByNames(final List<String> names) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // DISTINCT collapses a channel carrying two of the given names into one id; an empty list
        // gives IN (), matching nothing.
        _stringBuilder.append("SELECT DISTINCT channel_id FROM channel_names WHERE channel_name IN (");
        final int _inputSize = names.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
        DaoQueries.bindStrings(_statement, 1, names);
        return DaoQueries.readLongs(this.__db, _statement);
    }

    /**
     * The EPG channel ids that carry the name itself or the alias as a name.
     */
    @Override
    public List<Long> getIdsByNameOrAlias(final String name, final String alias) {
        // Name "A" with alias "B" returns each channel carrying either string once; a null alias
        // binds NULL, which equals no name, so only the name is matched.
        final String _sql = "SELECT DISTINCT channel_id FROM channel_names WHERE channel_name = ? OR channel_name = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (name == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, name);
        }
        if (alias == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, alias);
        }
        return DaoQueries.readLongs(this.__db, _statement);
    }
}
