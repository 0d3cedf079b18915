/*
 * Resolves the display names of the all-channels and favorites groups from string resources, and
 * holds a fixed key built from the package name.
 */
package com.fenvivan.ottplaz;

import android.content.Context;

import com.fenvivan.R;

public class GroupNames {

    public static String getAllChannelsName(Context context) {
        return context.getString(R.string.group_all_channels);
    }

    public static String getFavoritesName(Context context) {
        return context.getString(R.string.group_favorites);
    }

    /**
     * PACKAGE_KEY is built once, when the interface is initialised.
     */
    public interface Keys {
        /**
         * Plain concatenation, giving "com.fenvivan.ottplaz12031".
         */
        String PACKAGE_KEY = "com.fenvivan.ottplaz".concat(String.valueOf(12031));
    }
}
