/*
 * Pairs a player resize mode with its list label; unset builder mode defaults to -1.
 */
package com.fenvivan.ottplaz.channelDetails.videoScaling;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NonNull;

@Data
@Builder
@AllArgsConstructor
public class VideoScalingMode {
    @Builder.Default private final int mode = -1;
    @Builder.Default @NonNull private final String name = "";
}
