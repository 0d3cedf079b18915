/*
 * Provides one shared Room database stored in the file "playlist-data", with three abstract DAO
 * getters. getInstance builds it on first use with seven migrations covering versions 1 through 8,
 * then reuses it until closeDatabase clears the field. Each migration changes the schema in place
 * by adding columns to playlists or channels. The steps from version 4 onward also set
 * last_updated to 0 on every playlist row.
 */
package com.fenvivan.ottplaz.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.fenvivan.ottplaz.database.dao.GroupDao;
import com.fenvivan.ottplaz.database.dao.PlaylistDao;
import com.fenvivan.ottplaz.database.dao.ProgramDao;

public abstract class PlaylistDatabase extends RoomDatabase {

    /**
     * Shared instance. It is null before the first getInstance call and after closeDatabase, and
     * the next getInstance rebuilds it.
     */
    private static PlaylistDatabase instance;

    /**
     * Migration from version 1 to 2
     */
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {

        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // SQLite rejects adding a NOT NULL column without a non-null default, so every ALTER
            // here supplies one. Existing playlists get empty xc_login and xc_password strings and
            // 0 in the three numeric xc columns.
            database.execSQL("ALTER TABLE playlists ADD COLUMN xc_login TEXT DEFAULT '' NOT NULL");
            database.execSQL("ALTER TABLE playlists ADD COLUMN xc_password TEXT DEFAULT '' NOT NULL");
            database.execSQL("ALTER TABLE playlists ADD COLUMN xc_stream_type INTEGER DEFAULT 0 NOT NULL");
            database.execSQL("ALTER TABLE playlists ADD COLUMN xc_movies INTEGER DEFAULT 0 NOT NULL");
            database.execSQL("ALTER TABLE playlists ADD COLUMN xc_series INTEGER DEFAULT 0 NOT NULL");
        }
    };

    /**
     * Migration from version 2 to 3
     */
    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {

        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // Existing playlists get an empty xc_timezone.
            database.execSQL("ALTER TABLE playlists ADD COLUMN xc_timezone TEXT DEFAULT '' NOT NULL");
        }
    };

    /**
     * Migration from version 3 to 4
     */
    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {

        @Override
        public void migrate(SupportSQLiteDatabase database) {

            database.execSQL("ALTER TABLE channels ADD COLUMN http_referer TEXT DEFAULT '' NOT NULL");
            // Existing playlists get use_all_epgs set to 1 and selected_epgs set to the text '[]'.
            database.execSQL("ALTER TABLE playlists ADD COLUMN use_all_epgs INTEGER DEFAULT 1 NOT NULL");
            database.execSQL("ALTER TABLE playlists ADD COLUMN selected_epgs TEXT DEFAULT '[]' NOT NULL");
        }
    };

    /**
     * Migration from version 4 to 5
     */
    private static final Migration MIGRATION_4_5 = new Migration(4, 5) {

        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // The new column is added first, so existing channel rows hold number 0.
            database.execSQL("ALTER TABLE channels ADD COLUMN number INTEGER DEFAULT 0 NOT NULL");
            // Every playlist row ends with last_updated 0, whatever value it held before. The same
            // reset repeats in the 5 to 6, 6 to 7 and 7 to 8 steps.
            database.execSQL("UPDATE playlists SET last_updated = 0");
        }
    };

    /**
     * Migration from version 5 to 6
     */
    private static final Migration MIGRATION_5_6 = new Migration(5, 6) {

        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // Existing channels get an empty playlist_xc_timezone before last_updated is reset.
            database.execSQL("ALTER TABLE channels ADD COLUMN playlist_xc_timezone TEXT DEFAULT '' NOT NULL");
            database.execSQL("UPDATE playlists SET last_updated = 0");
        }
    };

    /**
     * Migration from version 6 to 7
     */
    private static final Migration MIGRATION_6_7 = new Migration(6, 7) {

        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // Existing channels get group_number 0 before last_updated is reset.
            database.execSQL("ALTER TABLE channels ADD COLUMN group_number INTEGER DEFAULT 0 NOT NULL");
            database.execSQL("UPDATE playlists SET last_updated = 0");
        }
    };

    /**
     * Migration from version 7 to 8
     */
    private static final Migration MIGRATION_7_8 = new Migration(7, 8) {

        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // Existing playlists get is_load_epg set to 1 before last_updated is reset.
            database.execSQL("ALTER TABLE playlists ADD COLUMN is_load_epg INTEGER DEFAULT 1 NOT NULL");
            database.execSQL("UPDATE playlists SET last_updated = 0");
        }
    };

    /**
     * Create playlist data
     *
     * @param context Interface to global information about an application environment
     * @return playlist data
     */
    public static PlaylistDatabase getInstance(Context context) {

        if (instance == null) {

            // Building from the application context keeps the shared instance from holding the
            // caller's own context.
            RoomDatabase.Builder<PlaylistDatabase> builder = Room.databaseBuilder(
                    context.getApplicationContext(), PlaylistDatabase.class, "playlist-data");

            // Room runs the registered steps in order from the file's stored version. A file at
            // version 5 runs 5 to 6, 6 to 7 and 7 to 8, adding playlist_xc_timezone, group_number
            // and is_load_epg, and sets last_updated to 0 three times.
            builder.addMigrations(MIGRATION_1_2);
            builder.addMigrations(MIGRATION_2_3);
            builder.addMigrations(MIGRATION_3_4);
            builder.addMigrations(MIGRATION_4_5);
            builder.addMigrations(MIGRATION_5_6);
            builder.addMigrations(MIGRATION_6_7);
            builder.addMigrations(MIGRATION_7_8);

            instance = builder.build();
        }

        return instance;
    }

    /**
     * Close database if instance exist
     */
    public static void closeDatabase() {

        // The isOpen check skips closing an instance that is already closed, and the field is
        // cleared either way so that getInstance builds a fresh one.
        if (instance != null && instance.isOpen()){

            instance.close();
        }

        instance = null;
    }

    public abstract PlaylistDao getPlaylistDao();

    public abstract ProgramDao getChannelDao();

    public abstract GroupDao getProviderDao();
}
