/*
 * Immutable value whose Lombok-generated constructor, getters, equals and hashCode cover playlist,
 * channel, group, orientation and fullscreen flag; the four strings reject null.
 */
package com.fenvivan.ottplaz.channelDetails.videoScaling;

import androidx.annotation.Keep;

import lombok.Data;
import lombok.NonNull;

@Data
public class VideoScaling {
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
     @Keep
     private final int deviceOrientation;
     @Keep
     private final boolean isFullscreen;
}
