package com.fenvivan.ottplaz.epg.sort;

import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.utils.AppFlags;

import java.util.Comparator;

public class QueryRelevanceComparator implements Comparator<Channel> {

    /**
     * Key under which each channel's manual sort position is looked up.
     */
    private final String query;

    public QueryRelevanceComparator(String query) {
        this.query = query;
    }

    @Override
    public int compare(Channel chA, Channel chB) {
        int posA = AppFlags.getManualSortPosition(chA, query);
        int posB = AppFlags.getManualSortPosition(chB, query);
        // If neither channel has a positive position for this query, order falls back to ascending
        // id; otherwise positioned channels sort before unpositioned ones, lower positions first.
        if (posA <= 0 && posB <= 0) {
            return (int) (chA.getId() - chB.getId());
        } else if (posA <= 0) {
            return 1;
        } else if (posB <= 0) {
            return -1;
        } else {
            return posA - posB;
        }
    }
}
