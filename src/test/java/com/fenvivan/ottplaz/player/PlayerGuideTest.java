/*
 * Tests the guide that the player's popup menu opens over ChannelDetailsActivity, using the server
 * and app from PlayerScreenTest and the helpers in PlayerTest. openGuide chooses "All EPG" and
 * returns the programme list once it has loaded, and guideShown reports whether a
 * ProgramGuideFragment is attached. One test walks through the sequence: a future programme's
 * details, Back closing only the guide, a past programme played from the archive, and a left fling
 * switching to the next channel.
 */
package com.fenvivan.ottplaz.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;


import com.fenvivan.R;
import com.fenvivan.ottplaz.StartProgram;
import com.fenvivan.ottplaz.channelDetails.ChannelDetailsActivity;
import com.fenvivan.ottplaz.dialogs.ProgramDetailsDialog;
import com.fenvivan.ottplaz.epg.EpgChannelProgram;
import com.fenvivan.ottplaz.programguide.ProgramGuideFragment;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.PlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player popup menu's "All EPG": the current channel's guide over the player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerGuideTest extends PlayerScreenTest {

    public PlayerGuideTest() throws Exception {
    }

    /** Chooses "All EPG" in the player's popup menu and waits until the guide lists its programmes. */
    static ListView openGuide(ChannelDetailsActivity player) {
        PlayerTest.popupItem(player, R.string.item_all_epg);
        ProgramGuideFragment guide = StartProgram.find(player.getSupportFragmentManager(), ProgramGuideFragment.class);
        ListView programmes = guide.getView().findViewById(R.id.list_program_guide);
        // "News Later" appears only once the guide's programmes have loaded, so the wait is up to
        // fifteen seconds.
        assertTrue(StartProgram.waitFor(() -> PlayerTest.titles(programmes).contains("News Later"), 15000));
        return programmes;
    }

    static boolean guideShown(ChannelDetailsActivity player) {
        // True while any ProgramGuideFragment is among the player's fragments.
        return player.getSupportFragmentManager().getFragments().stream().anyMatch(ProgramGuideFragment.class::isInstance);
    }

    @Test
    public void allEpgShowsTheChannelsGuideWhereAFutureProgrammeOpensItsDetailsAndAPastOnePlaysFromTheArchive() throws Exception {
        // News One is given catch-up attributes, so its past programmes can be played from the
        // archive.
        PlayerTest.addPlaylist(server, "News One|catchup=\"shift\" catchup-days=\"3\"", "News Two");
        ChannelDetailsActivity player = PlayerTest.click(PlayerTest.openNews(server, app), "News One", app).get();
        // Waits until the server has been asked for News One's stream.
        PlayerTest.request(server, "/News_One");

        ListView programmes = openGuide(player);
        assertTrue(PlayerTest.titles(programmes).containsAll(java.util.Arrays.asList("Old News", "News Now")));
        PlayerTest.clickItem(programmes, PlayerTest.titles(programmes).indexOf("News Later"));
        ProgramDetailsDialog details = StartProgram.find(
                StartProgram.find(player.getSupportFragmentManager(), ProgramGuideFragment.class).getChildFragmentManager(),
                ProgramDetailsDialog.class);
        assertTrue(StartProgram.waitFor(() -> details.getDialog() != null && details.getDialog().isShowing(), 5000));
        assertEquals("News Later", ((TextView) details.getDialog().findViewById(R.id.popup_translation_name)).getText().toString());
        details.dismiss();

        // Back closes the guide first and leaves the player open.
        player.onBackPressed();
        // Running the main looper applies the pending fragment change before the guide is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(guideShown(player));
        assertFalse(player.isFinishing());

        programmes = openGuide(player);
        int old = PlayerTest.titles(programmes).indexOf("Old News");
        // The past programme's start becomes the utc parameter of the archive request checked
        // below.
        long start = ((EpgChannelProgram) programmes.getItemAtPosition(old)).getBroadcastStart();
        PlayerTest.clickItem(programmes, old);
        PlayerTest.request(server, "/News_One?utc=" + start + "&lutc=");
        assertTrue(PlayerManager.getPlayer().getPlayWhenReady());
        // The pick closes the guide over the video.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(guideShown(player));
        assertFalse(player.isFinishing());
        // The archive tab selects the programme that plays.
        ListView archive = player.findViewById(R.id.list_archive);
        // The archive list must both contain the playing programme and have it selected.
        assertTrue(StartProgram.waitFor(() -> PlayerTest.titles(archive).contains("Old News")
                && archive.getSelectedItemPosition() == PlayerTest.titles(archive).indexOf("Old News"), 15000));

        // A fling to the left on the guide goes on to the next channel.
        programmes = openGuide(player);
        long time = SystemClock.uptimeMillis();
        // Down at x 500, a move to 300 and up at 100 on the same row within 40 ms make a fast
        // leftward swipe.
        programmes.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 500, 200, 0));
        programmes.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 300, 200, 0));
        programmes.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, 100, 200, 0));
        PlayerTest.request(server, "/News_Two");
        assertEquals("News Two", AppSettings.getCurrentChannel().getName());
    }
}
