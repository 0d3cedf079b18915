package com.fenvivan.ottplaz.database.converters;

import com.fenvivan.ottplaz.utils.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class StringListConverter {

    private static final Gson gson = new Gson();
    private static final Type stringListType = new TypeToken<List<String>>(){}.getType();

    public static String toJson(List<String> stringList) {

        return AppUtils.trimOrEmpty(gson.toJson(stringList));
    }

    /**
     * Never returns null: when fromJson yields null for this input, callers get a new empty list they can
     * iterate or add to without checking.
     */
    public static List<String> fromJson(String stringListJson) {

        if (gson.fromJson(stringListJson, stringListType) == null) {
            return new ArrayList<>();
        }

        return gson.fromJson(stringListJson, stringListType);
    }

}
