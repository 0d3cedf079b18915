/*
 * Exercises the playlist screens under Robolectric against a local HTTP test server, plus a fake
 * FTP server in one test. The constructor serves an M3U file and the Xtream endpoints the tests
 * rely on. Each test adds playlists through the forms, through a file link sent to
 * IntentFilterActivity, or by inserting rows into PlaylistDatabase. It then starts the program so
 * the playlists load, and reads playlists, groups and channels back through the DAOs via io.
 * Helpers build each screen from the intent the previous one started, so a test moves through
 * screens in the order a user would.
 */
package com.fenvivan.ottplaz.playlists;

import static com.fenvivan.ottplaz.StartTest.io;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenvivan.R;
import com.fenvivan.ottplaz.IntentFilterActivity;
import com.fenvivan.ottplaz.StartProgram;
import com.fenvivan.ottplaz.TestServer;
import com.fenvivan.ottplaz.backup.BackupActivity;
import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.database.EpgDatabase;
import com.fenvivan.ottplaz.database.PlaylistDatabase;
import com.fenvivan.ottplaz.epg.EpgSource;
import com.fenvivan.ottplaz.groups.Group;
import com.fenvivan.ottplaz.settings.SettingsItem;
import com.fenvivan.ottplaz.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Playlists: the M3U and Xtream forms, the list, a link sent by another app, and the refresh. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    /** Three groups and five channels: one with referer and user agent, one with catch-up. */
    private static final String M3U = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-id=\"News.One\" tvg-logo=\"http://127.0.0.1/n1.png\" group-title=\"News\",News One\n"
            + "http://127.0.0.1/n1.m3u8|referer=http://ref.example/|user-agent=TestAgent/1.0\n"
            + "#EXTINF:-1 tvg-id=\"News.Two\" group-title=\"News\" catchup=\"flussonic\" catchup-days=\"3\",News Two\n"
            + "http://127.0.0.1/n2.m3u8\n"
            + "#EXTINF:-1,Sport One\n#EXTGRP:Sport\nhttp://127.0.0.1/s1.m3u8\n"
            + "#EXTINF:-1 group-title=\"Sport\",Sport Two\n#EXTVLCOPT:http-user-agent=VlcAgent\nhttp://127.0.0.1/s2.m3u8\n"
            + "#EXTINF:-1 group-title=\"Movies\",Film One\nhttp://127.0.0.1/f1.m3u8\n";

    /**
     * Records each request; the refresh test counts them by path.
     */
    private final TestServer server = new TestServer();
    private final Application app = ApplicationProvider.getApplicationContext();
    private final PlaylistDatabase db = PlaylistDatabase.getInstance(app);

    public PlaylistsTest() throws Exception {
        server.serve("/list.m3u", M3U);
        // The account call without an action supplies the server time zone, which the playlist and
        // its channels are expected to store.
        server.serve("/player_api.php?username=u&password=p", "{\"server_info\":{\"url\":\"127.0.0.1\",\"timezone\":\"Europe/Berlin\"}}");
        // Two categories; the streams below put two channels in category 1 and one in category 2,
        // which gives the group counts the Xtream test expects.
        server.serve("/player_api.php?username=u&password=p&action=get_live_categories",
                "[{\"category_id\":\"1\",\"category_name\":\"Live News\"},{\"category_id\":\"2\",\"category_name\":\"Live Sport\"}]");
        // Only XC One has an EPG id and an archive duration, so it alone is checked for identity
        // and catch-up.
        server.serve("/player_api.php?username=u&password=p&action=get_live_streams", "["
                + "{\"name\":\"XC One\",\"stream_type\":\"live\",\"stream_id\":11,\"epg_channel_id\":\"XC.One\",\"category_id\":\"1\",\"tv_archive_duration\":2},"
                + "{\"name\":\"XC Two\",\"stream_type\":\"live\",\"stream_id\":12,\"category_id\":\"1\"},"
                + "{\"name\":\"XC Three\",\"stream_type\":\"live\",\"stream_id\":13,\"category_id\":\"2\"}]");
    }

    @After
    public void tearDown() {
        // Closes the server and both databases after each test.
        server.close();
        PlaylistDatabase.closeDatabase();
        EpgDatabase.closeDatabase();
    }

    /**
     * Finds a stored playlist by name among all of them, first in order winning; it returns null
     * when there is none, which the delete test relies on.
     */
    private Playlist stored(String name) throws Exception {
        return io(() -> db.getPlaylistDao().getAllOrdered()).stream()
                .filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * Maps each group of the playlist to its channel count; groups sharing a name keep the count
     * of the last one read.
     */
    private Map<String, Integer> groups(long playlistId) throws Exception {
        Map<String, Integer> groups = new HashMap<>();
        for (Group group : io(() -> db.getProviderDao().getByPlaylistId(playlistId))) {
            groups.put(group.getName(), group.getChannelCount());
        }
        return groups;
    }

    /**
     * Keyed by channel name, so a duplicate name would shrink the map and fail the size checks.
     */
    private Map<String, Channel> channels(long playlistId) throws Exception {
        Map<String, Channel> channels = new HashMap<>();
        for (Channel channel : io(() -> db.getChannelDao().getChannelsByPlaylistId(playlistId))) {
            channels.put(channel.getName(), channel);
        }
        return channels;
    }

    /** Starts the program as the launcher does and waits for the main screen's groups. */
    private static ActivityController<? extends Activity> startProgram() throws Exception {
        ActivityController<? extends Activity> main = StartProgram.launch();
        // Waits up to 30 seconds for the groups list to fill, which the tests take as the point
        // where enabled playlists have been loaded.
        assertTrue("groups shown", StartProgram.waitFor(() -> StartProgram.groupsView(main.get()).getCount() > 0, 30000));
        return main;
    }

    /** Opens the playlist list, its add item, and the given button of the type dialog. */
    private static Activity openNewForm(int button) throws Exception {
        // The add menu item opens a type dialog; the callers check that button one leads to the
        // M3U form and button two to the Xtream form.
        PlaylistActivity list = Robolectric.buildActivity(PlaylistActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.add_button);
        DialogFragment dialog = shown(list);
        dialog.getDialog().findViewById(button).performClick();
        return next(list);
    }

    private static DialogFragment shown(FragmentActivity activity) {
        DialogFragment[] found = new DialogFragment[1];
        // The one-slot array carries the match out of the lambda. A dialog fragment counts only
        // once its Dialog exists, so the wait covers fragments that are added but not yet shown.
        StartProgram.waitFor(() -> (found[0] = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null)
                .map(f -> (DialogFragment) f).findFirst().orElse(null)) != null, 5000);
        assertNotNull("dialog shown", found[0]);
        return found[0];
    }

    /** Builds the activity that the given one started, as the system would. */
    private static Activity next(Activity from) throws Exception {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // is read once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("an activity started", intent);
        // Building with the intent itself lets its data and extras reach the new screen.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    private static void type(Activity form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    private static void save(Activity form) {
        shadowOf(form).clickMenuItem(R.id.save);
        // A save counts as done when the form finishes within ten seconds.
        assertTrue("form closed", StartProgram.waitFor(form::isFinishing, 10000));
    }

    private void assertLoadedAsTheFileSays(Playlist playlist) throws Exception {
        Map<String, Integer> groups = groups(playlist.getId());
        // The all-channels group holds every channel.
        assertEquals(Integer.valueOf(5), java.util.Collections.max(groups.values()));
        // Sport gets Sport One through its #EXTGRP line and Sport Two through group-title.
        assertEquals(Integer.valueOf(2), groups.get("News"));
        assertEquals(Integer.valueOf(2), groups.get("Sport"));
        assertEquals(Integer.valueOf(1), groups.get("Movies"));
        Map<String, Channel> channels = channels(playlist.getId());
        // The key set is the failure message, so a missing or extra channel is named.
        assertEquals(channels.keySet().toString(), 5, channels.size());
        Channel one = channels.get("News One");
        // The tvg-id News.One is stored in lower case.
        assertEquals("news.one", one.getIdentity());
        assertEquals("News", one.getGroupName());
        // The source keeps only the address; the referer and user agent after the pipes go into
        // their own fields.
        assertEquals("http://127.0.0.1/n1.m3u8", one.getSource());
        assertEquals("http://127.0.0.1/n1.png", one.getImage());
        assertEquals("http://ref.example/", one.getHttpReferer());
        assertEquals("TestAgent/1.0", one.getUserAgent());
        // The flussonic catch-up attribute is stored as type 2 together with its three days.
        assertEquals(2, channels.get("News Two").getCatchupType());
        assertEquals(3, channels.get("News Two").getCatchupDays());
        assertEquals(0, channels.get("Film One").getCatchupDays());
        assertEquals("Sport", channels.get("Sport One").getGroupName());
        // Sport Two's user agent comes from its #EXTVLCOPT line.
        assertEquals("VlcAgent", channels.get("Sport Two").getUserAgent());
    }

    /** Adds an M3U playlist through the list's add item and the M3U form. */
    private static void addByLink(String name, String link) throws Exception {
        Activity form = openNewForm(R.id.custom_dialog_button_one);
        assertEquals(SrcPlaylistActivity.class, form.getClass());
        type(form, R.id.url_playlist_name, name);
        type(form, R.id.url_playlist_src, link);
        save(form);
    }

    @Test
    public void m3uPlaylistsAddedByHttpAndFtpLinksAreLoadedAsTheFileSays() throws Exception {
        FakeFtpServer ftp = new FakeFtpServer();
        // Port 0 lets the fake server take a free port, which is read back after it has started.
        ftp.setServerControlPort(0);
        ftp.addUserAccount(new UserAccount("u", "p", "/"));
        UnixFakeFileSystem files = new UnixFakeFileSystem();
        files.add(new FileEntry("/list.m3u", M3U));
        ftp.setFileSystem(files);
        ftp.start();
        try {
            addByLink("Http list", server.url("/list.m3u"));
            // The link carries the FTP account's user and password.
            String ftpLink = "ftp://u:p@127.0.0.1:" + ftp.getServerControlPort() + "/list.m3u";
            addByLink("Ftp list", ftpLink);

            Playlist http = stored("Http list");
            // The link is stored as typed, and a playlist added through the form starts enabled.
            assertEquals(server.url("/list.m3u"), http.getSource());
            assertTrue(http.isEnabled());
            assertEquals(ftpLink, stored("Ftp list").getSource());
            // Channels are checked only after a start, which is when playlists get loaded.
            startProgram();
            assertLoadedAsTheFileSays(http);
            assertLoadedAsTheFileSays(stored("Ftp list"));
        } finally {
            // The FTP server is stopped even when an assertion fails.
            ftp.stop();
        }
    }

    @Test
    public void aPlaylistFileOpenedFromAnotherAppIsSavedAndLoadedAndABackupGoesToBackup() throws Exception {
        // The file is written to the app's cache directory and offered as a file URI, the way
        // another app would send it.
        File file = new File(app.getCacheDir(), "tv.m3u");
        Files.write(file.toPath(), M3U.getBytes(StandardCharsets.UTF_8));
        Activity sender = Robolectric.buildActivity(IntentFilterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        // The receiving activity finishes at once, having started the form.
        assertTrue(sender.isFinishing());
        Activity form = next(sender);
        // A device grants the storage permission the form asks for only when the manifest declares
        // it, and READ_EXTERNAL_STORAGE only to an app whose target is 32 or lower.
        String[] asked = shadowOf(form).getLastRequestedPermission().requestedPermissions;
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        List<String> declared = Arrays.asList(info.requestedPermissions);
        assertTrue(declared.containsAll(Arrays.asList(asked)) && declared.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertTrue(info.applicationInfo.targetSdkVersion <= 32);
        // Drops the permission prompt's intent from the queue so that it is not taken for a later
        // screen.
        shadowOf(form).getNextStartedActivity(); // the system's prompt
        shadowOf(app).grantPermissions(asked);
        // Robolectric does not call back after a grant, so the result is delivered by hand with
        // request code 702.
        form.onRequestPermissionsResult(702, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(SrcPlaylistActivity.class, form.getClass());
        // The source field shows only the file name, and that name is what gets stored.
        assertEquals("tv.m3u", ((TextView) form.findViewById(R.id.url_playlist_src)).getText().toString());
        type(form, R.id.url_playlist_name, "File list");
        save(form);

        Playlist playlist = stored("File list");
        assertEquals("tv.m3u", playlist.getSource());
        // After the save, a readable file of that name is in the app's files directory.
        assertTrue(AppUtils.getFilesDirFile("tv.m3u", app, false).canRead());
        startProgram();
        assertLoadedAsTheFileSays(playlist);

        // The same file sent with the octet-stream type is routed to the backup screen instead;
        // create() is enough for that start to be recorded.
        Activity backup = Robolectric.buildActivity(IntentFilterActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/octet-stream")).create().get();
        assertEquals(BackupActivity.class.getName(),
                shadowOf(backup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anXtreamAccountBringsItsCategoriesAsGroupsAndItsLiveStreamsAsChannels() throws Exception {
        Activity form = openNewForm(R.id.custom_dialog_button_two);
        assertEquals(XCPlaylistActivity.class, form.getClass());
        type(form, R.id.xc_playlist_name, "Xtream");
        // The server root is given as the source; the player_api paths served in the constructor
        // are built from it with the login and password.
        type(form, R.id.xc_playlist_source, server.url(""));
        type(form, R.id.xc_playlist_login, "u");
        type(form, R.id.xc_playlist_password, "p");
        save(form);

        startProgram();
        Playlist playlist = stored("Xtream");
        assertEquals("u", playlist.getXcLogin());
        assertEquals("Europe/Berlin", playlist.getXcTimezone());
        Map<String, Integer> groups = groups(playlist.getId());
        assertEquals(Integer.valueOf(2), groups.get("Live News"));
        assertEquals(Integer.valueOf(1), groups.get("Live Sport"));
        Map<String, Channel> channels = channels(playlist.getId());
        assertEquals(channels.keySet().toString(), 3, channels.size());
        Channel one = channels.get("XC One");
        // A live stream's address is built on the source as /live/login/password/stream_id.ts.
        assertEquals(server.url("/live/u/p/11.ts"), one.getSource());
        assertEquals("xc.one", one.getIdentity());
        assertEquals("Live News", one.getGroupName());
        // tv_archive_duration 2 is stored as catch-up type 5 with two days.
        assertEquals(5, one.getCatchupType());
        assertEquals(2, one.getCatchupDays());
        List<EpgSource> guides = io(() -> EpgDatabase.getInstance(app).getEpgSourceDao().getAllSources());
        // The account also adds its xmltv.php guide, with the credentials, as an EPG source.
        assertTrue(guides.stream().anyMatch(g -> g.getEpgUrl().equals(server.url("/xmltv.php?username=u&password=p"))));
    }

    /** Binds each row of the list and returns the one showing name. */
    private static RecyclerView.ViewHolder row(RecyclerView list, String name) {
        // A fresh holder is created and bound for each position, so rows are read without layout;
        // every row is taken as view type 0.
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            if (((TextView) holder.itemView.findViewById(R.id.available_list_name)).getText().toString().equals(name)) {
                return holder;
            }
        }
        // Fails the test when no row shows the name.
        throw new AssertionError(name + " not listed");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theListShowsBothAndOneIsTurnedOffAndTheOtherDeletedWithItsChannels() throws Exception {
        // Both playlists are written straight to the database, skipping the forms, and are loaded
        // by the start below.
        io(() -> {
            db.getPlaylistDao().insert(Playlist.builder().name("M3U").source(server.url("/list.m3u")).isEnabled(true).build());
            db.getPlaylistDao().insert(Playlist.builder().name("Xtream").source(server.url("")).xcLogin("u").xcPassword("p")
                    .isEnabled(true).build());
            return null;
        });
        startProgram();
        Playlist xtream = stored("Xtream");
        assertEquals(3, channels(xtream.getId()).size());
        // Loaded once (the other is the one opened), its channels have the server's time zone.
        assertEquals("Europe/Berlin", channels(xtream.getId()).get("XC One").getPlaylistXcTimezone());

        PlaylistActivity list = Robolectric.buildActivity(PlaylistActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.playlist_list);
        // Rows arrive asynchronously; a count of 2 shows that both playlists are listed.
        assertTrue(StartProgram.waitFor(() -> rows.getAdapter().getItemCount() == 2, 10000));

        row(rows, "M3U").itemView.performClick();
        Activity m3uForm = next(list);
        assertEquals(SrcPlaylistActivity.class, m3uForm.getClass());
        assertEquals(app.getString(R.string.edit_playlist), StartProgram.title(m3uForm, R.id.url_playlist_toolbar, "m3u-edit"));
        // Clicking the background of the enabled row switches the playlist off before the save.
        m3uForm.findViewById(R.id.playlist_src_enabled).findViewById(R.id.list_background).performClick();
        save(m3uForm);
        assertFalse(stored("M3U").isEnabled());

        row(rows, "Xtream").itemView.performClick();
        Activity xcForm = next(list);
        assertEquals(XCPlaylistActivity.class, xcForm.getClass());
        assertEquals(app.getString(R.string.edit_playlist), StartProgram.title(xcForm, R.id.xc_playlist_toolbar, "xtream-edit"));
        xcForm.findViewById(R.id.xc_playlist_delete).performClick();
        // Delete asks for confirmation; the positive button of that dialog deletes the playlist
        // and closes the form.
        shown((FragmentActivity) xcForm).getDialog().findViewById(R.id.custom_dialog_positive_button).performClick();
        assertTrue(StartProgram.waitFor(xcForm::isFinishing, 10000));
        assertNull(stored("Xtream"));
        // Groups and channels are looked up by the old id, which shows they were removed with the
        // playlist while the M3U channels stayed.
        assertTrue(groups(xtream.getId()).isEmpty());
        assertTrue(channels(xtream.getId()).isEmpty());
        assertEquals(5, channels(stored("M3U").getId()).size());
        // The list drops to one row once it reacts to the deletion.
        assertTrue(StartProgram.waitFor(() -> rows.getAdapter().getItemCount() == 1, 10000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLinkWithNoPlaylistBehindItAndAnEmptyNameEachGiveTheFormsMessageAndSaveNothing() throws Exception {
        // Granted in advance, so the form reads the file without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity sender = Robolectric.buildActivity(IntentFilterActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.fromFile(new File(app.getCacheDir(), "missing.m3u")))).setup().get();
        Activity form = next(sender);
        // A missing file only raises a toast, and the form still opens.
        assertEquals(app.getString(R.string.playlist_file_not_found), ShadowToast.getTextOfLatestToast());
        type(form, R.id.url_playlist_name, "Missing");
        shadowOf(form).clickMenuItem(R.id.save);
        // With no source, the save is refused with an error on the source field.
        assertEquals(app.getString(R.string.error_field_blank),
                ((EditText) form.findViewById(R.id.url_playlist_src)).getError().toString());

        Activity unnamed = openNewForm(R.id.custom_dialog_button_one);
        assertEquals(app.getString(R.string.playlist_create_m3u8), StartProgram.title(unnamed, R.id.url_playlist_toolbar, "m3u-new"));
        type(unnamed, R.id.url_playlist_src, server.url("/list.m3u"));
        shadowOf(unnamed).clickMenuItem(R.id.save);
        // With a source but no name, the error is on the name field instead.
        assertEquals(app.getString(R.string.error_field_blank),
                ((EditText) unnamed.findViewById(R.id.url_playlist_name)).getError().toString());

        Activity xtream = openNewForm(R.id.custom_dialog_button_two);
        assertEquals(app.getString(R.string.playlist_create_xc), StartProgram.title(xtream, R.id.xc_playlist_toolbar, "xtream-new"));
        type(xtream, R.id.xc_playlist_name, "Xtream");
        // An ftp address is refused for Xtream with the URL prefix message.
        type(xtream, R.id.xc_playlist_source, "ftp://127.0.0.1");
        type(xtream, R.id.xc_playlist_login, "u");
        type(xtream, R.id.xc_playlist_password, "p");
        shadowOf(xtream).clickMenuItem(R.id.save);
        String refused = ((EditText) xtream.findViewById(R.id.xc_playlist_source)).getError().toString();
        // The message does not offer the ftp link that was just refused.
        assertEquals(app.getString(R.string.error_must_have_url_prefix), refused);
        assertFalse(refused, refused.contains("ftp"));

        // A fixed one-second wait gives any save time to run before checking that none happened.
        StartProgram.waitFor(() -> false, 1000);
        assertFalse(form.isFinishing() || unnamed.isFinishing() || xtream.isFinishing());
        // None of the three refused saves stored a playlist.
        assertTrue(io(() -> db.getPlaylistDao().getAllOrdered()).isEmpty());
    }

    @Test
    public void aPlaylistIsLoadedAgainAtStartWhenItsUpdateFrequencySaysSoAndFromTheSettingsRow() throws Exception {
        io(() -> {
            // Frequency 1; the first start below loads the playlist.
            db.getPlaylistDao().insert(Playlist.builder().name("M3U").source(server.url("/list.m3u"))
                    .isEnabled(true).updateFrequency(1).build());
            return null;
        });
        startProgram();
        long id = stored("M3U").getId();
        // Loads so far, counted by request path; the later checks only look for an increase.
        long loads = server.requests.stream().filter(r -> r.path.equals("/list.m3u")).count();

        // Every 6 hours (frequency 1): 7 hours after the last load it is loaded again.
        io(() -> {
            // lastUpdated is in seconds, so 7 × 3600 puts the last load seven hours back.
            db.getPlaylistDao().updateLastUpdated(id, AppUtils.nowSeconds() - 7 * 3600);
            return null;
        });
        startProgram();
        assertTrue(StartProgram.waitFor(() -> server.requests.stream()
                .filter(r -> r.path.equals("/list.m3u")).count() > loads, 10000));

        // Never (frequency 5): not loaded again.
        Playlist never = stored("M3U");
        never.setUpdateFrequency(5);
        // Thirty days back is well past any interval, so only the frequency can keep the playlist
        // from loading.
        never.setLastUpdated(AppUtils.nowSeconds() - 30 * 86400);
        io(() -> {
            db.getPlaylistDao().update(never);
            return null;
        });
        long before = server.requests.stream().filter(r -> r.path.equals("/list.m3u")).count();
        ActivityController<? extends Activity> main = startProgram();
        // Waits one second for any load to be requested before counting again.
        StartProgram.waitFor(() -> false, 1000);
        assertEquals(before, server.requests.stream().filter(r -> r.path.equals("/list.m3u")).count());

        // The settings row that updates the playlist loads it again on the return to the main screen.
        shadowOf(main.get()).clickMenuItem(R.id.main_settings);
        // Pausing the main screen while settings opens lets the resume below act as the return to
        // it.
        main.pause();
        Activity settings = next(main.get());
        ListView rows = settings.findViewById(R.id.settings_list);
        String update = app.getString(R.string.item_update_playlist);
        // The one-slot array carries the index out of the lambda; the last row with the name wins,
        // and -1 means not listed yet.
        int[] at = {-1};
        assertTrue(StartProgram.waitFor(() -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                Object item = rows.getAdapter().getItem(i);
                if (item instanceof SettingsItem && update.equals(((SettingsItem) item).getName())) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        }, 10000));
        // The click goes through the list view with no row view, at the found position and with
        // the position as id.
        rows.performItemClick(null, at[0], at[0]);
        shown((FragmentActivity) settings).getDialog().findViewById(R.id.custom_dialog_positive_button).performClick();
        // The row's confirmation resets lastUpdated to 0; a read that throws while that is saved
        // counts as not yet.
        assertTrue(StartProgram.waitFor(() -> {
            try {
                return stored("M3U").getLastUpdated() == 0;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        // Resuming the main screen is the return that makes it load the playlist again.
        main.resume();
        assertTrue(StartProgram.waitFor(() -> server.requests.stream()
                .filter(r -> r.path.equals("/list.m3u")).count() > before, 10000));
    }
}
