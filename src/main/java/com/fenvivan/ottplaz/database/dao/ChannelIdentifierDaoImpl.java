/*
 * Stores and reads EPG channel identifiers, rows keyed by id and also located by their pair of
 * channel identity and source. The constructor builds the adapters and the shared delete statement
 * once. Each write wraps its work in beginTransaction and endTransaction, so a throw part way
 * through a list rolls back the whole call. Reads build a pooled RoomSQLiteQuery and expand each
 * IN list to one placeholder per element. DaoQueries handles the scalar columns; readIdentifiers
 * maps full rows and releases the query afterwards.
 */
package com.fenvivan.ottplaz.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvivan.ottplaz.epg.EpgChannelIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room DAO for the channel_identifiers table. All methods block the calling thread, and each write
 * runs in its own transaction.
 */
public final class ChannelIdentifierDaoImpl implements ChannelIdentifierDao {
    /**
     * Rows removed by one deleteBatch call. Their names and programmes go with them by cascade.
     */
    private static final int DELETE_BATCH_SIZE = 100;

    /**
     * Database that every query and transaction runs on; the adapters and the delete statement
     * below are bound to it.
     */
    private final RoomDatabase __db;

    /**
     * Built once and reused; insert with a list binds and executes its single statement for each
     * element in turn.
     */
    private final EntityInsertionAdapter<EpgChannelIdentifier> __insertionAdapterOfEpgChannelIdentifier;

    private final EntityDeletionOrUpdateAdapter<EpgChannelIdentifier> __updateAdapterOfEpgChannelIdentifier;

    /**
     * One compiled DELETE shared across calls; each acquire must be paired with a release, which
     * deleteBatch does in its finally block.
     */
    private final SharedSQLiteStatement __deleteBatchStatement;

    public ChannelIdentifierDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEpgChannelIdentifier = new EntityInsertionAdapter<EpgChannelIdentifier>(__db) {
            @Override
            public String createQuery() {
                // OR IGNORE keeps the stored row when the identity is already known for the
                // source, so its id, and the names and programmes pointing at it, stay valid.
                return "INSERT OR IGNORE INTO `channel_identifiers` (`id`,`channel_identity`,`source_id`,`channel_icon`) VALUES (nullif(?, 0),?,?,?)";
            }

            // Parameter 1 goes through nullif, so an id of 0 is written as NULL and the database
            // assigns the key; a null identity or icon is bound as SQL NULL.
            @Override
            public void bind(final SupportSQLiteStatement statement, final EpgChannelIdentifier entity) {
                statement.bindLong(1, entity.getId());
                if (entity.getChannelIdentity() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getChannelIdentity());
                }
                statement.bindLong(3, entity.getSourceId());
                if (entity.getChannelIcon() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getChannelIcon());
                }
            }
        };
        this.__updateAdapterOfEpgChannelIdentifier = new EntityDeletionOrUpdateAdapter<EpgChannelIdentifier>(__db) {
            @Override
            public String createQuery() {
                // Parsed identifiers carry no id yet, so the row is found by its unique pair of
                // identity and source, and only the icon is refreshed.
                return "UPDATE OR ABORT `channel_identifiers` SET `channel_icon` = ? WHERE `channel_identity` = ? AND `source_id` = ?";
            }

            // Binding order follows the UPDATE: icon for SET, then identity and source for WHERE.
            // A null identity binds NULL, and channel_identity = NULL is never true, so such an
            // entity updates nothing.
            @Override
            public void bind(final SupportSQLiteStatement statement, final EpgChannelIdentifier entity) {
                if (entity.getChannelIcon() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getChannelIcon());
                }
                if (entity.getChannelIdentity() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getChannelIdentity());
                }
                statement.bindLong(3, entity.getSourceId());
            }
        };
        this.__deleteBatchStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The LIMIT sits in the id subquery, so one execution removes at most the bound
                // count of the source's rows; with no ORDER BY, which rows go first is left to
                // SQLite.
                return "DELETE FROM channel_identifiers WHERE id IN (SELECT id FROM channel_identifiers WHERE source_id = ? LIMIT ?)";
            }
        };
    }

    @Override
    public void insertAll(final List<EpgChannelIdentifier> identifiers) {
        // Room rejects this blocking call when the thread is inside a suspending transaction.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // If any element throws, setTransactionSuccessful is skipped and endTransaction undoes
            // rows already inserted in this call.
            this.__insertionAdapterOfEpgChannelIdentifier.insert(identifiers);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void updateAll(final List<EpgChannelIdentifier> identifiers) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handleMultiple's count of changed rows is discarded; an identifier whose identity
            // and source pair is not stored changes nothing and raises no error.
            this.__updateAdapterOfEpgChannelIdentifier.handleMultiple(identifiers);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<EpgChannelIdentifier> getBySourceId(final long sourceId) {
        final String _sql = "SELECT `channel_identifiers`.`id` AS `id`, `channel_identifiers`.`channel_identity` AS `channel_identity`, `channel_identifiers`.`source_id` AS `source_id`, `channel_identifiers`.`channel_icon` AS `channel_icon` FROM channel_identifiers WHERE source_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, sourceId);
        // Returns every identifier of the source, or an empty list when it has none.
        return readIdentifiers(_statement);
    }

    @Override
    public List<Long> getIdsByChannelIdentities(final List<String> identities) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Not filtered by source and not DISTINCT, so an identity held by two sources yields two
        // ids. An empty list gives IN (), which SQLite accepts as matching nothing.
        _stringBuilder.append("SELECT id FROM channel_identifiers WHERE channel_identity IN (");
        final int _inputSize = identities.size();
        // appendPlaceholders writes one ? per element, so three identities give ?,?,?; acquire
        // below must request the same count.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
        DaoQueries.bindStrings(_statement, 1, identities);
        return DaoQueries.readLongs(this.__db, _statement);
    }

    @Override
    public long getCount(final long sourceId) {
        final String _sql = "SELECT COUNT(*) FROM channel_identifiers WHERE source_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, sourceId);
        // COUNT(*) always yields exactly one row, 0 when the source has no identifiers.
        return DaoQueries.readLong(this.__db, _statement);
    }

    @Override
    public int deleteBatch(final long sourceId) {
        this.__db.assertNotSuspendingTransaction();
        // The shared statement is bound before the transaction opens and stays checked out until
        // the finally block releases it.
        final SupportSQLiteStatement _stmt = this.__deleteBatchStatement.acquire();
        _stmt.bindLong(1, sourceId);
        _stmt.bindLong(2, DELETE_BATCH_SIZE);
        this.__db.beginTransaction();
        try {
            // Returns the rows removed, at most DELETE_BATCH_SIZE: a source with 250 identifiers
            // gives 100, 100, 50 and then 0 over four calls, so 0 means nothing is left for it.
            final int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            // Released after endTransaction, so the statement goes back for reuse whether the
            // delete succeeded or threw.
            this.__deleteBatchStatement.release(_stmt);
        }
    }

    @Override
    public List<Long> getIdsByIdentityAndSourceIds(final String identity, final List<Long> sourceIds) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT id FROM channel_identifiers WHERE channel_identity = ? AND source_id IN (");
        final int _inputSize = sourceIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The identity takes parameter 1 and the source ids start at 2, so acquire asks for one
        // more than the list size; three sources give four arguments.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1 + _inputSize);
        // A null identity binds NULL, which never equals a stored identity, so the result is then
        // empty.
        if (identity == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, identity);
        }
        DaoQueries.bindLongs(_statement, 2, sourceIds);
        return DaoQueries.readLongs(this.__db, _statement);
    }

    @Override
    public List<EpgChannelIdentifier> getByIdsAndSourceIds(final Set<Long> ids, final List<Long> sourceIds) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // SELECT * works with readIdentifiers, which looks columns up by name rather than by
        // position.
        _stringBuilder.append("SELECT * FROM channel_identifiers WHERE id IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        // A row must match both lists, so an id belonging to a source outside sourceIds is not
        // returned.
        _stringBuilder.append(") AND source_id IN (");
        final int _inputSize_1 = sourceIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Ids fill parameters 1 to n and source ids follow from n+1: with 3 ids and 2 sources, ids
        // bind at 1–3 and sources at 4–5, five arguments in all.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize + _inputSize_1);
        DaoQueries.bindLongs(_statement, 1, ids);
        DaoQueries.bindLongs(_statement, 1 + _inputSize, sourceIds);
        return readIdentifiers(_statement);
    }

    /**
     * Maps each row to an identifier with an empty names list; the names live in channel_names.
     */
    private List<EpgChannelIdentifier> readIdentifiers(final RoomSQLiteQuery _statement) {
        this.__db.assertNotSuspendingTransaction();
        // Shared by both full-row reads; DBUtil.query runs the statement with no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Each column index is resolved once, before the loop, and a missing column throws
            // instead of yielding -1.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfChannelIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_identity");
            final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "source_id");
            final int _cursorIndexOfChannelIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_icon");
            final List<EpgChannelIdentifier> _result = new ArrayList<EpgChannelIdentifier>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EpgChannelIdentifier _item;
                final String _tmpChannelIdentity;
                _tmpChannelIdentity = _cursor.getString(_cursorIndexOfChannelIdentity);
                final long _tmpSourceId;
                _tmpSourceId = _cursor.getLong(_cursorIndexOfSourceId);
                final String _tmpChannelIcon;
                _tmpChannelIcon = _cursor.getString(_cursorIndexOfChannelIcon);
                // The constructor takes no id, so the stored key is set on the item afterwards.
                _item = new EpgChannelIdentifier(_tmpChannelIdentity, _tmpSourceId, _tmpChannelIcon);
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and the pooled statement are both released even when mapping throws; the
            // statement must not be reused after this.
            _cursor.close();
            _statement.release();
        }
    }
}
