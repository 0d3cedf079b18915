/*
 * Holds the server_info object of a JSON reply, which Gson maps to an XCServerInfo through its
 * serialized name.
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
public class XCInfo {

    /** Server info */
    @SerializedName("server_info")
    @Keep XCServerInfo serverInfo;
}
