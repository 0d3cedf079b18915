/*
 * Maps Playlist objects to and from rows of the `playlists` table in a Room database, and serves
 * as the only object shown that touches that table. Writes take one of two routes. Three entity
 * adapters build INSERT, DELETE and UPDATE statements from a whole Playlist. Seven shared
 * single-purpose UPDATE statements are each acquired, bound, run inside their own transaction and
 * released. Reads bind a pooled query, walk the cursor and rebuild each Playlist column by column,
 * turning stored 0/1 integers into booleans and the `selected_epgs` text into a list through
 * LongListConverter; observeAll wraps the same mapping in LiveData that re-runs when the table
 * changes. The default flag is not kept exclusive by the SQL itself: setDefault and
 * setFirstEnabledDefault only raise flags, so leaving exactly one default row requires running
 * clearDefault before either of them.
 */
package com.fenvivan.ottplaz.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvivan.ottplaz.database.converters.LongListConverter;
import com.fenvivan.ottplaz.playlists.Playlist;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO implementation bound to one RoomDatabase; every adapter and shared statement below is
 * created once in the constructor and reused by all later calls on this instance, so nothing is
 * rebuilt per query.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PlaylistDaoImpl implements PlaylistDao {
  // The database that every method reads from, writes to and opens transactions on; all adapters
  // and shared statements are constructed against this same instance.
  private final RoomDatabase __db;

  // Turns a whole Playlist into one INSERT OR IGNORE row; both insert and insertAll go through it,
  // so they share the same conflict and id handling.
  private final EntityInsertionAdapter<Playlist> __insertionAdapterOfPlaylist;

  // Deletes a row by primary key only; used by delete, and the rest of the Playlist passed in
  // plays no part in choosing the row.
  private final EntityDeletionOrUpdateAdapter<Playlist> __deletionAdapterOfPlaylist;

  // Rewrites all twenty columns of the row whose id matches the Playlist's id; used by update.
  private final EntityDeletionOrUpdateAdapter<Playlist> __updateAdapterOfPlaylist;

  // This and the six statement fields after it each wrap one fixed UPDATE; a method acquires the
  // statement, binds its arguments, runs it in a transaction and releases it in finally so that
  // the next caller can bind it afresh.
  private final SharedSQLiteStatement __preparedStmtOfClearDefault;

  // One argument, the target id; the SQL itself refuses to flag a row that is not enabled.
  private final SharedSQLiteStatement __preparedStmtOfSetDefault;

  // No arguments; the target row is chosen inside the SQL by a subquery over enabled rows.
  private final SharedSQLiteStatement __preparedStmtOfSetFirstEnabledDefault;

  // Two arguments in this order: the day count first, then the source that selects the rows.
  private final SharedSQLiteStatement __preparedStmtOfUpdateCatchupDays;

  // Two arguments in this order: the new timestamp first, then the id of the row to change.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastUpdated;

  // No arguments and no WHERE clause, so it touches every row in the table at once.
  private final SharedSQLiteStatement __preparedStmtOfResetLastUpdated;

  // Two arguments: the timezone text, which may be bound as NULL, and then the row id.
  private final SharedSQLiteStatement __preparedStmtOfUpdateTimezone;

  // Only creates adapter and statement objects around the database; no SQL is executed here, and
  // each statement's text is supplied through its createQuery method.
  public PlaylistDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlaylist = new EntityInsertionAdapter<Playlist>(__db) {
      @Override
      public String createQuery() {
        // On a constraint conflict, such as an id that already exists, OR IGNORE skips this row
        // without throwing and keeps the stored row unchanged. nullif(?, 0) turns an id of 0 into
        // NULL, so a new object with id 0 is inserted without an explicit key. The twenty
        // placeholders are matched by position to bind indices 1 to 20 below.
        return "INSERT OR IGNORE INTO `playlists` (`id`,`name`,`source`,`user_agent`,`catchup_type`,`catchup_days_manual_max`,`catchup_days_playlist_max`,`is_enabled`,`is_load_epg`,`is_default`,`update_frequency`,`last_updated`,`xc_login`,`xc_password`,`xc_stream_type`,`xc_movies`,`xc_series`,`xc_timezone`,`use_all_epgs`,`selected_epgs`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Playlist value) {
        // The id is bound as it is, and the SQL does the zero check: id 0 is stored as NULL
        // through nullif, while id 5 stays 5.
        stmt.bindLong(1, value.getId());
        // Nullable text fields are checked first because bindString does not accept null; a null
        // field is written as SQL NULL instead, and the same pattern repeats for every String
        // column.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getSource() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSource());
        }
        if (value.getUserAgent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserAgent());
        }
        // Integer fields are bound directly with no range check, so any int value the Playlist
        // holds reaches the table unchanged.
        stmt.bindLong(5, value.getCatchupType());
        stmt.bindLong(6, value.getCatchupDaysManualMax());
        stmt.bindLong(7, value.getCatchupDaysPlaylistMax());
        // Booleans are stored as integers, true as 1 and false as 0; the readers below treat any
        // nonzero value as true.
        final int _tmp;
        _tmp = value.isEnabled() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isLoadEpg() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isDefault() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        stmt.bindLong(11, value.getUpdateFrequency());
        stmt.bindLong(12, value.getLastUpdated());
        if (value.getXcLogin() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getXcLogin());
        }
        if (value.getXcPassword() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getXcPassword());
        }
        stmt.bindLong(15, value.getXcStreamType());
        final int _tmp_3;
        _tmp_3 = value.isXcShowMovies() ? 1 : 0;
        stmt.bindLong(16, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isXcShowSeries() ? 1 : 0;
        stmt.bindLong(17, _tmp_4);
        if (value.getXcTimezone() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getXcTimezone());
        }
        final int _tmp_5;
        _tmp_5 = value.isUseAllEpgs() ? 1 : 0;
        stmt.bindLong(19, _tmp_5);
        // The list of selected EPG ids is stored as text produced by LongListConverter.toJson; if
        // the converter returns null, the column gets NULL instead.
        final String _tmp_6 = LongListConverter.toJson(value.getSelectedEpgs());
        if (_tmp_6 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_6);
        }
      }
    };
    this.__deletionAdapterOfPlaylist = new EntityDeletionOrUpdateAdapter<Playlist>(__db) {
      @Override
      public String createQuery() {
        // Matches only on the primary key; deleting a Playlist whose id has no row changes nothing
        // and does not throw.
        return "DELETE FROM `playlists` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Playlist value) {
        // Only the id is bound, so two Playlist objects with the same id and different other
        // fields delete the same row.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfPlaylist = new EntityDeletionOrUpdateAdapter<Playlist>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE means an update that would break a constraint leaves the row as it was,
        // without an exception. The id column is also rewritten, but to the same value that the
        // WHERE clause matches on.
        return "UPDATE OR IGNORE `playlists` SET `id` = ?,`name` = ?,`source` = ?,`user_agent` = ?,`catchup_type` = ?,`catchup_days_manual_max` = ?,`catchup_days_playlist_max` = ?,`is_enabled` = ?,`is_load_epg` = ?,`is_default` = ?,`update_frequency` = ?,`last_updated` = ?,`xc_login` = ?,`xc_password` = ?,`xc_stream_type` = ?,`xc_movies` = ?,`xc_series` = ?,`xc_timezone` = ?,`use_all_epgs` = ?,`selected_epgs` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Playlist value) {
        // Indices 1 to 20 follow the same column order and null handling as the insertion adapter,
        // so both writers store a Playlist identically.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getSource() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSource());
        }
        if (value.getUserAgent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserAgent());
        }
        stmt.bindLong(5, value.getCatchupType());
        stmt.bindLong(6, value.getCatchupDaysManualMax());
        stmt.bindLong(7, value.getCatchupDaysPlaylistMax());
        final int _tmp;
        _tmp = value.isEnabled() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isLoadEpg() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isDefault() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        stmt.bindLong(11, value.getUpdateFrequency());
        stmt.bindLong(12, value.getLastUpdated());
        if (value.getXcLogin() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getXcLogin());
        }
        if (value.getXcPassword() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getXcPassword());
        }
        stmt.bindLong(15, value.getXcStreamType());
        final int _tmp_3;
        _tmp_3 = value.isXcShowMovies() ? 1 : 0;
        stmt.bindLong(16, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isXcShowSeries() ? 1 : 0;
        stmt.bindLong(17, _tmp_4);
        if (value.getXcTimezone() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getXcTimezone());
        }
        final int _tmp_5;
        _tmp_5 = value.isUseAllEpgs() ? 1 : 0;
        stmt.bindLong(19, _tmp_5);
        // The same conversion of selected EPG ids to text as in the insert path, so rows written
        // by insert and by update hold comparable text.
        final String _tmp_6 = LongListConverter.toJson(value.getSelectedEpgs());
        if (_tmp_6 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_6);
        }
        // Index 21 fills the WHERE clause with the object's own id; if no row has that id, the
        // update matches nothing and no row is created.
        stmt.bindLong(21, value.getId());
      }
    };
    this.__preparedStmtOfClearDefault = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause limits the write to rows that are currently flagged, so rows already at
        // 0 are left alone.
        final String _query = "UPDATE playlists SET is_default = 0 WHERE is_default = 1";
        return _query;
      }
    };
    this.__preparedStmtOfSetDefault = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Requiring is_enabled = 1 means an unknown id or a disabled playlist changes no row; if
        // clearDefault ran first, the table is then left with no default at all.
        final String _query = "UPDATE playlists SET is_default = 1 WHERE id = ? AND is_enabled = 1";
        return _query;
      }
    };
    this.__preparedStmtOfSetFirstEnabledDefault = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery has no ORDER BY, so which enabled row it picks is up to SQLite. With no
        // enabled rows it yields NULL, and `id = NULL` matches nothing, so no row is changed.
        final String _query = "UPDATE playlists SET is_default = 1 WHERE id = (SELECT id FROM playlists WHERE is_enabled = 1 LIMIT 1)";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCatchupDays = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows are selected by source, not by id, so every playlist row sharing that source
        // receives the same value.
        final String _query = "UPDATE playlists SET catchup_days_playlist_max = ? WHERE source = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastUpdated = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the timestamp and placeholder 2 is the id; updateLastUpdated binds them
        // in this order.
        final String _query = "UPDATE playlists SET last_updated = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfResetLastUpdated = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row gets 0 in one statement, whatever value it held before.
        final String _query = "UPDATE playlists SET last_updated = 0";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTimezone = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the timezone and placeholder 2 is the id; a NULL timezone clears the
        // column for that row.
        final String _query = "UPDATE playlists SET xc_timezone = ? WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<Playlist> playlists) {
    // Room guard against calling this blocking method from inside a suspending transaction; it
    // throws in that case, and every public method here starts with it.
    __db.assertNotSuspendingTransaction();
    // The whole list is written in one transaction. If any insert throws, setTransactionSuccessful
    // is never reached and the earlier inserts of the same call roll back; rows skipped by OR
    // IGNORE do not count as failures.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPlaylist.insert(playlists);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally, so the transaction always closes; it commits only when
      // setTransactionSuccessful ran before it, and otherwise rolls back.
      __db.endTransaction();
    }
  }

  @Override
  public void resetLastUpdated() {
    __db.assertNotSuspendingTransaction();
    // Runs the last_updated = 0 statement on every row.
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetLastUpdated.acquire();
    // The statement is acquired before the transaction opens and released only after it closes, so
    // no other caller can rebind the statement while it is running.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetLastUpdated.release(_stmt);
    }
  }

  @Override
  public List<Playlist> getAllEnabled() {
    // Selects only rows with is_enabled = 1. Every column is aliased to its own name so the
    // lookups by name below resolve to the right index.
    final String _sql = "SELECT `playlists`.`id` AS `id`, `playlists`.`name` AS `name`, `playlists`.`source` AS `source`, `playlists`.`user_agent` AS `user_agent`, `playlists`.`catchup_type` AS `catchup_type`, `playlists`.`catchup_days_manual_max` AS `catchup_days_manual_max`, `playlists`.`catchup_days_playlist_max` AS `catchup_days_playlist_max`, `playlists`.`is_enabled` AS `is_enabled`, `playlists`.`is_load_epg` AS `is_load_epg`, `playlists`.`is_default` AS `is_default`, `playlists`.`update_frequency` AS `update_frequency`, `playlists`.`last_updated` AS `last_updated`, `playlists`.`xc_login` AS `xc_login`, `playlists`.`xc_password` AS `xc_password`, `playlists`.`xc_stream_type` AS `xc_stream_type`, `playlists`.`xc_movies` AS `xc_movies`, `playlists`.`xc_series` AS `xc_series`, `playlists`.`xc_timezone` AS `xc_timezone`, `playlists`.`use_all_epgs` AS `use_all_epgs`, `playlists`.`selected_epgs` AS `selected_epgs` FROM playlists WHERE is_enabled = 1";
    // The 0 is the number of bind arguments; the query object comes from a shared pool and must be
    // released, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, before the loop, and a column missing from the result
      // throws instead of reading a wrong index.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "user_agent");
      final int _cursorIndexOfCatchupType = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_type");
      final int _cursorIndexOfCatchupDaysManualMax = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days_manual_max");
      final int _cursorIndexOfCatchupDaysPlaylistMax = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days_playlist_max");
      final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "is_enabled");
      final int _cursorIndexOfIsLoadEpg = CursorUtil.getColumnIndexOrThrow(_cursor, "is_load_epg");
      final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "is_default");
      final int _cursorIndexOfUpdateFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "update_frequency");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfXcLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_login");
      final int _cursorIndexOfXcPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_password");
      final int _cursorIndexOfXcStreamType = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_stream_type");
      final int _cursorIndexOfXcShowMovies = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_movies");
      final int _cursorIndexOfXcShowSeries = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_series");
      final int _cursorIndexOfXcTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_timezone");
      final int _cursorIndexOfUseAllEpgs = CursorUtil.getColumnIndexOrThrow(_cursor, "use_all_epgs");
      final int _cursorIndexOfSelectedEpgs = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_epgs");
      // The list is sized from the cursor's row count; with no enabled rows the method returns an
      // empty list, never null.
      final List<Playlist> _result = new ArrayList<Playlist>(_cursor.getCount());
      // One Playlist is built per row, in the order the cursor returns rows; the query has no
      // ORDER BY.
      while(_cursor.moveToNext()) {
        final Playlist _item;
        final long _tmpId;
        // The id is read as a long with no NULL check; only the String and list columns below get
        // explicit NULL handling.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        // A NULL text column becomes a Java null, so callers must expect null name, source and
        // user agent values.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpSource;
        if (_cursor.isNull(_cursorIndexOfSource)) {
          _tmpSource = null;
        } else {
          _tmpSource = _cursor.getString(_cursorIndexOfSource);
        }
        final String _tmpUserAgent;
        if (_cursor.isNull(_cursorIndexOfUserAgent)) {
          _tmpUserAgent = null;
        } else {
          _tmpUserAgent = _cursor.getString(_cursorIndexOfUserAgent);
        }
        final int _tmpCatchupType;
        _tmpCatchupType = _cursor.getInt(_cursorIndexOfCatchupType);
        final int _tmpCatchupDaysManualMax;
        _tmpCatchupDaysManualMax = _cursor.getInt(_cursorIndexOfCatchupDaysManualMax);
        final int _tmpCatchupDaysPlaylistMax;
        _tmpCatchupDaysPlaylistMax = _cursor.getInt(_cursorIndexOfCatchupDaysPlaylistMax);
        final boolean _tmpIsEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsEnabled);
        // Any nonzero stored value reads back as true; for example, a stored 2 gives true and 0
        // gives false.
        _tmpIsEnabled = _tmp != 0;
        final boolean _tmpIsLoadEpg;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsLoadEpg);
        _tmpIsLoadEpg = _tmp_1 != 0;
        final boolean _tmpIsDefault;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsDefault);
        _tmpIsDefault = _tmp_2 != 0;
        final int _tmpUpdateFrequency;
        _tmpUpdateFrequency = _cursor.getInt(_cursorIndexOfUpdateFrequency);
        final long _tmpLastUpdated;
        // last_updated is read as a long, so values written by updateLastUpdated come back
        // unchanged, and values reset by resetLastUpdated come back as 0.
        _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        final String _tmpXcLogin;
        if (_cursor.isNull(_cursorIndexOfXcLogin)) {
          _tmpXcLogin = null;
        } else {
          _tmpXcLogin = _cursor.getString(_cursorIndexOfXcLogin);
        }
        final String _tmpXcPassword;
        if (_cursor.isNull(_cursorIndexOfXcPassword)) {
          _tmpXcPassword = null;
        } else {
          _tmpXcPassword = _cursor.getString(_cursorIndexOfXcPassword);
        }
        final int _tmpXcStreamType;
        _tmpXcStreamType = _cursor.getInt(_cursorIndexOfXcStreamType);
        final boolean _tmpXcShowMovies;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfXcShowMovies);
        _tmpXcShowMovies = _tmp_3 != 0;
        final boolean _tmpXcShowSeries;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfXcShowSeries);
        _tmpXcShowSeries = _tmp_4 != 0;
        final String _tmpXcTimezone;
        if (_cursor.isNull(_cursorIndexOfXcTimezone)) {
          _tmpXcTimezone = null;
        } else {
          _tmpXcTimezone = _cursor.getString(_cursorIndexOfXcTimezone);
        }
        final boolean _tmpUseAllEpgs;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfUseAllEpgs);
        _tmpUseAllEpgs = _tmp_5 != 0;
        final List<Long> _tmpSelectedEpgs;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfSelectedEpgs)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfSelectedEpgs);
        }
        // A NULL selected_epgs column is passed to LongListConverter.fromJson as null; what that
        // converter returns for null decides the field's value.
        _tmpSelectedEpgs = LongListConverter.fromJson(_tmp_6);
        // Playlist's constructor takes these twenty values by position, so their order here must
        // match that constructor's parameter order exactly.
        _item = new Playlist(_tmpId,_tmpName,_tmpSource,_tmpUserAgent,_tmpCatchupType,_tmpCatchupDaysManualMax,_tmpCatchupDaysPlaylistMax,_tmpIsEnabled,_tmpIsLoadEpg,_tmpIsDefault,_tmpUpdateFrequency,_tmpLastUpdated,_tmpXcLogin,_tmpXcPassword,_tmpXcStreamType,_tmpXcShowMovies,_tmpXcShowSeries,_tmpXcTimezone,_tmpUseAllEpgs,_tmpSelectedEpgs);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query is released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateTimezone(final long id, final String timezone) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTimezone.acquire();
    int _argIndex = 1;
    if (timezone == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, timezone);
    }
    // The id goes into the second placeholder, matching `WHERE id = ?`, which comes after the SET
    // value in the SQL.
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The count of changed rows is not used, so a call with an unknown id looks the same to the
      // caller as a successful one.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTimezone.release(_stmt);
    }
  }

  @Override
  public Playlist getById(final long playlistId) {
    final String _sql = "SELECT `playlists`.`id` AS `id`, `playlists`.`name` AS `name`, `playlists`.`source` AS `source`, `playlists`.`user_agent` AS `user_agent`, `playlists`.`catchup_type` AS `catchup_type`, `playlists`.`catchup_days_manual_max` AS `catchup_days_manual_max`, `playlists`.`catchup_days_playlist_max` AS `catchup_days_playlist_max`, `playlists`.`is_enabled` AS `is_enabled`, `playlists`.`is_load_epg` AS `is_load_epg`, `playlists`.`is_default` AS `is_default`, `playlists`.`update_frequency` AS `update_frequency`, `playlists`.`last_updated` AS `last_updated`, `playlists`.`xc_login` AS `xc_login`, `playlists`.`xc_password` AS `xc_password`, `playlists`.`xc_stream_type` AS `xc_stream_type`, `playlists`.`xc_movies` AS `xc_movies`, `playlists`.`xc_series` AS `xc_series`, `playlists`.`xc_timezone` AS `xc_timezone`, `playlists`.`use_all_epgs` AS `use_all_epgs`, `playlists`.`selected_epgs` AS `selected_epgs` FROM playlists WHERE id = ? LIMIT 1";
    // The 1 declares one bind argument, filled by the id just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "user_agent");
      final int _cursorIndexOfCatchupType = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_type");
      final int _cursorIndexOfCatchupDaysManualMax = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days_manual_max");
      final int _cursorIndexOfCatchupDaysPlaylistMax = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days_playlist_max");
      final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "is_enabled");
      final int _cursorIndexOfIsLoadEpg = CursorUtil.getColumnIndexOrThrow(_cursor, "is_load_epg");
      final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "is_default");
      final int _cursorIndexOfUpdateFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "update_frequency");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfXcLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_login");
      final int _cursorIndexOfXcPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_password");
      final int _cursorIndexOfXcStreamType = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_stream_type");
      final int _cursorIndexOfXcShowMovies = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_movies");
      final int _cursorIndexOfXcShowSeries = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_series");
      final int _cursorIndexOfXcTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_timezone");
      final int _cursorIndexOfUseAllEpgs = CursorUtil.getColumnIndexOrThrow(_cursor, "use_all_epgs");
      final int _cursorIndexOfSelectedEpgs = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_epgs");
      final Playlist _result;
      // moveToFirst is false when no row has that id, and the method then returns null rather than
      // throwing.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpSource;
        if (_cursor.isNull(_cursorIndexOfSource)) {
          _tmpSource = null;
        } else {
          _tmpSource = _cursor.getString(_cursorIndexOfSource);
        }
        final String _tmpUserAgent;
        if (_cursor.isNull(_cursorIndexOfUserAgent)) {
          _tmpUserAgent = null;
        } else {
          _tmpUserAgent = _cursor.getString(_cursorIndexOfUserAgent);
        }
        final int _tmpCatchupType;
        _tmpCatchupType = _cursor.getInt(_cursorIndexOfCatchupType);
        final int _tmpCatchupDaysManualMax;
        _tmpCatchupDaysManualMax = _cursor.getInt(_cursorIndexOfCatchupDaysManualMax);
        final int _tmpCatchupDaysPlaylistMax;
        _tmpCatchupDaysPlaylistMax = _cursor.getInt(_cursorIndexOfCatchupDaysPlaylistMax);
        final boolean _tmpIsEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsEnabled);
        _tmpIsEnabled = _tmp != 0;
        final boolean _tmpIsLoadEpg;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsLoadEpg);
        _tmpIsLoadEpg = _tmp_1 != 0;
        final boolean _tmpIsDefault;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsDefault);
        _tmpIsDefault = _tmp_2 != 0;
        final int _tmpUpdateFrequency;
        _tmpUpdateFrequency = _cursor.getInt(_cursorIndexOfUpdateFrequency);
        final long _tmpLastUpdated;
        _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        final String _tmpXcLogin;
        if (_cursor.isNull(_cursorIndexOfXcLogin)) {
          _tmpXcLogin = null;
        } else {
          _tmpXcLogin = _cursor.getString(_cursorIndexOfXcLogin);
        }
        final String _tmpXcPassword;
        if (_cursor.isNull(_cursorIndexOfXcPassword)) {
          _tmpXcPassword = null;
        } else {
          _tmpXcPassword = _cursor.getString(_cursorIndexOfXcPassword);
        }
        final int _tmpXcStreamType;
        _tmpXcStreamType = _cursor.getInt(_cursorIndexOfXcStreamType);
        final boolean _tmpXcShowMovies;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfXcShowMovies);
        _tmpXcShowMovies = _tmp_3 != 0;
        final boolean _tmpXcShowSeries;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfXcShowSeries);
        _tmpXcShowSeries = _tmp_4 != 0;
        final String _tmpXcTimezone;
        if (_cursor.isNull(_cursorIndexOfXcTimezone)) {
          _tmpXcTimezone = null;
        } else {
          _tmpXcTimezone = _cursor.getString(_cursorIndexOfXcTimezone);
        }
        final boolean _tmpUseAllEpgs;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfUseAllEpgs);
        _tmpUseAllEpgs = _tmp_5 != 0;
        final List<Long> _tmpSelectedEpgs;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfSelectedEpgs)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfSelectedEpgs);
        }
        _tmpSelectedEpgs = LongListConverter.fromJson(_tmp_6);
        _result = new Playlist(_tmpId,_tmpName,_tmpSource,_tmpUserAgent,_tmpCatchupType,_tmpCatchupDaysManualMax,_tmpCatchupDaysPlaylistMax,_tmpIsEnabled,_tmpIsLoadEpg,_tmpIsDefault,_tmpUpdateFrequency,_tmpLastUpdated,_tmpXcLogin,_tmpXcPassword,_tmpXcStreamType,_tmpXcShowMovies,_tmpXcShowSeries,_tmpXcTimezone,_tmpUseAllEpgs,_tmpSelectedEpgs);
      } else {
        // The null result covers the not-found case; callers must check for it before using the
        // result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getEnabledSources() {
    final String _sql = "SELECT source FROM playlists WHERE is_enabled = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      // The query selects a single column, so index 0 is used directly instead of a lookup by
      // name.
      while(_cursor.moveToNext()) {
        final String _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateLastUpdated(final long id, final long lastUpdated) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastUpdated.acquire();
    int _argIndex = 1;
    // The timestamp is bound first and the id second, following the SQL's placeholder order;
    // swapping them would write the id into last_updated.
    _stmt.bindLong(_argIndex, lastUpdated);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateLastUpdated.release(_stmt);
    }
  }

  @Override
  public Playlist getDefault() {
    final String _sql = "SELECT `playlists`.`id` AS `id`, `playlists`.`name` AS `name`, `playlists`.`source` AS `source`, `playlists`.`user_agent` AS `user_agent`, `playlists`.`catchup_type` AS `catchup_type`, `playlists`.`catchup_days_manual_max` AS `catchup_days_manual_max`, `playlists`.`catchup_days_playlist_max` AS `catchup_days_playlist_max`, `playlists`.`is_enabled` AS `is_enabled`, `playlists`.`is_load_epg` AS `is_load_epg`, `playlists`.`is_default` AS `is_default`, `playlists`.`update_frequency` AS `update_frequency`, `playlists`.`last_updated` AS `last_updated`, `playlists`.`xc_login` AS `xc_login`, `playlists`.`xc_password` AS `xc_password`, `playlists`.`xc_stream_type` AS `xc_stream_type`, `playlists`.`xc_movies` AS `xc_movies`, `playlists`.`xc_series` AS `xc_series`, `playlists`.`xc_timezone` AS `xc_timezone`, `playlists`.`use_all_epgs` AS `use_all_epgs`, `playlists`.`selected_epgs` AS `selected_epgs` FROM playlists WHERE is_default = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "user_agent");
      final int _cursorIndexOfCatchupType = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_type");
      final int _cursorIndexOfCatchupDaysManualMax = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days_manual_max");
      final int _cursorIndexOfCatchupDaysPlaylistMax = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days_playlist_max");
      final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "is_enabled");
      final int _cursorIndexOfIsLoadEpg = CursorUtil.getColumnIndexOrThrow(_cursor, "is_load_epg");
      final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "is_default");
      final int _cursorIndexOfUpdateFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "update_frequency");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfXcLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_login");
      final int _cursorIndexOfXcPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_password");
      final int _cursorIndexOfXcStreamType = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_stream_type");
      final int _cursorIndexOfXcShowMovies = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_movies");
      final int _cursorIndexOfXcShowSeries = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_series");
      final int _cursorIndexOfXcTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_timezone");
      final int _cursorIndexOfUseAllEpgs = CursorUtil.getColumnIndexOrThrow(_cursor, "use_all_epgs");
      final int _cursorIndexOfSelectedEpgs = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_epgs");
      final Playlist _result;
      // Only the first row is read, and any further flagged rows are ignored.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpSource;
        if (_cursor.isNull(_cursorIndexOfSource)) {
          _tmpSource = null;
        } else {
          _tmpSource = _cursor.getString(_cursorIndexOfSource);
        }
        final String _tmpUserAgent;
        if (_cursor.isNull(_cursorIndexOfUserAgent)) {
          _tmpUserAgent = null;
        } else {
          _tmpUserAgent = _cursor.getString(_cursorIndexOfUserAgent);
        }
        final int _tmpCatchupType;
        _tmpCatchupType = _cursor.getInt(_cursorIndexOfCatchupType);
        final int _tmpCatchupDaysManualMax;
        _tmpCatchupDaysManualMax = _cursor.getInt(_cursorIndexOfCatchupDaysManualMax);
        final int _tmpCatchupDaysPlaylistMax;
        _tmpCatchupDaysPlaylistMax = _cursor.getInt(_cursorIndexOfCatchupDaysPlaylistMax);
        final boolean _tmpIsEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsEnabled);
        _tmpIsEnabled = _tmp != 0;
        final boolean _tmpIsLoadEpg;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsLoadEpg);
        _tmpIsLoadEpg = _tmp_1 != 0;
        final boolean _tmpIsDefault;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsDefault);
        _tmpIsDefault = _tmp_2 != 0;
        final int _tmpUpdateFrequency;
        _tmpUpdateFrequency = _cursor.getInt(_cursorIndexOfUpdateFrequency);
        final long _tmpLastUpdated;
        _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        final String _tmpXcLogin;
        if (_cursor.isNull(_cursorIndexOfXcLogin)) {
          _tmpXcLogin = null;
        } else {
          _tmpXcLogin = _cursor.getString(_cursorIndexOfXcLogin);
        }
        final String _tmpXcPassword;
        if (_cursor.isNull(_cursorIndexOfXcPassword)) {
          _tmpXcPassword = null;
        } else {
          _tmpXcPassword = _cursor.getString(_cursorIndexOfXcPassword);
        }
        final int _tmpXcStreamType;
        _tmpXcStreamType = _cursor.getInt(_cursorIndexOfXcStreamType);
        final boolean _tmpXcShowMovies;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfXcShowMovies);
        _tmpXcShowMovies = _tmp_3 != 0;
        final boolean _tmpXcShowSeries;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfXcShowSeries);
        _tmpXcShowSeries = _tmp_4 != 0;
        final String _tmpXcTimezone;
        if (_cursor.isNull(_cursorIndexOfXcTimezone)) {
          _tmpXcTimezone = null;
        } else {
          _tmpXcTimezone = _cursor.getString(_cursorIndexOfXcTimezone);
        }
        final boolean _tmpUseAllEpgs;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfUseAllEpgs);
        _tmpUseAllEpgs = _tmp_5 != 0;
        final List<Long> _tmpSelectedEpgs;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfSelectedEpgs)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfSelectedEpgs);
        }
        _tmpSelectedEpgs = LongListConverter.fromJson(_tmp_6);
        _result = new Playlist(_tmpId,_tmpName,_tmpSource,_tmpUserAgent,_tmpCatchupType,_tmpCatchupDaysManualMax,_tmpCatchupDaysPlaylistMax,_tmpIsEnabled,_tmpIsLoadEpg,_tmpIsDefault,_tmpUpdateFrequency,_tmpLastUpdated,_tmpXcLogin,_tmpXcPassword,_tmpXcStreamType,_tmpXcShowMovies,_tmpXcShowSeries,_tmpXcTimezone,_tmpUseAllEpgs,_tmpSelectedEpgs);
      } else {
        // With no flagged row, for example right after clearDefault, the result is null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Runs the clear-default statement: every row loses is_default. After this, getDefault returns
  // null until a default is set again.
  @Override
  public void clearDefault() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearDefault.acquire();
    __db.beginTransaction();
    try {
      // The changed-row count is discarded, so the caller cannot tell whether any row actually
      // carried the flag.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearDefault.release(_stmt);
    }
  }

  @Override
  public void delete(final Playlist playlist) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPlaylist.handle(playlist);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateCatchupDays(final String source, final int daysMax) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCatchupDays.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, daysMax);
    _argIndex = 2;
    // A null source is bound as NULL, and `source = NULL` is never true in SQL, so no row is
    // updated in that case.
    if (source == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, source);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCatchupDays.release(_stmt);
    }
  }

  @Override
  public void update(final Playlist playlist) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPlaylist.handle(playlist);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long getIdBySource(final String source) {
    final String _sql = "SELECT id FROM playlists WHERE source = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null source is bound as NULL, which `source = ?` never matches, so the result is 0.
    if (source == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, source);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // A NULL id in the found row would be read by getLong as well; the not-found case is
      // signalled only by the 0L branch below.
      if (_cursor.moveToFirst()) {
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

  @Override
  public void setFirstEnabledDefault() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetFirstEnabledDefault.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetFirstEnabledDefault.release(_stmt);
    }
  }

  @Override
  public void insert(final Playlist playlist) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPlaylist.insert(playlist);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Sets is_default = 1 on this id if that playlist is enabled, and leaves other default flags as
  // they were.
  @Override
  public void setDefault(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetDefault.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetDefault.release(_stmt);
    }
  }

  @Override
  public int getMaxCatchupDays() {
    // The CASE picks the larger of the two per row; for example, rows (playlist 7, manual 3) and
    // (playlist 2, manual 14) give days 7 and 14, and max() returns 14.
    final String _sql = "SELECT max(days) FROM (SELECT CASE WHEN catchup_days_playlist_max >= catchup_days_manual_max THEN catchup_days_playlist_max WHEN catchup_days_manual_max >= catchup_days_playlist_max THEN catchup_days_manual_max ELSE catchup_days_playlist_max END AS days FROM playlists)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate like max() yields exactly one row even on an empty table, where that row
      // holds NULL, so the value always comes from getInt on that row.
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

  @Override
  public List<Playlist> getAllOrdered() {
    final String _sql = "SELECT `playlists`.`id` AS `id`, `playlists`.`name` AS `name`, `playlists`.`source` AS `source`, `playlists`.`user_agent` AS `user_agent`, `playlists`.`catchup_type` AS `catchup_type`, `playlists`.`catchup_days_manual_max` AS `catchup_days_manual_max`, `playlists`.`catchup_days_playlist_max` AS `catchup_days_playlist_max`, `playlists`.`is_enabled` AS `is_enabled`, `playlists`.`is_load_epg` AS `is_load_epg`, `playlists`.`is_default` AS `is_default`, `playlists`.`update_frequency` AS `update_frequency`, `playlists`.`last_updated` AS `last_updated`, `playlists`.`xc_login` AS `xc_login`, `playlists`.`xc_password` AS `xc_password`, `playlists`.`xc_stream_type` AS `xc_stream_type`, `playlists`.`xc_movies` AS `xc_movies`, `playlists`.`xc_series` AS `xc_series`, `playlists`.`xc_timezone` AS `xc_timezone`, `playlists`.`use_all_epgs` AS `use_all_epgs`, `playlists`.`selected_epgs` AS `selected_epgs` FROM playlists";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "user_agent");
      final int _cursorIndexOfCatchupType = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_type");
      final int _cursorIndexOfCatchupDaysManualMax = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days_manual_max");
      final int _cursorIndexOfCatchupDaysPlaylistMax = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days_playlist_max");
      final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "is_enabled");
      final int _cursorIndexOfIsLoadEpg = CursorUtil.getColumnIndexOrThrow(_cursor, "is_load_epg");
      final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "is_default");
      final int _cursorIndexOfUpdateFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "update_frequency");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
      final int _cursorIndexOfXcLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_login");
      final int _cursorIndexOfXcPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_password");
      final int _cursorIndexOfXcStreamType = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_stream_type");
      final int _cursorIndexOfXcShowMovies = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_movies");
      final int _cursorIndexOfXcShowSeries = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_series");
      final int _cursorIndexOfXcTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_timezone");
      final int _cursorIndexOfUseAllEpgs = CursorUtil.getColumnIndexOrThrow(_cursor, "use_all_epgs");
      final int _cursorIndexOfSelectedEpgs = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_epgs");
      // The list is sized from the row count; the cursor is walked once and every row becomes one
      // Playlist.
      final List<Playlist> _result = new ArrayList<Playlist>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Playlist _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpSource;
        if (_cursor.isNull(_cursorIndexOfSource)) {
          _tmpSource = null;
        } else {
          _tmpSource = _cursor.getString(_cursorIndexOfSource);
        }
        final String _tmpUserAgent;
        if (_cursor.isNull(_cursorIndexOfUserAgent)) {
          _tmpUserAgent = null;
        } else {
          _tmpUserAgent = _cursor.getString(_cursorIndexOfUserAgent);
        }
        final int _tmpCatchupType;
        _tmpCatchupType = _cursor.getInt(_cursorIndexOfCatchupType);
        final int _tmpCatchupDaysManualMax;
        _tmpCatchupDaysManualMax = _cursor.getInt(_cursorIndexOfCatchupDaysManualMax);
        final int _tmpCatchupDaysPlaylistMax;
        _tmpCatchupDaysPlaylistMax = _cursor.getInt(_cursorIndexOfCatchupDaysPlaylistMax);
        final boolean _tmpIsEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsEnabled);
        _tmpIsEnabled = _tmp != 0;
        final boolean _tmpIsLoadEpg;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsLoadEpg);
        _tmpIsLoadEpg = _tmp_1 != 0;
        final boolean _tmpIsDefault;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsDefault);
        _tmpIsDefault = _tmp_2 != 0;
        final int _tmpUpdateFrequency;
        _tmpUpdateFrequency = _cursor.getInt(_cursorIndexOfUpdateFrequency);
        final long _tmpLastUpdated;
        _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        final String _tmpXcLogin;
        if (_cursor.isNull(_cursorIndexOfXcLogin)) {
          _tmpXcLogin = null;
        } else {
          _tmpXcLogin = _cursor.getString(_cursorIndexOfXcLogin);
        }
        final String _tmpXcPassword;
        if (_cursor.isNull(_cursorIndexOfXcPassword)) {
          _tmpXcPassword = null;
        } else {
          _tmpXcPassword = _cursor.getString(_cursorIndexOfXcPassword);
        }
        final int _tmpXcStreamType;
        _tmpXcStreamType = _cursor.getInt(_cursorIndexOfXcStreamType);
        final boolean _tmpXcShowMovies;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfXcShowMovies);
        _tmpXcShowMovies = _tmp_3 != 0;
        final boolean _tmpXcShowSeries;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfXcShowSeries);
        _tmpXcShowSeries = _tmp_4 != 0;
        final String _tmpXcTimezone;
        if (_cursor.isNull(_cursorIndexOfXcTimezone)) {
          _tmpXcTimezone = null;
        } else {
          _tmpXcTimezone = _cursor.getString(_cursorIndexOfXcTimezone);
        }
        final boolean _tmpUseAllEpgs;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfUseAllEpgs);
        _tmpUseAllEpgs = _tmp_5 != 0;
        final List<Long> _tmpSelectedEpgs;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfSelectedEpgs)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfSelectedEpgs);
        }
        _tmpSelectedEpgs = LongListConverter.fromJson(_tmp_6);
        _item = new Playlist(_tmpId,_tmpName,_tmpSource,_tmpUserAgent,_tmpCatchupType,_tmpCatchupDaysManualMax,_tmpCatchupDaysPlaylistMax,_tmpIsEnabled,_tmpIsLoadEpg,_tmpIsDefault,_tmpUpdateFrequency,_tmpLastUpdated,_tmpXcLogin,_tmpXcPassword,_tmpXcStreamType,_tmpXcShowMovies,_tmpXcShowSeries,_tmpXcTimezone,_tmpUseAllEpgs,_tmpSelectedEpgs);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Playlist>> observeAll() {
    final String _sql = "SELECT `playlists`.`id` AS `id`, `playlists`.`name` AS `name`, `playlists`.`source` AS `source`, `playlists`.`user_agent` AS `user_agent`, `playlists`.`catchup_type` AS `catchup_type`, `playlists`.`catchup_days_manual_max` AS `catchup_days_manual_max`, `playlists`.`catchup_days_playlist_max` AS `catchup_days_playlist_max`, `playlists`.`is_enabled` AS `is_enabled`, `playlists`.`is_load_epg` AS `is_load_epg`, `playlists`.`is_default` AS `is_default`, `playlists`.`update_frequency` AS `update_frequency`, `playlists`.`last_updated` AS `last_updated`, `playlists`.`xc_login` AS `xc_login`, `playlists`.`xc_password` AS `xc_password`, `playlists`.`xc_stream_type` AS `xc_stream_type`, `playlists`.`xc_movies` AS `xc_movies`, `playlists`.`xc_series` AS `xc_series`, `playlists`.`xc_timezone` AS `xc_timezone`, `playlists`.`use_all_epgs` AS `use_all_epgs`, `playlists`.`selected_epgs` AS `selected_epgs` FROM playlists";
    // The query object is acquired once here and shared by every re-run of call() below, so it
    // cannot be released after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table list tells the tracker which writes trigger a refresh, and false means the query
    // is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"playlists"}, false, new Callable<List<Playlist>>() {
      @Override
      public List<Playlist> call() throws Exception {
        // Each refresh opens a new cursor on the shared query. No assertNotSuspendingTransaction
        // here, because this runs on the background thread LiveData uses, not on the caller's.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "user_agent");
          final int _cursorIndexOfCatchupType = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_type");
          final int _cursorIndexOfCatchupDaysManualMax = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days_manual_max");
          final int _cursorIndexOfCatchupDaysPlaylistMax = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days_playlist_max");
          final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "is_enabled");
          final int _cursorIndexOfIsLoadEpg = CursorUtil.getColumnIndexOrThrow(_cursor, "is_load_epg");
          final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "is_default");
          final int _cursorIndexOfUpdateFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "update_frequency");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
          final int _cursorIndexOfXcLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_login");
          final int _cursorIndexOfXcPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_password");
          final int _cursorIndexOfXcStreamType = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_stream_type");
          final int _cursorIndexOfXcShowMovies = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_movies");
          final int _cursorIndexOfXcShowSeries = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_series");
          final int _cursorIndexOfXcTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "xc_timezone");
          final int _cursorIndexOfUseAllEpgs = CursorUtil.getColumnIndexOrThrow(_cursor, "use_all_epgs");
          final int _cursorIndexOfSelectedEpgs = CursorUtil.getColumnIndexOrThrow(_cursor, "selected_epgs");
          // A fresh list is built on every refresh, so observers receive a new list instance each
          // time instead of an edited one.
          final List<Playlist> _result = new ArrayList<Playlist>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Playlist _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            final String _tmpUserAgent;
            if (_cursor.isNull(_cursorIndexOfUserAgent)) {
              _tmpUserAgent = null;
            } else {
              _tmpUserAgent = _cursor.getString(_cursorIndexOfUserAgent);
            }
            final int _tmpCatchupType;
            _tmpCatchupType = _cursor.getInt(_cursorIndexOfCatchupType);
            final int _tmpCatchupDaysManualMax;
            _tmpCatchupDaysManualMax = _cursor.getInt(_cursorIndexOfCatchupDaysManualMax);
            final int _tmpCatchupDaysPlaylistMax;
            _tmpCatchupDaysPlaylistMax = _cursor.getInt(_cursorIndexOfCatchupDaysPlaylistMax);
            final boolean _tmpIsEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsEnabled);
            _tmpIsEnabled = _tmp != 0;
            final boolean _tmpIsLoadEpg;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsLoadEpg);
            _tmpIsLoadEpg = _tmp_1 != 0;
            final boolean _tmpIsDefault;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsDefault);
            _tmpIsDefault = _tmp_2 != 0;
            final int _tmpUpdateFrequency;
            _tmpUpdateFrequency = _cursor.getInt(_cursorIndexOfUpdateFrequency);
            final long _tmpLastUpdated;
            _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
            final String _tmpXcLogin;
            if (_cursor.isNull(_cursorIndexOfXcLogin)) {
              _tmpXcLogin = null;
            } else {
              _tmpXcLogin = _cursor.getString(_cursorIndexOfXcLogin);
            }
            final String _tmpXcPassword;
            if (_cursor.isNull(_cursorIndexOfXcPassword)) {
              _tmpXcPassword = null;
            } else {
              _tmpXcPassword = _cursor.getString(_cursorIndexOfXcPassword);
            }
            final int _tmpXcStreamType;
            _tmpXcStreamType = _cursor.getInt(_cursorIndexOfXcStreamType);
            final boolean _tmpXcShowMovies;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfXcShowMovies);
            _tmpXcShowMovies = _tmp_3 != 0;
            final boolean _tmpXcShowSeries;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfXcShowSeries);
            _tmpXcShowSeries = _tmp_4 != 0;
            final String _tmpXcTimezone;
            if (_cursor.isNull(_cursorIndexOfXcTimezone)) {
              _tmpXcTimezone = null;
            } else {
              _tmpXcTimezone = _cursor.getString(_cursorIndexOfXcTimezone);
            }
            final boolean _tmpUseAllEpgs;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfUseAllEpgs);
            _tmpUseAllEpgs = _tmp_5 != 0;
            final List<Long> _tmpSelectedEpgs;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfSelectedEpgs)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfSelectedEpgs);
            }
            // The same conversion of the stored text back to a list of EPG ids as in the other
            // readers, including passing null on a NULL column.
            _tmpSelectedEpgs = LongListConverter.fromJson(_tmp_6);
            _item = new Playlist(_tmpId,_tmpName,_tmpSource,_tmpUserAgent,_tmpCatchupType,_tmpCatchupDaysManualMax,_tmpCatchupDaysPlaylistMax,_tmpIsEnabled,_tmpIsLoadEpg,_tmpIsDefault,_tmpUpdateFrequency,_tmpLastUpdated,_tmpXcLogin,_tmpXcPassword,_tmpXcStreamType,_tmpXcShowMovies,_tmpXcShowSeries,_tmpXcTimezone,_tmpUseAllEpgs,_tmpSelectedEpgs);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the shared query stays acquired for the next
          // refresh.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is returned when the callable is garbage-collected, which is the only
        // point where no further refresh can need it.
        _statement.release();
      }
    });
  }
}
