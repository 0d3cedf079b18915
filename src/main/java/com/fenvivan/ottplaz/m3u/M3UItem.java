package com.fenvivan.ottplaz.m3u;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
class M3UItem {
    /** Channel name */
    @NonNull
    private String name = "";

    /** Channel ID */
    @NonNull
    private String identity = "";

    /** Channel URL */
    @NonNull
    private String source = "";

    /** Channel logo URL */
    @NonNull
    private String image = "";

    /** Value from User-Agent parameter */
    @NonNull
    private String userAgent = "";

    /** Value from HTTP-Referrer parameter */
    @NonNull
    private String httpReferer = "";

    /** Group title */
    @NonNull
    private String groupName = "";

    /** Catch-up type */
    private int catchupType;

    /** The number of days for which you can watch archived "catch-up" data */
    private int catchupDays;

    /** Catch-up source URL */
    @NonNull
    private String catchupSource = "";
}
