/*
 * Orders channels that AppFlags marks as favourite before the rest; two favourites, or two
 * non-favourites, compare as equal.
 */
package com.fenvivan.ottplaz.epg.sort;

import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.utils.AppFlags;

import java.util.Comparator;

public class FavoriteComparator implements Comparator<Channel> {

    @Override
    public int compare(Channel a, Channel b) {
        boolean bFavourite = AppFlags.isFavourite(b);
        boolean aFavourite = AppFlags.isFavourite(a);
        return Boolean.compare(bFavourite, aFavourite);
    }
}
