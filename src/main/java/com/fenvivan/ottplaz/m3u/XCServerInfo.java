/*
 * Gson model of the server information object, reading only the timezone field as a string
 * identifier.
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
public class XCServerInfo {
    /** Server's time zone identifier */
    @SerializedName("timezone")
    @Keep
    private String timezone;
}
