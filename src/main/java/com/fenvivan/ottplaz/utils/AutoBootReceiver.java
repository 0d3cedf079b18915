package com.fenvivan.ottplaz.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Declared in the manifest for the boot actions, and registered by ForegroundService while launch
 * on boot is on for the actions its filter lists: while that setting is on, opens AutoBootActivity,
 * which starts the splash screen.
 */
public class AutoBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AppFlags.isLaunchOnSystemStartup(context)) {
            return;
        }
        Intent activity = new Intent(context, AutoBootActivity.class);
        activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(activity);
    }
}
