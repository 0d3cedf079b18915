/*
 * Drives the player screen end to end under Robolectric. Static helpers serve an M3U playlist and
 * an XMLTV guide from the test server, save the playlist, start the program and open the News
 * group's channel list. A click then opens ChannelDetailsActivity from the recorded intent. Tests
 * wait on the server's recorded requests and on PlayerManager's shared player to check request
 * headers, playback, the live guide list, channel switching, the refused-link error, the PIN
 * overlay and the background-play notification. PlayerToolsTest calls the same helpers through
 * this class.
 */
package com.fenvivan.ottplaz.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.exoplayer2.Player;
import com.fenvivan.R;
import com.fenvivan.ottplaz.AppLockDialog;
import com.fenvivan.ottplaz.PlayerService;
import com.fenvivan.ottplaz.StartProgram;
import com.fenvivan.ottplaz.StartTest;
import com.fenvivan.ottplaz.TestServer;
import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.channelDetails.ChannelDetailsActivity;
import com.fenvivan.ottplaz.channelList.ChannelListActivity;
import com.fenvivan.ottplaz.database.PlaylistDatabase;
import com.fenvivan.ottplaz.epg.EpgChannelProgram;
import com.fenvivan.ottplaz.guide.GuideTest;
import com.fenvivan.ottplaz.playlists.Playlist;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.EpgUtils;
import com.fenvivan.ottplaz.utils.PlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

/** The player screen: playing a channel from the list, its live tab, switching, errors, background play. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends PlayerScreenTest {

    /**
     * Set as the playlist's user agent; the stream requests' User-Agent header is checked against
     * it, including after a channel switch.
     */
    static final String AGENT = "PlaylistAgent/2.0";
    /**
     * Written into each channel's #EXTVLCOPT:http-referrer line; the stream request's Referer
     * header must equal it.
     */
    static final String REFERER = "http://referer.example/page";

    /**
     * Must declare Exception because the base class constructor declares it.
     */
    public PlayerTest() throws Exception {
    }

    /** A short MPEG audio stream: 40 silent 128 kbit/s frames, which ExoPlayer's MP3 extractor reads. */
    static byte[] mp3() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Forty frames of 417 bytes each, 16680 bytes in all.
        for (int i = 0; i < 40; i++) {
            byte[] frame = new byte[417];
            // Only the four header bytes are set; the other 413 bytes of each frame stay zero.
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0x44;
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    /**
     * Saves a playlist with the playlist's user agent whose News group has the given channels
     * ("Name" or "Name|extra attributes"); each links to /Name on the server, with a referer.
     */
    static Playlist addPlaylist(TestServer server, String... channels) {
        // Each channel adds three lines: its #EXTINF entry, its referer option and its link.
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        for (String channel : channels) {
            // The pipe is escaped because split takes a regex. For example, "News
            // One|catchup-days=\"3\"" gives the name "News One" and that attribute. Without a
            // pipe, parts has one element and no attributes are written.
            String[] parts = channel.split("\\|");
            // Spaces become underscores, so "News One" is served at /News_One, the path the tests
            // wait for.
            String path = "/" + parts[0].replace(' ', '_');
            // Every channel gets the same tvg-id news.one, so each one matches the single channel
            // in the guides below.
            m3u.append("#EXTINF:-1 tvg-id=\"news.one\" group-title=\"News\" ")
                    .append(parts.length > 1 ? parts[1] : "").append(",").append(parts[0]).append('\n')
                    .append("#EXTVLCOPT:http-referrer=").append(REFERER).append('\n')
                    .append(server.url(path)).append('\n');
            // A name containing "Bad" gets no stream served at its path; the refused-link test
            // depends on this.
            if (!parts[0].contains("Bad")) server.serve(path, mp3());
        }
        // Served after the loop, so the list holds every channel given.
        server.serve("/list.m3u", m3u.toString());
        Playlist playlist = Playlist.builder().name("first").source(server.url("/list.m3u"))
                .userAgent(AGENT).useAllEpgs(true).isEnabled(true).build();
        // The insert runs on a worker thread and is joined before the playlist is returned.
        offMain(() -> PlaylistDatabase.getInstance(ApplicationProvider.getApplicationContext())
                .getPlaylistDao().insert(playlist));
        return playlist;
    }

    /** Runs database work off the main thread, as the program does, and waits for it. */
    interface Work {
        void run() throws Exception;
    }

    /**
     * Starts one thread for the work and joins it, so the caller continues only after the work has
     * ended. A checked exception inside the work is wrapped in a RuntimeException on that thread.
     */
    static void offMain(Work work) {
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            // An interrupt while waiting fails the test.
            throw new AssertionError(e);
        }
    }

    /** A guide for news.one: a past, a current and a coming programme. */
    static byte[] xmltv() {
        // The time is in seconds. The three programmes cover two to one hour ago, the hour either
        // side of now, and one to two hours ahead, so "News Now" is current and one hour in.
        long now = System.currentTimeMillis() / 1000;
        return guide(programme(now - 7200, now - 3600, "Old News") + programme(now - 3600, now + 3600, "News Now")
                + programme(now + 3600, now + 7200, "News Later"));
    }

    /** A guide for news.one with those programmes. */
    static byte[] guide(String programmes) {
        // Only the news.one channel is declared, so every programme passed in must name that
        // channel.
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n"
                + "<channel id=\"news.one\"><display-name>News One</display-name></channel>\n"
                + programmes + "</tv>\n").getBytes(StandardCharsets.UTF_8);
    }

    static String programme(long start, long stop, String title) {
        // XMLTV times with a numeric zone offset. The default time zone is used, but the offset
        // keeps each time absolute.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.ENGLISH);
        // start and stop are in seconds and are multiplied into the milliseconds that format
        // expects.
        return "<programme start=\"" + format.format(start * 1000) + "\" stop=\"" + format.format(stop * 1000)
                + "\" channel=\"news.one\"><title>" + title + "</title><desc>About " + title + "</desc></programme>\n";
    }

    /** Starts the program, loads the guide and opens the News group's channel list. */
    static ChannelListActivity openNews(TestServer server, Application app) throws Exception {
        // Uses the default guide of a past, a current and a coming programme.
        return openNews(server, app, PlayerTest::xmltv);
    }

    /** As openNews, with the guide that is made once the program has started. */
    static ChannelListActivity openNews(TestServer server, Application app, Supplier<byte[]> guide) throws Exception {
        Activity main = StartTest.startAndWaitForGroups();
        // Waits up to 30 s for any guide update started by the program to finish before the test's
        // guide URL is added.
        assertTrue(StartProgram.waitFor(() -> !EpgUtils.isUpdatingEpg(), 30000));
        // The supplier is called only here, after start-up, so a guide built from the current time
        // is fresh when it is loaded; the edge-timing test relies on this.
        server.serve("/guide.xml", guide.get());
        offMain(() -> EpgUtils.addEpgUrl(app, server.url("/guide.xml")));
        GuideTest.update(app);
        ListView groups = (ListView) StartProgram.groupsView(main);
        // Keeps the last row whose label starts with "News "; it stays -1 if none does.
        int news = -1;
        for (int i = 0; i < StartTest.rows(main).size(); i++) {
            if (StartTest.rows(main).get(i).startsWith("News ")) news = i;
        }
        clickItem(groups, news);
        // Under Robolectric the click only records the intent, so the channel list activity is
        // built from it by hand.
        Intent next = shadowOf(app).getNextStartedActivity();
        ChannelListActivity list = Robolectric.buildActivity(ChannelListActivity.class, next).setup().get();
        ListView channels = list.findViewById(R.id.channel_list);
        // Waits up to 10 s for the channels to load before returning.
        assertTrue(StartProgram.waitFor(() -> channels.getCount() > 0, 10000));
        return list;
    }

    /** The row of the named channel in the list. */
    static int rowOf(ListView channels, String name) {
        // Returns the last row with exactly that name, or -1 if no row has it.
        int at = -1;
        for (int i = 0; i < channels.getCount(); i++) {
            if (name.equals(((Channel) channels.getItemAtPosition(i)).getName())) at = i;
        }
        return at;
    }

    /** Clicks the named channel in the list and starts the activity that click opens. */
    static ActivityController<ChannelDetailsActivity> click(ChannelListActivity list, String name, Application app) {
        ListView channels = list.findViewById(R.id.channel_list);
        clickItem(channels, rowOf(channels, name));
        Intent next = shadowOf(app).getNextStartedActivity();
        // Fails at once if the click opened anything other than the player.
        assertEquals(ChannelDetailsActivity.class.getName(), next.getComponent().getClassName());
        // setup() takes the player through create, start and resume.
        return Robolectric.buildActivity(ChannelDetailsActivity.class, next).setup();
    }

    TestServer.Request request(String path) {
        return request(server, path);
    }

    static TestServer.Request request(TestServer server, String path) {
        // A one-element array lets the polling lambda store the match it finds.
        TestServer.Request[] found = new TestServer.Request[1];
        // Polls for up to 10 s for the first request whose path starts with the prefix. Callers
        // can therefore pass a path without its query, or only the start of a query.
        StartProgram.waitFor(() -> (found[0] = server.requests.stream().filter(r -> r.path.startsWith(path))
                .findFirst().orElse(null)) != null, 10000);
        // The failure message lists every path the server saw.
        List<String> paths = new ArrayList<>();
        server.requests.forEach(r -> paths.add(r.path));
        assertNotNull("request for " + path + " in " + paths, found[0]);
        return found[0];
    }

    static void clickItem(ListView list, int at) {
        // Gives performItemClick a freshly made row view, the position and the adapter's id, as a
        // tap on that row would.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
    }

    /** Opens the player's popup menu and clicks the item with that title. */
    static void popupItem(ChannelDetailsActivity player, int title) {
        player.playerBinding.controlsMore.performClick();
        // The popup is looked up once it has been added after the click.
        DialogFragment popup = StartProgram.find(player.getSupportFragmentManager(), com.fenvivan.ottplaz.popup.PopupDialogFragment.class);
        // Its dialog can appear after the fragment is found, so the wait comes before the list is
        // read.
        StartProgram.waitFor(() -> popup.getDialog() != null, 5000);
        ListView items = popup.getDialog().findViewById(R.id.popup_items_list_view);
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by their shown title against the string resource, so this follows
            // the menu's order whatever it is.
            if (((com.fenvivan.ottplaz.popup.PopupItem) items.getItemAtPosition(i)).getTitle().equals(player.getString(title))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                return;
            }
        }
        // Fails the test when the menu has no such item, instead of clicking nothing.
        throw new AssertionError("no popup item " + player.getString(title));
    }

    @Test
    public void aClickInTheChannelListPlaysThatChannelWithItsHeadersAndListsItsProgrammes() throws Exception {
        addPlaylist(server, "News One", "News Two");
        ChannelListActivity list = openNews(server, app);

        ChannelDetailsActivity player = click(list, "News One", app).get();

        // The stream request must carry the playlist's user agent and the channel's referer.
        TestServer.Request stream = request("/News_One");
        assertEquals(AGENT, stream.headers.getFirst("User-Agent"));
        assertEquals(REFERER, stream.headers.getFirst("Referer"));
        // Waits up to 15 s for the MP3 stream to be ready.
        assertTrue("ready", StartProgram.waitFor(() -> PlayerManager.getPlayer().getPlaybackState() == Player.STATE_READY, 15000));
        assertTrue(PlayerManager.getPlayer().getPlayWhenReady());
        assertEquals("News One", player.playerBinding.channelName.getText().toString());

        ListView live = player.channelListFragment.getView().findViewById(R.id.list_live);
        // "News Later" is the coming programme, so its appearance shows the live tab has loaded
        // the guide.
        assertTrue(StartProgram.waitFor(() -> titles(live).contains("News Later"), 15000));
    }

    @Test
    public void nextAndThePickerSwitchChannelWithItsGuideAndARefusedLinkShowsTheError() throws Exception {
        addPlaylist(server, "News One", "News Two", "News Bad");
        ChannelListActivity list = openNews(server, app);
        ChannelDetailsActivity player = click(list, "News One", app).get();
        request("/News_One");
        // The condition never holds, so this call only lets 500 ms pass before the key press.
        StartProgram.waitFor(() -> false, 500);

        // CHANNEL_UP moves from News One to the next channel, News Two.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        assertEquals(AGENT, request("/News_Two").headers.getFirst("User-Agent"));
        assertEquals("News Two", AppSettings.getCurrentChannel().getName());
        // The switched-to channel shows its guide as the one the list opened.
        assertEquals("News Now", player.playerBinding.translationName.getText().toString());
        ListView live = player.channelListFragment.getView().findViewById(R.id.list_live);
        View loading = player.findViewById(R.id.live_loading_spinner);
        // The spinner must be gone and the list filled before the picker is opened.
        assertTrue(StartProgram.waitFor(() -> loading.getVisibility() == View.GONE && titles(live).contains("News Later"), 15000));

        popupItem(player, R.string.app_channel_list);
        DialogFragment picker = StartProgram.find(player.getSupportFragmentManager(),
                com.fenvivan.ottplaz.channelDetails.channelSelect.ChannelSelectDialog.class);
        StartProgram.waitFor(() -> picker.getDialog() != null, 5000);
        ListView channels = picker.getDialog().findViewById(R.id.media_track_list_view);
        // Row 2, the third channel, is News Bad in the playlist's order, as the request below
        // expects.
        clickItem(channels, 2);

        request("/News_Bad");
        TextView error = player.findViewById(R.id.source_error);
        // The request for News Bad gets no stream, so the source error view must become visible.
        assertTrue(StartProgram.waitFor(() -> player.binding.videoSourceError.getRoot().getVisibility() == View.VISIBLE, 10000));
        assertEquals(player.getString(R.string.source_unexpected_error), error.getText().toString());
    }

    /** Types the PIN into the watch dialog that the overlay's unblock button opens, and confirms it. */
    static AppLockDialog givePin(ChannelDetailsActivity player, String pin) {
        // The overlay's unblock button opens the lock dialog.
        player.binding.videoParentalControl.parentalControlUnblockButton.performClick();
        AppLockDialog lock = StartProgram.find(player.getSupportFragmentManager(), AppLockDialog.class);
        StartProgram.waitFor(() -> lock.getDialog() != null, 5000);
        ((EditText) lock.getDialog().findViewById(R.id.oldPassword)).setText(pin);
        // The short pause afterwards lets the dialog check the PIN and either close or show its
        // error.
        lock.getDialog().findViewById(R.id.activate_button).performClick();
        StartProgram.waitFor(() -> false, 200);
        return lock;
    }

    @Test
    public void aBlockedChannelWaitsBehindTheOverlayUntilItsPinIsGivenAndOnlyForItself() throws Exception {
        addPlaylist(server, "News One", "News Two");
        ChannelListActivity list = openNews(server, app);
        // The password is set once the list is open and before the channel is blocked.
        AppFlags.setPassword("1234");
        ListView channels = list.findViewById(R.id.channel_list);
        // The channel object is taken from the list row, so the block applies to the very channel
        // that is clicked next.
        AppFlags.setChannelBlocked((Channel) channels.getItemAtPosition(rowOf(channels, "News Two")), true);
        ChannelDetailsActivity player = click(list, "News Two", app).get();
        View overlay = player.binding.videoParentalControl.getRoot();
        StartProgram.waitFor(() -> false, 500);
        // After half a second the overlay still covers the blocked channel.
        assertEquals(View.VISIBLE, overlay.getVisibility());

        AppLockDialog wrong = givePin(player, "0000");
        // A wrong PIN leaves an error on the PIN field.
        assertNotNull(((EditText) wrong.getDialog().findViewById(R.id.oldPassword)).getError());
        wrong.getDialog().findViewById(R.id.close_button).performClick();
        StartProgram.waitFor(() -> false, 500);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // No stream request has been made for the blocked channel while its overlay shows.
        assertTrue(server.requests.stream().noneMatch(r -> r.path.startsWith("/News_Two")));

        givePin(player, "1234");
        // The correct PIN starts the stream request and removes the overlay.
        request("/News_Two");
        assertEquals(View.GONE, overlay.getVisibility());

        // An unblocked channel plays as before; back on the blocked one, its PIN is asked again.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        request("/News_One");
        assertEquals(View.GONE, overlay.getVisibility());
        // With two channels, the second press lands on News Two again, so the overlay must return.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        assertTrue(StartProgram.waitFor(() -> overlay.getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void leavingWithBackgroundPlayOnPostsTheNotificationWithTheChannelsName() throws Exception {
        // Background play is turned on before anything starts, so the player sees it when it is
        // left.
        AppFlags.setBackgroundPlayEnabled(true);
        addPlaylist(server, "News One");
        ChannelListActivity list = openNews(server, app);
        ActivityController<ChannelDetailsActivity> controller = click(list, "News One", app);
        request("/News_One");
        assertTrue(StartProgram.waitFor(() -> PlayerManager.getPlayer().getPlaybackState() == Player.STATE_READY, 15000));

        // Pausing and stopping the player, as leaving it does, must start PlayerService.
        controller.pause().stop();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the service start, so the service is built and given a start
        // command by hand.
        Robolectric.buildService(PlayerService.class, started).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(StartProgram.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 5000));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The first notification's title is the playing channel's name.
        assertEquals("News One", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // A list without an adapter yet gives no titles, so waits can poll it before it is filled.
        if (list.getAdapter() == null) return titles;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((EpgChannelProgram) list.getAdapter().getItem(i)).getBroadcastTitle());
        }
        return titles;
    }
}
