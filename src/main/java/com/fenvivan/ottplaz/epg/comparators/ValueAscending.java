package com.fenvivan.ottplaz.epg.comparators;

import com.fenvivan.ottplaz.epg.TimeRange;

import java.util.Comparator;

/**
 * Comparator for sort time ranges by start in ascending order
 *
 */

public class ValueAscending implements Comparator<TimeRange> {

    @Override
    public int compare(TimeRange o1, TimeRange o2) {
        // Only start is compared; ranges with equal starts return zero.
        return (int) (o1.getStart() - o2.getStart());
    }
}
