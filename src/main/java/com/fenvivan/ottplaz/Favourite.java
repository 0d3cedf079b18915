/*
 * Immutable value of four strings (playlist source, channel name, channel source, group name);
 * Lombok's @Data derives getters, equals, hashCode and toString from all four, so two instances
 * are equal only when every field matches.
 */
package com.fenvivan.ottplaz;

import androidx.annotation.Keep;

import lombok.Data;
import lombok.NonNull;

@Data
public class Favourite {

    @Keep
    @NonNull
    private final String playlistSource;
    @Keep
    @NonNull
    private final String channelName;
    @Keep
    @NonNull
    private final String channelSource;
    @Keep
    @NonNull
    private final String groupName;

    public Favourite(@NonNull String playlistSource,
                     @NonNull String channelName,
                     @NonNull String channelSource,
                     @NonNull String groupName) {
        this.playlistSource = playlistSource;
        this.channelName = channelName;
        this.channelSource = channelSource;
        this.groupName = groupName;
    }
}
