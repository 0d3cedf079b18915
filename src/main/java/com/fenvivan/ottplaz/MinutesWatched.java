/*
 * Holds four non-null strings; Lombok's @Data builds the constructor with null checks, getters,
 * equals, hashCode and toString, and @Keep retains the fields.
 */
package com.fenvivan.ottplaz;

import androidx.annotation.Keep;

import lombok.Data;
import lombok.NonNull;

@Data
public class MinutesWatched {

    @Keep @NonNull private final String playlistSource;
    @Keep @NonNull private final String channelName;
    @Keep @NonNull private final String channelSource;
    @Keep @NonNull private final String groupName;

}
