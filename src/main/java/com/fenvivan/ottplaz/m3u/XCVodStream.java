/*
 * Gson model of one video-on-demand stream entry, with each field filled from the JSON key named
 * in its @SerializedName and stream_id read as an int. Lombok generates the getters, equals,
 * hashCode and toString, and @Keep keeps the field names that Gson reads by reflection.
 */
package com.fenvivan.ottplaz.m3u;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class XCVodStream {
    /** Stream title */
    @SerializedName("name")
    @Keep
    private String name;

    /** Stream ID */
    @SerializedName("stream_id")
    @Keep
    private int streamId;

    /** Stream type */
    @SerializedName("stream_type")
    @Keep
    private String streamType;

    /** Stream logo */
    @SerializedName("stream_icon")
    @Keep
    private String image;

    /** Category ID */
    @SerializedName("category_id")
    @Keep
    private String categoryId;

    /** Container extension of the stream */
    @SerializedName("container_extension")
    @Keep
    private String containerExtension;
}
