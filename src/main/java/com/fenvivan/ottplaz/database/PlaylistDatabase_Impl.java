/*
 * Builds and opens the SQLite store behind PlaylistDatabase with three tables: playlists, plus
 * groups and channels, which each point at a playlist row through playlist_id. createOpenHelper
 * wraps a RoomOpenHelper delegate that creates, drops, validates and opens the schema at version
 * 8, and passes it to the configured SQLite helper factory. On every open, foreign keys are
 * switched on and the invalidation tracker, built over the same three table names, is started so
 * observers hear of changes. clearAllTables empties all three tables in one transaction and then
 * compacts the file. The three DAO getters each build one shared implementation on first request,
 * bound to this database.
 */
package com.fenvivan.ottplaz.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.fenvivan.ottplaz.database.dao.ChannelDaoImpl;
import com.fenvivan.ottplaz.database.dao.GroupDao;
import com.fenvivan.ottplaz.database.dao.GroupDaoImpl;
import com.fenvivan.ottplaz.database.dao.PlaylistDao;
import com.fenvivan.ottplaz.database.dao.PlaylistDaoImpl;
import com.fenvivan.ottplaz.database.dao.ProgramDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class PlaylistDatabase_Impl extends PlaylistDatabase {
    /**
     * Volatile so that a thread reading outside the synchronized block in getPlaylistDao sees a
     * fully built instance once another thread has stored it; null until the first call.
     */
    private volatile PlaylistDao _playlistDao;

    /**
     * Holds the object getChannelDao returns; null until the first call, then built once under the
     * lock on this database.
     */
    private volatile ProgramDao _channelDao;

    /**
     * Holds the object getProviderDao returns, with the same lazy, volatile pattern as the other
     * two fields.
     */
    private volatile GroupDao _groupDao;

    /**
     * Both maps are left empty, so no table is treated as a shadow of another and no view is tied
     * to tables; only the three names listed are tracked.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "playlists","groups","channels");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 8 is the schema version RoomOpenHelper compares with the stored database version to
        // choose between creating, migrating or rebuilding. The two strings after the delegate are
        // the identity hashes checked against room_master_table on open.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(8) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase _db) {
                // Every column is NOT NULL, so no value written from the entity may be null;
                // AUTOINCREMENT means SQLite never reuses the id of a deleted playlist.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `playlists` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `source` TEXT NOT NULL, `user_agent` TEXT NOT NULL, `catchup_type` INTEGER NOT NULL, `catchup_days_manual_max` INTEGER NOT NULL, `catchup_days_playlist_max` INTEGER NOT NULL, `is_enabled` INTEGER NOT NULL, `is_load_epg` INTEGER NOT NULL, `is_default` INTEGER NOT NULL, `update_frequency` INTEGER NOT NULL, `last_updated` INTEGER NOT NULL, `xc_login` TEXT NOT NULL, `xc_password` TEXT NOT NULL, `xc_stream_type` INTEGER NOT NULL, `xc_movies` INTEGER NOT NULL, `xc_series` INTEGER NOT NULL, `xc_timezone` TEXT NOT NULL, `use_all_epgs` INTEGER NOT NULL, `selected_epgs` TEXT NOT NULL)");
                // With NO ACTION on delete and foreign keys enforced (see onOpen), deleting a
                // playlist that still has groups fails, so child rows must be removed first.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `groups` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlist_id` INTEGER NOT NULL, `group_name` TEXT NOT NULL, `channel_count` INTEGER NOT NULL, FOREIGN KEY(`playlist_id`) REFERENCES `playlists`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
                // Indexing playlist_id keeps foreign key checks and per-playlist lookups from
                // scanning the whole table.
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_groups_playlist_id` ON `groups` (`playlist_id`)");
                // Channels use the same playlist_id foreign key and NO ACTION rules as groups, so
                // the same delete order applies here.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `channels` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlist_id` INTEGER NOT NULL, `identity` TEXT NOT NULL, `number` INTEGER NOT NULL, `group_number` INTEGER NOT NULL, `name` TEXT NOT NULL, `source` TEXT NOT NULL, `image` TEXT NOT NULL, `playlist_user_agent` TEXT NOT NULL, `http_referer` TEXT NOT NULL, `catchup_days` INTEGER NOT NULL, `catchup_type` INTEGER NOT NULL, `catchup_source` TEXT NOT NULL, `playlist_name` TEXT NOT NULL, `playlist_source` TEXT NOT NULL, `playlist_xc_timezone` TEXT NOT NULL, `group_name` TEXT NOT NULL, `group_names_found_for_channel` TEXT NOT NULL, FOREIGN KEY(`playlist_id`) REFERENCES `playlists`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_channels_playlist_id` ON `channels` (`playlist_id`)");
                // The master table keeps one row, id 42, with the identity hash. On later opens
                // RoomOpenHelper reads it back and compares it with the first hash passed to its
                // constructor, so the literal below must stay identical to that argument.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b2ea9fad3cf57d3c15a3b23151d1f3af')");
            }

            // Used on a destructive migration: the three tables are dropped, each registered
            // callback is told through onDestructiveMigration, and createAllTables then rebuilds
            // the schema.
            @Override
            public void dropAllTables(final SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `playlists`");
                _db.execSQL("DROP TABLE IF EXISTS `groups`");
                _db.execSQL("DROP TABLE IF EXISTS `channels`");
                // The null check lets the database run with no callback list; otherwise callbacks
                // are told in list order.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Runs once, after createAllTables, when the file is first created; it only relays the
            // event to registered callbacks in order.
            @Override
            protected void onCreate(final SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // Runs on every open, after any creation, migration and validation have finished.
            @Override
            public void onOpen(final SupportSQLiteDatabase _db) {
                // Stores the open handle in the base class before the tracker or callbacks use it.
                mDatabase = _db;
                _db.execSQL("PRAGMA foreign_keys = ON");
                // Starts change tracking on this connection; without it, observers registered on
                // the tracker would not be notified of writes.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase _db) {
            }

            // Removes leftover FTS sync triggers after a migration; this schema declares no FTS
            // tables, so only stray triggers of that kind are affected.
            @Override
            public void onPostMigrate(final SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Compares each table as found on disk with the expected columns, foreign keys and
            // indices, stopping at the first mismatch; playlists is checked first, then groups,
            // then channels.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsPlaylists = new HashMap<String, TableInfo.Column>(20);
                // Arguments are column name, SQL type, not-null flag and primary key position: 1
                // for id and 0 for every other column, which is not part of the key. The default
                // value is null because the CREATE statement gives none.
                _columnsPlaylists.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsPlaylists.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsPlaylists.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, 1));
                _columnsPlaylists.put("user_agent", new TableInfo.Column("user_agent", "TEXT", true, 0, null, 1));
                _columnsPlaylists.put("catchup_type", new TableInfo.Column("catchup_type", "INTEGER", true, 0, null, 1));
                _columnsPlaylists.put("catchup_days_manual_max", new TableInfo.Column("catchup_days_manual_max", "INTEGER", true, 0, null, 1));
                _columnsPlaylists.put("catchup_days_playlist_max", new TableInfo.Column("catchup_days_playlist_max", "INTEGER", true, 0, null, 1));
                _columnsPlaylists.put("is_enabled", new TableInfo.Column("is_enabled", "INTEGER", true, 0, null, 1));
                _columnsPlaylists.put("is_load_epg", new TableInfo.Column("is_load_epg", "INTEGER", true, 0, null, 1));
                _columnsPlaylists.put("is_default", new TableInfo.Column("is_default", "INTEGER", true, 0, null, 1));
                _columnsPlaylists.put("update_frequency", new TableInfo.Column("update_frequency", "INTEGER", true, 0, null, 1));
                _columnsPlaylists.put("last_updated", new TableInfo.Column("last_updated", "INTEGER", true, 0, null, 1));
                _columnsPlaylists.put("xc_login", new TableInfo.Column("xc_login", "TEXT", true, 0, null, 1));
                _columnsPlaylists.put("xc_password", new TableInfo.Column("xc_password", "TEXT", true, 0, null, 1));
                _columnsPlaylists.put("xc_stream_type", new TableInfo.Column("xc_stream_type", "INTEGER", true, 0, null, 1));
                _columnsPlaylists.put("xc_movies", new TableInfo.Column("xc_movies", "INTEGER", true, 0, null, 1));
                _columnsPlaylists.put("xc_series", new TableInfo.Column("xc_series", "INTEGER", true, 0, null, 1));
                _columnsPlaylists.put("xc_timezone", new TableInfo.Column("xc_timezone", "TEXT", true, 0, null, 1));
                _columnsPlaylists.put("use_all_epgs", new TableInfo.Column("use_all_epgs", "INTEGER", true, 0, null, 1));
                _columnsPlaylists.put("selected_epgs", new TableInfo.Column("selected_epgs", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylists = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPlaylists = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPlaylists = new TableInfo("playlists", _columnsPlaylists, _foreignKeysPlaylists, _indicesPlaylists);
                final TableInfo _existingPlaylists = TableInfo.read(_db, "playlists");
                // A failed result makes RoomOpenHelper stop the open with this message, which
                // shows the expected and found layouts one after the other.
                if (! _infoPlaylists.equals(_existingPlaylists)) {
                    return new RoomOpenHelper.ValidationResult(false, "playlists(com.fenvivan.ottplaz.playlists.Playlist).\n"
                            + " Expected:\n" + _infoPlaylists + "\n"
                            + " Found:\n" + _existingPlaylists);
                }
                final HashMap<String, TableInfo.Column> _columnsGroups = new HashMap<String, TableInfo.Column>(4);
                _columnsGroups.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsGroups.put("playlist_id", new TableInfo.Column("playlist_id", "INTEGER", true, 0, null, 1));
                _columnsGroups.put("group_name", new TableInfo.Column("group_name", "TEXT", true, 0, null, 1));
                _columnsGroups.put("channel_count", new TableInfo.Column("channel_count", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysGroups = new HashSet<TableInfo.ForeignKey>(1);
                // Must match the CREATE statement: parent table, on-delete action, on-update
                // action, child columns, then parent columns.
                _foreignKeysGroups.add(new TableInfo.ForeignKey("playlists", "NO ACTION", "NO ACTION", Arrays.asList("playlist_id"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesGroups = new HashSet<TableInfo.Index>(1);
                // false marks the index as not unique, matching the plain CREATE INDEX in
                // createAllTables.
                _indicesGroups.add(new TableInfo.Index("index_groups_playlist_id", false, Arrays.asList("playlist_id")));
                final TableInfo _infoGroups = new TableInfo("groups", _columnsGroups, _foreignKeysGroups, _indicesGroups);
                final TableInfo _existingGroups = TableInfo.read(_db, "groups");
                if (! _infoGroups.equals(_existingGroups)) {
                    return new RoomOpenHelper.ValidationResult(false, "groups(com.fenvivan.ottplaz.groups.Group).\n"
                            + " Expected:\n" + _infoGroups + "\n"
                            + " Found:\n" + _existingGroups);
                }
                final HashMap<String, TableInfo.Column> _columnsChannels = new HashMap<String, TableInfo.Column>(18);
                _columnsChannels.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsChannels.put("playlist_id", new TableInfo.Column("playlist_id", "INTEGER", true, 0, null, 1));
                _columnsChannels.put("identity", new TableInfo.Column("identity", "TEXT", true, 0, null, 1));
                _columnsChannels.put("number", new TableInfo.Column("number", "INTEGER", true, 0, null, 1));
                _columnsChannels.put("group_number", new TableInfo.Column("group_number", "INTEGER", true, 0, null, 1));
                _columnsChannels.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsChannels.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, 1));
                _columnsChannels.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, 1));
                _columnsChannels.put("playlist_user_agent", new TableInfo.Column("playlist_user_agent", "TEXT", true, 0, null, 1));
                _columnsChannels.put("http_referer", new TableInfo.Column("http_referer", "TEXT", true, 0, null, 1));
                _columnsChannels.put("catchup_days", new TableInfo.Column("catchup_days", "INTEGER", true, 0, null, 1));
                _columnsChannels.put("catchup_type", new TableInfo.Column("catchup_type", "INTEGER", true, 0, null, 1));
                _columnsChannels.put("catchup_source", new TableInfo.Column("catchup_source", "TEXT", true, 0, null, 1));
                _columnsChannels.put("playlist_name", new TableInfo.Column("playlist_name", "TEXT", true, 0, null, 1));
                _columnsChannels.put("playlist_source", new TableInfo.Column("playlist_source", "TEXT", true, 0, null, 1));
                _columnsChannels.put("playlist_xc_timezone", new TableInfo.Column("playlist_xc_timezone", "TEXT", true, 0, null, 1));
                _columnsChannels.put("group_name", new TableInfo.Column("group_name", "TEXT", true, 0, null, 1));
                _columnsChannels.put("group_names_found_for_channel", new TableInfo.Column("group_names_found_for_channel", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysChannels = new HashSet<TableInfo.ForeignKey>(1);
                _foreignKeysChannels.add(new TableInfo.ForeignKey("playlists", "NO ACTION", "NO ACTION", Arrays.asList("playlist_id"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesChannels = new HashSet<TableInfo.Index>(1);
                _indicesChannels.add(new TableInfo.Index("index_channels_playlist_id", false, Arrays.asList("playlist_id")));
                final TableInfo _infoChannels = new TableInfo("channels", _columnsChannels, _foreignKeysChannels, _indicesChannels);
                final TableInfo _existingChannels = TableInfo.read(_db, "channels");
                if (! _infoChannels.equals(_existingChannels)) {
                    return new RoomOpenHelper.ValidationResult(false, "channels(com.fenvivan.ottplaz.channel.Channel).\n"
                            + " Expected:\n" + _infoChannels + "\n"
                            + " Found:\n" + _existingChannels);
                }
                // Reached only when all three tables match their expected layouts.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "b2ea9fad3cf57d3c15a3b23151d1f3af", "eb83d85108756295535052f1f4c3de13");
        // The helper gets the configured context, file name and the callback above;
        // config.sqliteOpenHelperFactory chooses the SQLite implementation that is actually used.
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        _sqliteConfigBuilder.name(config.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Deletes every row from the three tables but keeps the schema, then checkpoints and vacuums
     * the file.
     */
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, since the deletes, checkpoint and VACUUM can take
        // a long time.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // On LOLLIPOP and later, foreign key checks are deferred inside the transaction. On older
        // versions enforcement is switched off before the transaction starts, since SQLite ignores
        // a foreign_keys change made inside one.
        boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
        try {
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = FALSE");
            }
            super.beginTransaction();
            if (_supportsDeferForeignKeys) {
                // Defers foreign key checks to commit, so deleting playlists before their groups
                // and channels does not fail midway; by commit all three tables are empty and no
                // reference remains.
                _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            _db.execSQL("DELETE FROM `playlists`");
            _db.execSQL("DELETE FROM `groups`");
            _db.execSQL("DELETE FROM `channels`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even if a delete throws; because setTransactionSuccessful was then never
            // reached, endTransaction rolls the deletes back.
            super.endTransaction();
            if (!_supportsDeferForeignKeys) {
                // Turns enforcement back on for older versions, after the transaction has ended,
                // so the connection keeps checking foreign keys afterwards.
                _db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // A full WAL checkpoint copies pending pages into the main file before VACUUM; the
            // cursor is closed at once because only the side effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Double-checked lazy creation: the unlocked read skips the lock once the instance exists, and
     * the second null check under the lock stops two threads from each building one.
     */
    @Override
    public PlaylistDao getPlaylistDao() {
        if (_playlistDao != null) {
            return _playlistDao;
        } else {
            synchronized(this) {
                if(_playlistDao == null) {
                    _playlistDao = new PlaylistDaoImpl(this);
                }
                return _playlistDao;
            }
        }
    }

    /**
     * Same double-checked pattern as getPlaylistDao; the first call builds a ChannelDaoImpl and
     * every later call returns that same object.
     */
    @Override
    public ProgramDao getChannelDao() {
        if (_channelDao != null) {
            return _channelDao;
        } else {
            synchronized(this) {
                if(_channelDao == null) {
                    _channelDao = new ChannelDaoImpl(this);
                }
                return _channelDao;
            }
        }
    }

    /**
     * Same double-checked pattern; the first call builds a GroupDaoImpl and every later call
     * returns that same object.
     */
    @Override
    public GroupDao getProviderDao() {
        if (_groupDao != null) {
            return _groupDao;
        } else {
            synchronized(this) {
                if(_groupDao == null) {
                    _groupDao = new GroupDaoImpl(this);
                }
                return _groupDao;
            }
        }
    }
}
