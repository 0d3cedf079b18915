/*
 * Tests digit entry in the player. press sends each key code to the activity as a down event
 * followed by an up event. The test plays News 3 from a twelve-channel playlist, types 1 and
 * numpad 2, and checks that the overlay shows "12" without switching. After two seconds of looper
 * time the overlay hides and News 12 plays. Typing 99 matches none of the twelve numbers, so the
 * overlay just hides and News 12 keeps playing.
 */
package com.fenvivan.ottplaz.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;


import com.fenvivan.ottplaz.StartProgram;
import com.fenvivan.ottplaz.channelDetails.ChannelDetailsActivity;
import com.fenvivan.ottplaz.utils.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The player's numpad: typed digits show in the overlay and, after a pause, play the channel with that number. */
@RunWith(RobolectricTestRunner.class)
public class PlayerNumpadTest extends PlayerScreenTest {

    public PlayerNumpadTest() throws Exception {
    }

    static void press(ChannelDetailsActivity player, int... keys) {
        for (int key : keys) {
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }

    @Test
    public void typedDigitsShowInTheOverlayAndAfterAPausePlayThatChannelOrJustHide() throws Exception {
        String[] names = new String[12];
        // Names run from "News 1" to "News 12", so "12" is the highest number a typed entry can
        // match.
        for (int i = 0; i < names.length; i++) names[i] = "News " + (i + 1);
        PlayerTest.addPlaylist(server, names);
        ChannelDetailsActivity player = PlayerTest.click(PlayerTest.openNews(server, app), "News 3", app).get();
        PlayerTest.request(server, "/News_3");
        View overlay = player.binding.videoNumpadNumbers.rootFrame;

        // A top-row digit and a numpad digit both add to the same entry.
        press(player, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_NUMPAD_2);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("12", player.binding.videoNumpadNumbers.numpadNumbers.getText().toString());
        // Typing alone does not switch the channel.
        assertEquals("News 3", AppSettings.getCurrentChannel().getName());

        // Advancing the main looper's clock two seconds runs the delayed task that ends the entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, overlay.getVisibility());
        PlayerTest.request(server, "/News_12");
        assertTrue(StartProgram.waitFor(() -> "News 12".equals(AppSettings.getCurrentChannel().getName()), 5000));

        press(player, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9);
        assertEquals("99", player.binding.videoNumpadNumbers.numpadNumbers.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // An extra second gives any channel switch time to show before the checks.
        StartProgram.waitFor(() -> false, 1000);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("News 12", AppSettings.getCurrentChannel().getName());
        assertEquals("News 12", player.playerBinding.channelName.getText().toString());
    }
}
