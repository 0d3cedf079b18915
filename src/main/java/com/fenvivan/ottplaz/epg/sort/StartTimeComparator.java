/*
 * Orders channels by ascending channel id alone; no broadcast time is read.
 */
package com.fenvivan.ottplaz.epg.sort;

import com.fenvivan.ottplaz.channel.Channel;

import java.util.Comparator;

public class StartTimeComparator implements Comparator<Channel> {

    @Override
    public int compare(Channel a, Channel b) {
        return (int) (a.getId() - b.getId());
    }
}
