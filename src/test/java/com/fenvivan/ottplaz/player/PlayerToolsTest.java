package com.fenvivan.ottplaz.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.fenvivan.R;
import com.fenvivan.ottplaz.MmkvStores;
import com.fenvivan.ottplaz.StartProgram;
import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.channelDetails.ChannelDetailsActivity;
import com.fenvivan.ottplaz.channelDetails.rendererMode.RendererModeDialog;
import com.fenvivan.ottplaz.channelDetails.videoScaling.VideoScalingDialog;
import com.fenvivan.ottplaz.epg.EpgChannelProgram;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.PlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The player's tools: catch-up, scaling and renderer per channel, the popup menu's external player and premium items. */
@RunWith(RobolectricTestRunner.class)
public class PlayerToolsTest extends PlayerScreenTest {

    public PlayerToolsTest() throws Exception {
    }

    /** Plays the channel as the program does: kept as the current channel, then the player opened. */
    static ActivityController<ChannelDetailsActivity> open(Channel channel) {
        AppSettings.setCurrentChannel(channel);
        return Robolectric.buildActivity(ChannelDetailsActivity.class).setup();
    }

    /** The News One channel the list opened, from the playlist with the guide loaded. */
    Channel newsOne(String attributes) throws Exception {
        PlayerTest.addPlaylist(server, "News One|" + attributes);
        PlayerTest.click(PlayerTest.openNews(server, app), "News One", app).pause().stop().destroy();
        PlayerManager.reset();
        return AppSettings.getCurrentChannel();
    }

    @Test
    public void theArchiveTabListsPastProgrammesAndAClickRequestsTheLinkOfTheCatchupType() throws Exception {
        Channel channel = newsOne("catchup-days=\"3\"");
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
        for (Object[] type : types) {
            ActivityController<ChannelDetailsActivity> controller = open(channel.toBuilder()
                    .catchupType((Integer) type[0]).source((String) type[1]).catchupSource((String) type[2]).build());
            ChannelDetailsActivity player = controller.get();
            player.binding.channelsViewPager.setCurrentItem(1, false);
            ListView archive = player.findViewById(R.id.list_archive);
            assertTrue(StartProgram.waitFor(() -> PlayerTest.titles(archive).contains("Old News"), 15000));
            EpgChannelProgram programme = (EpgChannelProgram) archive.getItemAtPosition(PlayerTest.titles(archive).indexOf("Old News"));

            PlayerTest.clickItem(archive, PlayerTest.titles(archive).indexOf("Old News"));

            String expected = ((String) type[3]).replace("%s", String.valueOf(programme.getBroadcastStart()))
                    .replace("%e", String.valueOf(programme.getBroadcastEnd()))
                    .replace("%d", String.valueOf(programme.getBroadcastEnd() - programme.getBroadcastStart()));
            PlayerTest.request(server, expected);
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
        clickRow(StartProgram.find(player.getSupportFragmentManager(), VideoScalingDialog.class), 2);
        PlayerTest.popupItem(player, R.string.renderer_mode_title);
        clickRow(StartProgram.find(player.getSupportFragmentManager(), RendererModeDialog.class), 2);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, player.binding.videoView.getResizeMode());

        player.playerBinding.controlsFullscreen.performClick();
        assertFalse(PlayerManager.isPlayerInFullscreen());
        assertEquals(View.VISIBLE, player.binding.frameChannelTabsView.getVisibility());
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, player.binding.videoView.getResizeMode());
        controller.pause().stop().destroy();

        player = open(channel).get();
        assertFalse(PlayerManager.isPlayerInFullscreen());
        player.playerBinding.controlsFullscreen.performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, player.binding.videoView.getResizeMode());
        assertEquals(2, AppFlags.getRendererMode(AppSettings.getCurrentChannel()));
    }

    @Test
    public void fullScreenAtStartNeedsPremiumAndRotateTurnsTheScreen() throws Exception {
        Channel channel = newsOne("");
        PlayerManager.setFullScreenAtStart(true);
        ActivityController<ChannelDetailsActivity> controller = open(channel);
        assertFalse("unpaid", PlayerManager.isPlayerInFullscreen());
        controller.pause().stop().destroy();

        MmkvStores.defaultStore.encode("Premium", true);
        ChannelDetailsActivity player = open(channel).get();
        assertTrue(PlayerManager.isPlayerInFullscreen());
        assertEquals(View.GONE, player.binding.frameViewPagerView.getVisibility());

        player.playerBinding.controlsViewRotate.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
    }

    @Test
    public void duringACatchupADragOnTheProgrammeBarShowsTheMinutesThenSeeksThereAndLeavesTheBrightness() throws Exception {
        Channel channel = newsOne("catchup-days=\"3\"");
        server.serve("/shift", PlayerTest.mp3());
        long now = System.currentTimeMillis() / 1000;
        ChannelDetailsActivity player = open(channel.toBuilder().catchupType(1).source(server.url("/shift"))
                .broadcastStart(now - 7200).broadcastEnd(now - 3600).loadCatchupBroadcast(true).build()).get();
        PlayerTest.request(server, "/shift?utc=" + (now - 7200));
        float brightness = player.getWindow().getAttributes().screenBrightness;
        SeekBar bar = player.playerBinding.channelProgressCurrent;
        player.binding.controlsView.show();
        assertTrue(StartProgram.waitFor(() -> bar.getWidth() > 0, 5000));

        long time = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, bar.getWidth() / 4f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        assertEquals(View.VISIBLE, player.binding.videoSeekMinutes.getRoot().getVisibility());
        int minutes = Integer.parseInt(player.binding.videoSeekMinutes.seekMinutes.getText().toString().split(" ")[0]);
        assertTrue(minutes + " min", minutes > 25 && minutes < 35);
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));

        assertEquals(minutes * 60000, PlayerManager.getPlayer().getCurrentPosition(), 60000);
        assertEquals(View.GONE, player.binding.videoSeekMinutes.getRoot().getVisibility());
        assertEquals(brightness, player.getWindow().getAttributes().screenBrightness, 0);
    }

    @Test
    public void theExternalPlayerGetsTheLinkAndPremiumItemsSayTheyNeedPremium() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        Channel channel = newsOne("");
        ChannelDetailsActivity player = open(channel).get();

        PlayerTest.popupItem(player, R.string.item_external_player);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(channel.getSource(), String.valueOf(view.getData()));

        PlayerTest.popupItem(player, R.string.global_search);
        assertEquals(player.getString(R.string.available_only_in_premium), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        PlayerTest.popupItem(player, R.string.item_picture_in_picture);
        assertEquals(player.getString(R.string.available_only_in_premium), ShadowToast.getTextOfLatestToast());
    }

    static void clickRow(DialogFragment dialog, int row) {
        StartProgram.waitFor(() -> dialog.getDialog() != null, 5000);
        RecyclerView rows = dialog.getDialog().findViewById(R.id.media_track_recycler_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        StartProgram.waitFor(() -> rows.findViewHolderForAdapterPosition(row) != null, 5000);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        StartProgram.waitFor(() -> false, 200);
    }
}
