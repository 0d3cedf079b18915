/*
 * Immutable pair of a playlist source and a group name; Lombok's @Data makes equals and hashCode
 * compare both fields, so instances work as map or set keys.
 */
package com.fenvivan.ottplaz;

import androidx.annotation.Keep;

import lombok.Data;
import lombok.NonNull;

@Data
public class ChannelViewMode {

    @Keep
    @NonNull
    private final String playlistSource;
    @Keep
    @NonNull
    private final String groupName;

    public ChannelViewMode(@NonNull String playlistSource,
                           @NonNull String groupName) {
        this.playlistSource = playlistSource;
        this.groupName = groupName;
    }
}
