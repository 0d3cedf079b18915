/*
 * Converts between dp and pixels by the screen density, rounding half away from zero; at density
 * 1.5, 3 dp gives 5 px and -3 dp gives -5 px.
 */
package com.fenvivan.ottplaz.utils;

import android.content.Context;

public class DimensionUtils {

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp >= 0 ? (dp * scale + 0.5f) : -(-dp * scale + 0.5f));
    }

    public static int pxToDp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px >= 0 ? (px / scale + 0.5f) : -(-px / scale + 0.5f));
    }
}
