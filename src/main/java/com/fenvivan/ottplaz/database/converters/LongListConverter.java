package com.fenvivan.ottplaz.database.converters;

import com.fenvivan.ottplaz.utils.AppUtils;

import f.b.d.f_2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class LongListConverter {

    private static final f_2 gson = new f_2();
    private static final Type longListType = new f.b.d.z.a<List<Long>>(){}.e();

    public static String toJson(List<Long> longList) {

        return AppUtils.trimOrEmpty(gson.r(longList));
    }

    /**
     * Never returns null: a null result from j becomes a new empty list, so callers can iterate or
     * add without a check.
     */
    public static List<Long> fromJson(String longListJson) {

        if (gson.j(longListJson, longListType) == null) {
            return new ArrayList<>();
        }

        return gson.j(longListJson, longListType);
    }

}
