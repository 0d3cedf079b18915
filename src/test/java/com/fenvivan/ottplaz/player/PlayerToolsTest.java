/*
 * Checks the player's tools on the News One channel, taken from a real list open. newsOne plays
 * the channel once through PlayerTest's helpers, tears that player down and returns the kept
 * current channel. open then starts ChannelDetailsActivity straight on that channel or on a
 * changed copy. Tests cover catch-up links per catch-up type, full screen with its own scaling,
 * the renderer kept per channel, premium gates, seek-bar drags and their minutes overlay,
 * programme times on the controls, moving to the next programme live, and the popup's external
 * player. drag, bounds, centre and clickRow send touches, read the drawn picture and pick dialog
 * rows.
 */
package com.fenvivan.ottplaz.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.fenvivan.R;
import com.fenvivan.ottplaz.MmkvStores;
import com.fenvivan.ottplaz.StartProgram;
import com.fenvivan.ottplaz.binding.ChannelPlayerBinding;
import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.channelDetails.ChannelDetailsActivity;
import com.fenvivan.ottplaz.channelList.ChannelListActivity;
import com.fenvivan.ottplaz.channelDetails.rendererMode.RendererModeDialog;
import com.fenvivan.ottplaz.channelDetails.videoScaling.VideoScalingDialog;
import com.fenvivan.ottplaz.epg.EpgChannelProgram;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.PlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/** The player's tools: catch-up, scaling and renderer per channel, the popup menu's external player and premium items. */
@RunWith(RobolectricTestRunner.class)
public class PlayerToolsTest extends PlayerScreenTest {

    /**
     * Must declare Exception because the base class constructor declares it.
     */
    public PlayerToolsTest() throws Exception {
    }

    /** Plays the channel as the program does: kept as the current channel, then the player opened. */
    static ActivityController<ChannelDetailsActivity> open(Channel channel) {
        // No intent carries the channel; it is stored as the current channel before the activity
        // is built.
        AppSettings.setCurrentChannel(channel);
        return Robolectric.buildActivity(ChannelDetailsActivity.class).setup();
    }

    /** The News One channel the list opened, from the playlist with the guide loaded. */
    Channel newsOne(String attributes) throws Exception {
        // With empty attributes, "News One|" splits into the name alone, because split drops the
        // trailing empty part, so no attributes are written.
        PlayerTest.addPlaylist(server, "News One|" + attributes);
        ChannelListActivity list = PlayerTest.openNews(server, app);
        ListView channels = list.findViewById(R.id.channel_list);
        // Clicked once the list shows its programme.
        StartProgram.waitFor(() -> ((Channel) channels.getItemAtPosition(0)).getBroadcastEnd() > 0, 10000);
        // The player opened by the click is torn down at once, and the shared player is reset, so
        // each test opens its own player afresh.
        PlayerTest.click(list, "News One", app).pause().stop().destroy();
        PlayerManager.reset();
        // Returns the channel the click made current, with the programme times the list had looked
        // up.
        return AppSettings.getCurrentChannel();
    }

    @Test
    public void theArchiveTabListsPastProgrammesAndAClickRequestsTheLinkOfTheCatchupType() throws Exception {
        Channel channel = newsOne("catchup-days=\"3\"");
        // The server's base URL; each row builds its links on it.
        String host = server.url("");
        // type, source, catch-up source, the start of the requested path
        Object[][] types = {
                {1, host + "/shift", "", "/shift?utc=%s&lutc="},
                {1, host + "/user/pass/123", "", "/streaming/timeshift.php?username=user&password=pass&stream=123&start="},
                {2, host + "/flu/mpegts?token=1", "", "/flu/timeshift_abs-%s.ts?token=1"},
                {3, host + "/app", "?from=${start}&to=${end}", "/app?from=%s&to=%e"},
                {4, host + "/live", host + "/default?s=${start}&d=${duration}", "/default?s=%s&d=%d"},
                {5, host + "/live/user/pass/123.ts", "", "/timeshift/user/pass/"},
        };
        // Each row gets a fresh player on a copy of the channel with that row's catch-up type,
        // source and catch-up source.
        for (Object[] type : types) {
            ActivityController<ChannelDetailsActivity> controller = open(channel.toBuilder()
                    .catchupType((Integer) type[0]).source((String) type[1]).catchupSource((String) type[2]).build());
            ChannelDetailsActivity player = controller.get();
            // Page 1 of the tabs is the archive list.
            player.binding.channelsViewPager.setCurrentItem(1, false);
            ListView archive = player.findViewById(R.id.list_archive);
            assertTrue(StartProgram.waitFor(() -> PlayerTest.titles(archive).contains("Old News"), 15000));
            // Kept so the expected path can be built from its own start and end.
            EpgChannelProgram programme = (EpgChannelProgram) archive.getItemAtPosition(PlayerTest.titles(archive).indexOf("Old News"));

            PlayerTest.clickItem(archive, PlayerTest.titles(archive).indexOf("Old News"));

            // %s, %e and %d become the programme's start, end and duration. Old News runs from two
            // hours to one hour ago, so %d becomes 3600.
            String expected = ((String) type[3]).replace("%s", String.valueOf(programme.getBroadcastStart()))
                    .replace("%e", String.valueOf(programme.getBroadcastEnd()))
                    .replace("%d", String.valueOf(programme.getBroadcastEnd() - programme.getBroadcastStart()));
            // Matched as a prefix, so anything after the row's path, such as the lutc value, is
            // not compared.
            PlayerTest.request(server, expected);
            // Each player is destroyed before the next row opens its own.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void fullScreenHidesTheTabsAndKeepsItsOwnScalingAndTheRendererIsKeptPerChannel() throws Exception {
        Channel channel = newsOne("");
        ActivityController<ChannelDetailsActivity> controller = open(channel);
        ChannelDetailsActivity player = controller.get();

        player.playerBinding.controlsFullscreen.performClick();
        assertTrue(PlayerManager.isPlayerInFullscreen());
        assertEquals(View.GONE, player.binding.frameChannelTabsView.getVisibility());
        // In portrait the popup lists video scaling only in full screen.
        PlayerTest.popupItem(player, R.string.settings_video_scaling);
        // Row 2 of the scaling dialog; the check below shows it picks zoom.
        clickRow(StartProgram.find(player.getSupportFragmentManager(), VideoScalingDialog.class), 2);
        PlayerTest.popupItem(player, R.string.renderer_mode_title);
        // Row 2 of the renderer dialog, checked later as renderer mode 2 for this channel.
        clickRow(StartProgram.find(player.getSupportFragmentManager(), RendererModeDialog.class), 2);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, player.binding.videoView.getResizeMode());

        // Leaving full screen brings the tabs back with fit scaling, so the zoom belongs to full
        // screen only.
        player.playerBinding.controlsFullscreen.performClick();
        assertFalse(PlayerManager.isPlayerInFullscreen());
        assertEquals(View.VISIBLE, player.binding.frameChannelTabsView.getVisibility());
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, player.binding.videoView.getResizeMode());
        controller.pause().stop().destroy();

        // A new player opens out of full screen; entering full screen again brings back the zoom
        // chosen before.
        player = open(channel).get();
        assertFalse(PlayerManager.isPlayerInFullscreen());
        player.playerBinding.controlsFullscreen.performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, player.binding.videoView.getResizeMode());
        // The renderer chosen on the first player is still stored for the channel.
        assertEquals(2, AppFlags.getRendererMode(AppSettings.getCurrentChannel()));
    }

    @Test
    public void fullScreenAtStartNeedsPremiumAndRotateTurnsTheScreen() throws Exception {
        Channel channel = newsOne("");
        // Full screen at start is asked for while premium is off.
        PlayerManager.setFullScreenAtStart(true);
        ActivityController<ChannelDetailsActivity> controller = open(channel);
        // Without premium the player still opens out of full screen.
        assertFalse("unpaid", PlayerManager.isPlayerInFullscreen());
        controller.pause().stop().destroy();

        // Premium is turned on in the default store before the player is opened again.
        MmkvStores.defaultStore.encode("Premium", true);
        ChannelDetailsActivity player = open(channel).get();
        assertTrue(PlayerManager.isPlayerInFullscreen());
        assertEquals(View.GONE, player.binding.frameViewPagerView.getVisibility());

        player.playerBinding.controlsViewRotate.performClick();
        // The rotate button asks for landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
    }

    /**
     * Native graphics mode makes the decor view's picture hold real pixels, which the white-pixel
     * count needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void duringACatchupADragOnTheProgrammeBarShowsTheMinutesOverTheControlsThenSeeksThereAndLeavesTheBrightness() throws Exception {
        Channel channel = newsOne("catchup-days=\"3\"");
        // The catch-up link is served with the MP3, so the player can seek in it.
        server.serve("/shift", PlayerTest.mp3());
        long now = System.currentTimeMillis() / 1000;
        // A catch-up of the programme that ran from two hours to one hour ago, loaded as a
        // catch-up broadcast.
        ChannelDetailsActivity player = open(channel.toBuilder().catchupType(1).source(server.url("/shift"))
                .broadcastStart(now - 7200).broadcastEnd(now - 3600).loadCatchupBroadcast(true).build()).get();
        // Catch-up type 1 adds utc with the programme's start in seconds to the source.
        PlayerTest.request(server, "/shift?utc=" + (now - 7200));
        // Recorded so a drag on the bar can be shown to leave the brightness as it was.
        float brightness = player.getWindow().getAttributes().screenBrightness;
        SeekBar bar = player.playerBinding.channelProgressCurrent;

        // Half the bar over a one-hour programme gives about 30 minutes, hence the range 25 to 35.
        int minutes = drag(player, bar.getWidth() / 2f, false);
        assertTrue(minutes + " min", minutes > 25 && minutes < 35);
        // Drawn over the controls, the minutes' white text shows in the picture; the subtitles
        // and full screen buttons look different.
        TextView shown = player.binding.videoSeekMinutes.seekMinutes;
        assertTrue(StartProgram.waitFor(() -> shown.getWidth() > 0, 5000));
        Bitmap picture = StartProgram.picture(player.getWindow().getDecorView());
        // Only pixels inside the minutes text's bounds are counted.
        Rect text = bounds(shown);
        Rect play = bounds(player.binding.controlsView.findViewById(R.id.exo_play));
        // Play and pause are joined because either icon may be the one shown.
        play.union(bounds(player.binding.controlsView.findViewById(R.id.exo_pause)));
        int white = 0;
        for (int x = text.left; x < text.right; x++) {
            for (int y = text.top; y < text.bottom; y++) {
                // The play button's own icon is white too.
                if (!play.contains(x, y) && picture.getPixel(x, y) == Color.WHITE) white++;
            }
        }
        // More than 20 white pixels show the text is drawn on top rather than hidden behind the
        // controls.
        assertTrue(white + " white pixels", white > 20);
        assertNotEquals(centre(picture, player.playerBinding.controlsSubtitles), centre(picture, player.playerBinding.controlsFullscreen));
        // Letting go at the middle makes the player seek.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));

        // The position is in milliseconds, allowed one minute either way of the minutes shown.
        assertEquals(minutes * 60000, PlayerManager.getPlayer().getCurrentPosition(), 60000);
        assertEquals(View.GONE, player.binding.videoSeekMinutes.getRoot().getVisibility());
        // The drag must not change the window's brightness.
        assertEquals(brightness, player.getWindow().getAttributes().screenBrightness, 0);
    }

    @Test
    public void theControlsShowTheProgrammePlayingItsTimesAndTheNextOneAndAnArchiveClickPlaysAndSeeksInTheClickedOne() throws Exception {
        // The catch-up attribute makes archive clicks add utc to the channel's own link.
        Channel channel = newsOne("catchup=\"shift\" catchup-days=\"3\"");
        ChannelDetailsActivity player = open(channel).get();
        ChannelPlayerBinding controls = player.playerBinding;
        SeekBar bar = controls.channelProgressCurrent;
        PlayerTest.request(server, "/News_One");
        // Live, an hour into the two hours of News Now.
        assertTrue(StartProgram.waitFor(() -> "News Later".equals(controls.translationNameNext.getText().toString()), 5000));
        assertEquals(player.getString(R.string.next_program), controls.translationPrefixNext.getText().toString());
        assertEquals(AppUtils.formatTimestamp(player, channel.getBroadcastStart()), controls.channelTimeStart.getText().toString());
        assertEquals(AppUtils.formatTimestamp(player, channel.getBroadcastEnd()), controls.channelTimeEnd.getText().toString());
        assertTrue(controls.channelTimeLeft.getText().toString().matches("(59|60) min left"));
        // One hour into two hours is half way, so 50 give or take 2.
        assertEquals(50, bar.getProgress(), 2);

        player.binding.channelsViewPager.setCurrentItem(1, false);
        ListView archive = player.findViewById(R.id.list_archive);
        assertTrue(StartProgram.waitFor(() -> PlayerTest.titles(archive).contains("Old News"), 15000));
        int old = PlayerTest.titles(archive).indexOf("Old News");
        long start = ((EpgChannelProgram) archive.getItemAtPosition(old)).getBroadcastStart();
        PlayerTest.clickItem(archive, old);
        // The archive click requests the channel's link with utc set to Old News's start.
        PlayerTest.request(server, "/News_One?utc=" + start);
        // Its hour is named and the bar follows playback, which starts at its beginning.
        assertTrue(StartProgram.waitFor(() -> "Old News".equals(controls.translationName.getText().toString()), 5000));
        assertTrue(StartProgram.waitFor(() -> bar.getProgress() < 5, 5000));
        assertTrue(StartProgram.waitFor(() -> "News Now".equals(controls.translationNameNext.getText().toString()), 5000));
        // Half of the one-hour Old News is about 30 minutes; this drag also lets go, so the player
        // seeks.
        int minutes = drag(player, bar.getWidth() / 2f, true);
        assertTrue(minutes + " min", minutes > 25 && minutes < 35);
        assertEquals(minutes * 60000, PlayerManager.getPlayer().getCurrentPosition(), 60000);

        // Back to live from the live tab's first row.
        player.binding.channelsViewPager.setCurrentItem(0, false);
        PlayerTest.clickItem(player.findViewById(R.id.list_live), 0);
        assertTrue(StartProgram.waitFor(() -> "News Now".equals(controls.translationName.getText().toString()), 5000));
        // Back on live, the bar returns to half way through News Now.
        assertTrue(StartProgram.waitFor(() -> Math.abs(bar.getProgress() - 50) <= 2, 5000));

        // A channel without a guide shows no times.
        player = open(Channel.builder().name("Plain").source(channel.getSource()).playlistId(channel.getPlaylistId()).build()).get();
        StartProgram.waitFor(() -> false, 1000);
        // The four texts are joined, so a single empty string proves every one of them is empty.
        assertEquals("", player.playerBinding.channelTimeStart.getText().toString() + player.playerBinding.channelTimeEnd.getText()
                + player.playerBinding.channelTimeLeft.getText() + player.playerBinding.translationNameNext.getText());
        // With no programme the bar stays at zero.
        assertEquals(0, player.playerBinding.channelProgressCurrent.getProgress());
    }

    @Test
    public void aLiveChannelOpenedBeforeItsProgrammeNamesItMovesOnWhenItEndsAndTheClockKeepsTheTime() throws Exception {
        // A one-element array lets the guide lambda pass its end time back to the test.
        long[] end = new long[1];
        PlayerTest.addPlaylist(server, "News One");
        ChannelListActivity list = PlayerTest.openNews(server, app, () -> {
            // Computed when openNews asks for the guide, so Edge Ending ends 20 s after the guide
            // is made.
            end[0] = System.currentTimeMillis() / 1000 + 20;
            // Edge Ending covers the ten minutes up to that end, Edge Following the next hour,
            // Edge After the hour after that.
            return PlayerTest.guide(PlayerTest.programme(end[0] - 600, end[0], "Edge Ending")
                    + PlayerTest.programme(end[0], end[0] + 3600, "Edge Following")
                    + PlayerTest.programme(end[0] + 3600, end[0] + 7200, "Edge After"));
        });
        // The row as the list hands it over before it has looked its programme up.
        Channel row = (Channel) ((ListView) list.findViewById(R.id.channel_list)).getItemAtPosition(0);
        // The programme fields are cleared, so the player must look up the current programme
        // itself.
        ChannelDetailsActivity player = open(row.toBuilder().epgChannelId(0).broadcastName("").broadcastStart(0).broadcastEnd(0).build()).get();
        ChannelPlayerBinding controls = player.playerBinding;
        assertTrue(StartProgram.waitFor(() -> "Edge Ending".equals(controls.translationName.getText().toString()), 5000));
        // The check ran before Edge Ending had finished, so the switch seen next really happens
        // live.
        assertTrue(System.currentTimeMillis() / 1000 < end[0]);

        // At the end of Edge Ending the one that follows is named, the stream playing on.
        assertTrue(StartProgram.waitFor(() -> "Edge Following".equals(controls.translationName.getText().toString()), 30000));
        assertEquals(AppUtils.formatTimestamp(player, end[0]), controls.channelTimeStart.getText().toString());
        assertEquals(AppUtils.formatTimestamp(player, end[0] + 3600), controls.channelTimeEnd.getText().toString());
        assertTrue(controls.channelTimeLeft.getText().toString().matches("(59|60) min left"));
        // The new programme has just begun, so the bar is near its start.
        assertTrue(controls.channelProgressCurrent.getProgress() <= 2);
        assertTrue(StartProgram.waitFor(() -> "Edge After".equals(controls.translationNameNext.getText().toString()), 5000));
        ListView live = player.findViewById(R.id.list_live);
        // The live list now starts with Edge Following and has dropped the finished programme.
        assertTrue(StartProgram.waitFor(() -> PlayerTest.titles(live).indexOf("Edge Following") == 0, 5000));
        assertFalse(PlayerTest.titles(live).contains("Edge Ending"));
        String mark = ((TextView) live.getAdapter().getView(0, null, live).findViewById(R.id.live_translation_time)).getText().toString();
        // The first row is marked as playing now or as stopped.
        assertTrue(mark, mark.startsWith(player.getString(R.string.translation_now)) || mark.startsWith(player.getString(R.string.translation_stopped)));
        // Exactly one stream request shows the move to the next programme did not restart
        // playback.
        assertEquals(1, server.requests.stream().filter(r -> r.path.startsWith("/News_One")).count());

        // Once the screen has settled, the clock still follows the time now (here moved by another time zone).
        StartProgram.waitFor(() -> false, 2000);
        TimeZone zone = TimeZone.getDefault();
        try {
            // Picks a zone whose offset differs from the current raw offset, GMT+01:30 for a zero
            // offset and GMT otherwise, so the shown time must change.
            TimeZone.setDefault(TimeZone.getTimeZone(zone.getRawOffset() == 0 ? "GMT+01:30" : "GMT"));
            assertTrue(StartProgram.waitFor(() -> DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date())
                    .equals(player.binding.videoClock.currentTime.getText().toString()), 3000));
        } finally {
            // The default zone is put back even if the check fails, so later tests keep it.
            TimeZone.setDefault(zone);
        }
    }

    /** Shows the controls and drags the programme bar from its start to x, letting go if asked; returns the minutes shown. */
    static int drag(ChannelDetailsActivity player, float x, boolean release) {
        SeekBar bar = player.playerBinding.channelProgressCurrent;
        // The controls are shown so the bar is laid out and has a width to drag across.
        player.binding.controlsView.show();
        assertTrue(StartProgram.waitFor(() -> bar.getWidth() > 0, 5000));
        long time = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // Pressed at x = 1, then moved to half way and to x 50 ms apart, as a finger drag would.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        // The minutes overlay is visible while the finger is still down.
        assertEquals(View.VISIBLE, player.binding.videoSeekMinutes.getRoot().getVisibility());
        // Takes the first word of the overlay text as the number, for example 30 from "30 min".
        int minutes = Integer.parseInt(player.binding.videoSeekMinutes.seekMinutes.getText().toString().split(" ")[0]);
        // Without the release the overlay stays up, which the picture test needs before it lifts
        // the finger itself.
        if (release) {
            bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, x, y, 0));
        }
        return minutes;
    }

    /** Where the view lies in its window. */
    static Rect bounds(View view) {
        int[] at = new int[2];
        // The location is relative to the window, which matches the decor view picture's
        // coordinates.
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The colour the picture shows at the view's centre. */
    static int centre(Bitmap picture, View view) {
        Rect rect = bounds(view);
        // Reads one pixel of the picture at the middle of the view's bounds.
        return picture.getPixel(rect.centerX(), rect.centerY());
    }

    @Test
    public void theExternalPlayerGetsTheLinkAndPremiumItemsSayTheyNeedPremium() throws Exception {
        // Declares picture-in-picture support before the player opens, so the popup can list that
        // item.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        Channel channel = newsOne("");
        ChannelDetailsActivity player = open(channel).get();

        PlayerTest.popupItem(player, R.string.item_external_player);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The external player gets a VIEW intent whose data is the channel's source link.
        assertEquals(channel.getSource(), String.valueOf(view.getData()));

        PlayerTest.popupItem(player, R.string.global_search);
        // Without premium, the search item only shows the premium toast.
        assertEquals(player.getString(R.string.available_only_in_premium), ShadowToast.getTextOfLatestToast());
        // Clearing toasts makes the next check see only the picture-in-picture item's toast.
        ShadowToast.reset();
        PlayerTest.popupItem(player, R.string.item_picture_in_picture);
        assertEquals(player.getString(R.string.available_only_in_premium), ShadowToast.getTextOfLatestToast());
    }

    static void clickRow(DialogFragment dialog, int row) {
        // The dialog can appear after the fragment is found, so the wait comes before its rows are
        // read.
        StartProgram.waitFor(() -> dialog.getDialog() != null, 5000);
        RecyclerView rows = dialog.getDialog().findViewById(R.id.media_track_recycler_view);
        rows.measure(0, 0);
        // The list is measured and laid out by hand at 1000 by 2000, so it binds rows and the
        // holder for that position exists.
        rows.layout(0, 0, 1000, 2000);
        StartProgram.waitFor(() -> rows.findViewHolderForAdapterPosition(row) != null, 5000);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        // The short pause lets the click's choice take effect before the caller checks it.
        StartProgram.waitFor(() -> false, 200);
    }
}
