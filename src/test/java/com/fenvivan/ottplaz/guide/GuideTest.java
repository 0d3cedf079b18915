/*
 * Tests the programme guide end to end under Robolectric. XMLTV built here is served by the
 * TestServer or a fake FTP server, and added as an EPG source through the Settings form or
 * EpgUtils.addEpgUrl. The EpgUpdater then loads it, and the test checks the result in EpgDatabase
 * and in the screens that show it. setUp releases the updater and closes both databases before
 * each test, and tearDown closes the server. Database work goes through background, which runs it
 * via StartTest.io off the main thread. Most tests first call startWithPlaylist, so that a
 * playlist with "use all EPGs" on exists, and then call update to run one full pass and wait for
 * it.
 */
package com.fenvivan.ottplaz.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenvivan.R;
import com.fenvivan.ottplaz.EpgUpdater;
import com.fenvivan.ottplaz.StartProgram;
import com.fenvivan.ottplaz.StartTest;
import com.fenvivan.ottplaz.TestServer;
import com.fenvivan.ottplaz.channelDetails.ChannelDetailsActivity;
import com.fenvivan.ottplaz.channelList.ChannelListActivity;
import com.fenvivan.ottplaz.channeldialogs.ChannelOptionsDialog;
import com.fenvivan.ottplaz.database.EpgDatabase;
import com.fenvivan.ottplaz.database.PlaylistDatabase;
import com.fenvivan.ottplaz.database.dao.PlaylistDao;
import com.fenvivan.ottplaz.dialogs.ProgramDetailsDialog;
import com.fenvivan.ottplaz.epg.EpgActivity;
import com.fenvivan.ottplaz.epg.EpgChannelIdentifier;
import com.fenvivan.ottplaz.epg.EpgChannelProgram;
import com.fenvivan.ottplaz.epg.EpgSource;
import com.fenvivan.ottplaz.epg.EpgSourceActivity;
import com.fenvivan.ottplaz.playlists.Playlist;
import com.fenvivan.ottplaz.programguide.ProgramGuideFragment;
import com.fenvivan.ottplaz.settings.SettingsActivity;
import com.fenvivan.ottplaz.settings.SettingsItem;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.EpgUtils;

import org.junit.After;
import org.junit.Before;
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
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

/** The programme guide: sources, the update from XMLTV, the guide beside the channel list. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /**
     * Each test instance gets its own server, and tearDown closes it.
     */
    private final TestServer server = new TestServer();
    private final Application app = ApplicationProvider.getApplicationContext();

    public GuideTest() throws Exception {
    }

    @Before
    public void setUp() {
        EpgUpdater.release();
        EpgDatabase.closeDatabase();
        PlaylistDatabase.closeDatabase();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** StartTest.io for lambdas that may not throw: runs database work off the main thread. */
    public static <T> T background(Callable<T> work) {
        try {
            return StartTest.io(work);
        } catch (Exception e) {
            // A checked failure from the work becomes an AssertionError with it as cause, so the
            // lambdas and their callers need no throws clause and the test still fails with the
            // original exception.
            throw new AssertionError(e);
        }
    }

    private static String time(long seconds) {
        // Locale.ENGLISH keeps the digits ASCII whatever the default locale is, and Z adds the
        // offset of the default time zone; for example 0 seconds in UTC gives "19700101000000
        // +0000".
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.ENGLISH);
        // SimpleDateFormat takes a Number as milliseconds, hence the factor of 1000.
        return format.format(seconds * 1000);
    }

    private static String programme(String channel, long start, long stop, String title, String desc) {
        // Title and desc are pasted in without escaping, so they must not contain XML special
        // characters such as < or &.
        return "<programme start=\"" + time(start) + "\" stop=\"" + time(stop) + "\" channel=\"" + channel
                + "\"><title>" + title + "</title><desc>" + desc + "</desc></programme>\n";
    }

    /**
     * Three channels, two of them in the playlist (one by tvg name, one by display name); a channel
     * without id stands before the third and must not lend it its name.
     */
    public static byte[] xmltv(String prefix) {
        // Times are relative to now in seconds: News Now runs from an hour ago to an hour ahead
        // and News Later follows until two hours ahead, so a current and a future programme always
        // exist.
        long now = System.currentTimeMillis() / 1000;
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n"
                + "<channel id=\"news.one\"><display-name>News One</display-name><icon src=\"http://x/n.png\"/></channel>\n"
                + "<channel id=\"sport.one\"><display-name>Sport One</display-name></channel>\n"
                + "<channel><display-name>News One</display-name></channel>\n"
                + "<channel id=\"other.tv\"><display-name>Other TV</display-name></channel>\n"
                + programme("news.one", now - 3600, now + 3600, prefix + "News Now", "Headlines")
                + programme("news.one", now + 3600, now + 7200, prefix + "News Later", "The weather in Ostrava")
                + programme("sport.one", now - 1800, now + 1800, prefix + "Match", "Football")
                + programme("other.tv", now - 1800, now + 1800, prefix + "Other Show", "Nothing")
                + "</tv>\n";
        // other.tv is not in any playlist built here, so its programme is the one the update must
        // not store.
        return xml.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] gzip(byte[] data) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream must be closed before the bytes are read, because closing writes the gzip
        // trailer; reading inside the try would give a cut-off archive.
        try (OutputStream out = new GZIPOutputStream(bytes)) {
            out.write(data);
        }
        return bytes.toByteArray();
    }

    static byte[] xz(byte[] data) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // As with gzip, closing finishes the XZ stream, which here uses the default LZMA2 options.
        try (OutputStream out = new XZOutputStream(bytes, new LZMA2Options())) {
            out.write(data);
        }
        return bytes.toByteArray();
    }

    /** Saves a playlist of these "group,channel" pairs with the form's "use all EPGs" switch on. */
    public static void addPlaylist(TestServer server, String name, String... entries) throws Exception {
        // The flag is not set by StartTest.addPlaylist, so the saved playlist is looked up by its
        // source and updated through the DAO afterwards.
        String source = StartTest.addPlaylist(server, name, entries).getSource();
        background(() -> {
            PlaylistDao dao = PlaylistDatabase.getInstance(ApplicationProvider.getApplicationContext()).getPlaylistDao();
            Playlist playlist = dao.getById(dao.getIdBySource(source));
            playlist.setUseAllEpgs(true);
            dao.update(playlist);
            return null;
        });
    }

    /** Starts the program with a playlist whose News group has News One and whose Sport group has Sport One. */
    public static Activity startWithPlaylist(TestServer server, String name) throws Exception {
        // Cartoon has no channel in the XMLTV, which leaves the Kids group without any guide.
        addPlaylist(server, name, "News,News One", "Sport,Sport One", "Kids,Cartoon");
        Activity main = StartTest.startAndWaitForGroups();
        // Waits for any EPG update started by loading the groups to end, so tests begin with no
        // update running.
        assertTrue(StartProgram.waitFor(() -> !EpgUtils.isUpdatingEpg(), 30000));
        return main;
    }

    /** Runs the update as Settings does when it is shown, and waits until it ends. */
    public static void update(Application app) {
        // An update still running (as the one the groups start once loaded) would read the sources
        // before the one just added and make this start return at once.
        assertTrue(StartProgram.waitFor(() -> !EpgUtils.isUpdatingEpg(), 60000));
        EpgUpdater.getInstance(app).resetLastUpdate();
        EpgUpdater.getInstance(app).start();
        assertTrue(StartProgram.waitFor(() -> !EpgUtils.isUpdatingEpg(), 60000));
    }

    /** Programme titles stored for the source's channel of that identity. */
    private List<String> stored(String url, String identity) {
        return background(() -> storedNow(url, identity));
    }

    /**
     * Must run off the main thread. Finds the source's id by URL, walks that source's channel
     * identifiers, and collects the titles of every programme of each channel whose identity
     * matches; with no such channel the list is empty, which is how "other.tv" shows it was not
     * kept.
     */
    private List<String> storedNow(String url, String identity) {
        EpgDatabase db = EpgDatabase.getInstance(app);
        long sourceId = db.getEpgSourceDao().getIdByUrl(url);
        List<String> titles = new ArrayList<>();
        for (EpgChannelIdentifier channel : db.getChannelIdentifierDao().getBySourceId(sourceId)) {
            if (channel.getChannelIdentity().equals(identity)) {
                for (EpgChannelProgram program : db.getEpgProgramDao().getByChannelId(channel.getId())) {
                    titles.add(program.getBroadcastTitle());
                }
            }
        }
        return titles;
    }

    private static EpgSource source(Application app, String url) {
        // A linear scan over every source; null when no source has the URL, which the delete test
        // relies on.
        for (EpgSource source : background(() -> EpgDatabase.getInstance(app).getEpgSourceDao().getAllSources())) {
            if (source.getEpgUrl().equals(url)) return source;
        }
        return null;
    }

    /**
     * Kept so the first test can pause and resume Settings, which starts the update.
     */
    private ActivityController<SettingsActivity> settings;
    /**
     * Kept so the first test can read the source list after the form saves.
     */
    private EpgActivity sources;

    /** Opens the EPG source form from Settings' "All EPG" screen. */
    private EpgSourceActivity openNewSourceForm() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        ListView rows = settings.get().findViewById(R.id.settings_list);
        assertTrue(StartProgram.waitFor(() -> rows.getAdapter() != null, 10000));
        // at stays -1 when no row has the "All EPG" name, and the last matching row wins.
        int at = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItemAtPosition(i);
            if (row instanceof SettingsItem && app.getString(R.string.item_all_epg).equals(((SettingsItem) row).getName())) at = i;
        }
        rows.performItemClick(null, at, at);
        // Robolectric records each started intent; getNextStartedActivity takes the oldest one not
        // yet read.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EpgActivity.class.getName(), next.getComponent().getClassName());
        sources = Robolectric.buildActivity(EpgActivity.class, next).setup().get();
        shadowOf(sources).clickMenuItem(R.id.add_button);
        Intent form = shadowOf(app).getNextStartedActivity();
        assertEquals(EpgSourceActivity.class.getName(), form.getComponent().getClassName());
        // A form for a new source is started with no extras.
        assertEquals(null, form.getExtras());
        return Robolectric.buildActivity(EpgSourceActivity.class, form).setup().get();
    }

    @Test
    public void sourceAddedInTheFormAndUpdatedStoresTheMatchingChannelsProgrammesOnly() throws Exception {
        startWithPlaylist(server, "first");
        server.serve("/guide.xml", xmltv(""));
        String url = server.url("/guide.xml");

        EpgSourceActivity form = openNewSourceForm();
        ((EditText) form.findViewById(R.id.epg_source_name)).setText("My guide");
        ((EditText) form.findViewById(R.id.epg_source_src)).setText(url);
        shadowOf(form).clickMenuItem(R.id.save);
        // Saving finishes the form asynchronously, so the test polls for up to ten seconds.
        assertTrue(StartProgram.waitFor(form::isFinishing, 10000));
        assertEquals("My guide", source(app, url).getEpgName());
        RecyclerView list = sources.findViewById(R.id.epg_source_list);
        assertTrue(StartProgram.waitFor(() -> list.getAdapter().getItemCount() == 1, 10000));
        // A view holder is created and bound by hand so the first row's URL text can be read.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals(url, ((TextView) row.itemView.findViewById(R.id.epg_source_src)).getText().toString());

        List<String> progress = new ArrayList<>();
        // Collects the source name from each "epg_update_action" broadcast; the assertion below
        // prints the whole list when it fails.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent.getStringExtra("epg_update_name"));
            }
        }, new IntentFilter("epg_update_action"));
        // Back on Settings, the update starts.
        settings.pause().resume();
        assertTrue(StartProgram.waitFor(() -> !EpgUtils.isUpdatingEpg(), 60000));
        assertTrue(progress.toString(), progress.contains(app.getString(R.string.epg_message_is_updating, "My guide", "100%")));

        // news.one and sport.one match playlist channels, so their programmes are stored; other.tv
        // does not, so nothing is stored for it.
        assertTrue(stored(url, "news.one").contains("News Later"));
        assertTrue(stored(url, "sport.one").contains("Match"));
        assertTrue(stored(url, "other.tv").isEmpty());
        assertTrue(source(app, url).getEpgLastUpdated() > 0);
    }

    @Test
    public void packedAndFtpSourcesLoad() throws Exception {
        startWithPlaylist(server, "first");
        server.serve("/guide.xml.gz", gzip(xmltv("gz ")));
        server.serve("/guide.xml.xz", xz(xmltv("xz ")));
        // Port 0 lets the fake FTP server take a free port, which is read back once it has
        // started.
        FakeFtpServer ftp = new FakeFtpServer();
        ftp.setServerControlPort(0);
        ftp.addUserAccount(new UserAccount("anonymous", "nobody", "/"));
        UnixFakeFileSystem files = new UnixFakeFileSystem();
        files.add(new FileEntry("/guide.xml", new String(xmltv("ftp "), StandardCharsets.UTF_8)));
        ftp.setFileSystem(files);
        ftp.start();
        // The anonymous account's home is "/", so the file added at /guide.xml is found at this
        // path.
        String ftpUrl = "ftp://127.0.0.1:" + ftp.getServerControlPort() + "/guide.xml";
        // The playlist's url-tvg adds its guide the same way.
        background(() -> {
            for (String url : new String[]{server.url("/guide.xml.gz"), server.url("/guide.xml.xz"), ftpUrl}) {
                EpgUtils.addEpgUrl(app, url);
            }
            return null;
        });

        // The FTP server is stopped even when the update or its wait fails.
        try {
            update(app);
        } finally {
            ftp.stop();
        }

        // The prefixes given to xmltv show which source each stored title came from.
        assertTrue(stored(server.url("/guide.xml.gz"), "news.one").contains("gz News Later"));
        assertTrue(stored(server.url("/guide.xml.xz"), "sport.one").contains("xz Match"));
        assertTrue(stored(server.url("/guide.xml.xz"), "other.tv").isEmpty());
        assertTrue(stored(ftpUrl, "news.one").contains("ftp News Now"));
        assertTrue(source(app, server.url("/guide.xml.gz")).isEpgIsActive());
    }

    @Test
    public void aLinkThatFailedOnceAndThenWorksHasItsGuideBesideTheChannelListAndAFutureProgrammeOpensItsDetails() throws Exception {
        Activity main = startWithPlaylist(server, "first");
        String url = server.url("/guide.xml");
        // The URL is added before the server serves anything, so the first update fails on it.
        background(() -> { EpgUtils.addEpgUrl(app, url); return null; });
        // The link fails once and its message shows; once it works, the next update loads it.
        update(app);
        // A failed link shows a toast naming its URL.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.app_url_has_errors, url)));
        server.serve("/guide.xml", xmltv(""));
        update(app);

        ListView groups = (ListView) StartProgram.groupsView(main);
        // The index of the "News 1" row among the group rows, as StartTest.rows lists them.
        int news = StartTest.rows(main).indexOf("News 1");
        groups.performItemClick(groups.getAdapter().getView(news, null, groups), news, news);
        Intent next = shadowOf(app).getNextStartedActivity();
        ChannelListActivity channels = Robolectric.buildActivity(ChannelListActivity.class, next).setup().get();
        ListView list = channels.findViewById(R.id.channel_list);
        assertTrue(StartProgram.waitFor(() -> list.getCount() > 0, 10000));
        // A long click on the first channel opens its options dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        DialogFragment options = StartProgram.find(channels.getSupportFragmentManager(), ChannelOptionsDialog.class);
        // The result of this wait is not checked; getDialog below fails if it is still null.
        StartProgram.waitFor(() -> options.getDialog() != null, 5000);
        options.getDialog().findViewById(R.id.channel_options_epg_button).performClick();

        ProgramGuideFragment guide = StartProgram.find(channels.getSupportFragmentManager(), ProgramGuideFragment.class);
        ListView programmes = guide.getView().findViewById(R.id.list_program_guide);
        // The adapter may not be set yet, so it is checked before the titles are read.
        assertTrue(StartProgram.waitFor(() -> programmes.getAdapter() != null && titles(programmes).contains("News Later"), 10000));
        assertTrue(titles(programmes).contains("News Now"));

        int now = titles(programmes).indexOf("News Now");
        programmes.performItemClick(null, now, now);
        assertEquals(ChannelDetailsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Clicking the running programme starts the player, and the current channel then carries
        // that programme's title as its broadcast name.
        assertEquals("News Now", AppSettings.getCurrentChannel().getBroadcastName());

        int later = titles(programmes).indexOf("News Later");
        programmes.performItemClick(null, later, later);
        // A future programme instead opens its details dialog in the guide's child fragment
        // manager.
        ProgramDetailsDialog details = StartProgram.find(guide.getChildFragmentManager(), ProgramDetailsDialog.class);
        StartProgram.waitFor(() -> details.getDialog() != null && details.getDialog().isShowing(), 5000);
        assertEquals("News Later", ((TextView) details.getDialog().findViewById(R.id.popup_translation_name)).getText().toString());
        assertEquals("The weather in Ostrava", ((TextView) details.getDialog().findViewById(R.id.popup_translation_description)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aListedSourceOpensForEditingAndIsDeletedWithItsChannels() throws Exception {
        startWithPlaylist(server, "first");
        server.serve("/guide.xml", xmltv(""));
        String url = server.url("/guide.xml");
        background(() -> {
            EpgUtils.addEpgUrl(app, url);
            return null;
        });
        update(app);
        // Built without an intent, the source list shows every source; exactly one is expected
        // after the update.
        EpgActivity list = Robolectric.buildActivity(EpgActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.epg_source_list);
        assertTrue(StartProgram.waitFor(() -> rows.getAdapter().getItemCount() == 1, 10000));
        RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(row, 0);
        // Clicking the row starts the form for that source, filled with its URL.
        row.itemView.performClick();

        EpgSourceActivity form = Robolectric.buildActivity(EpgSourceActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(url, ((EditText) form.findViewById(R.id.epg_source_src)).getText().toString());
        assertEquals(app.getString(R.string.edit_epg), StartProgram.title(form, R.id.epg_source_toolbar, "epg-edit"));
        form.findViewById(R.id.epg_source_delete).performClick();
        DialogFragment confirm = StartProgram.find(form.getSupportFragmentManager(), DialogFragment.class);
        StartProgram.waitFor(() -> confirm.getDialog() != null, 5000);
        // The positive button of the confirmation dialog carries out the delete.
        confirm.getDialog().findViewById(R.id.custom_dialog_positive_button).performClick();

        assertTrue(StartProgram.waitFor(form::isFinishing, 10000));
        assertEquals(null, source(app, url));
        // Deleting the source also removes its channels, so their programmes are no longer stored.
        assertTrue(stored(url, "news.one").isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anEmptyLinkInTheFormGivesItsMessageAndSavesNothing() throws Exception {
        // No playlist is needed, because the check stops at the form.
        EpgSourceActivity form = openNewSourceForm();
        assertEquals(app.getString(R.string.add_epg), StartProgram.title(form, R.id.epg_source_toolbar, "epg-new"));
        ((EditText) form.findViewById(R.id.epg_source_name)).setText("My guide");
        shadowOf(form).clickMenuItem(R.id.save);
        // The condition never holds, so waitFor spends its whole second and lets any save work run
        // before the checks.
        StartProgram.waitFor(() -> false, 1000);

        assertEquals(form.getString(R.string.error_field_blank),
                String.valueOf(((EditText) form.findViewById(R.id.epg_source_src)).getError()));
        assertFalse(form.isFinishing());
        // No source is saved when the link is blank.
        assertTrue(background(() -> EpgDatabase.getInstance(app).getEpgSourceDao().getAllSources()).isEmpty());
    }

    private static List<String> titles(ListView programmes) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < programmes.getAdapter().getCount(); i++) {
            // Every adapter item is expected to be an EpgChannelProgram; any other item would make
            // the cast fail.
            titles.add(((EpgChannelProgram) programmes.getAdapter().getItem(i)).getBroadcastTitle());
        }
        return titles;
    }
}
