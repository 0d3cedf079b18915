package com.fenvivan.ottplaz.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Steps shared by ChannelIdentifierDaoImpl, ChannelNameDaoImpl and EpgProgramDaoImpl: binding an
 * id or text list to IN placeholders and reading one-column results. Each read closes its cursor and
 * returns the query to the pool.
 */
final class DaoQueries {

    private DaoQueries() {
    }

    /**
     * Binds the values from index start on, one per placeholder; a null entry is bound as NULL.
     */
    static void bindLongs(final SupportSQLiteProgram statement, final int start, final Collection<Long> values) {
        int _argIndex = start;
        for (final Long _item : values) {
            if (_item == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
    }

    /**
     * Binds the texts from index start on, one per placeholder; a null entry is bound as NULL.
     */
    static void bindStrings(final SupportSQLiteProgram statement, final int start, final Collection<String> values) {
        int _argIndex = start;
        for (final String _item : values) {
            if (_item == null) {
                statement.bindNull(_argIndex);
            } else {
                statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
    }

    /**
     * The first column of every row; a NULL reads as null.
     */
    static List<Long> readLongs(final RoomDatabase db, final RoomSQLiteQuery statement) {
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, statement, false, null);
        try {
            final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Long _item;
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getLong(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            statement.release();
        }
    }

    /**
     * The first column of the first row, or 0 when there is no row.
     */
    static long readLong(final RoomDatabase db, final RoomSQLiteQuery statement) {
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, statement, false, null);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0L;
            }
            return _result;
        } finally {
            _cursor.close();
            statement.release();
        }
    }
}
