package com.fenvivan.ottplaz.database.converters;

import com.fenvivan.ottplaz.utils.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class LongListConverter {

    private static final Gson gson = new Gson();
    private static final Type longListType = new TypeToken<List<Long>>(){}.getType();

    public static String toJson(List<Long> longList) {

        return AppUtils.trimOrEmpty(gson.toJson(longList));
    }

    /**
     * Never returns null: a null result from fromJson becomes a new empty list, so callers can iterate or
     * add without a check.
     */
    public static List<Long> fromJson(String longListJson) {

        if (gson.fromJson(longListJson, longListType) == null) {
            return new ArrayList<>();
        }

        return gson.fromJson(longListJson, longListType);
    }

}
