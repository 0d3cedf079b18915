package com.fenvivan.ottplaz.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.i_2;
import androidx.room.j_2;

import com.fenvivan.ottplaz.database.dao.ChannelIdentifierDao;
import com.fenvivan.ottplaz.database.dao.ChannelNameDao;
import com.fenvivan.ottplaz.database.dao.EpgSourceDao;
import com.fenvivan.ottplaz.database.dao.ScheduleDao;
import com.fenvivan.ottplaz.utils.AppUtils;

import java.io.File;

public abstract class EpgDatabase extends j_2 {

    private static EpgDatabase instance;

    /**
     * Migration from version 1 to 2
     */
    private static final androidx.room.s.a MIGRATION_1_2 = new androidx.room.s.a(1, 2) {
        // Versions 1 to 4 are not converted. The shared instance is closed, the database file is
        // deleted and the app exits, so the next launch creates the schema from scratch. Only
        // NullPointerException and SecurityException are caught; any other exception propagates
        // out of the migration.
        @Override
        public void a(e.w.a.b database) {

            try {

                EpgDatabase.closeDatabase();

                SQLiteDatabase.deleteDatabase(new File(database.H()));

                AppUtils.exitApp();
            } catch (NullPointerException | SecurityException e) {

                e.printStackTrace();
            }
        }
    };

    /**
     * Migration from version 2 to 3
     */
    private static final androidx.room.s.a MIGRATION_2_3 = new androidx.room.s.a(2, 3) {
        @Override
        public void a(e.w.a.b database) {

            try {

                EpgDatabase.closeDatabase();

                SQLiteDatabase.deleteDatabase(new File(database.H()));

                AppUtils.exitApp();
            } catch (NullPointerException | SecurityException e) {

                e.printStackTrace();
            }
        }
    };

    /**
     * Migration from version 3 to 4
     */
    private static final androidx.room.s.a MIGRATION_3_4 = new androidx.room.s.a(3, 4) {
        @Override
        public void a(e.w.a.b database) {

            try {

                EpgDatabase.closeDatabase();

                SQLiteDatabase.deleteDatabase(new File(database.H()));

                AppUtils.exitApp();
            } catch (NullPointerException | SecurityException e) {

                e.printStackTrace();
            }
        }
    };

    /**
     * Migration from version 4 to 5
     */
    private static final androidx.room.s.a MIGRATION_4_5 = new androidx.room.s.a(4, 5) {
        @Override
        public void a(e.w.a.b database) {

            // SQLite only allows ADD COLUMN with NOT NULL when a non-null default is given.
            // Existing sources get an offset of 0. EpgDatabase_Impl expects time_offset on
            // epg_sources, so skipping this step fails the schema check.
            database.k("ALTER TABLE epg_sources ADD COLUMN time_offset INTEGER DEFAULT 0 NOT NULL");
        }
    };

    /**
     * Create epg database
     *
     * @param context Interface to global information about an application environment
     * @return epg database
     */
    public static EpgDatabase getInstance(Context context) {

        if (instance == null) {

            j_2.a<EpgDatabase> builder = i_2.a(context.getApplicationContext(),
                    EpgDatabase.class, "epg-data");

            builder.b(MIGRATION_1_2);
            builder.b(MIGRATION_2_3);
            builder.b(MIGRATION_3_4);
            builder.b(MIGRATION_4_5);

            instance = builder.d();
        }

        return instance;
    }

    /**
     * Close database if instance exist
     */
    public static void closeDatabase() {

        // The instance is cleared even when it was not open, so the next getInstance always builds
        // a fresh one.
        if (instance != null && instance.r()){

            instance.d();
        }

        instance = null;
    }

    /**
     * The return types do not follow the method names. getChannelNameDao returns EpgSourceDao and
     * getEpgSourceDao returns ChannelNameDao, and EpgDatabase_Impl keeps the same pairing.
     */
    public abstract EpgSourceDao getChannelNameDao();

    public abstract ChannelIdentifierDao getChannelIdentifierDao();

    public abstract ChannelNameDao getEpgSourceDao();

    public abstract ScheduleDao getEpgProgramDao();
}
