package com.fenvivan.ottplaz.utils;

import android.content.Context;

import com.google.android.exoplayer2.l0;
import com.google.android.exoplayer2.m0;
import com.google.android.exoplayer2.o0;
import com.google.android.exoplayer2.s1;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.u1;
import com.google.android.exoplayer2.upstream.t;
import com.google.android.exoplayer2.upstream.u;
import com.google.android.exoplayer2.upstream.y;
import com.google.android.exoplayer2.w0;
import com.google.android.exoplayer2.x0;
import com.fenvivan.ottplaz.MmkvStores;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Map;

/**
 * Static holder for one player and the factories it is built from. Each piece is rebuilt only when
 * the settings it was built with change. Rebuilding the track selector or the renderers factory
 * releases the player, so the next setupPlayer builds a fresh one.
 */
public final class PlayerManager {

    private static y.b httpDataSourceFactory;
    private static com.google.android.exoplayer2.upstream.m.a dataSourceFactory;
    private static s1 mediaSourceFactory;
    private static DefaultTrackSelector trackSelector;
    private static u1 player;

    private static x0 loadControl;
    private static w0 playbackParameters;

    private static String lastUrl = "";
    private static String lastReferer = "";
    private static int lastRendererMode;
    private static int lastTrackMode;
    private static String lastAudioLanguage = "";
    private static String lastTextLanguage = "";
    private static String lastTextFallbackLanguage = "";
    private static boolean lastTunnelingEnabled = false;


    /**
     * Built once and cached until reset().
     */
    private static w0 buildPlaybackParameters() {
        if (playbackParameters == null) {
            l0.b builder = new l0.b();
            builder.c(1f);
            builder.b(1f);
            playbackParameters = builder.a();
        }

        return playbackParameters;
    }

    /**
     * Built once. Later changes to the buffer settings apply only after reset() clears this cache.
     */
    private static x0 buildLoadControl() {
        if (loadControl == null) {
            m0.a builder = new m0.a();
            builder.b(
                    AppSettings2.getBufferMs("MinBufferMs"),
                    AppSettings2.getBufferMs("MaxBufferMs"),
                    AppSettings2.getBufferMs("BufferForPlaybackMs"),
                    AppSettings2.getBufferMs("BufferForPlaybackAfterRebufferMs")
            );
            loadControl = builder.a();
        }

        return loadControl;
    }

    /**
     * Order matters: track selector, then renderers factory, then player. The player is built from
     * both, and rebuilding either one drops the existing player.
     */
    public static void setupPlayer(Context context) {
        int maxChannelCount = AppSettings2.getMaxAudioChannelCount();
        String preferredAudioCodec = AppSettings.getPreferredAudioCodec();
        String preferredAudioLanguage = AppSettings2.getPreferredAudioLanguage();
        String preferredTextLanguage = AppSettings.getPreferredSubtitleLanguage();
        boolean tunnelingEnabled = AppSettings.isSelectUndeterminedTextLanguage();

        // The last* fields mirror what the current selector was built with.
        // lastTextFallbackLanguage holds the preferred audio codec, and lastTunnelingEnabled holds
        // the value from isSelectUndeterminedTextLanguage. Strings are compared after trimming, so
        // whitespace-only differences do not trigger a rebuild.
        if ((trackSelector == null ||
                maxChannelCount != lastTrackMode ||
                !AppUtils.trimOrEmpty(preferredAudioLanguage).equals(AppUtils.trimOrEmpty(lastAudioLanguage)) ||
                !AppUtils.trimOrEmpty(preferredTextLanguage).equals(AppUtils.trimOrEmpty(lastTextLanguage)) ||
                !AppUtils.trimOrEmpty(preferredAudioCodec).equals(AppUtils.trimOrEmpty(lastTextFallbackLanguage)) ||
                tunnelingEnabled != lastTunnelingEnabled
        )) {
            lastTrackMode = maxChannelCount;
            lastAudioLanguage = preferredAudioLanguage;
            lastTextFallbackLanguage = preferredAudioCodec;
            lastTextLanguage = preferredTextLanguage;
            lastTunnelingEnabled = tunnelingEnabled;
            trackSelector = null;
            trackSelector = new DefaultTrackSelector(context);
            DefaultTrackSelector.d_2 parametersBuilder = trackSelector.m();
            parametersBuilder.o(maxChannelCount);
            parametersBuilder.r(preferredAudioCodec);
            parametersBuilder.p(preferredAudioLanguage);
            parametersBuilder.t(preferredTextLanguage);
            parametersBuilder.x(tunnelingEnabled);
            parametersBuilder.m(true);

            parametersBuilder.l(true);
            trackSelector.L(parametersBuilder);

            // The existing player was built with the old selector, so it is released for
            // setupPlayer to rebuild.
            releasePlayer();
        }

        // Setup RenderersFactory
        setupRenderersFactory(context);

        if (player == null) {
            u1.b playerBuilder;
            // Both branches use the same factory. A load control from the buffer settings is added
            // only when the buffer size is non-zero.
            if (AppSettings2.getBufferSize() == 0) { // if Option isn't set
                playerBuilder = new u1.b(context, mediaSourceFactory);
            } else {
                playerBuilder = new u1.b(context, mediaSourceFactory);
                playerBuilder.y(buildLoadControl());
            }

            playerBuilder.z(trackSelector);
            playerBuilder.x(buildPlaybackParameters());
            player = playerBuilder.w();
        }
    }

    private static void setupRenderersFactory(Context context) {
        int currentMode = AppSettings.getRendererMode(PlaybackPrefs.getCurrentChannel());

        // The mode is read per current channel, so switching to a channel with another mode
        // rebuilds the factory and releases the player.
        if (mediaSourceFactory == null || (currentMode != lastRendererMode)) {
            mediaSourceFactory = null;
            lastRendererMode = currentMode;
            o0 factory = new o0(context);
            factory.i(currentMode);
            mediaSourceFactory = factory;

            releasePlayer();
        }
    }

    public static int getBrightness() {
        MMKV transientStore = MmkvStores.defaultStore;
        if (transientStore != null) {
            return transientStore.e("VideoAppBrightness", -1);
        }

        return -1;
    }

    public synchronized static com.google.android.exoplayer2.upstream.m.a getDataSourceFactory(final Context context) {
        // Get User-Agent
        String userAgent = AppUtils.userAgent(0);
        // Get Referer
        String referer = PlaybackPrefs.getCurrentChannel().getReferer();

        // This check must run before getHttpDataSourceFactory, because that call overwrites
        // lastUrl and lastReferer. Note that lastUrl holds the user agent.
        if (dataSourceFactory == null || !userAgent.equals(lastUrl) || !referer.equals(lastReferer)) {
            dataSourceFactory = null;
            dataSourceFactory = new t(context, getHttpDataSourceFactory(userAgent, referer));
        }

        return dataSourceFactory;
    }

    public static DefaultTrackSelector getTrackSelector() {
        if (player != null) {
            return (DefaultTrackSelector) player.O0();
        }

        return null;
    }

    private synchronized static y.b getHttpDataSourceFactory(final String userAgent, final String referer) {
        if (httpDataSourceFactory == null || !userAgent.equals(lastUrl) || !referer.equals(lastReferer)) {
            httpDataSourceFactory = null;
            u.b factory = new u.b();
            factory.h(userAgent);
            factory.e(8000);
            factory.g(8000);
            factory.d(true);
            httpDataSourceFactory = factory;
            // A Referer header is added only for a non-empty referer.
            if (!referer.isEmpty()) {
                Map<String, String> header = new HashMap<>();
                header.put("Referer", referer);
                httpDataSourceFactory.b(header);
            }
            lastUrl = userAgent;
            lastReferer = referer;
        }

        return httpDataSourceFactory;
    }

    public static u1 getPlayer() {
        return player;
    }

    public static com.google.android.exoplayer2.trackselection.k_2 getCurrentTracks() {
        if (player != null) {
            return player.V();
        }

        return null;
    }

    public static boolean isFullScreenAtStart() {
        MMKV transientStore = MmkvStores.defaultStore;

        if (transientStore == null) {
            return false;
        }

        // The stored value is honoured only when the premium flag is set and the security code
        // matches. Otherwise this returns false.
        boolean pro = AppSettings.isPremium() && AppSettings.getPremiumSecurityCode().equals(Keys.premiumSecurityCode());

        boolean value = false;
        if (pro) {
            value = transientStore.d("FullScreenAtStart", false);
        }

        return value;
    }

    public static boolean isPlayerInFullscreen() {
        MMKV transientStore = MmkvStores.defaultStore;

        if (transientStore != null) {
            return transientStore.d("PlayerInFullscreen", false);
        }

        return false;
    }

    public static boolean isRebootVideoPlayer() {
        MMKV transientStore = MmkvStores.defaultStore;
        // Defaults to true, both with no store and with no stored value.
        if (transientStore == null) return true;
        return transientStore.d("RebootVideoPlayer", true);
    }

    public static boolean isShowClock() {
        MMKV transientStore = MmkvStores.defaultStore;
        if (transientStore != null) return transientStore.d("ShowClock", true);
        return true;
    }

    /**
     * Drops every cached piece, so the next setupPlayer rebuilds them all from the current
     * settings, including the load control and playback parameters.
     */
    public static void reset() {
        releasePlayer();

        dataSourceFactory = null;
        httpDataSourceFactory = null;
        mediaSourceFactory = null;
        loadControl = null;
        playbackParameters = null;
        trackSelector = null;
    }

    private static void releasePlayer() {
        if (player != null) {
            player.U0();
            player = null;
        }
    }

    public static void setBrightness(int brightness) {
        MMKV transientStore = MmkvStores.defaultStore;
        if (transientStore != null) {
            transientStore.l("VideoAppBrightness", brightness);
        }
    }

    public static void setFullScreenAtStart(boolean value) {
        MMKV transientStore = MmkvStores.defaultStore;
        if (transientStore != null) {
            transientStore.p("FullScreenAtStart", value);
        }
    }

    public static void setPlayerInFullscreen(boolean flag) {
        MMKV transientStore = MmkvStores.defaultStore;
        if (transientStore != null) {
            transientStore.p("PlayerInFullscreen", flag);
        }
    }

    public static void setRebootVideoPlayer(boolean value) {
        MMKV transientStore = MmkvStores.defaultStore;
        if (transientStore != null) {
            transientStore.p("RebootVideoPlayer", value);
        }
    }

    public static void setShowClock(boolean flag) {
        MMKV transientStore = MmkvStores.defaultStore;
        if (transientStore != null) {
            transientStore.p("ShowClock", flag);
        }
    }
}
