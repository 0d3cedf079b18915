/*
 * Immutable description of one selectable player track: the renderer, group and track indices that
 * address it in the track selector's mapped track info, plus its display name, format id,
 * language, audio channel count and sample MIME type. Lombok supplies getters and field-based
 * equals, hashCode and toString.
 */
package com.fenvivan.ottplaz.channelDetails.tracks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class MediaTrack {
    private final int rendererIndex;
    private final int groupIndex;
    /**
     * Group and track index are both -1 for the subtitle turn-off entry, whose id is
     * "RENDERER_IS_OFF" and whose channel count is C.LENGTH_UNSET.
     */
    private final int trackIndex;
    private final String trackName;
    private final String fullTrackId;
    private final String trackLanguage;
    private final int audioChannelCount;
    private final String audioCodec;

    public MediaTrack(@NonNull final int rendererIndex,
                      @NonNull final int groupIndex,
                      @NonNull final int trackIndex,
                      @NonNull final String trackName,
                      @Nullable final String fullTrackId,
                      @Nullable final String trackLanguage,
                      final int audioChannelCount,
                      @Nullable final String audioCodec) {
        this.rendererIndex = rendererIndex;
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
        this.trackName = trackName;
        this.fullTrackId = fullTrackId;
        this.trackLanguage = trackLanguage;
        this.audioChannelCount = audioChannelCount;
        this.audioCodec = audioCodec;
    }
}
