/*
 * Orders channels alphabetically by name, A to Z, ignoring letter case.
 */
package com.fenvivan.ottplaz.epg.sort;

import com.fenvivan.ottplaz.channel.Channel;

import java.util.Comparator;

public class TitleAscComparator implements Comparator<Channel> {

    @Override
    public int compare(Channel a, Channel b) {
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
