/*
 * Lombok value that pairs a renderer mode id with its channel's identity. The generated
 * constructor rejects null strings with NullPointerException, but rendererId may be null.
 */
package com.fenvivan.ottplaz.channelDetails.rendererMode;

import androidx.annotation.Keep;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

@AllArgsConstructor
@Data
public class Renderer {

    @Keep
    private final Integer rendererId;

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
}
