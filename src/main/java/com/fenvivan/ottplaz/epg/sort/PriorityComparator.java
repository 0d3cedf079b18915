/*
 * Sorts channels by minutes watched from AppFlags, most first, so 5 comes before 2; when neither
 * exceeds zero, ascending channel id decides.
 */
package com.fenvivan.ottplaz.epg.sort;

import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.utils.AppFlags;

import java.util.Comparator;

public class PriorityComparator implements Comparator<Channel> {

    @Override
    public int compare(Channel a, Channel b) {
        int priorityA = AppFlags.getMinutesWatched(a);
        int priorityB = AppFlags.getMinutesWatched(b);
        if (priorityA <= 0 && priorityB <= 0) {
            return (int) (a.getId() - b.getId());
        }
        return priorityB - priorityA;
    }
}
