/*
 * Drives Settings to the Backup screen and answers its file picker with a file in the app's cache.
 * The tests then check what a save and a load do to the playlist database, the guide database and
 * the flags read through AppFlags. Started screens are read from the Robolectric application
 * shadow, which hands them out one at a time and removes each one. The helpers therefore drain
 * that queue until the screen they expect arrives. The SecurityManager swap in setUp and tearDown
 * brackets every test.
 */
package com.fenvivan.ottplaz.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import com.fenvivan.R;
import com.fenvivan.ottplaz.IntentFilterActivity;
import com.fenvivan.ottplaz.MainActivity;
import com.fenvivan.ottplaz.MmkvStores;
import com.fenvivan.ottplaz.SplashScreenActivity;
import com.fenvivan.ottplaz.StartProgram;
import com.fenvivan.ottplaz.StartTest;
import com.fenvivan.ottplaz.TestServer;
import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.database.EpgDatabase;
import com.fenvivan.ottplaz.database.PlaylistDatabase;
import com.fenvivan.ottplaz.epg.EpgSource;
import com.fenvivan.ottplaz.guide.GuideTest;
import com.fenvivan.ottplaz.playlists.Playlist;
import com.fenvivan.ottplaz.settings.SettingsActivity;
import com.fenvivan.ottplaz.settings.SettingsItem;
import com.fenvivan.ottplaz.utils.AppFlags;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Backup and restore from Settings' "Backup" screen, and of a file another app opens. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * A new server for each test instance, stopped in tearDown.
     */
    private final TestServer server = new TestServer();
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Fetched on every call rather than held, because setUp closes the singleton and later calls
     * reopen it.
     */
    private PlaylistDatabase db() { return PlaylistDatabase.getInstance(app); }
    /**
     * The SecurityManager in force before the test, put back in tearDown so later tests run
     * without the refusing one.
     */
    private SecurityManager saved;

    public BackupTest() throws Exception {
    }

    /** A restore restarts the app, which ends the process: the exit is refused so the test lives on. */
    @Before
    public void setUp() {
        // Closing both database singletons first makes each test open its own files.
        PlaylistDatabase.closeDatabase();
        EpgDatabase.closeDatabase();
        // Read storage is granted up front, so the screen finds the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        saved = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every permission check passes, so this manager changes nothing but System.exit,
            // which throws instead.
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit"); }
        });
    }

    @After
    public void tearDown() {
        System.setSecurityManager(saved);
        server.close();
    }

    /** Opens Backup from the Settings list, as its row does. */
    private BackupActivity openBackup() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView rows = settings.findViewById(R.id.settings_list);
        // The settings rows are filled after setup, so their adapter is awaited for up to ten
        // seconds.
        assertTrue(StartProgram.waitFor(() -> rows.getAdapter() != null, 10000));
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItemAtPosition(i);
            // The row is matched by its Settings label, not by its position, and a click on it
            // starts the Backup screen.
            if (row instanceof SettingsItem && settings.getString(R.string.settings_backup).equals(((SettingsItem) row).getName())) {
                rows.performItemClick(null, i, i);
            }
        }
        Intent next;
        do {
            // Started intents are taken off the queue until the Backup one comes, dropping any the
            // settings screen started before it.
            next = shadowOf(app).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(BackupActivity.class.getName()));
        // The Backup screen is built from that very intent, so it sees whatever the row put into
        // it.
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class, next).setup().get();
        while (shadowOf(backup).getNextStartedActivityForResult() != null) {
            // drops the screens started before, so only this screen's picker is left to find
        }
        return backup;
    }

    /** Clicks the backup row with that label and answers the file picker it opens with the file. */
    private static void pick(BackupActivity backup, int label, File file) {
        ListView rows = backup.findViewById(R.id.backup_list);
        for (int i = 0; i < rows.getCount(); i++) {
            if (backup.getString(label).equals(((SettingsItem) rows.getItemAtPosition(i)).getName())) {
                rows.performItemClick(null, i, i);
            }
        }
        // The click queued a start-for-result. Answering it with RESULT_OK and the file's Uri
        // stands in for the user choosing that file.
        ShadowActivity.IntentForResult picker = shadowOf(backup).getNextStartedActivityForResult();
        shadowOf(backup).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Waits until an activity of that class is started, and hands back its intent. */
    private Intent waitForStart(Class<? extends Activity> type) {
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the last intent it took. Each poll removes one
        // queued start, so starts of other screens are passed over and lost. The assertion names
        // the awaited screen and fails after 20 seconds.
        assertTrue(type.getSimpleName(), StartProgram.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(type.getName()), 20000));
        return next[0];
    }

    private List<EpgSource> sources() throws Exception {
        // Read on a worker thread, as Room needs.
        return StartTest.io(() -> EpgDatabase.getInstance(app).getEpgSourceDao().getAllSources());
    }

    @Test
    public void aSavedBackupBringsBackThePlaylistItsChannelsAFavouriteAndTheGuideSource() throws Exception {
        // Backup needs Premium, as the last test shows, so the flag is set directly in the default
        // store.
        MmkvStores.defaultStore.encode("Premium", true);
        GuideTest.startWithPlaylist(server, "first");
        Playlist playlist = StartTest.io(() -> db().getPlaylistDao().getAllOrdered().get(0));
        // The first channel of the only playlist becomes the favourite, and its name is compared
        // again after the restore.
        Channel favourite = StartTest.io(() -> db().getChannelDao().getChannelsByPlaylistId(playlist.getId()).get(0));
        AppFlags.setFavourite(favourite, true);
        // An empty guide is enough to run an update, and the update's timestamp then shows the
        // source was loaded.
        server.serve("/guide.xml", GuideTest.xmltv(""));
        StartTest.io(() -> { EpgDatabase.getInstance(app).getEpgSourceDao()
                .insert(new EpgSource("My guide", server.url("/guide.xml"), 0, true, 0)); return null; });
        GuideTest.update(app);
        // A non-zero last-updated time here is what makes the reset to 0 after the restore
        // observable.
        assertTrue(sources().get(0).getEpgLastUpdated() > 0);

        BackupActivity backup = openBackup();
        File file = new File(app.getCacheDir(), "my.backup");
        // The host's file descriptors cannot be closed through a ParcelFileDescriptor; a plain stream stands in.
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.fromFile(file), new FileOutputStream(file));
        // The save counts as finished when its completion toast appears, within 20 seconds.
        pick(backup, R.string.settings_backup_save, file);
        assertTrue(StartProgram.waitFor(() -> backup.getString(R.string.settings_backup_save_complete)
                .equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue("premium kept after the save", AppFlags.isPremium());

        // Providers and channels are deleted before the playlist, so nothing of it is left except
        // what the backup file holds.
        StartTest.io(() -> {
            db().getProviderDao().deleteByPlaylistId(playlist.getId());
            db().getChannelDao().deleteByPlaylistId(playlist.getId());
            db().getPlaylistDao().delete(playlist);
            return null;
        });
        // The favourite flag is cleared too, so the one seen after the restore must come from the
        // file.
        AppFlags.setFavourite(favourite, false);

        // A second Backup screen is opened for the load, and the restore ends by starting the
        // splash again.
        pick(openBackup(), R.string.settings_backup_load, file);
        Intent restart = waitForStart(SplashScreenActivity.class);

        // The playlist, the favourite and the guide source are all back before the splash has run.
        assertEquals("first", StartTest.io(() -> db().getPlaylistDao().getAllOrdered().get(0).getName()));
        assertTrue(AppFlags.isFavourite(favourite));
        assertFalse("the backup carries no premium", AppFlags.isPremium());
        assertEquals(server.url("/guide.xml"), sources().get(0).getEpgUrl());
        assertEquals("the next update reloads the guide", 0, sources().get(0).getEpgLastUpdated());
        // Running the splash with the restart intent leads on to the main screen. After that, the
        // playlist's first channel has the favourite's name again.
        Robolectric.buildActivity(SplashScreenActivity.class, restart).setup();
        waitForStart(MainActivity.class);
        assertEquals(favourite.getName(), StartTest.io(() -> db().getChannelDao()
                .getChannelsByPlaylistId(playlist.getId()).get(0).getName()));
    }

    /** A .backup file another app opens that holds an untagged entry after a tagged one. */
    @Test
    public void aFileThatIsNotABackupIsRefusedWithItsMessageAndChangesNothing() throws Exception {
        // Premium is on, so a refusal cannot come from the premium check.
        MmkvStores.defaultStore.encode("Premium", true);
        Playlist playlist = StartTest.addPlaylist(server, "first", "News,News One");
        File file = new File(app.getCacheDir(), "other.backup");
        // The archive holds two entries: "Favourites" carries "MMKV" in its extra field and
        // "notes.txt" carries none. Closing the try-with-resources finishes the archive.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            ZipEntry tagged = new ZipEntry("Favourites");
            tagged.setExtra("MMKV".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(tagged);
            zip.write("{}".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("notes.txt"));
            zip.write("hello".getBytes(StandardCharsets.UTF_8));
        }

        // The file is opened as ACTION_VIEW through IntentFilterActivity, and the intent it starts
        // next is used to build the Backup screen.
        Robolectric.buildActivity(IntentFilterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup();
        Intent opened = shadowOf(app).getNextStartedActivity();
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class, opened).setup().get();
        // Idling the main looper lets the confirmation dialog be committed before it is looked up
        // by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) backup.getSupportFragmentManager()
                .findFragmentByTag("RestoreBackupDataConfirmationTag");
        assertEquals(backup.getString(R.string.settings_backup_load_confirmation), ((TextView) confirm.getDialog()
                .findViewById(R.id.custom_dialog_title)).getText().toString());
        // Confirming still ends in the splash start, so the refusal shows only in the toast and in
        // the unchanged playlist.
        confirm.getDialog().findViewById(R.id.custom_dialog_positive_button).performClick();
        waitForStart(SplashScreenActivity.class);

        // The toast carries the code 12006 inside the generic error text.
        assertTrue(ShadowToast.showedToast(backup.getString(R.string.error_something_went_wrong_code, "12006")));
        // The playlist saved before the attempt is still there with its source.
        assertEquals(playlist.getSource(), StartTest.io(() -> db().getPlaylistDao().getAllOrdered().get(0).getSource()));
    }

    @Test
    public void withoutPremiumTheBackupScreenSaysItNeedsPremiumAndOpensNoPicker() {
        BackupActivity backup = openBackup();
        ListView rows = backup.findViewById(R.id.backup_list);
        // Every row's description must say Premium only. A click on any row, checked after the
        // loop, starts no picker and leaves Premium off.
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(backup.getString(R.string.available_only_in_premium),
                    ((TextView) row.findViewById(R.id.list_description)).getText().toString());
            rows.performItemClick(row, i, i);
        }
        assertNull(shadowOf(backup).getNextStartedActivityForResult());
        assertFalse(AppFlags.isPremium());
    }
}
