/*
 * Runs background playback as a started service that shows a media notification for the player
 * held by PlayerManager. onStartCommand builds the PlayerNotificationManager once and rebinds the
 * current player on every start; the notification's title, text, tap target and artwork are read
 * from AppSettings' current channel. The notification listener puts the service in the foreground
 * while the notification is ongoing and stops the service when it is cancelled, and onDestroy
 * detaches the player. NoSeekPlayer strips the seek controls.
 */
package com.fenvivan.ottplaz;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.fenvivan.ottplaz.channelDetails.ChannelDetailsActivity;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.PlayerManager;

@SuppressWarnings({"Anonymous2MethodRef", "Convert2Lambda"})
public class PlayerService extends Service {

    // Created on the first start command and kept for the service's lifetime; set back to null in
    // onDestroy.
    private PlayerNotificationManager notificationManager;
    // Last artwork Glide delivered; returned at once to the notification while a newer load runs,
    // and cleared when a load fails or the service is destroyed.
    private Bitmap artworkBitmap;

    @Override
    public IBinder onBind(Intent intent) {  // Binder is not used
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Detaching the player means the manager no longer holds or listens to it after the
        // service ends.
        if (notificationManager != null) {
            notificationManager.setPlayer(null);
            notificationManager = null;
        }
        artworkBitmap = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initNotification();
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // argument is not read here, so a null intent on restart is harmless.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Swiping the app away from recents ends the service, which then runs onDestroy.
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    private void initNotification() {
        // Repeated start commands reuse the one manager; only the player binding below is
        // refreshed each time.
        if (notificationManager == null) {
            // Also creates the notification channel; the channel ID comes from
            // GroupNames.Keys.PACKAGE_KEY and the same notification ID is used for every update.
            notificationManager = PlayerNotificationManager.createWithNotificationChannel(
                this,
                GroupNames.Keys.PACKAGE_KEY,
                com.fenvivan.R.string.notification_background_play_title,
                com.fenvivan.R.string.notification_background_play_description,
                12031,
                new PlayerNotificationManager.MediaDescriptionAdapter() {
                    @Override
                    public PendingIntent createCurrentContentIntent(Player player) {
                        // Tapping the notification opens the channel details screen; request code
                        // 0 means one PendingIntent is shared and updated in place.
                        Intent intent = new Intent(PlayerService.this, ChannelDetailsActivity.class);
                        return PendingIntent.getActivity(PlayerService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    @Override
                    public CharSequence getCurrentContentTitle(Player player) {
                        // Read on each notification update, so a channel switch in AppSettings
                        // changes the title on the next refresh.
                        return AppSettings.getCurrentChannel().getName();
                    }

                    @Override
                    public Bitmap getCurrentLargeIcon(Player player, final PlayerNotificationManager.BitmapCallback callback) {
                        CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                artworkBitmap = resource;
                                callback.onBitmap(artworkBitmap);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                // ignore
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                // A failed load drops the old artwork but never calls the
                                // callback, so the notification keeps its current icon until the
                                // next update asks again.
                                artworkBitmap = null;
                            }
                        };

                        try {
                            Context context = getApplicationContext();
                            if (context != null) {
                                com.bumptech.glide.Glide.with(context).clear(target);

                                // Fits the image within 480 by 480 pixels keeping its aspect
                                // ratio, e.g. a 1920x1080 logo becomes 480x270.
                                RequestOptions options = new RequestOptions()
                                        .override(480)
                                        .centerInside();

                                RequestBuilder<Bitmap> glide = com.bumptech.glide.Glide.with(context)
                                        .asBitmap()
                                        .load(AppSettings.normalizeUrl(AppSettings.getCurrentChannel().getImage()))
                                        .apply(options);

                                // DATA caches the original downloaded bytes on disk, so loading
                                // the same logo again can skip the network.
                                glide.diskCacheStrategy(DiskCacheStrategy.DATA).into(target);
                            }
                        } catch (Exception e) {
                            // Any exception while setting up the load is only logged; the cached
                            // artwork is still returned below.
                            e.printStackTrace();
                        }

                        return artworkBitmap;
                    }

                    @Override
                    public CharSequence getCurrentContentText(Player player) {
                        return AppSettings.getCurrentChannel().getBroadcastName();
                    }
                },
                new PlayerNotificationManager.NotificationListener() {
                    @Override
                    public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
                        // While the notification is ongoing the service runs in the foreground
                        // with it; otherwise stopForeground(false) leaves the foreground state but
                        // keeps the notification shown.
                        if (ongoing) {
                            startForeground(notificationId, notification);
                        } else {
                            stopForeground(false);
                        }
                    }

                    @Override
                    public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
                        // Whether the user or the manager removed the notification, the service
                        // ends.
                        stopSelf();
                    }
                }
            );

            notificationManager.setColor(getResources().getColor(com.fenvivan.R.color.colorPrimary));
            notificationManager.setSmallIcon(com.fenvivan.R.drawable.ic_status_bar);
            // Only play/pause and stop are offered; next, previous and the elapsed-time
            // chronometer are turned off below.
            notificationManager.setUsePlayPauseActions(true);
            notificationManager.setUseStopAction(true);
            notificationManager.setUseChronometer(false);
            notificationManager.setUseNextAction(false);
            notificationManager.setUsePreviousAction(false);
            notificationManager.setUsePreviousActionInCompactView(false);

            // NoSeekPlayer keeps fast-forward and rewind out of the notification.
            notificationManager.setControlDispatcher(new NoSeekPlayer());
        }

        if (notificationManager != null) {
            // Each start binds whatever player PlayerManager holds at that moment.
            notificationManager.setPlayer(PlayerManager.getPlayer());
        }
    }

    // Both overrides return false unconditionally. Everything else is inherited from DefaultControlDispatcher unchanged.
    static class NoSeekPlayer extends DefaultControlDispatcher {

        @Override
        public boolean isFastForwardEnabled() {
            return false;
        }

        @Override
        public boolean isRewindEnabled() {
            return false;
        }

    }

}
