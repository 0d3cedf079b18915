/*
 * Runs a started-only foreground service driven by four action strings. Either start action
 * creates the notification channel and posts an ongoing notification; the EPG-update one then
 * takes a ten-minute partial wake lock, and the launch-on-boot one registers a runtime receiver
 * for boot, screen-on and HDMI audio broadcasts. Either stop action leaves the foreground, stops
 * the service and releases those. The notification's texts follow the launch-on-startup setting
 * read from AppFlags at call time, not the action that arrived. onDestroy releases the wake lock
 * and the receiver as well, so neither outlives the service.
 */
package com.fenvivan.ottplaz;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.fenvivan.R;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AutoBootActivity;
import com.fenvivan.ottplaz.utils.AutoBootReceiver;

public class ForegroundService extends Service {

    /**
     * onStartCommand matches these with equals, so callers must send exactly these strings as the
     * intent action.
     */
    public interface ServiceAction {
        String ACTION_START_EPG_UPDATE = "com.fenvivan.ottplaz".concat(".action.START_EPG_UPDATE");
        String ACTION_STOP_EPG_UPDATE = "com.fenvivan.ottplaz".concat(".action.STOP_EPG_UPDATE");
        String ACTION_START_LAUNCH_ON_BOOT = "com.fenvivan.ottplaz".concat(".action.START_LAUNCH_ON_BOOT");
        String ACTION_STOP_LAUNCH_ON_BOOT = "com.fenvivan.ottplaz".concat(".action.STOP_LAUNCH_ON_BOOT");
    }

    /**
     * Set in onCreate; the wake-lock helpers check it for null before use.
     */
    private PowerManager powerManager;
    /**
     * Replaced by a new lock on each EPG start and kept after release, so release may run on it
     * more than once.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Non-null only while registered; unregisterBootReceiver nulls it again.
     */
    private BroadcastReceiver autoBootReceiver;
    /**
     * Built on first registration and reused afterwards.
     */
    private IntentFilter bootIntentFilter;

    /**
     * Returning null makes the service start-only: it is driven purely by the actions sent to
     * onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system restarts a killed service with a null intent, and this
        // check turns that restart into a no-op.
        if (intent != null && intent.getAction() != null) {

            if (intent.getAction().equals(
                    ServiceAction.ACTION_START_EPG_UPDATE)||
                    intent.getAction().equals(
                            ServiceAction.ACTION_START_LAUNCH_ON_BOOT)
            ) {
                // From Android 8 the channel must exist before startForeground, or the
                // notification cannot be posted.
                createNotificationChannel();
                showForegroundNotification();
                if (intent.getAction().equals(ServiceAction.ACTION_START_EPG_UPDATE)) {
                    acquireWakeLock();
                }
                if (intent.getAction().equals(ServiceAction.ACTION_START_LAUNCH_ON_BOOT)) {
                    registerBootReceiver();
                }
            }
            else if (intent.getAction().equals(
                    ServiceAction.ACTION_STOP_EPG_UPDATE) ||
                    intent.getAction().equals(
                            ServiceAction.ACTION_STOP_LAUNCH_ON_BOOT)
            ) {
                // stopSelf leads to onDestroy, which also releases the lock and unregisters the
                // receiver, so after STOP_EPG_UPDATE the receiver is dropped there.
                stopForeground(true);
                stopSelf();
                releaseWakeLock();
                if (intent.getAction().equals(ServiceAction.ACTION_STOP_LAUNCH_ON_BOOT)) {
                    unregisterBootReceiver();
                }
            }
        }

        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Swiping the app away from recent tasks stops the service, which in turn runs onDestroy's
        // cleanup.
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        releaseWakeLock();
        // The boot receiver is always unregistered here, whatever the launch-on-startup setting.
        unregisterBootReceiver();

        super.onDestroy();
    }

    private void showForegroundNotification() {
        // Must equal the id used in createNotificationChannel so the notification is posted to
        // that channel.
        String channelId = "com.fenvivan.ottplaz";
        String title = "";
        String description = "";
        boolean launchOnBoot = AppFlags.isLaunchOnSystemStartup(getApplicationContext());

        if(launchOnBoot) {
            title = getString(R.string.notification_launch_on_boot_title);
        } else {
            title = getString(R.string.notification_epg_is_updating_title);
            description = getString(R.string.notification_epg_is_updating_description);
        }

        // Tapping the notification opens AutoBootActivity; FLAG_IMMUTABLE is required for
        // PendingIntents on apps targeting Android 12 and later.
        Intent notIntent = new Intent(this, AutoBootActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, notIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notifBuilder = new
                NotificationCompat.Builder(this, channelId)
                .setContentIntent(pIntent)
                .setSmallIcon(R.drawable.ic_status_bar)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setTicker(getString(R.string.app_name))
                .setContentTitle(title)
                .setOngoing(true)
                .setShowWhen(true)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        // The launch-on-boot notification shows only a title; the EPG one adds a description line.
        if (!launchOnBoot) {
            notifBuilder.setContentText(description);
        }

        Notification notification = notifBuilder.build();

        // The fixed id means each start replaces the same notification instead of adding another.
        startForeground(12030, notification);
    }

    /**
     * Channels exist only from API 26; calling this again with the same id updates the channel's
     * name and description rather than duplicating it.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "com.fenvivan.ottplaz";
            String title = "";
            String description = "";
            boolean launchOnBoot = AppFlags.isLaunchOnSystemStartup(getApplicationContext());

            if(launchOnBoot) {
                title = getString(R.string.notification_launch_on_boot_title);
            } else {
                title = getString(R.string.notification_epg_update_title);
                description = getString(R.string.notification_epg_update_description);
            }

            CharSequence name = title;

            // Low importance posts the notification silently.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            if (!launchOnBoot) {
                channel.setDescription(description);
            }

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private void acquireWakeLock() {
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, "Televizo:foreground");
            // Without reference counting a single release frees the lock however many times it was
            // taken, and releasing it again does not throw.
            wakeLock.setReferenceCounted(false);
            // The timeout frees the lock by itself after ten minutes even if no stop action
            // arrives.
            wakeLock.acquire(10*60*1000L /*10 minutes*/);
        }
    }

    private void releaseWakeLock() {
        if (powerManager != null && wakeLock != null) {
            wakeLock.release();
        }
    }

    private void unregisterBootReceiver() {
        if (autoBootReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that isn't
            // registered, so nulling the field keeps a second call (for example from onDestroy
            // after a stop) from reaching it.
            unregisterReceiver(autoBootReceiver);
            autoBootReceiver = null;
        }
    }

    public void registerBootReceiver() {
        if (autoBootReceiver == null) {
            autoBootReceiver = new AutoBootReceiver();
        }
        if (bootIntentFilter == null) {
            bootIntentFilter  = new IntentFilter();
            bootIntentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
            bootIntentFilter.addAction(Intent.ACTION_REBOOT);
            bootIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
            bootIntentFilter.addAction("android.intent.action.QUICKBOOT_POWERON");
            bootIntentFilter.addAction(AudioManager.ACTION_HDMI_AUDIO_PLUG);

            // ACTION_LOCKED_BOOT_COMPLETED exists only from API 24.
            if (Build.VERSION.SDK_INT >= 24) {
                bootIntentFilter.addAction(Intent.ACTION_LOCKED_BOOT_COMPLETED);
            }

            // For ordered broadcasts, priority 1000 puts this receiver ahead of lower-priority
            // ones.
            bootIntentFilter.setPriority(1000);
        }
        // From Android 13 a receiver registered at runtime must say whether other apps may reach it;
        // the system's boot broadcasts reach it either way.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(autoBootReceiver, bootIntentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(autoBootReceiver, bootIntentFilter);
        }
    }
}
