/*
 * Puts channels from the default playlist first, and every other channel after them; channels
 * within either group compare as equal.
 */
package com.fenvivan.ottplaz.epg.sort;

import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.utils.AppSettings;

import java.util.Comparator;

public class CurrentPlaylistFirstComparator implements Comparator<Channel> {

    private final long currentPlaylistId;

    public CurrentPlaylistFirstComparator() {
        // The default playlist id is read once here, so a later change of default playlist needs a
        // new comparator.
        currentPlaylistId = AppSettings.getDefaultPlaylist().getId();
    }

    @Override
    public int compare(Channel a, Channel b) {
        boolean aMatch = a.getPlaylistId() == currentPlaylistId;
        boolean bMatch = b.getPlaylistId() == currentPlaylistId;
        return Boolean.compare(bMatch, aMatch);
    }
}
