/*
 * Checks that values written by setters in AppFlags, ConfigStore and AppSettings come back through
 * the getters that other code uses, and that premium-only settings read their defaults until
 * "Premium" is stored in MmkvStores.defaultStore. Two channels that differ only in name show which
 * values are kept per channel.
 */
package com.fenvivan.ottplaz.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvivan.ottplaz.MmkvStores;
import com.fenvivan.ottplaz.channel.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Values one screen saves are read back by the code that reads them under another name. */
@RunWith(RobolectricTestRunner.class)
public class AppFlagsTest {

    private final Channel channel = Channel.builder().playlistSource("http://127.0.0.1/list.m3u")
            .name("News").source("http://127.0.0.1/news").groupName("Info").build();
    /**
     * Differs from channel only by name, so a value kept per channel for channel must not show for
     * other.
     */
    private final Channel other = channel.toBuilder().name("Sport").build();

    @Test
    public void premiumGateRefusesUntilThePurchaseFlagIsStored() {
        // These are stored before premium. Until the flag is set, the getters give 0, 50000 and
        // false; afterwards they give the stored size 3, a MinBufferMs of 80000 and true.
        ConfigStore.setBufferSize(3);
        AppSettings.setStartAppFromLastChannel(true);

        assertFalse(AppFlags.isPremium());
        assertEquals(0, ConfigStore.getBufferSize());
        assertEquals(50000, ConfigStore.getBufferMs("MinBufferMs"));
        assertFalse(AppSettings.isStartAppFromLastChannel());

        MmkvStores.defaultStore.encode("Premium", true);

        // Premium being enabled goes together with the stored premium code equalling
        // Keys.premiumSecurityCode().
        assertTrue(AppFlags.isPremiumEnabled() && AppFlags.getPremiumCode().equals(Keys.premiumSecurityCode()));
        assertEquals(3, ConfigStore.getBufferSize());
        assertEquals(80000, ConfigStore.getBufferMs("MinBufferMs"));
        assertTrue(AppSettings.isStartAppFromLastChannel());
    }

    @Test
    public void favouriteSetInTheOptionsIsFoundByTheFavouritesGroup() {
        AppFlags.setFavourite(channel, true);

        assertTrue(AppFlags.isFavourite(channel));
        assertFalse(AppFlags.isFavourite(other));
        // Favourites are grouped by playlist source, so another playlist's source gets an empty
        // list.
        assertEquals("News", AppFlags.getFavouritesByName(channel.getPlaylistSource()).get(0).getChannelName());
        assertTrue(AppFlags.getFavouritesByName("http://127.0.0.1/other.m3u").isEmpty());

        AppFlags.setFavourite(channel, false);
        assertFalse(AppFlags.isFavourite(channel));
        assertTrue(AppFlags.getFavouritesByName(channel.getPlaylistSource()).isEmpty());
    }

    @Test
    public void optionsPicksAreReadUnderTheNamesTheirUsersCall() {
        // The setters and getters use different names; for example, the filtering type 3 is read
        // back by both getChannelFiltering and getFavouritesMatchMode.
        AppFlags.setVideoRenderingMode(2);
        AppFlags.setChannelOptionsFilteringType(3);
        AppFlags.setVideoScalingFullModeByDefault(4);
        AppFlags.setVideoRewindStep(30);

        assertEquals(2, AppFlags.getRendererMode());
        // The player reads the mode per channel: the default until one is chosen for the channel.
        assertEquals(2, AppFlags.getRendererMode(channel));
        AppFlags.saveRendererMode(channel, 1);
        assertEquals(1, AppFlags.getRendererMode(channel));
        assertEquals(2, AppFlags.getRendererMode(other));

        assertEquals(3, AppFlags.getChannelFiltering());
        assertEquals(3, AppFlags.getFavouritesMatchMode());
        // The stored full-mode value 4 is returned, not the argument 2.
        assertEquals(4, AppFlags.getFullModeResizeMode(2));
        assertEquals(30, AppFlags.getRewindStep());
    }
}
