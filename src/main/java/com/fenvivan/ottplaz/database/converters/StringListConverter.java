package com.fenvivan.ottplaz.database.converters;

import com.fenvivan.ottplaz.utils.AppUtils;

import f.b.d.f_2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class StringListConverter {

    private static final f_2 gson = new f_2();
    private static final Type stringListType = new f.b.d.z.a<List<String>>(){}.e();

    public static String toJson(List<String> stringList) {

        return AppUtils.trimOrEmpty(gson.r(stringList));
    }

    /**
     * Never returns null: when j yields null for this input, callers get a new empty list they can
     * iterate or add to without checking.
     */
    public static List<String> fromJson(String stringListJson) {

        if (gson.j(stringListJson, stringListType) == null) {
            return new ArrayList<>();
        }

        return gson.j(stringListJson, stringListType);
    }

}
