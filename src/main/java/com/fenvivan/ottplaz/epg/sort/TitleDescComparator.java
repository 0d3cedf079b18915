/*
 * Orders channels by name from Z to A, ignoring case, by swapping the two operands.
 */
package com.fenvivan.ottplaz.epg.sort;

import com.fenvivan.ottplaz.channel.Channel;

import java.util.Comparator;

public class TitleDescComparator implements Comparator<Channel> {

    @Override
    public int compare(Channel a, Channel b) {
        return b.getName().compareToIgnoreCase(a.getName());
    }
}
