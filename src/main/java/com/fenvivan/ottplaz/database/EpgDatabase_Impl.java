/*
 * Implements the EpgDatabase schema at version 5: EPG sources, channel identifiers per source,
 * names per channel and programs per channel, joined by cascading foreign keys. createOpenHelper
 * gives Room a delegate that creates, drops, opens and validates these four tables when the file
 * is opened. Each DAO getter lazily builds one DAO object per database instance. clearAllTables
 * empties every table, and createInvalidationTracker names the same four tables so that observers
 * hear of changes to them.
 */
package com.fenvivan.ottplaz.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.fenvivan.ottplaz.database.dao.ChannelIdentifierDao;
import com.fenvivan.ottplaz.database.dao.ChannelIdentifierDaoImpl;
import com.fenvivan.ottplaz.database.dao.ChannelNameDao;
import com.fenvivan.ottplaz.database.dao.ChannelNameDaoImpl;
import com.fenvivan.ottplaz.database.dao.EpgProgramDaoImpl;
import com.fenvivan.ottplaz.database.dao.EpgSourceDao;
import com.fenvivan.ottplaz.database.dao.EpgSourceDaoImpl;
import com.fenvivan.ottplaz.database.dao.ScheduleDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class EpgDatabase_Impl extends EpgDatabase {
  /**
   * Each DAO field is volatile, so a DAO assigned inside a synchronized block is fully visible to
   * threads that read it on the unlocked fast path.
   */
  private volatile ChannelNameDao _channelNameDao;

  private volatile ChannelIdentifierDao _channelIdentifierDao;

  private volatile EpgSourceDao _epgSourceDao;

  private volatile ScheduleDao _epgProgramDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate describes schema version 5. A file with a lower stored version is upgraded
    // through the migrations that EpgDatabase.getInstance registers.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // SQLite accepts the reference to epg_sources before that table exists because foreign
        // keys are checked only on writes. Deleting a source cascades to its identifiers, and from
        // there to their names and programs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `channel_identifiers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channel_identity` TEXT NOT NULL, `source_id` INTEGER NOT NULL, `channel_icon` TEXT, FOREIGN KEY(`source_id`) REFERENCES `epg_sources`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_channel_identifiers_source_id` ON `channel_identifiers` (`source_id`)");
        // The unique pair (channel_identity, source_id) lets one identity appear once per source
        // but in several sources.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_channel_identifiers_channel_identity_source_id` ON `channel_identifiers` (`channel_identity`, `source_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `epg_sources` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `url` TEXT NOT NULL, `update_frequency` INTEGER NOT NULL, `last_updated` INTEGER NOT NULL, `is_active` INTEGER NOT NULL, `time_offset` INTEGER NOT NULL)");
        // Two sources cannot share a url, so inserting a duplicate url fails unless the insert
        // names a conflict strategy.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_sources_url` ON `epg_sources` (`url`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `channel_names` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channel_id` INTEGER NOT NULL, `channel_name` TEXT NOT NULL, FOREIGN KEY(`channel_id`) REFERENCES `channel_identifiers`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_channel_names_channel_id` ON `channel_names` (`channel_id`)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_channel_names_channel_id_channel_name` ON `channel_names` (`channel_id`, `channel_name`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `epg_programs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channel_id` INTEGER NOT NULL, `broadcast_start` INTEGER NOT NULL, `broadcast_end` INTEGER NOT NULL, `broadcast_title` TEXT, `broadcast_description` TEXT, FOREIGN KEY(`channel_id`) REFERENCES `channel_identifiers`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // A program is keyed by channel, start and end, so the same time slot cannot be stored
        // twice for one channel.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_programs_channel_id_broadcast_start_broadcast_end` ON `epg_programs` (`channel_id`, `broadcast_start`, `broadcast_end`)");
        // The identity string stored here is the same one passed to RoomOpenHelper below, and Room
        // compares the stored value with it when opening; the two must stay equal.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8f3ad96f8d51a68bdc1eb170d097fd0a')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the four tables, then notifies every registered callback through
        // onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `channel_identifiers`");
        _db.execSQL("DROP TABLE IF EXISTS `epg_sources`");
        _db.execSQL("DROP TABLE IF EXISTS `channel_names`");
        _db.execSQL("DROP TABLE IF EXISTS `epg_programs`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised on this connection.
        mDatabase = _db;
        // SQLite leaves foreign key enforcement off on each new connection, so it is enabled on
        // every open; without it none of the CASCADE clauses would act.
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Removes any FTS sync triggers left after a migration. None of the tables created above
        // is an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Builds the expected columns, foreign keys and indexes for each table and compares them
      // with what TableInfo.read finds in the file. It returns at the first mismatch with an
      // Expected/Found message, and reports valid only if all four tables match.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsChannelIdentifiers = new HashMap<String, TableInfo.Column>(4);
        // Column arguments are name, type, not-null flag, position in the primary key (1 for id, 0
        // for the others), default value and the column's origin.
        _columnsChannelIdentifiers.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsChannelIdentifiers.put("channel_identity", new TableInfo.Column("channel_identity", "TEXT", true, 0, null, 1));
        _columnsChannelIdentifiers.put("source_id", new TableInfo.Column("source_id", "INTEGER", true, 0, null, 1));
        // channel_icon is the only nullable column in this table.
        _columnsChannelIdentifiers.put("channel_icon", new TableInfo.Column("channel_icon", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChannelIdentifiers = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the parent table, the ON DELETE and ON UPDATE actions, the child
        // columns and the parent columns.
        _foreignKeysChannelIdentifiers.add(new TableInfo.ForeignKey("epg_sources", "CASCADE", "CASCADE", Arrays.asList("source_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesChannelIdentifiers = new HashSet<TableInfo.Index>(2);
        _indicesChannelIdentifiers.add(new TableInfo.Index("index_channel_identifiers_source_id", false, Arrays.asList("source_id")));
        _indicesChannelIdentifiers.add(new TableInfo.Index("index_channel_identifiers_channel_identity_source_id", true, Arrays.asList("channel_identity", "source_id")));
        final TableInfo _infoChannelIdentifiers = new TableInfo("channel_identifiers", _columnsChannelIdentifiers, _foreignKeysChannelIdentifiers, _indicesChannelIdentifiers);
        final TableInfo _existingChannelIdentifiers = TableInfo.read(_db, "channel_identifiers");
        if (! _infoChannelIdentifiers.equals(_existingChannelIdentifiers)) {
          return new RoomOpenHelper.ValidationResult(false, "channel_identifiers(com.fenvivan.ottplaz.epg.EpgChannelIdentifier).\n"
                  + " Expected:\n" + _infoChannelIdentifiers + "\n"
                  + " Found:\n" + _existingChannelIdentifiers);
        }
        final HashMap<String, TableInfo.Column> _columnsEpgSources = new HashMap<String, TableInfo.Column>(7);
        _columnsEpgSources.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsEpgSources.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsEpgSources.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
        _columnsEpgSources.put("update_frequency", new TableInfo.Column("update_frequency", "INTEGER", true, 0, null, 1));
        _columnsEpgSources.put("last_updated", new TableInfo.Column("last_updated", "INTEGER", true, 0, null, 1));
        _columnsEpgSources.put("is_active", new TableInfo.Column("is_active", "INTEGER", true, 0, null, 1));
        // time_offset must be present and NOT NULL, which matches what MIGRATION_4_5 adds to
        // version 4 files.
        _columnsEpgSources.put("time_offset", new TableInfo.Column("time_offset", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEpgSources = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEpgSources = new HashSet<TableInfo.Index>(1);
        _indicesEpgSources.add(new TableInfo.Index("index_epg_sources_url", true, Arrays.asList("url")));
        final TableInfo _infoEpgSources = new TableInfo("epg_sources", _columnsEpgSources, _foreignKeysEpgSources, _indicesEpgSources);
        final TableInfo _existingEpgSources = TableInfo.read(_db, "epg_sources");
        if (! _infoEpgSources.equals(_existingEpgSources)) {
          return new RoomOpenHelper.ValidationResult(false, "epg_sources(com.fenvivan.ottplaz.epg.EpgSource).\n"
                  + " Expected:\n" + _infoEpgSources + "\n"
                  + " Found:\n" + _existingEpgSources);
        }
        final HashMap<String, TableInfo.Column> _columnsChannelNames = new HashMap<String, TableInfo.Column>(3);
        _columnsChannelNames.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsChannelNames.put("channel_id", new TableInfo.Column("channel_id", "INTEGER", true, 0, null, 1));
        _columnsChannelNames.put("channel_name", new TableInfo.Column("channel_name", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChannelNames = new HashSet<TableInfo.ForeignKey>(1);
        // channel_names rows depend on channel_identifiers, not directly on epg_sources.
        _foreignKeysChannelNames.add(new TableInfo.ForeignKey("channel_identifiers", "CASCADE", "CASCADE", Arrays.asList("channel_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesChannelNames = new HashSet<TableInfo.Index>(2);
        _indicesChannelNames.add(new TableInfo.Index("index_channel_names_channel_id", false, Arrays.asList("channel_id")));
        _indicesChannelNames.add(new TableInfo.Index("index_channel_names_channel_id_channel_name", true, Arrays.asList("channel_id", "channel_name")));
        final TableInfo _infoChannelNames = new TableInfo("channel_names", _columnsChannelNames, _foreignKeysChannelNames, _indicesChannelNames);
        final TableInfo _existingChannelNames = TableInfo.read(_db, "channel_names");
        if (! _infoChannelNames.equals(_existingChannelNames)) {
          return new RoomOpenHelper.ValidationResult(false, "channel_names(com.fenvivan.ottplaz.epg.EpgChannelName).\n"
                  + " Expected:\n" + _infoChannelNames + "\n"
                  + " Found:\n" + _existingChannelNames);
        }
        final HashMap<String, TableInfo.Column> _columnsEpgPrograms = new HashMap<String, TableInfo.Column>(6);
        _columnsEpgPrograms.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsEpgPrograms.put("channel_id", new TableInfo.Column("channel_id", "INTEGER", true, 0, null, 1));
        _columnsEpgPrograms.put("broadcast_start", new TableInfo.Column("broadcast_start", "INTEGER", true, 0, null, 1));
        _columnsEpgPrograms.put("broadcast_end", new TableInfo.Column("broadcast_end", "INTEGER", true, 0, null, 1));
        // Title and description may be null, unlike the channel and time columns.
        _columnsEpgPrograms.put("broadcast_title", new TableInfo.Column("broadcast_title", "TEXT", false, 0, null, 1));
        _columnsEpgPrograms.put("broadcast_description", new TableInfo.Column("broadcast_description", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEpgPrograms = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysEpgPrograms.add(new TableInfo.ForeignKey("channel_identifiers", "CASCADE", "CASCADE", Arrays.asList("channel_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesEpgPrograms = new HashSet<TableInfo.Index>(1);
        _indicesEpgPrograms.add(new TableInfo.Index("index_epg_programs_channel_id_broadcast_start_broadcast_end", true, Arrays.asList("channel_id", "broadcast_start", "broadcast_end")));
        final TableInfo _infoEpgPrograms = new TableInfo("epg_programs", _columnsEpgPrograms, _foreignKeysEpgPrograms, _indicesEpgPrograms);
        final TableInfo _existingEpgPrograms = TableInfo.read(_db, "epg_programs");
        if (! _infoEpgPrograms.equals(_existingEpgPrograms)) {
          return new RoomOpenHelper.ValidationResult(false, "epg_programs(com.fenvivan.ottplaz.epg.EpgChannelProgram).\n"
                  + " Expected:\n" + _infoEpgPrograms + "\n"
                  + " Found:\n" + _existingEpgPrograms);
        }
        // Reached only after all four tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8f3ad96f8d51a68bdc1eb170d097fd0a", "fc153429d57d8344d0a8a17f532b7b55");
    // Hands the open callback and the configured file name to the SupportSQLiteOpenHelper factory
    // that the configuration carries.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so both maps are empty and the four names listed
    // are the only tables that can be observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "channel_identifiers","epg_sources","channel_names","epg_programs");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because emptying and vacuuming the file is blocking
    // work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Deferring the checks until commit lets channel_identifiers be deleted before its child
        // tables without a failure partway through; by commit all four tables are empty.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      _db.execSQL("DELETE FROM `channel_identifiers`");
      _db.execSQL("DELETE FROM `epg_sources`");
      _db.execSQL("DELETE FROM `channel_names`");
      _db.execSQL("DELETE FROM `epg_programs`");
      // Without this call, endTransaction rolls back every delete.
      super.setTransactionSuccessful();
    } finally {
      // Runs even if a delete throws, so the transaction is always ended and foreign keys are
      // restored on older systems.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full WAL checkpoint moves logged pages into the main file before VACUUM rebuilds it.
      // VACUUM is skipped while an outer transaction is still open, because SQLite rejects it
      // inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ChannelNameDao getChannelNameDao() {
    // Unlocked fast path. The second null check inside the lock stops two threads from each
    // creating a DAO.
    if (_channelNameDao != null) {
      return _channelNameDao;
    } else {
      synchronized(this) {
        if(_channelNameDao == null) {
          _channelNameDao = new ChannelNameDaoImpl(this);
        }
        return _channelNameDao;
      }
    }
  }

  @Override
  public ChannelIdentifierDao getChannelIdentifierDao() {
    if (_channelIdentifierDao != null) {
      return _channelIdentifierDao;
    } else {
      synchronized(this) {
        if(_channelIdentifierDao == null) {
          _channelIdentifierDao = new ChannelIdentifierDaoImpl(this);
        }
        return _channelIdentifierDao;
      }
    }
  }

  @Override
  public EpgSourceDao getEpgSourceDao() {
    if (_epgSourceDao != null) {
      return _epgSourceDao;
    } else {
      synchronized(this) {
        if(_epgSourceDao == null) {
          _epgSourceDao = new EpgSourceDaoImpl(this);
        }
        return _epgSourceDao;
      }
    }
  }

  @Override
  public ScheduleDao getEpgProgramDao() {
    if (_epgProgramDao != null) {
      return _epgProgramDao;
    } else {
      synchronized(this) {
        if(_epgProgramDao == null) {
          // The ScheduleDao field holds an EpgProgramDaoImpl, built once per database instance
          // like the other DAOs.
          _epgProgramDao = new EpgProgramDaoImpl(this);
        }
        return _epgProgramDao;
      }
    }
  }
}
