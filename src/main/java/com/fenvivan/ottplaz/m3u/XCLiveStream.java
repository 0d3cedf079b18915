package com.fenvivan.ottplaz.m3u;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Gson model for one live stream. A missing key leaves streamId or catchupDays at 0 and any text
 * field null.
 */
@Getter
@EqualsAndHashCode
@ToString
public class XCLiveStream {
    /** Stream title */
    @SerializedName("name")
    @Keep
    private String name;

    /** Stream type */
    @SerializedName("stream_type")
    @Keep
    private String streamType;

    /** Stream ID */
    @SerializedName("stream_id")
    @Keep
    private int streamId;

    /** Stream logo */
    @SerializedName("stream_icon")
    @Keep
    private String image;

    /** Channel id from EPG guide */
    @SerializedName("epg_channel_id")
    @Keep
    private String epgId;

    /** Category ID */
    @SerializedName("category_id")
    @Keep
    private String categoryId;

    /** The number of days for which you can watch archived "catchup" data */
    @SerializedName("tv_archive_duration")
    @Keep
    private int catchupDays;
}
