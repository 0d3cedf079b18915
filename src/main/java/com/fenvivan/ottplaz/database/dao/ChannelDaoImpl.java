/*
 * Maps rows of the channels table to Channel objects, and back, for the ProgramDao interface,
 * using Room's runtime helpers. Writes go through three statements built once in the constructor
 * and shared by every later call: an insert-or-ignore adapter, an update adapter for group numbers
 * and a reusable delete by playlist id, each run inside its own transaction. Reads follow one
 * pattern: build a RoomSQLiteQuery, bind arguments in placeholder order, run it through
 * DBUtil.query, copy each cursor row into a new object, then close the cursor and release the
 * query in a finally block. Filters that take a list or set expand into one placeholder per
 * element at call time, and the group-name list column is stored as text and converted both ways
 * by StringListConverter.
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

import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.channel.ChannelGroupUpdate;
import com.fenvivan.ottplaz.channel.ProgramLinks;
import com.fenvivan.ottplaz.database.converters.StringListConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class ChannelDaoImpl implements ProgramDao {
  /**
   * Database that owns every statement and transaction in this class; the three write helpers
   * below are all created against it in the constructor, so they share its connection and
   * transaction state.
   */
  private final RoomDatabase db;

  /**
   * Built once and reused for every batch insert; its SQL and its bind order together define how a
   * Channel is laid out over the eighteen columns of the channels table.
   */
  private final EntityInsertionAdapter<Channel> insertionAdapter;

  /**
   * Reuses one compiled UPDATE for every ChannelGroupUpdate; only id and group_number appear in
   * its SET clause, so all other columns of a matched row keep their stored values.
   */
  private final EntityDeletionOrUpdateAdapter<ChannelGroupUpdate> updateAdapter;

  /**
   * Holds a single shared DELETE statement; every acquire must be followed by a release so the
   * compiled statement goes back for the next caller instead of a fresh one being built.
   */
  private final SharedSQLiteStatement deleteStatement;

  /**
   * Creates the three write helpers against the given database. No SQL runs here; each helper only
   * supplies its query text and binding, and Room compiles the statement when it is first
   * acquired.
   */
  public ChannelDaoImpl(RoomDatabase db_) {
    this.db = db_;
    this.insertionAdapter = new EntityInsertionAdapter<Channel>(db_) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a Channel that has not been stored yet
        // leaves the choice of key to the table, while a non-zero id is inserted as given. OR
        // IGNORE means a row that breaks a uniqueness or key constraint is skipped without an
        // error and without touching the stored row. Example: ids [0, 7, 7] in one batch insert
        // the first row with a key chosen by the table, insert the first 7, and drop the second 7.
        return "INSERT OR IGNORE INTO `channels` (`id`,`playlist_id`,`identity`,`number`,`group_number`,`name`,`source`,`image`,`playlist_user_agent`,`http_referer`,`catchup_days`,`catchup_type`,`catchup_source`,`playlist_name`,`playlist_source`,`playlist_xc_timezone`,`group_name`,`group_names_found_for_channel`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 to 18 in exactly the order of the column list in createQuery;
      // changing the order on one side without the other writes values into the wrong columns.
      // Each nullable String gets an explicit bindNull branch because the platform bindString
      // rejects null.
      @Override
      public void bind(SupportSQLiteStatement statement, Channel entity) {
        // Position 1 feeds nullif in the SQL, so an id of 0 here means the table assigns the key.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getPlaylistId());
        if (entity.getIdentity() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getIdentity());
        }
        // number and group_number have no null branch; whatever int the getter returns, including
        // 0, is stored as is.
        statement.bindLong(4, entity.getNumber());
        statement.bindLong(5, entity.getGroupNumber());
        if (entity.getName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getName());
        }
        if (entity.getSource() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSource());
        }
        if (entity.getImage() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getImage());
        }
        // The Channel's user agent goes into the playlist_user_agent column; every reader below
        // maps that column back through setUserAgent, so the two names must stay paired.
        if (entity.getUserAgent() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getUserAgent());
        }
        if (entity.getHttpReferer() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getHttpReferer());
        }
        // Catchup days and type are bound as plain numbers without a null check, like the other
        // numeric fields.
        statement.bindLong(11, entity.getCatchupDays());
        statement.bindLong(12, entity.getCatchupType());
        if (entity.getCatchupSource() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getCatchupSource());
        }
        if (entity.getPlaylistName() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getPlaylistName());
        }
        if (entity.getPlaylistSource() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getPlaylistSource());
        }
        if (entity.getPlaylistXcTimezone() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getPlaylistXcTimezone());
        }
        if (entity.getGroupName() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getGroupName());
        }
        final String _tmp;
        // The list of group names is stored as a single text value produced by
        // StringListConverter; when the converter returns null the column gets NULL, and every
        // reader turns the stored text back into a list with fromJson.
        _tmp = StringListConverter.toJson(entity.getGroupNamesFoundForChannel());
        if (_tmp == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, _tmp);
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<ChannelGroupUpdate>(db_) {
      @Override
      public String createQuery() {
        // The id is both the new value and the WHERE key, so the key of the row never changes and
        // only group_number is effectively rewritten. OR ABORT makes a constraint failure throw,
        // which aborts the statement; updateGroupNumbers relies on that exception to leave its
        // transaction unmarked and roll the batch back.
        return "UPDATE OR ABORT `channels` SET `id` = ?,`group_number` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ChannelGroupUpdate entity) {
        // Positions 1 and 3 both receive the id, which keeps the SET of id a no-op; an update
        // whose id matches no row changes nothing and raises no error.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getGroupNumber());
        statement.bindLong(3, entity.getId());
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(db_) {
      @Override
      public String createQuery() {
        // Removes every channel belonging to one playlist; the single placeholder is bound per
        // call in deleteByPlaylistId, not here.
        final String _query = "DELETE FROM channels WHERE playlist_id = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list inside one transaction, so the non-ignored rows either commit together
   * or, if an exception escapes the adapter, are rolled back together because
   * setTransactionSuccessful is skipped. An empty list commits an empty transaction. Rows skipped
   * by OR IGNORE raise nothing, so the caller cannot learn from this method which channels were
   * actually stored.
   */
  @Override
  public void insertChannels(final List<Channel> data) {
    // Room's check that this blocking call is not made from inside a suspending transaction; it
    // runs before any transaction is opened so a failing check leaves nothing to clean up.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      insertionAdapter.insert(data);
      // Reached only after every element was handed to the insert statement; an exception from
      // insert jumps straight to the finally block, which then ends the transaction without
      // committing.
      db.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure, so the transaction opened above is never left open on this
      // connection.
      db.endTransaction();
    }
  }

  /**
   * Deletes all channels of one playlist inside a transaction; an id with no channels deletes
   * nothing and still commits normally.
   */
  @Override
  public void deleteByPlaylistId(final long playlistId) {
    db.assertNotSuspendingTransaction();
    // Hands out the shared compiled DELETE; if it were not released in the finally block, later
    // calls would each build a new statement instead of reusing this one.
    final SupportSQLiteStatement _stmt = deleteStatement.acquire();
    // Binding is done before the transaction starts; the value applies only to this one execution
    // of the shared statement.
    _stmt.bindLong(1, playlistId);
    db.beginTransaction();
    try {
      // The count of deleted rows returned by executeUpdateDelete is discarded, so callers cannot
      // tell how many channels were removed.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      // Release comes after endTransaction, so the shared statement is returned only once the
      // transaction is closed, on both the success and the failure path.
      deleteStatement.release(_stmt);
    }
  }

  /**
   * Returns one channel, or null when the table has no rows. The query has no ORDER BY, so SQLite
   * decides which row comes first; callers can rely on getting some channel, not a particular one.
   */
  @Override
  public Channel getFirstChannel() {
    Channel result;
    // Every column is qualified and aliased so the cursor column names match the eighteen lookups
    // below one for one.
    final String _sql = "SELECT `channels`.`id` AS `id`, `channels`.`playlist_id` AS `playlist_id`, `channels`.`identity` AS `identity`, `channels`.`number` AS `number`, `channels`.`group_number` AS `group_number`, `channels`.`name` AS `name`, `channels`.`source` AS `source`, `channels`.`image` AS `image`, `channels`.`playlist_user_agent` AS `playlist_user_agent`, `channels`.`http_referer` AS `http_referer`, `channels`.`catchup_days` AS `catchup_days`, `channels`.`catchup_type` AS `catchup_type`, `channels`.`catchup_source` AS `catchup_source`, `channels`.`playlist_name` AS `playlist_name`, `channels`.`playlist_source` AS `playlist_source`, `channels`.`playlist_xc_timezone` AS `playlist_xc_timezone`, `channels`.`group_name` AS `group_name`, `channels`.`group_names_found_for_channel` AS `group_names_found_for_channel` FROM channels LIMIT 1";
    // The second argument is the number of bind slots, here 0; the query object comes from Room's
    // pool and goes back to it through release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first and null means no cancellation
    // signal; the cursor stays open until the finally block closes it.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column positions are resolved once, before any row is read, so a missing column throws an
      // IllegalArgumentException here instead of part way through building an object.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
      final int _cursorIndexOfIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "identity");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfGroupnumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_number");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfPlaylistUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_user_agent");
      final int _cursorIndexOfHttpReferer = CursorUtil.getColumnIndexOrThrow(_cursor, "http_referer");
      final int _cursorIndexOfCatchupDays = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days");
      final int _cursorIndexOfCatchupType = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_type");
      final int _cursorIndexOfCatchupSource = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_source");
      final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_name");
      final int _cursorIndexOfPlaylistSource = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_source");
      final int _cursorIndexOfPlaylistXcTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_xc_timezone");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfGroupNamesFoundForChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "group_names_found_for_channel");
      // Only the first row is examined; on an empty result moveToFirst returns false and the null
      // branch is taken.
      if (_cursor.moveToFirst()) {
        result = new Channel();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        result.setId(_tmpId);
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        result.setPlaylistId(_tmpPlaylistId);
        final String _tmpIdentity;
        // Text columns are read with getString, which gives null for a SQL NULL, so a nullable
        // field stored as NULL comes back as null on the Channel.
        _tmpIdentity = _cursor.getString(_cursorIndexOfIdentity);
        result.setIdentity(_tmpIdentity);
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        result.setNumber(_tmpNumber);
        final int _tmpGroupNumber;
        _tmpGroupNumber = _cursor.getInt(_cursorIndexOfGroupnumber);
        result.setGroupNumber(_tmpGroupNumber);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        result.setName(_tmpName);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        result.setSource(_tmpSource);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        result.setImage(_tmpImage);
        final String _tmpUserAgent;
        // The playlist_user_agent column fills the user agent, mirroring position 9 of the insert
        // binding.
        _tmpUserAgent = _cursor.getString(_cursorIndexOfPlaylistUserAgent);
        result.setUserAgent(_tmpUserAgent);
        final String _tmpHttpReferer;
        _tmpHttpReferer = _cursor.getString(_cursorIndexOfHttpReferer);
        result.setHttpReferer(_tmpHttpReferer);
        final int _tmpCatchupDays;
        _tmpCatchupDays = _cursor.getInt(_cursorIndexOfCatchupDays);
        result.setCatchupDays(_tmpCatchupDays);
        final int _tmpCatchupType;
        _tmpCatchupType = _cursor.getInt(_cursorIndexOfCatchupType);
        result.setCatchupType(_tmpCatchupType);
        final String _tmpCatchupSource;
        _tmpCatchupSource = _cursor.getString(_cursorIndexOfCatchupSource);
        result.setCatchupSource(_tmpCatchupSource);
        final String _tmpPlaylistName;
        _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
        result.setPlaylistName(_tmpPlaylistName);
        final String _tmpPlaylistSource;
        _tmpPlaylistSource = _cursor.getString(_cursorIndexOfPlaylistSource);
        result.setPlaylistSource(_tmpPlaylistSource);
        final String _tmpPlaylistXcTimezone;
        _tmpPlaylistXcTimezone = _cursor.getString(_cursorIndexOfPlaylistXcTimezone);
        result.setPlaylistXcTimezone(_tmpPlaylistXcTimezone);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        result.setGroupName(_tmpGroupName);
        final List<String> _tmpGroupNamesFoundForChannel;
        final String _tmp;
        // The stored text of the group-name list is turned back into a List by
        // StringListConverter.fromJson; what a NULL column becomes is decided by that converter.
        _tmp = _cursor.getString(_cursorIndexOfGroupNamesFoundForChannel);
        _tmpGroupNamesFoundForChannel = StringListConverter.fromJson(_tmp);
        result.setGroupNamesFoundForChannel(_tmpGroupNamesFoundForChannel);
      } else {
        // An empty table gives null rather than an empty Channel, so callers must check the result
        // before using it.
        result = null;
      }
    } finally {
      // The cursor is closed before the pooled query is released, and both run even if a getter or
      // setter throws while reading the row.
      _cursor.close();
      _statement.release();
    }
    return result;
  }

  /**
   * Delegates entirely to ProgramDaoUtils, passing this DAO; the answer depends on that helper,
   * not on any query written in this class.
   */
  @Override
  public boolean isEmpty() {
    return ProgramDaoUtils.isEmpty(this);
  }

  /**
   * Applies a batch of group-number changes inside one transaction, one UPDATE per element through
   * the shared update adapter. If any update throws, for example on an OR ABORT constraint
   * failure, setTransactionSuccessful is skipped and endTransaction rolls back every row already
   * updated in this batch. The affected-row total from handleMultiple is not used, so elements
   * whose id matches no channel pass silently.
   */
  @Override
  public void updateGroupNumbers(final List<ChannelGroupUpdate> data) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // handleMultiple binds and runs the same compiled statement once per element, in list order;
      // an empty list runs nothing and still commits.
      updateAdapter.handleMultiple(data);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Returns the channels of one playlist whose source equals any string in data. The SQL is built
   * per call because the IN list needs one placeholder per element. Example: playlist 4 with
   * sources ["a", "b"] gives "... playlist_id = ? AND (source) IN (?,?)" with three arguments 4,
   * "a", "b". An empty list produces an empty IN list, which SQLite accepts and which matches no
   * row. A duplicate element only repeats a value inside IN and does not return a row twice.
   */
  @Override
  public List<Channel> getChannelsBySources(final long playlistId, final List<String> data) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM channels WHERE playlist_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND (source) IN (");
    // The placeholder count follows the list size; a very large list can exceed SQLite's
    // per-statement limit on bound parameters, and the statement then fails to compile.
    final int _inputSize = data.size();
    // Writes n comma-separated question marks, e.g. a size of 3 gives "?,?,?"; a size of 0 writes
    // nothing.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One slot for playlist_id plus one per element; this total must match the placeholders
    // written above or binding runs past the query's slots.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    // Elements start at index 2 because index 1 already holds the playlist id.
    _argIndex = 2;
    for (String _item : data) {
      // A null element is bound as NULL; NULL never compares equal inside IN, so it matches no
      // channel.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
      final int _cursorIndexOfIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "identity");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfGroupnumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_number");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfPlaylistUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_user_agent");
      final int _cursorIndexOfHttpReferer = CursorUtil.getColumnIndexOrThrow(_cursor, "http_referer");
      final int _cursorIndexOfCatchupDays = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days");
      final int _cursorIndexOfCatchupType = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_type");
      final int _cursorIndexOfCatchupSource = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_source");
      final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_name");
      final int _cursorIndexOfPlaylistSource = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_source");
      final int _cursorIndexOfPlaylistXcTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_xc_timezone");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfGroupNamesFoundForChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "group_names_found_for_channel");
      // The list is sized from the cursor's row count; rows keep the order SQLite returns them in,
      // as the query has no ORDER BY.
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      // Each row becomes a brand-new Channel with all eighteen columns copied in; the loop stops
      // once moveToNext passes the last row, so an empty result yields an empty list.
      while (_cursor.moveToNext()) {
        final Channel _item_1;
        _item_1 = new Channel();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item_1.setPlaylistId(_tmpPlaylistId);
        final String _tmpIdentity;
        _tmpIdentity = _cursor.getString(_cursorIndexOfIdentity);
        _item_1.setIdentity(_tmpIdentity);
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        _item_1.setNumber(_tmpNumber);
        final int _tmpGroupNumber;
        _tmpGroupNumber = _cursor.getInt(_cursorIndexOfGroupnumber);
        _item_1.setGroupNumber(_tmpGroupNumber);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item_1.setName(_tmpName);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item_1.setSource(_tmpSource);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item_1.setImage(_tmpImage);
        final String _tmpUserAgent;
        _tmpUserAgent = _cursor.getString(_cursorIndexOfPlaylistUserAgent);
        _item_1.setUserAgent(_tmpUserAgent);
        final String _tmpHttpReferer;
        _tmpHttpReferer = _cursor.getString(_cursorIndexOfHttpReferer);
        _item_1.setHttpReferer(_tmpHttpReferer);
        final int _tmpCatchupDays;
        _tmpCatchupDays = _cursor.getInt(_cursorIndexOfCatchupDays);
        _item_1.setCatchupDays(_tmpCatchupDays);
        final int _tmpCatchupType;
        _tmpCatchupType = _cursor.getInt(_cursorIndexOfCatchupType);
        _item_1.setCatchupType(_tmpCatchupType);
        final String _tmpCatchupSource;
        _tmpCatchupSource = _cursor.getString(_cursorIndexOfCatchupSource);
        _item_1.setCatchupSource(_tmpCatchupSource);
        final String _tmpPlaylistName;
        _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
        _item_1.setPlaylistName(_tmpPlaylistName);
        final String _tmpPlaylistSource;
        _tmpPlaylistSource = _cursor.getString(_cursorIndexOfPlaylistSource);
        _item_1.setPlaylistSource(_tmpPlaylistSource);
        final String _tmpPlaylistXcTimezone;
        _tmpPlaylistXcTimezone = _cursor.getString(_cursorIndexOfPlaylistXcTimezone);
        _item_1.setPlaylistXcTimezone(_tmpPlaylistXcTimezone);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item_1.setGroupName(_tmpGroupName);
        final List<String> _tmpGroupNamesFoundForChannel;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGroupNamesFoundForChannel);
        _tmpGroupNamesFoundForChannel = StringListConverter.fromJson(_tmp);
        _item_1.setGroupNamesFoundForChannel(_tmpGroupNamesFoundForChannel);
        _result.add(_item_1);
      }
      // The list is complete before the finally block closes the cursor, so the returned objects
      // no longer depend on the cursor.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every channel of one playlist with all columns filled; an id with no channels gives an
   * empty list, never null.
   */
  @Override
  public List<Channel> getChannelsByPlaylistId(final long playlistId) {
    // The single placeholder is the playlist id; there is no ORDER BY, so the list follows
    // whatever order SQLite reads the rows in.
    final String _sql = "SELECT `channels`.`id` AS `id`, `channels`.`playlist_id` AS `playlist_id`, `channels`.`identity` AS `identity`, `channels`.`number` AS `number`, `channels`.`group_number` AS `group_number`, `channels`.`name` AS `name`, `channels`.`source` AS `source`, `channels`.`image` AS `image`, `channels`.`playlist_user_agent` AS `playlist_user_agent`, `channels`.`http_referer` AS `http_referer`, `channels`.`catchup_days` AS `catchup_days`, `channels`.`catchup_type` AS `catchup_type`, `channels`.`catchup_source` AS `catchup_source`, `channels`.`playlist_name` AS `playlist_name`, `channels`.`playlist_source` AS `playlist_source`, `channels`.`playlist_xc_timezone` AS `playlist_xc_timezone`, `channels`.`group_name` AS `group_name`, `channels`.`group_names_found_for_channel` AS `group_names_found_for_channel` FROM channels WHERE playlist_id = ?";
    // One bind slot, matching the single question mark in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, playlistId);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
      final int _cursorIndexOfIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "identity");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfGroupnumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_number");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfPlaylistUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_user_agent");
      final int _cursorIndexOfHttpReferer = CursorUtil.getColumnIndexOrThrow(_cursor, "http_referer");
      final int _cursorIndexOfCatchupDays = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days");
      final int _cursorIndexOfCatchupType = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_type");
      final int _cursorIndexOfCatchupSource = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_source");
      final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_name");
      final int _cursorIndexOfPlaylistSource = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_source");
      final int _cursorIndexOfPlaylistXcTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_xc_timezone");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfGroupNamesFoundForChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "group_names_found_for_channel");
      // Pre-sized from the row count, so adding each channel does not grow the list again.
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      // Same field-by-field copy as the other Channel readers; the lookups above supply the
      // positions for every setter.
      while (_cursor.moveToNext()) {
        final Channel _item;
        _item = new Channel();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.setPlaylistId(_tmpPlaylistId);
        final String _tmpIdentity;
        _tmpIdentity = _cursor.getString(_cursorIndexOfIdentity);
        _item.setIdentity(_tmpIdentity);
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        _item.setNumber(_tmpNumber);
        final int _tmpGroupNumber;
        _tmpGroupNumber = _cursor.getInt(_cursorIndexOfGroupnumber);
        _item.setGroupNumber(_tmpGroupNumber);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item.setImage(_tmpImage);
        final String _tmpUserAgent;
        _tmpUserAgent = _cursor.getString(_cursorIndexOfPlaylistUserAgent);
        _item.setUserAgent(_tmpUserAgent);
        final String _tmpHttpReferer;
        _tmpHttpReferer = _cursor.getString(_cursorIndexOfHttpReferer);
        _item.setHttpReferer(_tmpHttpReferer);
        final int _tmpCatchupDays;
        _tmpCatchupDays = _cursor.getInt(_cursorIndexOfCatchupDays);
        _item.setCatchupDays(_tmpCatchupDays);
        final int _tmpCatchupType;
        _tmpCatchupType = _cursor.getInt(_cursorIndexOfCatchupType);
        _item.setCatchupType(_tmpCatchupType);
        final String _tmpCatchupSource;
        _tmpCatchupSource = _cursor.getString(_cursorIndexOfCatchupSource);
        _item.setCatchupSource(_tmpCatchupSource);
        final String _tmpPlaylistName;
        _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
        _item.setPlaylistName(_tmpPlaylistName);
        final String _tmpPlaylistSource;
        _tmpPlaylistSource = _cursor.getString(_cursorIndexOfPlaylistSource);
        _item.setPlaylistSource(_tmpPlaylistSource);
        final String _tmpPlaylistXcTimezone;
        _tmpPlaylistXcTimezone = _cursor.getString(_cursorIndexOfPlaylistXcTimezone);
        _item.setPlaylistXcTimezone(_tmpPlaylistXcTimezone);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.setGroupName(_tmpGroupName);
        final List<String> _tmpGroupNamesFoundForChannel;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGroupNamesFoundForChannel);
        _tmpGroupNamesFoundForChannel = StringListConverter.fromJson(_tmp);
        _item.setGroupNamesFoundForChannel(_tmpGroupNamesFoundForChannel);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both clean-up steps run even when the return statement above has already produced the
      // list.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Matches on name || source, with no separator, so each element of data must be the channel name
   * immediately followed by its source. Example: name "News" and source "src1" are found by the
   * element "Newssrc1". If either column is NULL the concatenation is NULL, so such a row never
   * matches. Only rows of the given playlist are considered.
   */
  @Override
  public List<Channel> getChannelsByNamesAndSources(final long playlistId, final List<String> data) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM channels WHERE playlist_id = ");
    _stringBuilder.append("?");
    // The concatenation is evaluated for each row of the playlist and then compared with the bound
    // strings, so the caller has to build its keys in the same column order: name first, source
    // second.
    _stringBuilder.append(" AND (name || source) IN (");
    final int _inputSize = data.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // playlist_id takes slot 1 and the keys take slots 2 to n + 1; for three keys the query has
    // four arguments.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    // Keys are bound in the list's own order, though order inside IN does not affect which rows
    // match.
    for (String _item : data) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
      final int _cursorIndexOfIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "identity");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfGroupnumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_number");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfPlaylistUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_user_agent");
      final int _cursorIndexOfHttpReferer = CursorUtil.getColumnIndexOrThrow(_cursor, "http_referer");
      final int _cursorIndexOfCatchupDays = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days");
      final int _cursorIndexOfCatchupType = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_type");
      final int _cursorIndexOfCatchupSource = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_source");
      final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_name");
      final int _cursorIndexOfPlaylistSource = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_source");
      final int _cursorIndexOfPlaylistXcTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_xc_timezone");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfGroupNamesFoundForChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "group_names_found_for_channel");
      // The result holds one Channel per matching row, in SQLite's read order, not in the order of
      // the keys passed in.
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Channel _item_1;
        _item_1 = new Channel();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item_1.setPlaylistId(_tmpPlaylistId);
        final String _tmpIdentity;
        _tmpIdentity = _cursor.getString(_cursorIndexOfIdentity);
        _item_1.setIdentity(_tmpIdentity);
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        _item_1.setNumber(_tmpNumber);
        final int _tmpGroupNumber;
        _tmpGroupNumber = _cursor.getInt(_cursorIndexOfGroupnumber);
        _item_1.setGroupNumber(_tmpGroupNumber);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item_1.setName(_tmpName);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item_1.setSource(_tmpSource);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item_1.setImage(_tmpImage);
        final String _tmpUserAgent;
        _tmpUserAgent = _cursor.getString(_cursorIndexOfPlaylistUserAgent);
        _item_1.setUserAgent(_tmpUserAgent);
        final String _tmpHttpReferer;
        _tmpHttpReferer = _cursor.getString(_cursorIndexOfHttpReferer);
        _item_1.setHttpReferer(_tmpHttpReferer);
        final int _tmpCatchupDays;
        _tmpCatchupDays = _cursor.getInt(_cursorIndexOfCatchupDays);
        _item_1.setCatchupDays(_tmpCatchupDays);
        final int _tmpCatchupType;
        _tmpCatchupType = _cursor.getInt(_cursorIndexOfCatchupType);
        _item_1.setCatchupType(_tmpCatchupType);
        final String _tmpCatchupSource;
        _tmpCatchupSource = _cursor.getString(_cursorIndexOfCatchupSource);
        _item_1.setCatchupSource(_tmpCatchupSource);
        final String _tmpPlaylistName;
        _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
        _item_1.setPlaylistName(_tmpPlaylistName);
        final String _tmpPlaylistSource;
        _tmpPlaylistSource = _cursor.getString(_cursorIndexOfPlaylistSource);
        _item_1.setPlaylistSource(_tmpPlaylistSource);
        final String _tmpPlaylistXcTimezone;
        _tmpPlaylistXcTimezone = _cursor.getString(_cursorIndexOfPlaylistXcTimezone);
        _item_1.setPlaylistXcTimezone(_tmpPlaylistXcTimezone);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item_1.setGroupName(_tmpGroupName);
        final List<String> _tmpGroupNamesFoundForChannel;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGroupNamesFoundForChannel);
        _tmpGroupNamesFoundForChannel = StringListConverter.fromJson(_tmp);
        _item_1.setGroupNamesFoundForChannel(_tmpGroupNamesFoundForChannel);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds channels in every enabled playlist whose name contains data. The pattern is '%' || data
   * || '%', so "news" matches "World News 24"; SQLite's LIKE ignores ASCII letter case by default,
   * and a % or _ inside data acts as a wildcard, not as a literal character. A null data makes the
   * whole pattern NULL, so no channel matches.
   */
  @Override
  public List<Channel> searchEnabledChannelsByName(final String data) {
    // The inner join keeps only channels whose playlist row exists and has is_enabled = 1. Every
    // selected column is qualified with channels because playlists also has an id column, which
    // would make an unqualified id ambiguous; the aliases keep plain names for the cursor lookups.
    final String _sql = "SELECT `channels`.`id` AS `id`, `channels`.`playlist_id` AS `playlist_id`, `channels`.`identity` AS `identity`, `channels`.`number` AS `number`, `channels`.`group_number` AS `group_number`, `channels`.`name` AS `name`, `channels`.`source` AS `source`, `channels`.`image` AS `image`, `channels`.`playlist_user_agent` AS `playlist_user_agent`, `channels`.`http_referer` AS `http_referer`, `channels`.`catchup_days` AS `catchup_days`, `channels`.`catchup_type` AS `catchup_type`, `channels`.`catchup_source` AS `catchup_source`, `channels`.`playlist_name` AS `playlist_name`, `channels`.`playlist_source` AS `playlist_source`, `channels`.`playlist_xc_timezone` AS `playlist_xc_timezone`, `channels`.`group_name` AS `group_name`, `channels`.`group_names_found_for_channel` AS `group_names_found_for_channel` FROM channels INNER JOIN playlists ON channels.playlist_id = playlists.id WHERE playlists.is_enabled = 1 AND channels.name LIKE '%' || ? || '%' ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The search text is bound as a parameter rather than spliced into the SQL, so quotes in it
    // stay part of the text being searched.
    if (data == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, data);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
      final int _cursorIndexOfIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "identity");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfGroupnumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_number");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfPlaylistUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_user_agent");
      final int _cursorIndexOfHttpReferer = CursorUtil.getColumnIndexOrThrow(_cursor, "http_referer");
      final int _cursorIndexOfCatchupDays = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days");
      final int _cursorIndexOfCatchupType = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_type");
      final int _cursorIndexOfCatchupSource = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_source");
      final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_name");
      final int _cursorIndexOfPlaylistSource = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_source");
      final int _cursorIndexOfPlaylistXcTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_xc_timezone");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfGroupNamesFoundForChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "group_names_found_for_channel");
      // Channels from several playlists can appear together here; each keeps its own playlist_id
      // and the playlist fields stored on its row.
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Channel _item;
        _item = new Channel();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.setPlaylistId(_tmpPlaylistId);
        final String _tmpIdentity;
        _tmpIdentity = _cursor.getString(_cursorIndexOfIdentity);
        _item.setIdentity(_tmpIdentity);
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        _item.setNumber(_tmpNumber);
        final int _tmpGroupNumber;
        _tmpGroupNumber = _cursor.getInt(_cursorIndexOfGroupnumber);
        _item.setGroupNumber(_tmpGroupNumber);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item.setImage(_tmpImage);
        final String _tmpUserAgent;
        _tmpUserAgent = _cursor.getString(_cursorIndexOfPlaylistUserAgent);
        _item.setUserAgent(_tmpUserAgent);
        final String _tmpHttpReferer;
        _tmpHttpReferer = _cursor.getString(_cursorIndexOfHttpReferer);
        _item.setHttpReferer(_tmpHttpReferer);
        final int _tmpCatchupDays;
        _tmpCatchupDays = _cursor.getInt(_cursorIndexOfCatchupDays);
        _item.setCatchupDays(_tmpCatchupDays);
        final int _tmpCatchupType;
        _tmpCatchupType = _cursor.getInt(_cursorIndexOfCatchupType);
        _item.setCatchupType(_tmpCatchupType);
        final String _tmpCatchupSource;
        _tmpCatchupSource = _cursor.getString(_cursorIndexOfCatchupSource);
        _item.setCatchupSource(_tmpCatchupSource);
        final String _tmpPlaylistName;
        _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
        _item.setPlaylistName(_tmpPlaylistName);
        final String _tmpPlaylistSource;
        _tmpPlaylistSource = _cursor.getString(_cursorIndexOfPlaylistSource);
        _item.setPlaylistSource(_tmpPlaylistSource);
        final String _tmpPlaylistXcTimezone;
        _tmpPlaylistXcTimezone = _cursor.getString(_cursorIndexOfPlaylistXcTimezone);
        _item.setPlaylistXcTimezone(_tmpPlaylistXcTimezone);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.setGroupName(_tmpGroupName);
        final List<String> _tmpGroupNamesFoundForChannel;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGroupNamesFoundForChannel);
        _tmpGroupNamesFoundForChannel = StringListConverter.fromJson(_tmp);
        _item.setGroupNamesFoundForChannel(_tmpGroupNamesFoundForChannel);
        _result.add(_item);
      }
      // An empty list means no enabled playlist has a channel whose name contains the text.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns channels of one playlist whose group number and group name both equal the given
   * values. group_name is compared with =, so a null groupName is bound as NULL and matches no
   * row, not even rows whose group_name is NULL.
   */
  @Override
  public List<Channel> getChannelsByGroupNumberAndName(final long playlistId, final int groupnumber, final String groupName) {
    // Three placeholders in order: playlist id, group number, group name; the bind steps below
    // fill them in that same order.
    final String _sql = "SELECT `channels`.`id` AS `id`, `channels`.`playlist_id` AS `playlist_id`, `channels`.`identity` AS `identity`, `channels`.`number` AS `number`, `channels`.`group_number` AS `group_number`, `channels`.`name` AS `name`, `channels`.`source` AS `source`, `channels`.`image` AS `image`, `channels`.`playlist_user_agent` AS `playlist_user_agent`, `channels`.`http_referer` AS `http_referer`, `channels`.`catchup_days` AS `catchup_days`, `channels`.`catchup_type` AS `catchup_type`, `channels`.`catchup_source` AS `catchup_source`, `channels`.`playlist_name` AS `playlist_name`, `channels`.`playlist_source` AS `playlist_source`, `channels`.`playlist_xc_timezone` AS `playlist_xc_timezone`, `channels`.`group_name` AS `group_name`, `channels`.`group_names_found_for_channel` AS `group_names_found_for_channel` FROM channels WHERE playlist_id = ? AND group_number = ? AND group_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    // The int group number is widened to long for binding; the comparison is numeric.
    _statement.bindLong(_argIndex, groupnumber);
    _argIndex = 3;
    if (groupName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupName);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
      final int _cursorIndexOfIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "identity");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfGroupnumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_number");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfPlaylistUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_user_agent");
      final int _cursorIndexOfHttpReferer = CursorUtil.getColumnIndexOrThrow(_cursor, "http_referer");
      final int _cursorIndexOfCatchupDays = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days");
      final int _cursorIndexOfCatchupType = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_type");
      final int _cursorIndexOfCatchupSource = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_source");
      final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_name");
      final int _cursorIndexOfPlaylistSource = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_source");
      final int _cursorIndexOfPlaylistXcTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_xc_timezone");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfGroupNamesFoundForChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "group_names_found_for_channel");
      // Can hold several channels, since nothing in the query limits the match to one row per
      // group.
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Channel _item;
        _item = new Channel();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.setPlaylistId(_tmpPlaylistId);
        final String _tmpIdentity;
        _tmpIdentity = _cursor.getString(_cursorIndexOfIdentity);
        _item.setIdentity(_tmpIdentity);
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        _item.setNumber(_tmpNumber);
        final int _tmpGroupNumber;
        _tmpGroupNumber = _cursor.getInt(_cursorIndexOfGroupnumber);
        _item.setGroupNumber(_tmpGroupNumber);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item.setImage(_tmpImage);
        final String _tmpUserAgent;
        _tmpUserAgent = _cursor.getString(_cursorIndexOfPlaylistUserAgent);
        _item.setUserAgent(_tmpUserAgent);
        final String _tmpHttpReferer;
        _tmpHttpReferer = _cursor.getString(_cursorIndexOfHttpReferer);
        _item.setHttpReferer(_tmpHttpReferer);
        final int _tmpCatchupDays;
        _tmpCatchupDays = _cursor.getInt(_cursorIndexOfCatchupDays);
        _item.setCatchupDays(_tmpCatchupDays);
        final int _tmpCatchupType;
        _tmpCatchupType = _cursor.getInt(_cursorIndexOfCatchupType);
        _item.setCatchupType(_tmpCatchupType);
        final String _tmpCatchupSource;
        _tmpCatchupSource = _cursor.getString(_cursorIndexOfCatchupSource);
        _item.setCatchupSource(_tmpCatchupSource);
        final String _tmpPlaylistName;
        _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
        _item.setPlaylistName(_tmpPlaylistName);
        final String _tmpPlaylistSource;
        _tmpPlaylistSource = _cursor.getString(_cursorIndexOfPlaylistSource);
        _item.setPlaylistSource(_tmpPlaylistSource);
        final String _tmpPlaylistXcTimezone;
        _tmpPlaylistXcTimezone = _cursor.getString(_cursorIndexOfPlaylistXcTimezone);
        _item.setPlaylistXcTimezone(_tmpPlaylistXcTimezone);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.setGroupName(_tmpGroupName);
        final List<String> _tmpGroupNamesFoundForChannel;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGroupNamesFoundForChannel);
        _tmpGroupNamesFoundForChannel = StringListConverter.fromJson(_tmp);
        _item.setGroupNamesFoundForChannel(_tmpGroupNamesFoundForChannel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns channels of one playlist whose name exactly equals one of the given strings. Unlike
   * the lower(name) queries further down, no case folding is applied on either side, so the
   * strings must match the stored names exactly.
   */
  @Override
  public List<Channel> getChannelsByNames(final long playlistId, final List<String> data) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM channels WHERE playlist_id = ");
    _stringBuilder.append("?");
    // The parentheses around name are only grouping; the IN list gets one placeholder per element,
    // bound from index 2 onward after the playlist id.
    _stringBuilder.append(" AND (name) IN (");
    final int _inputSize = data.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // For a list of five names this gives six arguments: the playlist id and the five names.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    for (String _item : data) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
      final int _cursorIndexOfIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "identity");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfGroupnumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_number");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfPlaylistUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_user_agent");
      final int _cursorIndexOfHttpReferer = CursorUtil.getColumnIndexOrThrow(_cursor, "http_referer");
      final int _cursorIndexOfCatchupDays = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days");
      final int _cursorIndexOfCatchupType = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_type");
      final int _cursorIndexOfCatchupSource = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_source");
      final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_name");
      final int _cursorIndexOfPlaylistSource = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_source");
      final int _cursorIndexOfPlaylistXcTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_xc_timezone");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfGroupNamesFoundForChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "group_names_found_for_channel");
      // Several channels sharing a name within the playlist all appear in the result.
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Channel _item_1;
        _item_1 = new Channel();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item_1.setPlaylistId(_tmpPlaylistId);
        final String _tmpIdentity;
        _tmpIdentity = _cursor.getString(_cursorIndexOfIdentity);
        _item_1.setIdentity(_tmpIdentity);
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        _item_1.setNumber(_tmpNumber);
        final int _tmpGroupNumber;
        _tmpGroupNumber = _cursor.getInt(_cursorIndexOfGroupnumber);
        _item_1.setGroupNumber(_tmpGroupNumber);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item_1.setName(_tmpName);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item_1.setSource(_tmpSource);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item_1.setImage(_tmpImage);
        final String _tmpUserAgent;
        _tmpUserAgent = _cursor.getString(_cursorIndexOfPlaylistUserAgent);
        _item_1.setUserAgent(_tmpUserAgent);
        final String _tmpHttpReferer;
        _tmpHttpReferer = _cursor.getString(_cursorIndexOfHttpReferer);
        _item_1.setHttpReferer(_tmpHttpReferer);
        final int _tmpCatchupDays;
        _tmpCatchupDays = _cursor.getInt(_cursorIndexOfCatchupDays);
        _item_1.setCatchupDays(_tmpCatchupDays);
        final int _tmpCatchupType;
        _tmpCatchupType = _cursor.getInt(_cursorIndexOfCatchupType);
        _item_1.setCatchupType(_tmpCatchupType);
        final String _tmpCatchupSource;
        _tmpCatchupSource = _cursor.getString(_cursorIndexOfCatchupSource);
        _item_1.setCatchupSource(_tmpCatchupSource);
        final String _tmpPlaylistName;
        _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
        _item_1.setPlaylistName(_tmpPlaylistName);
        final String _tmpPlaylistSource;
        _tmpPlaylistSource = _cursor.getString(_cursorIndexOfPlaylistSource);
        _item_1.setPlaylistSource(_tmpPlaylistSource);
        final String _tmpPlaylistXcTimezone;
        _tmpPlaylistXcTimezone = _cursor.getString(_cursorIndexOfPlaylistXcTimezone);
        _item_1.setPlaylistXcTimezone(_tmpPlaylistXcTimezone);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item_1.setGroupName(_tmpGroupName);
        final List<String> _tmpGroupNamesFoundForChannel;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGroupNamesFoundForChannel);
        _tmpGroupNamesFoundForChannel = StringListConverter.fromJson(_tmp);
        _item_1.setGroupNamesFoundForChannel(_tmpGroupNamesFoundForChannel);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the channels of one playlist that carry the given number. A list is returned because
   * the query does not assume numbers are unique within a playlist; no match gives an empty list.
   */
  @Override
  public List<Channel> getChannelsByNumber(final long playlistId, final int number) {
    // Two numeric placeholders: playlist id first, then the channel number.
    final String _sql = "SELECT `channels`.`id` AS `id`, `channels`.`playlist_id` AS `playlist_id`, `channels`.`identity` AS `identity`, `channels`.`number` AS `number`, `channels`.`group_number` AS `group_number`, `channels`.`name` AS `name`, `channels`.`source` AS `source`, `channels`.`image` AS `image`, `channels`.`playlist_user_agent` AS `playlist_user_agent`, `channels`.`http_referer` AS `http_referer`, `channels`.`catchup_days` AS `catchup_days`, `channels`.`catchup_type` AS `catchup_type`, `channels`.`catchup_source` AS `catchup_source`, `channels`.`playlist_name` AS `playlist_name`, `channels`.`playlist_source` AS `playlist_source`, `channels`.`playlist_xc_timezone` AS `playlist_xc_timezone`, `channels`.`group_name` AS `group_name`, `channels`.`group_names_found_for_channel` AS `group_names_found_for_channel` FROM channels WHERE playlist_id = ? AND number = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    // The int number is bound as a long, matching how the insert path stores it.
    _statement.bindLong(_argIndex, number);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
      final int _cursorIndexOfIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "identity");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfGroupnumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_number");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfPlaylistUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_user_agent");
      final int _cursorIndexOfHttpReferer = CursorUtil.getColumnIndexOrThrow(_cursor, "http_referer");
      final int _cursorIndexOfCatchupDays = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days");
      final int _cursorIndexOfCatchupType = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_type");
      final int _cursorIndexOfCatchupSource = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_source");
      final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_name");
      final int _cursorIndexOfPlaylistSource = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_source");
      final int _cursorIndexOfPlaylistXcTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_xc_timezone");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfGroupNamesFoundForChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "group_names_found_for_channel");
      // Usually sized to zero or one in practice, but the loop handles any number of matching
      // rows.
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Channel _item;
        _item = new Channel();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.setPlaylistId(_tmpPlaylistId);
        final String _tmpIdentity;
        _tmpIdentity = _cursor.getString(_cursorIndexOfIdentity);
        _item.setIdentity(_tmpIdentity);
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        _item.setNumber(_tmpNumber);
        final int _tmpGroupNumber;
        _tmpGroupNumber = _cursor.getInt(_cursorIndexOfGroupnumber);
        _item.setGroupNumber(_tmpGroupNumber);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item.setImage(_tmpImage);
        final String _tmpUserAgent;
        _tmpUserAgent = _cursor.getString(_cursorIndexOfPlaylistUserAgent);
        _item.setUserAgent(_tmpUserAgent);
        final String _tmpHttpReferer;
        _tmpHttpReferer = _cursor.getString(_cursorIndexOfHttpReferer);
        _item.setHttpReferer(_tmpHttpReferer);
        final int _tmpCatchupDays;
        _tmpCatchupDays = _cursor.getInt(_cursorIndexOfCatchupDays);
        _item.setCatchupDays(_tmpCatchupDays);
        final int _tmpCatchupType;
        _tmpCatchupType = _cursor.getInt(_cursorIndexOfCatchupType);
        _item.setCatchupType(_tmpCatchupType);
        final String _tmpCatchupSource;
        _tmpCatchupSource = _cursor.getString(_cursorIndexOfCatchupSource);
        _item.setCatchupSource(_tmpCatchupSource);
        final String _tmpPlaylistName;
        _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
        _item.setPlaylistName(_tmpPlaylistName);
        final String _tmpPlaylistSource;
        _tmpPlaylistSource = _cursor.getString(_cursorIndexOfPlaylistSource);
        _item.setPlaylistSource(_tmpPlaylistSource);
        final String _tmpPlaylistXcTimezone;
        _tmpPlaylistXcTimezone = _cursor.getString(_cursorIndexOfPlaylistXcTimezone);
        _item.setPlaylistXcTimezone(_tmpPlaylistXcTimezone);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.setGroupName(_tmpGroupName);
        final List<String> _tmpGroupNamesFoundForChannel;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGroupNamesFoundForChannel);
        _tmpGroupNamesFoundForChannel = StringListConverter.fromJson(_tmp);
        _item.setGroupNamesFoundForChannel(_tmpGroupNamesFoundForChannel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the channels of one playlist whose group name equals groupName. A null groupName is
   * bound as NULL, and = with NULL is never true, so the result is then empty.
   */
  @Override
  public List<Channel> getChannelsByGroupName(final long playlistId, final String groupName) {
    // Both filters must hold, so a group of the same name in another playlist is left out.
    final String _sql = "SELECT `channels`.`id` AS `id`, `channels`.`playlist_id` AS `playlist_id`, `channels`.`identity` AS `identity`, `channels`.`number` AS `number`, `channels`.`group_number` AS `group_number`, `channels`.`name` AS `name`, `channels`.`source` AS `source`, `channels`.`image` AS `image`, `channels`.`playlist_user_agent` AS `playlist_user_agent`, `channels`.`http_referer` AS `http_referer`, `channels`.`catchup_days` AS `catchup_days`, `channels`.`catchup_type` AS `catchup_type`, `channels`.`catchup_source` AS `catchup_source`, `channels`.`playlist_name` AS `playlist_name`, `channels`.`playlist_source` AS `playlist_source`, `channels`.`playlist_xc_timezone` AS `playlist_xc_timezone`, `channels`.`group_name` AS `group_name`, `channels`.`group_names_found_for_channel` AS `group_names_found_for_channel` FROM channels WHERE playlist_id = ? AND group_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    if (groupName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupName);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
      final int _cursorIndexOfIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "identity");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfGroupnumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_number");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfPlaylistUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_user_agent");
      final int _cursorIndexOfHttpReferer = CursorUtil.getColumnIndexOrThrow(_cursor, "http_referer");
      final int _cursorIndexOfCatchupDays = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days");
      final int _cursorIndexOfCatchupType = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_type");
      final int _cursorIndexOfCatchupSource = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_source");
      final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_name");
      final int _cursorIndexOfPlaylistSource = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_source");
      final int _cursorIndexOfPlaylistXcTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_xc_timezone");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfGroupNamesFoundForChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "group_names_found_for_channel");
      // Each row is copied in full, including the stored group-name list, so callers get complete
      // channels rather than only the group column.
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Channel _item;
        _item = new Channel();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.setPlaylistId(_tmpPlaylistId);
        final String _tmpIdentity;
        _tmpIdentity = _cursor.getString(_cursorIndexOfIdentity);
        _item.setIdentity(_tmpIdentity);
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        _item.setNumber(_tmpNumber);
        final int _tmpGroupNumber;
        _tmpGroupNumber = _cursor.getInt(_cursorIndexOfGroupnumber);
        _item.setGroupNumber(_tmpGroupNumber);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item.setImage(_tmpImage);
        final String _tmpUserAgent;
        _tmpUserAgent = _cursor.getString(_cursorIndexOfPlaylistUserAgent);
        _item.setUserAgent(_tmpUserAgent);
        final String _tmpHttpReferer;
        _tmpHttpReferer = _cursor.getString(_cursorIndexOfHttpReferer);
        _item.setHttpReferer(_tmpHttpReferer);
        final int _tmpCatchupDays;
        _tmpCatchupDays = _cursor.getInt(_cursorIndexOfCatchupDays);
        _item.setCatchupDays(_tmpCatchupDays);
        final int _tmpCatchupType;
        _tmpCatchupType = _cursor.getInt(_cursorIndexOfCatchupType);
        _item.setCatchupType(_tmpCatchupType);
        final String _tmpCatchupSource;
        _tmpCatchupSource = _cursor.getString(_cursorIndexOfCatchupSource);
        _item.setCatchupSource(_tmpCatchupSource);
        final String _tmpPlaylistName;
        _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
        _item.setPlaylistName(_tmpPlaylistName);
        final String _tmpPlaylistSource;
        _tmpPlaylistSource = _cursor.getString(_cursorIndexOfPlaylistSource);
        _item.setPlaylistSource(_tmpPlaylistSource);
        final String _tmpPlaylistXcTimezone;
        _tmpPlaylistXcTimezone = _cursor.getString(_cursorIndexOfPlaylistXcTimezone);
        _item.setPlaylistXcTimezone(_tmpPlaylistXcTimezone);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.setGroupName(_tmpGroupName);
        final List<String> _tmpGroupNamesFoundForChannel;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGroupNamesFoundForChannel);
        _tmpGroupNamesFoundForChannel = StringListConverter.fromJson(_tmp);
        _item.setGroupNamesFoundForChannel(_tmpGroupNamesFoundForChannel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads four columns for each channel of one playlist into lightweight ProgramLinks objects
   * instead of full Channel rows; an id with no channels yields an empty list.
   */
  @Override
  public List<ProgramLinks> getProgramLinks(final long playlistId) {
    // Only these four columns are selected, so the lookups below must ask for no other column or
    // getColumnIndexOrThrow will throw.
    final String _sql = "SELECT playlist_source, name, source, group_name FROM channels WHERE playlist_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, playlistId);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfPlaylistSource = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_source");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      // One ProgramLinks per channel row, sized from the row count before reading.
      final List<ProgramLinks> _result = new ArrayList<ProgramLinks>(_cursor.getCount());
      // Each row fills a new ProgramLinks from the four selected columns; no converter is involved
      // because all four are plain text.
      while (_cursor.moveToNext()) {
        final ProgramLinks _item;
        _item = new ProgramLinks();
        final String _tmpPlaylistSource;
        _tmpPlaylistSource = _cursor.getString(_cursorIndexOfPlaylistSource);
        _item.setLogoUrl(_tmpPlaylistSource);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setTitle(_tmpName);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSubtitle(_tmpSource);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.setUrl(_tmpGroupName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses the same set twice: against lower(channels.name) and against channels.identity, so an
   * element selects a channel whose lower-cased name equals it or whose identity equals it
   * exactly. Only the column side is folded, so elements meant as names should already be lower
   * case; SQLite's built-in lower() folds ASCII letters only. Only channels of enabled playlists
   * are returned, across all playlists.
   */
  @Override
  public List<Channel> getEnabledChannelsByNamesOrIdentities(final Set<String> data) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    // channels.* keeps the cursor limited to channel columns, so the joined playlists columns,
    // including its own id, never reach the lookups below.
    _stringBuilder.append("channels.*");
    // The OR is wrapped in parentheses so the enabled-playlist condition applies to both the name
    // test and the identity test.
    _stringBuilder.append(" FROM channels INNER JOIN playlists ON channels.playlist_id = playlists.id WHERE playlists.is_enabled = 1 AND (lower(channels.name) IN (");
    final int _inputSize = data.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") OR channels.identity IN (");
    final int _inputSize_1 = data.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append("))");
    final String _sql = _stringBuilder.toString();
    // Two placeholder groups of equal size and no fixed arguments before them. For a set of 2,
    // indexes 1 and 2 hold the name list and indexes 3 and 4 the identity list, 4 arguments in
    // total.
    final int _argCount = 0 + _inputSize + _inputSize_1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // The first pass binds the set's elements as the lower-cased-name candidates.
    for (String _item : data) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Restarts at the first identity placeholder, 1 + n, so the second group never overwrites the
    // first; both passes walk the same set, and IN does not care about element order.
    _argIndex = 1 + _inputSize;
    for (String _item_1 : data) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_1);
      }
      _argIndex++;
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
      final int _cursorIndexOfIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "identity");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfGroupnumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_number");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfPlaylistUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_user_agent");
      final int _cursorIndexOfHttpReferer = CursorUtil.getColumnIndexOrThrow(_cursor, "http_referer");
      final int _cursorIndexOfCatchupDays = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days");
      final int _cursorIndexOfCatchupType = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_type");
      final int _cursorIndexOfCatchupSource = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_source");
      final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_name");
      final int _cursorIndexOfPlaylistSource = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_source");
      final int _cursorIndexOfPlaylistXcTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_xc_timezone");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfGroupNamesFoundForChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "group_names_found_for_channel");
      // A channel that matches by name and by identity is one joined row, so the OR does not list
      // it twice.
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Channel _item_2;
        _item_2 = new Channel();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item_2.setId(_tmpId);
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item_2.setPlaylistId(_tmpPlaylistId);
        final String _tmpIdentity;
        _tmpIdentity = _cursor.getString(_cursorIndexOfIdentity);
        _item_2.setIdentity(_tmpIdentity);
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        _item_2.setNumber(_tmpNumber);
        final int _tmpGroupNumber;
        _tmpGroupNumber = _cursor.getInt(_cursorIndexOfGroupnumber);
        _item_2.setGroupNumber(_tmpGroupNumber);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item_2.setName(_tmpName);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item_2.setSource(_tmpSource);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item_2.setImage(_tmpImage);
        final String _tmpUserAgent;
        _tmpUserAgent = _cursor.getString(_cursorIndexOfPlaylistUserAgent);
        _item_2.setUserAgent(_tmpUserAgent);
        final String _tmpHttpReferer;
        _tmpHttpReferer = _cursor.getString(_cursorIndexOfHttpReferer);
        _item_2.setHttpReferer(_tmpHttpReferer);
        final int _tmpCatchupDays;
        _tmpCatchupDays = _cursor.getInt(_cursorIndexOfCatchupDays);
        _item_2.setCatchupDays(_tmpCatchupDays);
        final int _tmpCatchupType;
        _tmpCatchupType = _cursor.getInt(_cursorIndexOfCatchupType);
        _item_2.setCatchupType(_tmpCatchupType);
        final String _tmpCatchupSource;
        _tmpCatchupSource = _cursor.getString(_cursorIndexOfCatchupSource);
        _item_2.setCatchupSource(_tmpCatchupSource);
        final String _tmpPlaylistName;
        _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
        _item_2.setPlaylistName(_tmpPlaylistName);
        final String _tmpPlaylistSource;
        _tmpPlaylistSource = _cursor.getString(_cursorIndexOfPlaylistSource);
        _item_2.setPlaylistSource(_tmpPlaylistSource);
        final String _tmpPlaylistXcTimezone;
        _tmpPlaylistXcTimezone = _cursor.getString(_cursorIndexOfPlaylistXcTimezone);
        _item_2.setPlaylistXcTimezone(_tmpPlaylistXcTimezone);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item_2.setGroupName(_tmpGroupName);
        final List<String> _tmpGroupNamesFoundForChannel;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGroupNamesFoundForChannel);
        _tmpGroupNamesFoundForChannel = StringListConverter.fromJson(_tmp);
        _item_2.setGroupNamesFoundForChannel(_tmpGroupNamesFoundForChannel);
        _result.add(_item_2);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Searches every playlist, with no playlist id filter, for channels whose playlist_source
   * followed directly by name equals one of the given keys. Example: playlist source "list1" and
   * name "Sport" are found by the key "list1Sport". A NULL in either column makes the
   * concatenation NULL, so that row never matches.
   */
  @Override
  public List<Channel> getChannelsByPlaylistSourceAndName(final List<String> data) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // Without a fixed leading argument, the keys occupy slots 1 to n directly.
    _stringBuilder.append(" FROM channels WHERE (playlist_source || name) IN (");
    final int _inputSize = data.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The 0 means no fixed arguments precede the keys; the total equals the list size.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : data) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
      final int _cursorIndexOfIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "identity");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfGroupnumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_number");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfPlaylistUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_user_agent");
      final int _cursorIndexOfHttpReferer = CursorUtil.getColumnIndexOrThrow(_cursor, "http_referer");
      final int _cursorIndexOfCatchupDays = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days");
      final int _cursorIndexOfCatchupType = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_type");
      final int _cursorIndexOfCatchupSource = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_source");
      final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_name");
      final int _cursorIndexOfPlaylistSource = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_source");
      final int _cursorIndexOfPlaylistXcTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_xc_timezone");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfGroupNamesFoundForChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "group_names_found_for_channel");
      // Channels from different playlists can appear together, since only the concatenated key is
      // compared.
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Channel _item_1;
        _item_1 = new Channel();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item_1.setPlaylistId(_tmpPlaylistId);
        final String _tmpIdentity;
        _tmpIdentity = _cursor.getString(_cursorIndexOfIdentity);
        _item_1.setIdentity(_tmpIdentity);
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        _item_1.setNumber(_tmpNumber);
        final int _tmpGroupNumber;
        _tmpGroupNumber = _cursor.getInt(_cursorIndexOfGroupnumber);
        _item_1.setGroupNumber(_tmpGroupNumber);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item_1.setName(_tmpName);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item_1.setSource(_tmpSource);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item_1.setImage(_tmpImage);
        final String _tmpUserAgent;
        _tmpUserAgent = _cursor.getString(_cursorIndexOfPlaylistUserAgent);
        _item_1.setUserAgent(_tmpUserAgent);
        final String _tmpHttpReferer;
        _tmpHttpReferer = _cursor.getString(_cursorIndexOfHttpReferer);
        _item_1.setHttpReferer(_tmpHttpReferer);
        final int _tmpCatchupDays;
        _tmpCatchupDays = _cursor.getInt(_cursorIndexOfCatchupDays);
        _item_1.setCatchupDays(_tmpCatchupDays);
        final int _tmpCatchupType;
        _tmpCatchupType = _cursor.getInt(_cursorIndexOfCatchupType);
        _item_1.setCatchupType(_tmpCatchupType);
        final String _tmpCatchupSource;
        _tmpCatchupSource = _cursor.getString(_cursorIndexOfCatchupSource);
        _item_1.setCatchupSource(_tmpCatchupSource);
        final String _tmpPlaylistName;
        _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
        _item_1.setPlaylistName(_tmpPlaylistName);
        final String _tmpPlaylistSource;
        _tmpPlaylistSource = _cursor.getString(_cursorIndexOfPlaylistSource);
        _item_1.setPlaylistSource(_tmpPlaylistSource);
        final String _tmpPlaylistXcTimezone;
        _tmpPlaylistXcTimezone = _cursor.getString(_cursorIndexOfPlaylistXcTimezone);
        _item_1.setPlaylistXcTimezone(_tmpPlaylistXcTimezone);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item_1.setGroupName(_tmpGroupName);
        final List<String> _tmpGroupNamesFoundForChannel;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGroupNamesFoundForChannel);
        _tmpGroupNamesFoundForChannel = StringListConverter.fromJson(_tmp);
        _item_1.setGroupNamesFoundForChannel(_tmpGroupNamesFoundForChannel);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Like the two-part lookup above, but the key is playlist_source, name and source joined with no
   * separator, in that order. Example: "list1" + "Sport" + "src9" gives the key "list1Sportsrc9".
   * All three columns must be non-NULL for a row to match, and no playlist id narrows the search.
   */
  @Override
  public List<Channel> getChannelsByPlaylistSourceNameAndSource(final List<String> data) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // The column order inside the concatenation fixes how callers must assemble their keys;
    // swapping name and source on one side only finds nothing.
    _stringBuilder.append(" FROM channels WHERE (playlist_source || name || source) IN (");
    final int _inputSize = data.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound from slot 1, one per element, in the list's order.
    for (String _item : data) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
      final int _cursorIndexOfIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "identity");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfGroupnumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_number");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfPlaylistUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_user_agent");
      final int _cursorIndexOfHttpReferer = CursorUtil.getColumnIndexOrThrow(_cursor, "http_referer");
      final int _cursorIndexOfCatchupDays = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days");
      final int _cursorIndexOfCatchupType = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_type");
      final int _cursorIndexOfCatchupSource = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_source");
      final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_name");
      final int _cursorIndexOfPlaylistSource = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_source");
      final int _cursorIndexOfPlaylistXcTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_xc_timezone");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfGroupNamesFoundForChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "group_names_found_for_channel");
      // Rows come back in SQLite's order, unrelated to the order of the keys passed in.
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Channel _item_1;
        _item_1 = new Channel();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item_1.setPlaylistId(_tmpPlaylistId);
        final String _tmpIdentity;
        _tmpIdentity = _cursor.getString(_cursorIndexOfIdentity);
        _item_1.setIdentity(_tmpIdentity);
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        _item_1.setNumber(_tmpNumber);
        final int _tmpGroupNumber;
        _tmpGroupNumber = _cursor.getInt(_cursorIndexOfGroupnumber);
        _item_1.setGroupNumber(_tmpGroupNumber);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item_1.setName(_tmpName);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item_1.setSource(_tmpSource);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item_1.setImage(_tmpImage);
        final String _tmpUserAgent;
        _tmpUserAgent = _cursor.getString(_cursorIndexOfPlaylistUserAgent);
        _item_1.setUserAgent(_tmpUserAgent);
        final String _tmpHttpReferer;
        _tmpHttpReferer = _cursor.getString(_cursorIndexOfHttpReferer);
        _item_1.setHttpReferer(_tmpHttpReferer);
        final int _tmpCatchupDays;
        _tmpCatchupDays = _cursor.getInt(_cursorIndexOfCatchupDays);
        _item_1.setCatchupDays(_tmpCatchupDays);
        final int _tmpCatchupType;
        _tmpCatchupType = _cursor.getInt(_cursorIndexOfCatchupType);
        _item_1.setCatchupType(_tmpCatchupType);
        final String _tmpCatchupSource;
        _tmpCatchupSource = _cursor.getString(_cursorIndexOfCatchupSource);
        _item_1.setCatchupSource(_tmpCatchupSource);
        final String _tmpPlaylistName;
        _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
        _item_1.setPlaylistName(_tmpPlaylistName);
        final String _tmpPlaylistSource;
        _tmpPlaylistSource = _cursor.getString(_cursorIndexOfPlaylistSource);
        _item_1.setPlaylistSource(_tmpPlaylistSource);
        final String _tmpPlaylistXcTimezone;
        _tmpPlaylistXcTimezone = _cursor.getString(_cursorIndexOfPlaylistXcTimezone);
        _item_1.setPlaylistXcTimezone(_tmpPlaylistXcTimezone);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item_1.setGroupName(_tmpGroupName);
        final List<String> _tmpGroupNamesFoundForChannel;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGroupNamesFoundForChannel);
        _tmpGroupNamesFoundForChannel = StringListConverter.fromJson(_tmp);
        _item_1.setGroupNamesFoundForChannel(_tmpGroupNamesFoundForChannel);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds channels within one playlist whose name contains keyword, with the same LIKE rules as
   * the enabled-playlist search: ASCII case is ignored by default, % and _ in the keyword act as
   * wildcards, and a null keyword matches nothing.
   */
  @Override
  public List<Channel> searchChannelsByName(final long playlistId, final String keyword) {
    // The playlist filter and the substring pattern both must hold; the keyword is spliced into
    // the pattern inside SQL, not in Java.
    final String _sql = "SELECT `channels`.`id` AS `id`, `channels`.`playlist_id` AS `playlist_id`, `channels`.`identity` AS `identity`, `channels`.`number` AS `number`, `channels`.`group_number` AS `group_number`, `channels`.`name` AS `name`, `channels`.`source` AS `source`, `channels`.`image` AS `image`, `channels`.`playlist_user_agent` AS `playlist_user_agent`, `channels`.`http_referer` AS `http_referer`, `channels`.`catchup_days` AS `catchup_days`, `channels`.`catchup_type` AS `catchup_type`, `channels`.`catchup_source` AS `catchup_source`, `channels`.`playlist_name` AS `playlist_name`, `channels`.`playlist_source` AS `playlist_source`, `channels`.`playlist_xc_timezone` AS `playlist_xc_timezone`, `channels`.`group_name` AS `group_name`, `channels`.`group_names_found_for_channel` AS `group_names_found_for_channel` FROM channels WHERE playlist_id = ? AND name LIKE '%' || ? || '%' ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Slot 1 is the playlist id and slot 2 the keyword, matching the two question marks in order.
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
      final int _cursorIndexOfIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "identity");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfGroupnumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_number");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfPlaylistUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_user_agent");
      final int _cursorIndexOfHttpReferer = CursorUtil.getColumnIndexOrThrow(_cursor, "http_referer");
      final int _cursorIndexOfCatchupDays = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days");
      final int _cursorIndexOfCatchupType = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_type");
      final int _cursorIndexOfCatchupSource = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_source");
      final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_name");
      final int _cursorIndexOfPlaylistSource = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_source");
      final int _cursorIndexOfPlaylistXcTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_xc_timezone");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfGroupNamesFoundForChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "group_names_found_for_channel");
      // An empty list means the playlist has no channel whose name contains the keyword.
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Channel _item;
        _item = new Channel();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.setPlaylistId(_tmpPlaylistId);
        final String _tmpIdentity;
        _tmpIdentity = _cursor.getString(_cursorIndexOfIdentity);
        _item.setIdentity(_tmpIdentity);
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        _item.setNumber(_tmpNumber);
        final int _tmpGroupNumber;
        _tmpGroupNumber = _cursor.getInt(_cursorIndexOfGroupnumber);
        _item.setGroupNumber(_tmpGroupNumber);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item.setImage(_tmpImage);
        final String _tmpUserAgent;
        _tmpUserAgent = _cursor.getString(_cursorIndexOfPlaylistUserAgent);
        _item.setUserAgent(_tmpUserAgent);
        final String _tmpHttpReferer;
        _tmpHttpReferer = _cursor.getString(_cursorIndexOfHttpReferer);
        _item.setHttpReferer(_tmpHttpReferer);
        final int _tmpCatchupDays;
        _tmpCatchupDays = _cursor.getInt(_cursorIndexOfCatchupDays);
        _item.setCatchupDays(_tmpCatchupDays);
        final int _tmpCatchupType;
        _tmpCatchupType = _cursor.getInt(_cursorIndexOfCatchupType);
        _item.setCatchupType(_tmpCatchupType);
        final String _tmpCatchupSource;
        _tmpCatchupSource = _cursor.getString(_cursorIndexOfCatchupSource);
        _item.setCatchupSource(_tmpCatchupSource);
        final String _tmpPlaylistName;
        _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
        _item.setPlaylistName(_tmpPlaylistName);
        final String _tmpPlaylistSource;
        _tmpPlaylistSource = _cursor.getString(_cursorIndexOfPlaylistSource);
        _item.setPlaylistSource(_tmpPlaylistSource);
        final String _tmpPlaylistXcTimezone;
        _tmpPlaylistXcTimezone = _cursor.getString(_cursorIndexOfPlaylistXcTimezone);
        _item.setPlaylistXcTimezone(_tmpPlaylistXcTimezone);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.setGroupName(_tmpGroupName);
        final List<String> _tmpGroupNamesFoundForChannel;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGroupNamesFoundForChannel);
        _tmpGroupNamesFoundForChannel = StringListConverter.fromJson(_tmp);
        _item.setGroupNamesFoundForChannel(_tmpGroupNamesFoundForChannel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports which of the given identities already appear on some channel, in any playlist;
   * DISTINCT returns each at most once even when many channels share it. Elements missing from the
   * result are not stored on any channel. The order follows SQLite, not the set's iteration order.
   */
  @Override
  public List<String> getExistingIdentities(final Set<String> data) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Only the identity column is selected, so no Channel objects are built for this check.
    _stringBuilder.append("SELECT DISTINCT identity FROM channels WHERE identity <> '' AND identity IN (");
    final int _inputSize = data.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One slot per element of the set and nothing else; the set itself already rules out duplicate
    // arguments.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : data) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item_1;
        // Column 0 is the only selected column, so it is read by position instead of by name.
        _item_1 = _cursor.getString(0);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Searches every playlist for channels whose playlist_source, name and group_name joined with no
   * separator equal one of the keys. Example: "list1" + "Sport" + "Football" gives
   * "list1SportFootball". A NULL group_name, name or playlist_source makes the row unmatchable.
   */
  @Override
  public List<Channel> getChannelsByPlaylistSourceNameAndGroupName(final List<String> data) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // The three columns are concatenated in this fixed order; callers must build keys the same
    // way.
    _stringBuilder.append(" FROM channels WHERE (playlist_source || name || group_name) IN (");
    final int _inputSize = data.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // All slots belong to the keys, since no playlist id is bound.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : data) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
      final int _cursorIndexOfIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "identity");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfGroupnumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_number");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfPlaylistUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_user_agent");
      final int _cursorIndexOfHttpReferer = CursorUtil.getColumnIndexOrThrow(_cursor, "http_referer");
      final int _cursorIndexOfCatchupDays = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days");
      final int _cursorIndexOfCatchupType = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_type");
      final int _cursorIndexOfCatchupSource = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_source");
      final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_name");
      final int _cursorIndexOfPlaylistSource = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_source");
      final int _cursorIndexOfPlaylistXcTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_xc_timezone");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfGroupNamesFoundForChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "group_names_found_for_channel");
      // Matching rows are copied in full, so callers can compare every stored field, not only the
      // key parts.
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Channel _item_1;
        _item_1 = new Channel();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item_1.setPlaylistId(_tmpPlaylistId);
        final String _tmpIdentity;
        _tmpIdentity = _cursor.getString(_cursorIndexOfIdentity);
        _item_1.setIdentity(_tmpIdentity);
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        _item_1.setNumber(_tmpNumber);
        final int _tmpGroupNumber;
        _tmpGroupNumber = _cursor.getInt(_cursorIndexOfGroupnumber);
        _item_1.setGroupNumber(_tmpGroupNumber);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item_1.setName(_tmpName);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item_1.setSource(_tmpSource);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item_1.setImage(_tmpImage);
        final String _tmpUserAgent;
        _tmpUserAgent = _cursor.getString(_cursorIndexOfPlaylistUserAgent);
        _item_1.setUserAgent(_tmpUserAgent);
        final String _tmpHttpReferer;
        _tmpHttpReferer = _cursor.getString(_cursorIndexOfHttpReferer);
        _item_1.setHttpReferer(_tmpHttpReferer);
        final int _tmpCatchupDays;
        _tmpCatchupDays = _cursor.getInt(_cursorIndexOfCatchupDays);
        _item_1.setCatchupDays(_tmpCatchupDays);
        final int _tmpCatchupType;
        _tmpCatchupType = _cursor.getInt(_cursorIndexOfCatchupType);
        _item_1.setCatchupType(_tmpCatchupType);
        final String _tmpCatchupSource;
        _tmpCatchupSource = _cursor.getString(_cursorIndexOfCatchupSource);
        _item_1.setCatchupSource(_tmpCatchupSource);
        final String _tmpPlaylistName;
        _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
        _item_1.setPlaylistName(_tmpPlaylistName);
        final String _tmpPlaylistSource;
        _tmpPlaylistSource = _cursor.getString(_cursorIndexOfPlaylistSource);
        _item_1.setPlaylistSource(_tmpPlaylistSource);
        final String _tmpPlaylistXcTimezone;
        _tmpPlaylistXcTimezone = _cursor.getString(_cursorIndexOfPlaylistXcTimezone);
        _item_1.setPlaylistXcTimezone(_tmpPlaylistXcTimezone);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item_1.setGroupName(_tmpGroupName);
        final List<String> _tmpGroupNamesFoundForChannel;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGroupNamesFoundForChannel);
        _tmpGroupNamesFoundForChannel = StringListConverter.fromJson(_tmp);
        _item_1.setGroupNamesFoundForChannel(_tmpGroupNamesFoundForChannel);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Within one playlist, selects channels whose lower-cased name equals an element of data or
   * whose identity equals one exactly. Elements meant as names should already be lower case, since
   * only the column side is folded. Example: for a set of 3 the query has 7 arguments: playlist id
   * at 1, name candidates at 2 to 4, identity candidates at 5 to 7.
   */
  @Override
  public List<Channel> getChannelsByNamesOrIdentities(final long playlistId, final Set<String> data) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM channels WHERE playlist_id = ");
    _stringBuilder.append("?");
    // The parentheses keep the OR inside the playlist filter, so a name or identity match in
    // another playlist is not returned.
    _stringBuilder.append(" AND (lower(name) IN (");
    final int _inputSize = data.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") OR identity IN (");
    final int _inputSize_1 = data.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append("))");
    final String _sql = _stringBuilder.toString();
    // One fixed slot for the playlist id plus two groups each as large as the set.
    final int _argCount = 1 + _inputSize + _inputSize_1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    // The name group begins right after the playlist id.
    _argIndex = 2;
    for (String _item : data) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Jumps to the first identity slot, 2 + n, so the two groups sit side by side without overlap.
    _argIndex = 2 + _inputSize;
    for (String _item_1 : data) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_1);
      }
      _argIndex++;
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
      final int _cursorIndexOfIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "identity");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfGroupnumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_number");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfPlaylistUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_user_agent");
      final int _cursorIndexOfHttpReferer = CursorUtil.getColumnIndexOrThrow(_cursor, "http_referer");
      final int _cursorIndexOfCatchupDays = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days");
      final int _cursorIndexOfCatchupType = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_type");
      final int _cursorIndexOfCatchupSource = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_source");
      final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_name");
      final int _cursorIndexOfPlaylistSource = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_source");
      final int _cursorIndexOfPlaylistXcTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_xc_timezone");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfGroupNamesFoundForChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "group_names_found_for_channel");
      // Each channel row appears once even when it matches on both name and identity.
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Channel _item_2;
        _item_2 = new Channel();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item_2.setId(_tmpId);
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item_2.setPlaylistId(_tmpPlaylistId);
        final String _tmpIdentity;
        _tmpIdentity = _cursor.getString(_cursorIndexOfIdentity);
        _item_2.setIdentity(_tmpIdentity);
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        _item_2.setNumber(_tmpNumber);
        final int _tmpGroupNumber;
        _tmpGroupNumber = _cursor.getInt(_cursorIndexOfGroupnumber);
        _item_2.setGroupNumber(_tmpGroupNumber);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item_2.setName(_tmpName);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item_2.setSource(_tmpSource);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item_2.setImage(_tmpImage);
        final String _tmpUserAgent;
        _tmpUserAgent = _cursor.getString(_cursorIndexOfPlaylistUserAgent);
        _item_2.setUserAgent(_tmpUserAgent);
        final String _tmpHttpReferer;
        _tmpHttpReferer = _cursor.getString(_cursorIndexOfHttpReferer);
        _item_2.setHttpReferer(_tmpHttpReferer);
        final int _tmpCatchupDays;
        _tmpCatchupDays = _cursor.getInt(_cursorIndexOfCatchupDays);
        _item_2.setCatchupDays(_tmpCatchupDays);
        final int _tmpCatchupType;
        _tmpCatchupType = _cursor.getInt(_cursorIndexOfCatchupType);
        _item_2.setCatchupType(_tmpCatchupType);
        final String _tmpCatchupSource;
        _tmpCatchupSource = _cursor.getString(_cursorIndexOfCatchupSource);
        _item_2.setCatchupSource(_tmpCatchupSource);
        final String _tmpPlaylistName;
        _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
        _item_2.setPlaylistName(_tmpPlaylistName);
        final String _tmpPlaylistSource;
        _tmpPlaylistSource = _cursor.getString(_cursorIndexOfPlaylistSource);
        _item_2.setPlaylistSource(_tmpPlaylistSource);
        final String _tmpPlaylistXcTimezone;
        _tmpPlaylistXcTimezone = _cursor.getString(_cursorIndexOfPlaylistXcTimezone);
        _item_2.setPlaylistXcTimezone(_tmpPlaylistXcTimezone);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item_2.setGroupName(_tmpGroupName);
        final List<String> _tmpGroupNamesFoundForChannel;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGroupNamesFoundForChannel);
        _tmpGroupNamesFoundForChannel = StringListConverter.fromJson(_tmp);
        _item_2.setGroupNamesFoundForChannel(_tmpGroupNamesFoundForChannel);
        _result.add(_item_2);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the lower-cased names, from any playlist, that equal an element of data; DISTINCT
   * collapses "News" and "NEWS" into one "news". Only the column side is folded, so elements
   * should already be lower case to be found.
   */
  @Override
  public List<String> getExistingLowerNames(final Set<String> data) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The selected value is lower(name) itself, so results come back lower-cased regardless of how
    // the names are stored.
    _stringBuilder.append("SELECT DISTINCT lower(name) FROM channels WHERE lower(name) IN (");
    final int _inputSize = data.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One slot per set element; no fixed arguments precede them.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : data) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item_1;
        // Read by position 0, the single selected expression, since it carries no simple column
        // name.
        _item_1 = _cursor.getString(0);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Searches every playlist for channels whose playlist_source followed directly by source equals
   * one of the keys. Example: "list1" and "src9" form "list1src9". A NULL in either column
   * excludes the row, and no playlist id narrows the search.
   */
  @Override
  public List<Channel> getChannelsByPlaylistSourceAndSource(final List<String> data) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // The key puts playlist_source first and source second; keys built in the other order match
    // nothing.
    _stringBuilder.append(" FROM channels WHERE (playlist_source || source) IN (");
    final int _inputSize = data.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Slots 1 to n all hold keys, bound in list order below.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : data) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
      final int _cursorIndexOfIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "identity");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfGroupnumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_number");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfPlaylistUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_user_agent");
      final int _cursorIndexOfHttpReferer = CursorUtil.getColumnIndexOrThrow(_cursor, "http_referer");
      final int _cursorIndexOfCatchupDays = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days");
      final int _cursorIndexOfCatchupType = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_type");
      final int _cursorIndexOfCatchupSource = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_source");
      final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_name");
      final int _cursorIndexOfPlaylistSource = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_source");
      final int _cursorIndexOfPlaylistXcTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_xc_timezone");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfGroupNamesFoundForChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "group_names_found_for_channel");
      // The result may mix playlists; each Channel keeps its own playlist_id from the row.
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Channel _item_1;
        _item_1 = new Channel();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item_1.setPlaylistId(_tmpPlaylistId);
        final String _tmpIdentity;
        _tmpIdentity = _cursor.getString(_cursorIndexOfIdentity);
        _item_1.setIdentity(_tmpIdentity);
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        _item_1.setNumber(_tmpNumber);
        final int _tmpGroupNumber;
        _tmpGroupNumber = _cursor.getInt(_cursorIndexOfGroupnumber);
        _item_1.setGroupNumber(_tmpGroupNumber);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item_1.setName(_tmpName);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item_1.setSource(_tmpSource);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item_1.setImage(_tmpImage);
        final String _tmpUserAgent;
        _tmpUserAgent = _cursor.getString(_cursorIndexOfPlaylistUserAgent);
        _item_1.setUserAgent(_tmpUserAgent);
        final String _tmpHttpReferer;
        _tmpHttpReferer = _cursor.getString(_cursorIndexOfHttpReferer);
        _item_1.setHttpReferer(_tmpHttpReferer);
        final int _tmpCatchupDays;
        _tmpCatchupDays = _cursor.getInt(_cursorIndexOfCatchupDays);
        _item_1.setCatchupDays(_tmpCatchupDays);
        final int _tmpCatchupType;
        _tmpCatchupType = _cursor.getInt(_cursorIndexOfCatchupType);
        _item_1.setCatchupType(_tmpCatchupType);
        final String _tmpCatchupSource;
        _tmpCatchupSource = _cursor.getString(_cursorIndexOfCatchupSource);
        _item_1.setCatchupSource(_tmpCatchupSource);
        final String _tmpPlaylistName;
        _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
        _item_1.setPlaylistName(_tmpPlaylistName);
        final String _tmpPlaylistSource;
        _tmpPlaylistSource = _cursor.getString(_cursorIndexOfPlaylistSource);
        _item_1.setPlaylistSource(_tmpPlaylistSource);
        final String _tmpPlaylistXcTimezone;
        _tmpPlaylistXcTimezone = _cursor.getString(_cursorIndexOfPlaylistXcTimezone);
        _item_1.setPlaylistXcTimezone(_tmpPlaylistXcTimezone);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item_1.setGroupName(_tmpGroupName);
        final List<String> _tmpGroupNamesFoundForChannel;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGroupNamesFoundForChannel);
        _tmpGroupNamesFoundForChannel = StringListConverter.fromJson(_tmp);
        _item_1.setGroupNamesFoundForChannel(_tmpGroupNamesFoundForChannel);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the channels of one playlist that belong to the given group number, regardless of
   * group name; no match gives an empty list.
   */
  @Override
  public List<Channel> getChannelsByGroupNumber(final long playlistId, final int groupnumber) {
    // Two numeric placeholders in order: playlist id, then group number.
    final String _sql = "SELECT `channels`.`id` AS `id`, `channels`.`playlist_id` AS `playlist_id`, `channels`.`identity` AS `identity`, `channels`.`number` AS `number`, `channels`.`group_number` AS `group_number`, `channels`.`name` AS `name`, `channels`.`source` AS `source`, `channels`.`image` AS `image`, `channels`.`playlist_user_agent` AS `playlist_user_agent`, `channels`.`http_referer` AS `http_referer`, `channels`.`catchup_days` AS `catchup_days`, `channels`.`catchup_type` AS `catchup_type`, `channels`.`catchup_source` AS `catchup_source`, `channels`.`playlist_name` AS `playlist_name`, `channels`.`playlist_source` AS `playlist_source`, `channels`.`playlist_xc_timezone` AS `playlist_xc_timezone`, `channels`.`group_name` AS `group_name`, `channels`.`group_names_found_for_channel` AS `group_names_found_for_channel` FROM channels WHERE playlist_id = ? AND group_number = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    // The int group number is bound as a long, the same way the update adapter writes it.
    _statement.bindLong(_argIndex, groupnumber);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
      final int _cursorIndexOfIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "identity");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfGroupnumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_number");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfPlaylistUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_user_agent");
      final int _cursorIndexOfHttpReferer = CursorUtil.getColumnIndexOrThrow(_cursor, "http_referer");
      final int _cursorIndexOfCatchupDays = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days");
      final int _cursorIndexOfCatchupType = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_type");
      final int _cursorIndexOfCatchupSource = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_source");
      final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_name");
      final int _cursorIndexOfPlaylistSource = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_source");
      final int _cursorIndexOfPlaylistXcTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_xc_timezone");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfGroupNamesFoundForChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "group_names_found_for_channel");
      // All channels of the group are returned, in SQLite's read order.
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Channel _item;
        _item = new Channel();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.setPlaylistId(_tmpPlaylistId);
        final String _tmpIdentity;
        _tmpIdentity = _cursor.getString(_cursorIndexOfIdentity);
        _item.setIdentity(_tmpIdentity);
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        _item.setNumber(_tmpNumber);
        final int _tmpGroupNumber;
        _tmpGroupNumber = _cursor.getInt(_cursorIndexOfGroupnumber);
        _item.setGroupNumber(_tmpGroupNumber);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item.setImage(_tmpImage);
        final String _tmpUserAgent;
        _tmpUserAgent = _cursor.getString(_cursorIndexOfPlaylistUserAgent);
        _item.setUserAgent(_tmpUserAgent);
        final String _tmpHttpReferer;
        _tmpHttpReferer = _cursor.getString(_cursorIndexOfHttpReferer);
        _item.setHttpReferer(_tmpHttpReferer);
        final int _tmpCatchupDays;
        _tmpCatchupDays = _cursor.getInt(_cursorIndexOfCatchupDays);
        _item.setCatchupDays(_tmpCatchupDays);
        final int _tmpCatchupType;
        _tmpCatchupType = _cursor.getInt(_cursorIndexOfCatchupType);
        _item.setCatchupType(_tmpCatchupType);
        final String _tmpCatchupSource;
        _tmpCatchupSource = _cursor.getString(_cursorIndexOfCatchupSource);
        _item.setCatchupSource(_tmpCatchupSource);
        final String _tmpPlaylistName;
        _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
        _item.setPlaylistName(_tmpPlaylistName);
        final String _tmpPlaylistSource;
        _tmpPlaylistSource = _cursor.getString(_cursorIndexOfPlaylistSource);
        _item.setPlaylistSource(_tmpPlaylistSource);
        final String _tmpPlaylistXcTimezone;
        _tmpPlaylistXcTimezone = _cursor.getString(_cursorIndexOfPlaylistXcTimezone);
        _item.setPlaylistXcTimezone(_tmpPlaylistXcTimezone);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.setGroupName(_tmpGroupName);
        final List<String> _tmpGroupNamesFoundForChannel;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGroupNamesFoundForChannel);
        _tmpGroupNamesFoundForChannel = StringListConverter.fromJson(_tmp);
        _item.setGroupNamesFoundForChannel(_tmpGroupNamesFoundForChannel);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Within one playlist, matches on name followed directly by group_name, with no separator.
   * Example: name "Sport" in group "Football" is found by the key "SportFootball". A NULL name or
   * group_name makes the concatenation NULL, so that row cannot match; an empty key list gives an
   * empty IN list and no rows.
   */
  @Override
  public List<Channel> getChannelsByNamesAndGroupNames(final long playlistId, final List<String> data) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM channels WHERE playlist_id = ");
    _stringBuilder.append("?");
    // The concatenation is compared with the bound keys after the playlist filter, so keys from
    // other playlists find nothing here.
    _stringBuilder.append(" AND (name || group_name) IN (");
    final int _inputSize = data.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Slot 1 is the playlist id and slots 2 to n + 1 are the keys, so two keys give three
    // arguments.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    for (String _item : data) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
      final int _cursorIndexOfIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "identity");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfGroupnumber = CursorUtil.getColumnIndexOrThrow(_cursor, "group_number");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfPlaylistUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_user_agent");
      final int _cursorIndexOfHttpReferer = CursorUtil.getColumnIndexOrThrow(_cursor, "http_referer");
      final int _cursorIndexOfCatchupDays = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_days");
      final int _cursorIndexOfCatchupType = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_type");
      final int _cursorIndexOfCatchupSource = CursorUtil.getColumnIndexOrThrow(_cursor, "catchup_source");
      final int _cursorIndexOfPlaylistName = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_name");
      final int _cursorIndexOfPlaylistSource = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_source");
      final int _cursorIndexOfPlaylistXcTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_xc_timezone");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfGroupNamesFoundForChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "group_names_found_for_channel");
      // One Channel per matching row; a duplicate key in data does not produce a duplicate
      // channel.
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Channel _item_1;
        _item_1 = new Channel();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item_1.setPlaylistId(_tmpPlaylistId);
        final String _tmpIdentity;
        _tmpIdentity = _cursor.getString(_cursorIndexOfIdentity);
        _item_1.setIdentity(_tmpIdentity);
        final int _tmpNumber;
        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
        _item_1.setNumber(_tmpNumber);
        final int _tmpGroupNumber;
        _tmpGroupNumber = _cursor.getInt(_cursorIndexOfGroupnumber);
        _item_1.setGroupNumber(_tmpGroupNumber);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item_1.setName(_tmpName);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item_1.setSource(_tmpSource);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item_1.setImage(_tmpImage);
        final String _tmpUserAgent;
        _tmpUserAgent = _cursor.getString(_cursorIndexOfPlaylistUserAgent);
        _item_1.setUserAgent(_tmpUserAgent);
        final String _tmpHttpReferer;
        _tmpHttpReferer = _cursor.getString(_cursorIndexOfHttpReferer);
        _item_1.setHttpReferer(_tmpHttpReferer);
        final int _tmpCatchupDays;
        _tmpCatchupDays = _cursor.getInt(_cursorIndexOfCatchupDays);
        _item_1.setCatchupDays(_tmpCatchupDays);
        final int _tmpCatchupType;
        _tmpCatchupType = _cursor.getInt(_cursorIndexOfCatchupType);
        _item_1.setCatchupType(_tmpCatchupType);
        final String _tmpCatchupSource;
        _tmpCatchupSource = _cursor.getString(_cursorIndexOfCatchupSource);
        _item_1.setCatchupSource(_tmpCatchupSource);
        final String _tmpPlaylistName;
        _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
        _item_1.setPlaylistName(_tmpPlaylistName);
        final String _tmpPlaylistSource;
        _tmpPlaylistSource = _cursor.getString(_cursorIndexOfPlaylistSource);
        _item_1.setPlaylistSource(_tmpPlaylistSource);
        final String _tmpPlaylistXcTimezone;
        _tmpPlaylistXcTimezone = _cursor.getString(_cursorIndexOfPlaylistXcTimezone);
        _item_1.setPlaylistXcTimezone(_tmpPlaylistXcTimezone);
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item_1.setGroupName(_tmpGroupName);
        final List<String> _tmpGroupNamesFoundForChannel;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGroupNamesFoundForChannel);
        _tmpGroupNamesFoundForChannel = StringListConverter.fromJson(_tmp);
        _item_1.setGroupNamesFoundForChannel(_tmpGroupNamesFoundForChannel);
        _result.add(_item_1);
      }
      // The filled list is handed back after every row was read; the finally block then closes the
      // cursor and returns the pooled query.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
