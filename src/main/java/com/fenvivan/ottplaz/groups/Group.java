/*
 * Lombok value type. @Data adds accessors, equality and toString, and the builder defaults name to
 * an empty string, which @NonNull keeps from being set to null.
 */
package com.fenvivan.ottplaz.groups;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NonNull;

/**
 * @noinspection unused
 */
@Data
@Builder
@AllArgsConstructor
public class Group {
    private long id;
    private long playlistId;
    @NonNull
    @Builder.Default
    private String name = "";

    private int channelCount;
}
