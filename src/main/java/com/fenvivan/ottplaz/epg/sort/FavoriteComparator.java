package com.fenvivan.ottplaz.epg.sort;

import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.utils.AppSettings;

import java.util.Comparator;

public class FavoriteComparator implements Comparator<Channel> {

    @Override
    public int compare(Channel a, Channel b) {
        boolean bFavourite = AppSettings.saveFavourite(b);
        boolean aFavourite = AppSettings.saveFavourite(a);
        // Arguments are reversed so channels flagged true sort first; equal flags return zero and
        // keep their order under a stable sort.
        return Boolean.compare(bFavourite, aFavourite);
    }
}
