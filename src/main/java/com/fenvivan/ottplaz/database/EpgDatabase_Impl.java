package com.fenvivan.ottplaz.database;

import androidx.room.g_2;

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

/**
 * Declares the schema the EPG database has to match, checks an opened file against it, and creates
 * the DAO objects lazily, one per database instance.
 */
public final class EpgDatabase_Impl extends EpgDatabase {
  /**
   * The DAO fields are volatile so the unlocked first read in each getter sees a fully built
   * object.
   */
  private volatile EpgSourceDao _channelNameDao;

  private volatile ChannelIdentifierDao _channelIdentifierDao;

  private volatile ChannelNameDao _epgSourceDao;

  private volatile ScheduleDao _epgProgramDao;

  @Override
  protected e.w.a.c g(androidx.room.a configuration) {
    // The 5 here lines up with MIGRATION_4_5, the last step registered in EpgDatabase.
    final androidx.room.l_2 _openCallback = new androidx.room.l_2(configuration, new androidx.room.l_2.a(5) {
      @Override
      public void a(e.w.a.b _db) {
        // Deleting an epg_sources row cascades to its channel_identifiers. Through them it also
        // reaches channel_names and epg_programs. This only happens while foreign_keys is ON for
        // the connection.
        _db.k("CREATE TABLE IF NOT EXISTS `channel_identifiers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channel_identity` TEXT NOT NULL, `source_id` INTEGER NOT NULL, `channel_icon` TEXT, FOREIGN KEY(`source_id`) REFERENCES `epg_sources`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.k("CREATE INDEX IF NOT EXISTS `index_channel_identifiers_source_id` ON `channel_identifiers` (`source_id`)");
        // A channel_identity may repeat across sources but only once per source_id. A second
        // insert of the same pair violates the unique index.
        _db.k("CREATE UNIQUE INDEX IF NOT EXISTS `index_channel_identifiers_channel_identity_source_id` ON `channel_identifiers` (`channel_identity`, `source_id`)");
        _db.k("CREATE TABLE IF NOT EXISTS `epg_sources` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `url` TEXT NOT NULL, `update_frequency` INTEGER NOT NULL, `last_updated` INTEGER NOT NULL, `is_active` INTEGER NOT NULL, `time_offset` INTEGER NOT NULL)");
        // The url is unique, so two sources cannot share one URL.
        _db.k("CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_sources_url` ON `epg_sources` (`url`)");
        _db.k("CREATE TABLE IF NOT EXISTS `channel_names` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channel_id` INTEGER NOT NULL, `channel_name` TEXT NOT NULL, FOREIGN KEY(`channel_id`) REFERENCES `channel_identifiers`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.k("CREATE INDEX IF NOT EXISTS `index_channel_names_channel_id` ON `channel_names` (`channel_id`)");
        // The same name can be attached to a channel only once.
        _db.k("CREATE UNIQUE INDEX IF NOT EXISTS `index_channel_names_channel_id_channel_name` ON `channel_names` (`channel_id`, `channel_name`)");
        _db.k("CREATE TABLE IF NOT EXISTS `epg_programs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channel_id` INTEGER NOT NULL, `broadcast_start` INTEGER NOT NULL, `broadcast_end` INTEGER NOT NULL, `broadcast_title` TEXT, `broadcast_description` TEXT, FOREIGN KEY(`channel_id`) REFERENCES `channel_identifiers`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // A program is a duplicate only when channel, start and end all match. Overlapping
        // programs with different times are accepted.
        _db.k("CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_programs_channel_id_broadcast_start_broadcast_end` ON `epg_programs` (`channel_id`, `broadcast_start`, `broadcast_end`)");
        _db.k("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This identity hash is the same string passed as the first hash where the callback is
        // constructed; the two have to stay identical.
        _db.k("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8f3ad96f8d51a68bdc1eb170d097fd0a')");
      }

      @Override
      public void b(e.w.a.b _db) {
        _db.k("DROP TABLE IF EXISTS `channel_identifiers`");
        _db.k("DROP TABLE IF EXISTS `epg_sources`");
        _db.k("DROP TABLE IF EXISTS `channel_names`");
        _db.k("DROP TABLE IF EXISTS `epg_programs`");
        if (h != null) {
          for (int _i = 0, _size = h.size(); _i < _size; _i++) {
            h.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(e.w.a.b _db) {
        if (h != null) {
          for (int _i = 0, _size = h.size(); _i < _size; _i++) {
            h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(e.w.a.b _db) {
        a_4 = _db;
        _db.k("PRAGMA foreign_keys = ON");
        p(_db);
        if (h != null) {
          for (int _i = 0, _size = h.size(); _i < _size; _i++) {
            h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(e.w.a.b _db) {
      }

      @Override
      public void f(e.w.a.b _db) {
        androidx.room.t.c.a(_db);
      }

      @Override
      protected androidx.room.l_2.b g(e.w.a.b _db) {
        // Each of the four tables is compared against its expected columns, foreign keys and
        // indices. The first table that differs ends the check with a message holding both the
        // expected and the found description. For example, a version 4 file that never got
        // time_offset fails at epg_sources.
        final HashMap<String, androidx.room.t.f_2.a> _columnsChannelIdentifiers = new HashMap<String, androidx.room.t.f_2.a>(4);
        // The true/false flags line up with NOT NULL in the CREATE TABLE statements. channel_icon
        // is the only column here created without it.
        _columnsChannelIdentifiers.put("id", new androidx.room.t.f_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsChannelIdentifiers.put("channel_identity", new androidx.room.t.f_2.a("channel_identity", "TEXT", true, 0, null, 1));
        _columnsChannelIdentifiers.put("source_id", new androidx.room.t.f_2.a("source_id", "INTEGER", true, 0, null, 1));
        _columnsChannelIdentifiers.put("channel_icon", new androidx.room.t.f_2.a("channel_icon", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.t.f_2.b> _foreignKeysChannelIdentifiers = new HashSet<androidx.room.t.f_2.b>(1);
        _foreignKeysChannelIdentifiers.add(new androidx.room.t.f_2.b("epg_sources", "CASCADE", "CASCADE", Arrays.asList("source_id"), Arrays.asList("id")));
        final HashSet<androidx.room.t.f_2.d_2> _indicesChannelIdentifiers = new HashSet<androidx.room.t.f_2.d_2>(2);
        _indicesChannelIdentifiers.add(new androidx.room.t.f_2.d_2("index_channel_identifiers_source_id", false, Arrays.asList("source_id")));
        _indicesChannelIdentifiers.add(new androidx.room.t.f_2.d_2("index_channel_identifiers_channel_identity_source_id", true, Arrays.asList("channel_identity", "source_id")));
        final androidx.room.t.f_2 _infoChannelIdentifiers = new androidx.room.t.f_2("channel_identifiers", _columnsChannelIdentifiers, _foreignKeysChannelIdentifiers, _indicesChannelIdentifiers);
        final androidx.room.t.f_2 _existingChannelIdentifiers = androidx.room.t.f_2.a(_db, "channel_identifiers");
        if (! _infoChannelIdentifiers.equals(_existingChannelIdentifiers)) {
          return new androidx.room.l_2.b(false, "channel_identifiers(com.fenvivan.ottplaz.epg.EpgChannelIdentifier).\n"
                  + " Expected:\n" + _infoChannelIdentifiers + "\n"
                  + " Found:\n" + _existingChannelIdentifiers);
        }
        final HashMap<String, androidx.room.t.f_2.a> _columnsEpgSources = new HashMap<String, androidx.room.t.f_2.a>(7);
        _columnsEpgSources.put("id", new androidx.room.t.f_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsEpgSources.put("name", new androidx.room.t.f_2.a("name", "TEXT", true, 0, null, 1));
        _columnsEpgSources.put("url", new androidx.room.t.f_2.a("url", "TEXT", true, 0, null, 1));
        _columnsEpgSources.put("update_frequency", new androidx.room.t.f_2.a("update_frequency", "INTEGER", true, 0, null, 1));
        _columnsEpgSources.put("last_updated", new androidx.room.t.f_2.a("last_updated", "INTEGER", true, 0, null, 1));
        _columnsEpgSources.put("is_active", new androidx.room.t.f_2.a("is_active", "INTEGER", true, 0, null, 1));
        // Files that reached version 5 only through MIGRATION_4_5 must have this column, or the
        // epg_sources comparison fails.
        _columnsEpgSources.put("time_offset", new androidx.room.t.f_2.a("time_offset", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.t.f_2.b> _foreignKeysEpgSources = new HashSet<androidx.room.t.f_2.b>(0);
        final HashSet<androidx.room.t.f_2.d_2> _indicesEpgSources = new HashSet<androidx.room.t.f_2.d_2>(1);
        _indicesEpgSources.add(new androidx.room.t.f_2.d_2("index_epg_sources_url", true, Arrays.asList("url")));
        final androidx.room.t.f_2 _infoEpgSources = new androidx.room.t.f_2("epg_sources", _columnsEpgSources, _foreignKeysEpgSources, _indicesEpgSources);
        final androidx.room.t.f_2 _existingEpgSources = androidx.room.t.f_2.a(_db, "epg_sources");
        if (! _infoEpgSources.equals(_existingEpgSources)) {
          return new androidx.room.l_2.b(false, "epg_sources(com.fenvivan.ottplaz.epg.EpgSource).\n"
                  + " Expected:\n" + _infoEpgSources + "\n"
                  + " Found:\n" + _existingEpgSources);
        }
        final HashMap<String, androidx.room.t.f_2.a> _columnsChannelNames = new HashMap<String, androidx.room.t.f_2.a>(3);
        _columnsChannelNames.put("id", new androidx.room.t.f_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsChannelNames.put("channel_id", new androidx.room.t.f_2.a("channel_id", "INTEGER", true, 0, null, 1));
        _columnsChannelNames.put("channel_name", new androidx.room.t.f_2.a("channel_name", "TEXT", true, 0, null, 1));
        final HashSet<androidx.room.t.f_2.b> _foreignKeysChannelNames = new HashSet<androidx.room.t.f_2.b>(1);
        _foreignKeysChannelNames.add(new androidx.room.t.f_2.b("channel_identifiers", "CASCADE", "CASCADE", Arrays.asList("channel_id"), Arrays.asList("id")));
        final HashSet<androidx.room.t.f_2.d_2> _indicesChannelNames = new HashSet<androidx.room.t.f_2.d_2>(2);
        _indicesChannelNames.add(new androidx.room.t.f_2.d_2("index_channel_names_channel_id", false, Arrays.asList("channel_id")));
        _indicesChannelNames.add(new androidx.room.t.f_2.d_2("index_channel_names_channel_id_channel_name", true, Arrays.asList("channel_id", "channel_name")));
        final androidx.room.t.f_2 _infoChannelNames = new androidx.room.t.f_2("channel_names", _columnsChannelNames, _foreignKeysChannelNames, _indicesChannelNames);
        final androidx.room.t.f_2 _existingChannelNames = androidx.room.t.f_2.a(_db, "channel_names");
        if (! _infoChannelNames.equals(_existingChannelNames)) {
          return new androidx.room.l_2.b(false, "channel_names(com.fenvivan.ottplaz.epg.EpgChannelName).\n"
                  + " Expected:\n" + _infoChannelNames + "\n"
                  + " Found:\n" + _existingChannelNames);
        }
        final HashMap<String, androidx.room.t.f_2.a> _columnsEpgPrograms = new HashMap<String, androidx.room.t.f_2.a>(6);
        _columnsEpgPrograms.put("id", new androidx.room.t.f_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsEpgPrograms.put("channel_id", new androidx.room.t.f_2.a("channel_id", "INTEGER", true, 0, null, 1));
        _columnsEpgPrograms.put("broadcast_start", new androidx.room.t.f_2.a("broadcast_start", "INTEGER", true, 0, null, 1));
        _columnsEpgPrograms.put("broadcast_end", new androidx.room.t.f_2.a("broadcast_end", "INTEGER", true, 0, null, 1));
        _columnsEpgPrograms.put("broadcast_title", new androidx.room.t.f_2.a("broadcast_title", "TEXT", false, 0, null, 1));
        _columnsEpgPrograms.put("broadcast_description", new androidx.room.t.f_2.a("broadcast_description", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.t.f_2.b> _foreignKeysEpgPrograms = new HashSet<androidx.room.t.f_2.b>(1);
        _foreignKeysEpgPrograms.add(new androidx.room.t.f_2.b("channel_identifiers", "CASCADE", "CASCADE", Arrays.asList("channel_id"), Arrays.asList("id")));
        final HashSet<androidx.room.t.f_2.d_2> _indicesEpgPrograms = new HashSet<androidx.room.t.f_2.d_2>(1);
        _indicesEpgPrograms.add(new androidx.room.t.f_2.d_2("index_epg_programs_channel_id_broadcast_start_broadcast_end", true, Arrays.asList("channel_id", "broadcast_start", "broadcast_end")));
        final androidx.room.t.f_2 _infoEpgPrograms = new androidx.room.t.f_2("epg_programs", _columnsEpgPrograms, _foreignKeysEpgPrograms, _indicesEpgPrograms);
        final androidx.room.t.f_2 _existingEpgPrograms = androidx.room.t.f_2.a(_db, "epg_programs");
        if (! _infoEpgPrograms.equals(_existingEpgPrograms)) {
          return new androidx.room.l_2.b(false, "epg_programs(com.fenvivan.ottplaz.epg.EpgChannelProgram).\n"
                  + " Expected:\n" + _infoEpgPrograms + "\n"
                  + " Found:\n" + _existingEpgPrograms);
        }
        // Reached only when all four tables matched.
        return new androidx.room.l_2.b(true, null);
      }
    }, "8f3ad96f8d51a68bdc1eb170d097fd0a", "fc153429d57d8344d0a8a17f532b7b55");
    final e.w.a.c.b.a _sqliteConfigBuilder = e.w.a.c.b.a(configuration.b);
    _sqliteConfigBuilder.c(configuration.c);
    _sqliteConfigBuilder.b(_openCallback);
    final e.w.a.c.b _sqliteConfig = _sqliteConfigBuilder.a();
    final e.w.a.c _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected g_2 f() {
    // There are no shadow tables or views. The table list passed next must name every table the
    // schema creates: all four of them.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new g_2(this, _shadowTablesMap, _viewTables, "channel_identifiers","epg_sources","channel_names","epg_programs");
  }

  @Override
  public EpgSourceDao getChannelNameDao() {
    // Double-checked creation. The unlocked read avoids taking the lock once a DAO exists, and the
    // second check under the lock stops two threads from each building one. All four getters lock
    // on this database object.
    if (_channelNameDao != null) {
      return _channelNameDao;
    } else {
      synchronized(this) {
        if(_channelNameDao == null) {
          _channelNameDao = new EpgSourceDaoImpl(this);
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
  public ChannelNameDao getEpgSourceDao() {
    if (_epgSourceDao != null) {
      return _epgSourceDao;
    } else {
      synchronized(this) {
        if(_epgSourceDao == null) {
          _epgSourceDao = new ChannelNameDaoImpl(this);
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
          _epgProgramDao = new EpgProgramDaoImpl(this);
        }
        return _epgProgramDao;
      }
    }
  }
}
