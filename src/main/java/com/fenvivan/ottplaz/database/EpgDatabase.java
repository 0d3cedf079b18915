/*
 * Provides one shared Room database stored in the file "epg-data", with four abstract DAO getters
 * that Room implements. getInstance builds the instance on its first call, with the four
 * migrations registered, and then reuses it until closeDatabase clears the field. The steps from
 * versions 1, 2 and 3 keep no data: they close the shared instance, delete the database file at
 * the migrating connection's path and call AppUtils.exitApp. Only the 4 to 5 step changes the
 * schema in place.
 */
package com.fenvivan.ottplaz.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.fenvivan.ottplaz.database.dao.ChannelIdentifierDao;
import com.fenvivan.ottplaz.database.dao.ChannelNameDao;
import com.fenvivan.ottplaz.database.dao.EpgSourceDao;
import com.fenvivan.ottplaz.database.dao.ScheduleDao;
import com.fenvivan.ottplaz.utils.AppUtils;

import java.io.File;

public abstract class EpgDatabase extends RoomDatabase {

    /**
     * Shared instance. It is null before the first getInstance call and after closeDatabase, and
     * in either case the next getInstance builds a new one.
     */
    private static EpgDatabase instance;

    /**
     * Migration from version 1 to 2
     */
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // The shared instance is closed before the file at the migrating connection's path is
            // deleted. A null path makes new File throw NullPointerException, which is caught and
            // printed along with SecurityException, and migrate then returns without changing the
            // schema.
            try {

                EpgDatabase.closeDatabase();

                SQLiteDatabase.deleteDatabase(new File(database.getPath()));

                AppUtils.exitApp();
            } catch (NullPointerException | SecurityException e) {

                e.printStackTrace();
            }
        }
    };

    /**
     * Migration from version 2 to 3
     */
    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // Same close, delete and exit sequence as the 1 to 2 step.
            try {

                EpgDatabase.closeDatabase();

                SQLiteDatabase.deleteDatabase(new File(database.getPath()));

                AppUtils.exitApp();
            } catch (NullPointerException | SecurityException e) {

                e.printStackTrace();
            }
        }
    };

    /**
     * Migration from version 3 to 4
     */
    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // Same close, delete and exit sequence as the 1 to 2 step.
            try {

                EpgDatabase.closeDatabase();

                SQLiteDatabase.deleteDatabase(new File(database.getPath()));

                AppUtils.exitApp();
            } catch (NullPointerException | SecurityException e) {

                e.printStackTrace();
            }
        }
    };

    /**
     * Migration from version 4 to 5
     */
    private static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // SQLite rejects adding a NOT NULL column without a non-null default, so existing
            // sources receive time_offset 0.
            database.execSQL("ALTER TABLE epg_sources ADD COLUMN time_offset INTEGER DEFAULT 0 NOT NULL");
        }
    };

    /**
     * Create epg database
     *
     * @param context Interface to global information about an application environment
     * @return epg database
     */
    public static EpgDatabase getInstance(Context context) {

        // Building from the application context keeps the shared instance from holding the
        // caller's own context.
        if (instance == null) {

            RoomDatabase.Builder<EpgDatabase> builder = Room.databaseBuilder(context.getApplicationContext(),
                    EpgDatabase.class, "epg-data");

            // Room chains registered steps from the file's stored version, so a file at version 4
            // runs only MIGRATION_4_5 and gains the time_offset column.
            builder.addMigrations(MIGRATION_1_2);
            builder.addMigrations(MIGRATION_2_3);
            builder.addMigrations(MIGRATION_3_4);
            builder.addMigrations(MIGRATION_4_5);

            instance = builder.build();
        }

        return instance;
    }

    /**
     * Close database if instance exist
     */
    public static void closeDatabase() {

        // The isOpen check skips closing an instance that is already closed, and the field is
        // cleared either way.
        if (instance != null && instance.isOpen()){

            instance.close();
        }

        instance = null;
    }

    public abstract ChannelNameDao getChannelNameDao();

    public abstract ChannelIdentifierDao getChannelIdentifierDao();

    public abstract EpgSourceDao getEpgSourceDao();

    public abstract ScheduleDao getEpgProgramDao();
}
