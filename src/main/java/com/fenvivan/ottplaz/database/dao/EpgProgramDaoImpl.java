package com.fenvivan.ottplaz.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvivan.ottplaz.epg.EpgChannelProgram;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room DAO for the epg_programs table. Times are epoch seconds. All methods block the calling
 * thread, and each write runs in its own transaction.
 */
public final class EpgProgramDaoImpl implements ScheduleDao {
    /**
     * Rows removed by one deleteOlderThan call; callers repeat it while it keeps deleting.
     */
    private static final int DELETE_BATCH_SIZE = 10000;

    private static final String COLUMNS = "`epg_programs`.`id` AS `id`, `epg_programs`.`channel_id` AS `channel_id`, `epg_programs`.`broadcast_start` AS `broadcast_start`, `epg_programs`.`broadcast_end` AS `broadcast_end`, `epg_programs`.`broadcast_title` AS `broadcast_title`, `epg_programs`.`broadcast_description` AS `broadcast_description`";

    private final RoomDatabase __db;

    private final EntityInsertionAdapter<EpgChannelProgram> __insertionAdapterOfEpgChannelProgram;

    private final SharedSQLiteStatement __deleteOlderThanStatement;

    public EpgProgramDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEpgChannelProgram = new EntityInsertionAdapter<EpgChannelProgram>(__db) {
            @Override
            public String createQuery() {
                // OR IGNORE skips a programme already stored with the same channel, start and end.
                return "INSERT OR IGNORE INTO `epg_programs` (`id`,`channel_id`,`broadcast_start`,`broadcast_end`,`broadcast_title`,`broadcast_description`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final EpgChannelProgram entity) {
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getChannelId());
                statement.bindLong(3, entity.getBroadcastStart());
                statement.bindLong(4, entity.getBroadcastEnd());
                if (entity.getBroadcastTitle() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getBroadcastTitle());
                }
                if (entity.getBroadcastDescription() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getBroadcastDescription());
                }
            }
        };
        this.__deleteOlderThanStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM epg_programs WHERE id IN (SELECT id FROM epg_programs WHERE broadcast_end < ? LIMIT ?)";
            }
        };
    }

    @Override
    public void insertAll(final List<EpgChannelProgram> programs) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfEpgChannelProgram.insert(programs);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Removes the programmes of the given EPG channels that start at startTime or later, so a
     * fresh download replaces them; earlier ones stay for the archive.
     */
    @Override
    public void deleteFromTimeByChannelIds(final long startTime, final Set<Long> channelIds) {
        this.__db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM epg_programs WHERE broadcast_start >= ? AND channel_id IN (");
        final int _inputSize = channelIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = this.__db.compileStatement(_sql);
        _stmt.bindLong(1, startTime);
        DaoQueries.bindLongs(_stmt, 2, channelIds);
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Deletes at most DELETE_BATCH_SIZE programmes that ended before the given time and returns
     * how many went.
     */
    @Override
    public int deleteOlderThan(final long time) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__deleteOlderThanStatement.acquire();
        _stmt.bindLong(1, time);
        _stmt.bindLong(2, DELETE_BATCH_SIZE);
        this.__db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            this.__deleteOlderThanStatement.release(_stmt);
        }
    }

    @Override
    public boolean isEmpty() {
        final String _sql = "SELECT id FROM epg_programs LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return DaoQueries.readLongs(this.__db, _statement).isEmpty();
    }

    @Override
    public long countAll() {
        final String _sql = "SELECT COUNT(*) FROM epg_programs";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return DaoQueries.readLong(this.__db, _statement);
    }

    @Override
    public long countOlderThan(final long time) {
        final String _sql = "SELECT COUNT(*) FROM epg_programs WHERE broadcast_end < ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, time);
        return DaoQueries.readLong(this.__db, _statement);
    }

    @Override
    public List<EpgChannelProgram> getByChannelId(final long channelId) {
        final String _sql = "SELECT " + COLUMNS + " FROM epg_programs WHERE channel_id = ? ORDER BY broadcast_start";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, channelId);
        return readPrograms(_statement);
    }

    /**
     * The programmes of the given EPG channels that have not ended at the given time.
     */
    @Override
    public List<EpgChannelProgram> getNotEndedByChannelIds(final Set<Long> channelIds, final long time) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT " + COLUMNS + " FROM epg_programs WHERE channel_id IN (");
        final int _inputSize = channelIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") AND broadcast_end > ? ORDER BY broadcast_start");
        final String _sql = _stringBuilder.toString();
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize + 1);
        DaoQueries.bindLongs(_statement, 1, channelIds);
        _statement.bindLong(_inputSize + 1, time);
        return readPrograms(_statement);
    }

    /**
     * The programmes of the given EPG channels on air at the given time, earliest start first.
     */
    @Override
    public List<EpgChannelProgram> getOnAirByChannelIds(final Set<Long> channelIds, final long time) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT " + COLUMNS + " FROM epg_programs WHERE channel_id IN (");
        final int _inputSize = channelIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") AND broadcast_start <= ? AND broadcast_end > ? ORDER BY broadcast_start");
        final String _sql = _stringBuilder.toString();
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize + 2);
        DaoQueries.bindLongs(_statement, 1, channelIds);
        _statement.bindLong(_inputSize + 1, time);
        _statement.bindLong(_inputSize + 2, time);
        return readPrograms(_statement);
    }

    private List<EpgChannelProgram> readPrograms(final RoomSQLiteQuery _statement) {
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
            final int _cursorIndexOfBroadcastStart = CursorUtil.getColumnIndexOrThrow(_cursor, "broadcast_start");
            final int _cursorIndexOfBroadcastEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "broadcast_end");
            final int _cursorIndexOfBroadcastTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "broadcast_title");
            final int _cursorIndexOfBroadcastDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "broadcast_description");
            final List<EpgChannelProgram> _result = new ArrayList<EpgChannelProgram>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EpgChannelProgram _item;
                _item = new EpgChannelProgram();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.setChannelId(_cursor.getLong(_cursorIndexOfChannelId));
                _item.setBroadcastStart(_cursor.getLong(_cursorIndexOfBroadcastStart));
                _item.setBroadcastEnd(_cursor.getLong(_cursorIndexOfBroadcastEnd));
                _item.setBroadcastTitle(_cursor.getString(_cursorIndexOfBroadcastTitle));
                _item.setBroadcastDescription(_cursor.getString(_cursorIndexOfBroadcastDescription));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
