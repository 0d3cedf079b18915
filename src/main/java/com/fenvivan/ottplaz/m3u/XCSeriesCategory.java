/*
 * Gson model of one series category entry, mapping category_id and category_name to id and name;
 * @Keep keeps the fields under shrinking.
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
public class XCSeriesCategory {
    /** Category ID */
    @SerializedName("category_id")
    @Keep
    private String id;
    /** Category title */
    @SerializedName("category_name")
    @Keep
    private String name;
}
