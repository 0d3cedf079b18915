/*
 * Immutable pair of long start and end values, stored exactly as given.
 */
package com.fenvivan.ottplaz.epg;

@SuppressWarnings("WeakerAccess")
public class TimeRange {

    private final long start, end;

    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getEnd() { return end; }

    public long getStart() { return start; }

}
