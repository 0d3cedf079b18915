package com.fenvivan.ottplaz;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.IBinder;

import com.bumptech.glide.j_2;
import com.bumptech.glide.r.f_2;
import com.bumptech.glide.r.k.b;
import com.google.android.exoplayer2.k0;
import com.google.android.exoplayer2.k1;
import com.google.android.exoplayer2.ui.l_2;
import com.google.android.exoplayer2.ui.m;
import com.google.android.exoplayer2.ui.n;
import com.fenvivan.ottplaz.channelDetails.ChannelDetailsActivity;
import com.fenvivan.ottplaz.utils.PlaybackPrefs;
import com.fenvivan.ottplaz.utils.PlayerManager;

@SuppressWarnings({"Anonymous2MethodRef", "Convert2Lambda"})
public class PlayerService extends Service {

    private l_2 notificationManager;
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
        if (notificationManager != null) {
            notificationManager.z(null);
            notificationManager = null;
        }
        artworkBitmap = null;
        super.onDestroy();
    }

    // This runs on every start. The notification is built only once, but the current player is
    // attached again each time. The intent is never read, so the null intent a START_STICKY
    // restart delivers is harmless.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initNotification();
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Swiping the app out of recents ends background playback.
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    // Builds once per service instance. Later calls only pass PlayerManager.getPlayer() again, so
    // a replaced player is picked up.
    private void initNotification() {
        if (notificationManager == null) {
            notificationManager = l_2.n(
                this,
                GroupNames.AppKeys.packageKey,
                com.fenvivan.R.string.notification_background_play_title,
                com.fenvivan.R.string.notification_background_play_description,
                12031,
                new l_2.d_2() {
                    @Override
                    public PendingIntent a(k1 player) {
                        Intent intent = new Intent(PlayerService.this, ChannelDetailsActivity.class);
                        return PendingIntent.getActivity(PlayerService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    @Override
                    public CharSequence b(k1 player) {
                        return PlaybackPrefs.getCurrentChannel().getName();
                    }

                    // Returns whatever the last finished load stored: null at first or after an
                    // error, and possibly the previous channel's image. The new image reaches the
                    // caller later through callback.
                    @Override
                    public Bitmap c(k1 player, final l_2.b callback) {
                        com.bumptech.glide.r.j.c<Bitmap> target = new com.bumptech.glide.r.j.c<Bitmap>() {
                            @Override
                            public void b(Bitmap resource, b<? super Bitmap> transition) {
                                // The bitmap is kept so the next synchronous call can return it
                                // straight away.
                                artworkBitmap = resource;
                                callback.a(artworkBitmap);
                            }

                            @Override
                            public void h(Drawable placeholder) {
                                // ignore
                            }

                            @Override
                            public void d(Drawable errorDrawable) {
                                // Clearing it stops a failed load from leaving an old image
                                // behind.
                                artworkBitmap = null;
                            }
                        };

                        // Any exception while setting up the load is only printed. The cached
                        // bitmap is still returned.
                        try {
                            Context context = getApplicationContext();
                            if (context != null) {
                                com.bumptech.glide.b.t(context).n(target);

                                f_2 options = new f_2()
                                        .f0(480)
                                        .d();

                                j_2<Bitmap> glide = com.bumptech.glide.b.t(context)
                                        .k()
                                        .J0(PlaybackPrefs.normalizeUrl(PlaybackPrefs.getCurrentChannel().getImage()))
                                        .a(options);

                                glide.h(com.bumptech.glide.load.n.j_2.c_3).D0(target);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return artworkBitmap;
                    }

                    @Override
                    public CharSequence d(k1 player) {
                        return PlaybackPrefs.getCurrentChannel().getBroadcastName();
                    }

                    @Override
                    public CharSequence e(k1 player) {
                        return m.a(this, player);
                    }
                },
                new l_2.f_2() {
                    @Override
                    public void a(int notificationId, Notification notification, boolean ongoing) {
                        // When not ongoing, stopForeground(false) keeps the notification on screen
                        // and lets the service stop being foreground.
                        if (ongoing) {
                            startForeground(notificationId, notification);
                        } else {
                            stopForeground(false);
                        }
                    }

                    @Override
                    public void b(int notificationId, Notification notification) {
                        n.b(this, notificationId, notification);
                    }

                    @Override
                    public void c(int notificationId) {
                        n.a(this, notificationId);
                    }

                    @Override
                    public void d(int notificationId, boolean dismissedByUser) {
                        // A dismissed notification ends the service, and onDestroy then releases
                        // the manager.
                        stopSelf();
                    }
                }
            );

            notificationManager.w(getResources().getColor(com.fenvivan.R.color.colorPrimary));
            notificationManager.A(com.fenvivan.R.drawable.ic_status_bar);
            notificationManager.D(true);
            notificationManager.G(true);
            notificationManager.B(false);
            notificationManager.C(false);
            notificationManager.E(false);
            notificationManager.F(false);

            notificationManager.x(new NoSeekPlayer());
        }

        // Runs even when the manager already existed.
        if (notificationManager != null) {
            notificationManager.z(PlayerManager.getPlayer());
        }
    }

    // Both overrides return false unconditionally. Everything else is inherited from k0 unchanged.
    static class NoSeekPlayer extends k0 {

        @Override
        public boolean d() {
            return false;
        }

        @Override
        public boolean k() {
            return false;
        }

    }

}
