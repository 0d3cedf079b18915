/*
 * Reads and writes rows of the epg_sources table through a Room database, turning each row into an
 * EpgSource object. The constructor builds one insertion adapter and several reusable update and
 * delete statements. Each write method borrows one of them, binds its arguments, runs it inside
 * its own transaction and hands it back in a finally block. Each read builds a pooled query,
 * copies every cursor row into a new EpgSource by looking columns up by name, then closes the
 * cursor and releases the query whether or not it throws. Every method except observeAll and
 * isEmpty first asserts it is not inside a suspending transaction; observeAll instead returns
 * LiveData that reruns its query whenever the table changes.
 */
package com.fenvivan.ottplaz.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvivan.ottplaz.epg.EpgSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class EpgSourceDaoImpl implements EpgSourceDao {
    /**
     * The single database every statement and query here runs against; its begin, successful and
     * end transaction calls frame each write.
     */
    private final RoomDatabase __db;

    /**
     * Writes one epg_sources row per EpgSource, using the INSERT statement and binding order
     * defined in the constructor.
     */
    private final EntityInsertionAdapter<EpgSource> __insertionAdapterOfEpgSource;

    /**
     * The SharedSQLiteStatement fields are reused across calls through acquire and release, so
     * every acquire in this class is paired with a release in a finally block.
     */
    private final SharedSQLiteStatement __updateSourceStatement;

    private final SharedSQLiteStatement __deleteStatement;

    private final SharedSQLiteStatement __deactivateStatement;

    private final SharedSQLiteStatement __updateLastUpdatedStatement;

    /**
     * Has no placeholders and touches every row of the table.
     */
    private final SharedSQLiteStatement __resetLastUpdatedStatement;

    /**
     * Only creates the statement objects; the SQL returned by each createQuery is compiled when
     * the statement is first acquired.
     */
    public EpgSourceDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEpgSource = new EntityInsertionAdapter<EpgSource>(__db) {
            @Override
            public String createQuery() {
                // nullif turns a bound id of 0 into NULL, so a new object is inserted without an
                // explicit id while any other id is written as given; OR IGNORE makes a row that
                // breaks a table constraint be skipped instead of throwing.
                return "INSERT OR IGNORE INTO `epg_sources` (`id`,`name`,`url`,`update_frequency`,`last_updated`,`is_active`,`time_offset`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final EpgSource entity) {
                // Binding indexes follow the column order in the INSERT, from id at 1 to
                // time_offset at 7.
                statement.bindLong(1, entity.getId());
                // A null name or url is bound as SQL NULL rather than as text.
                if (entity.getEpgName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getEpgName());
                }
                if (entity.getEpgUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getEpgUrl());
                }
                statement.bindLong(4, entity.getEpgUpdateFrequency());
                statement.bindLong(5, entity.getEpgLastUpdated());
                // The boolean is stored as 1 or 0; the readers below turn any nonzero value back
                // into true.
                statement.bindLong(6, entity.isEpgIsActive() ? 1L : 0L);
                statement.bindLong(7, entity.getEpgTimeOffset());
            }
        };
        this.__updateSourceStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Placeholders run name, url, update_frequency, time_offset, is_active, then id;
                // last_updated is left unchanged by this statement.
                return "UPDATE epg_sources SET name = ?, url = ?, update_frequency = ?, time_offset = ?, is_active = ? WHERE id = ?";
            }
        };
        this.__deleteStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM epg_sources WHERE id = ?";
            }
        };
        this.__deactivateStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE epg_sources SET is_active = 0 WHERE id = ?";
            }
        };
        this.__updateLastUpdatedStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The timestamp is the first placeholder and the id the second, the reverse of
                // updateLastUpdated's parameter order.
                return "UPDATE epg_sources SET last_updated = ? WHERE id = ?";
            }
        };
        this.__resetLastUpdatedStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE epg_sources SET last_updated = 0";
            }
        };
        // Created but never kept; no method runs this statement.
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE epg_sources SET update_frequency = 0";
            }
        };
    }

    /**
     * Inserts the whole list in one transaction: if any insert throws, nothing from the list is
     * kept, while rows skipped by OR IGNORE do not throw, so for three sources where one clashes
     * the other two are committed.
     */
    @Override
    public void insertAll(final List<EpgSource> sources) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfEpgSource.insert(sources);
            // Marked successful only after every insert returns, so endTransaction in the finally
            // block commits; on an exception it rolls back instead.
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Same transaction pattern as insertAll, for a single source.
     */
    @Override
    public void insert(final EpgSource source) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfEpgSource.insert(source);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Removes the row with this id; an id with no row deletes nothing and raises no error.
     */
    @Override
    public void deleteById(final long id) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__deleteStatement.acquire();
        // The id is bound before the transaction starts because binding needs no transaction.
        _stmt.bindLong(1, id);
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // Released after endTransaction so the shared statement is handed back even when the
            // delete throws.
            this.__deleteStatement.release(_stmt);
        }
    }

    /**
     * Sets last_updated to 0 on every row in one statement and one transaction.
     */
    @Override
    public void resetLastUpdated() {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__resetLastUpdatedStatement.acquire();
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__resetLastUpdatedStatement.release(_stmt);
        }
    }

    /**
     * Keeps the row but sets is_active to 0, which drops it from getActiveSources and
     * getActiveSourcesByIds while getAllSources and observeAll still return it.
     */
    @Override
    public void deactivate(final long id) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__deactivateStatement.acquire();
        _stmt.bindLong(1, id);
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__deactivateStatement.release(_stmt);
        }
    }

    /**
     * Returns null when the table is empty; with LIMIT 1 and no ORDER BY, the query does not fix
     * which row comes back when there are several.
     */
    @Override
    public EpgSource getFirstSource() {
        final String _sql = "SELECT `epg_sources`.`id` AS `id`, `epg_sources`.`name` AS `name`, `epg_sources`.`url` AS `url`, `epg_sources`.`update_frequency` AS `update_frequency`, `epg_sources`.`last_updated` AS `last_updated`, `epg_sources`.`is_active` AS `is_active`, `epg_sources`.`time_offset` AS `time_offset` FROM epg_sources LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        EpgSource _result = null;
        // Runs the query without copying the cursor and without a cancellation signal.
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column positions are looked up by name once before reading; a missing column throws
            // instead of reading the wrong field.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfUpdateFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "update_frequency");
            final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
            final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
            final int _cursorIndexOfTimeOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "time_offset");
            if (_cursor.moveToFirst()) {
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final int _tmpUpdateFrequency;
                _tmpUpdateFrequency = _cursor.getInt(_cursorIndexOfUpdateFrequency);
                final boolean _tmpIsActive;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                _tmpIsActive = _tmp != 0;
                final int _tmpTimeOffset;
                _tmpTimeOffset = _cursor.getInt(_cursorIndexOfTimeOffset);
                // The EpgSource constructor takes no id or last_updated, so both are set through
                // setters after construction.
                _result = new EpgSource(_tmpName, _tmpUrl, _tmpUpdateFrequency, _tmpIsActive, _tmpTimeOffset);
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                final long _tmpLastUpdated;
                _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
                _result.setEpgLastUpdated(_tmpLastUpdated);
            }
        } finally {
            _cursor.close();
            // The cursor is closed before the pooled query is released, and the query must not be
            // used after release.
            _statement.release();
        }
        return _result;
    }

    @Override
    public boolean isEmpty() {
        // Delegates to the interface's default implementation.
        return EpgSourceDao.DefaultImpls.isEmpty(EpgSourceDaoImpl.this);
    }

    /**
     * Only rows whose is_active equals exactly 1 match; rows written through this class store 1 or
     * 0.
     */
    @Override
    public List<EpgSource> getActiveSources() {
        final String _sql = "SELECT `epg_sources`.`id` AS `id`, `epg_sources`.`name` AS `name`, `epg_sources`.`url` AS `url`, `epg_sources`.`update_frequency` AS `update_frequency`, `epg_sources`.`last_updated` AS `last_updated`, `epg_sources`.`is_active` AS `is_active`, `epg_sources`.`time_offset` AS `time_offset` FROM epg_sources WHERE is_active = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfUpdateFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "update_frequency");
            final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
            final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
            final int _cursorIndexOfTimeOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "time_offset");
            // The row count only sizes the list; an empty cursor gives an empty list, never null.
            final List<EpgSource> _result = new ArrayList<EpgSource>(_cursor.getCount());
            // moveToNext starts before the first row, so each row is visited once.
            while (_cursor.moveToNext()) {
                final EpgSource _item;
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final int _tmpUpdateFrequency;
                _tmpUpdateFrequency = _cursor.getInt(_cursorIndexOfUpdateFrequency);
                final boolean _tmpIsActive;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                _tmpIsActive = _tmp != 0;
                final int _tmpTimeOffset;
                _tmpTimeOffset = _cursor.getInt(_cursorIndexOfTimeOffset);
                _item = new EpgSource(_tmpName, _tmpUrl, _tmpUpdateFrequency, _tmpIsActive, _tmpTimeOffset);
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                final long _tmpLastUpdated;
                _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
                _item.setEpgLastUpdated(_tmpLastUpdated);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Builds one placeholder per id; for ids [4, 9, 12] the SQL becomes "SELECT * FROM epg_sources
     * WHERE id IN (?,?,?) AND is_active = 1" and the ids are bound at 1, 2 and 3.
     */
    @Override
    public List<EpgSource> getActiveSourcesByIds(final List<Long> sourceIds) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT ");
        _stringBuilder.append("*");
        _stringBuilder.append(" FROM epg_sources WHERE id IN (");
        final int _inputSize_48 = sourceIds.size();
        // An empty list yields "IN ()", which SQLite accepts and which matches no row.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_48);
        _stringBuilder.append(") AND is_active = 1");
        final String _sql = _stringBuilder.toString();
        // The list's ids are the only arguments, so the argument count equals the list size.
        final int _argCount = 0 + _inputSize_48;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (final Long _tmp : sourceIds) {
            // A null element is bound as NULL, which IN never matches, so it contributes no row.
            if (_tmp == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _tmp);
            }
            _argIndex++;
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // With SELECT * the column order is not fixed by this query, which the lookups by name
            // make irrelevant.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfUpdateFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "update_frequency");
            final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
            final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
            final int _cursorIndexOfTimeOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "time_offset");
            final List<EpgSource> _result = new ArrayList<EpgSource>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EpgSource _item;
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final int _tmpUpdateFrequency;
                _tmpUpdateFrequency = _cursor.getInt(_cursorIndexOfUpdateFrequency);
                final boolean _tmpIsActive;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsActive);
                _tmpIsActive = _tmp_1 != 0;
                final int _tmpTimeOffset;
                _tmpTimeOffset = _cursor.getInt(_cursorIndexOfTimeOffset);
                _item = new EpgSource(_tmpName, _tmpUrl, _tmpUpdateFrequency, _tmpIsActive, _tmpTimeOffset);
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                final long _tmpLastUpdated;
                _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
                _item.setEpgLastUpdated(_tmpLastUpdated);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row, active or not, in no order set by the query.
     */
    @Override
    public List<EpgSource> getAllSources() {
        final String _sql = "SELECT `epg_sources`.`id` AS `id`, `epg_sources`.`name` AS `name`, `epg_sources`.`url` AS `url`, `epg_sources`.`update_frequency` AS `update_frequency`, `epg_sources`.`last_updated` AS `last_updated`, `epg_sources`.`is_active` AS `is_active`, `epg_sources`.`time_offset` AS `time_offset` FROM epg_sources";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfUpdateFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "update_frequency");
            final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
            final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
            final int _cursorIndexOfTimeOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "time_offset");
            final List<EpgSource> _result = new ArrayList<EpgSource>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EpgSource _item;
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final int _tmpUpdateFrequency;
                _tmpUpdateFrequency = _cursor.getInt(_cursorIndexOfUpdateFrequency);
                final boolean _tmpIsActive;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                _tmpIsActive = _tmp != 0;
                final int _tmpTimeOffset;
                _tmpTimeOffset = _cursor.getInt(_cursorIndexOfTimeOffset);
                _item = new EpgSource(_tmpName, _tmpUrl, _tmpUpdateFrequency, _tmpIsActive, _tmpTimeOffset);
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                final long _tmpLastUpdated;
                _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
                _item.setEpgLastUpdated(_tmpLastUpdated);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * The pooled query is acquired once here and shared by every rerun of the callable below.
     */
    @Override
    public LiveData<List<EpgSource>> observeAll() {
        final String _sql = "SELECT `epg_sources`.`id` AS `id`, `epg_sources`.`name` AS `name`, `epg_sources`.`url` AS `url`, `epg_sources`.`update_frequency` AS `update_frequency`, `epg_sources`.`last_updated` AS `last_updated`, `epg_sources`.`is_active` AS `is_active`, `epg_sources`.`time_offset` AS `time_offset` FROM epg_sources";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The tracker reruns the callable after any change to epg_sources and posts the new list;
        // false means the query is not wrapped in a transaction.
        return this.__db.getInvalidationTracker().createLiveData(new String[] {"epg_sources"}, false, new Callable<List<EpgSource>>() {
            @Override
            public List<EpgSource> call() throws Exception {
                // Each rerun opens a fresh cursor on the same statement.
                final Cursor _cursor = DBUtil.query(EpgSourceDaoImpl.this.__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
                    final int _cursorIndexOfUpdateFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "update_frequency");
                    final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
                    final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
                    final int _cursorIndexOfTimeOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "time_offset");
                    final List<EpgSource> _result = new ArrayList<EpgSource>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final EpgSource _item;
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final String _tmpUrl;
                        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                        final int _tmpUpdateFrequency;
                        _tmpUpdateFrequency = _cursor.getInt(_cursorIndexOfUpdateFrequency);
                        final boolean _tmpIsActive;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                        _tmpIsActive = _tmp != 0;
                        final int _tmpTimeOffset;
                        _tmpTimeOffset = _cursor.getInt(_cursorIndexOfTimeOffset);
                        _item = new EpgSource(_tmpName, _tmpUrl, _tmpUpdateFrequency, _tmpIsActive, _tmpTimeOffset);
                        _item.setId(_cursor.getLong(_cursorIndexOfId));
                        final long _tmpLastUpdated;
                        _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
                        _item.setEpgLastUpdated(_tmpLastUpdated);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here; releasing the statement would break later
                    // reruns.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The statement is released only when the callable object itself is finalized,
                // since it lives as long as the LiveData.
                _statement.release();
            }
        });
    }

    /**
     * Returns the first matching id, or 0 when no row has this url.
     */
    @Override
    public long getIdByUrl(final String url) {
        final String _sql = "SELECT id FROM epg_sources WHERE url = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null url is bound as NULL, and "url = NULL" is never true, so the result is 0.
        if (url == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, url);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                // The query selects only id, so column 0 holds it.
                _result = _cursor.getLong(0);
            } else {
                _result = 0L;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Changes only last_updated of one row; an unknown id updates nothing.
     */
    @Override
    public void updateLastUpdated(final long sourceId, final long timestamp) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__updateLastUpdatedStatement.acquire();
        _stmt.bindLong(1, timestamp);
        _stmt.bindLong(2, sourceId);
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__updateLastUpdatedStatement.release(_stmt);
        }
    }

    /**
     * Reads the time_offset of the source joined to the channel_identifiers row whose id matches;
     * returns 0 when that row or its source is absent.
     */
    @Override
    public int getTimeOffsetForChannel(final long channelId) {
        final String _sql = "SELECT time_offset FROM epg_sources INNER JOIN channel_identifiers ON epg_sources.id = channel_identifiers.source_id WHERE channel_identifiers.id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, channelId);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * max() over an empty table still yields one row holding NULL, so moveToFirst succeeds and the
     * result comes from getInt reading NULL, not from the 0 fallback.
     */
    @Override
    public int getMaxTimeOffset() {
        final String _sql = "SELECT max(time_offset) FROM epg_sources";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Overwrites name, url, update_frequency, time_offset and is_active of an existing row; an id
     * with no row changes nothing and inserts nothing.
     */
    @Override
    public void updateSource(final long id, final String name, final String url, final int updateFrequency,
            final int timeOffset, final boolean isActive) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__updateSourceStatement.acquire();
        if (name == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, name);
        }
        if (url == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, url);
        }
        _stmt.bindLong(3, updateFrequency);
        _stmt.bindLong(4, timeOffset);
        _stmt.bindLong(5, isActive ? 1L : 0L);
        // The id goes last because it fills the WHERE placeholder after the five SET values.
        _stmt.bindLong(6, id);
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__updateSourceStatement.release(_stmt);
        }
    }
}
