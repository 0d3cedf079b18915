package com.fenvivan.ottplaz.epg.comparators;

import com.fenvivan.ottplaz.epg.EpgChannelProgram;

import java.util.Comparator;

/**
 * Comparator for sort EPG program list by broadcast start time in descending order
 *
 */

public class StartTimeDescending implements Comparator<EpgChannelProgram> {

    @Override
    public int compare(EpgChannelProgram o1, EpgChannelProgram o2) {
        // Same as StartTimeAscending with the operands swapped; equal starts still return zero.
        return (int) (o2.getBroadcastStart() - o1.getBroadcastStart());
    }
}
