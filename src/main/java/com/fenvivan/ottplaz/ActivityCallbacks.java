/*
 * Holds an Activity reference and exposes prepare and release hooks whose bodies are empty.
 */
package com.fenvivan.ottplaz;

import android.app.Activity;

public class ActivityCallbacks {

    private final Activity activity;

    public ActivityCallbacks(Activity activity) {
        this.activity = activity;
    }

    public void onPrepare() {
    }

    public void onRelease() {
    }
}
