package com.fenvivan.ottplaz.epg.comparators;

import com.fenvivan.ottplaz.epg.EpgChannelProgram;

import java.util.Comparator;

/**
 * Comparator for sort EPG program list by broadcast start time in ascending order
 *
 */

public class StartTimeAscending implements Comparator<EpgChannelProgram> {

    @Override
    public int compare(EpgChannelProgram o1, EpgChannelProgram o2) {
        // Equal start times return zero, leaving tied programs in their existing order under a
        // stable sort.
        return (int) (o1.getBroadcastStart() - o2.getBroadcastStart());
    }
}
