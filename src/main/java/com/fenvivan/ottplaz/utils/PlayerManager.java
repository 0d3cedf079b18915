/*
 * Builds and caches a single ExoPlayer and its supporting objects in static fields, rebuilding
 * each piece only when the settings it was built from change. setupPlayer compares track-selection
 * settings with the last-used values, then the renderer mode through setupRenderersFactory; either
 * change releases the player, which is then rebuilt from the current selector, renderers factory,
 * optional load control and live speed control. getDataSourceFactory caches HTTP factories keyed
 * on user agent and referer. The other methods read and write playback preferences in the MMKV
 * store, falling back to defaults when it is null, and reset drops the player and every cached
 * object.
 */
package com.fenvivan.ottplaz.utils;

import android.content.Context;

import com.google.android.exoplayer2.DefaultLivePlaybackSpeedControl;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.LivePlaybackSpeedControl;
import com.google.android.exoplayer2.LoadControl;
import com.fenvivan.ottplaz.MmkvStores;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Map;

public final class PlayerManager {

    private static HttpDataSource.Factory httpDataSourceFactory;
    private static DataSource.Factory dataSourceFactory;
    private static RenderersFactory mediaSourceFactory;
    private static DefaultTrackSelector trackSelector;
    private static SimpleExoPlayer player;

    private static LoadControl loadControl;
    private static LivePlaybackSpeedControl playbackParameters;

    /**
     * Inputs the cached objects were last built from; lastUrl holds the user agent and lastReferer
     * the referer of the current HTTP factory.
     */
    private static String lastUrl = "";
    private static String lastReferer = "";
    /**
     * lastRendererMode is the extension renderer mode of the current renderers factory;
     * lastTrackMode holds the max audio channel count given to the selector.
     */
    private static int lastRendererMode;
    private static int lastTrackMode;
    /**
     * Remaining selector inputs: lastTextFallbackLanguage holds the preferred audio codec and
     * lastTunnelingEnabled the select-undetermined-text-language flag.
     */
    private static String lastAudioLanguage = "";
    private static String lastTextLanguage = "";
    private static String lastTextFallbackLanguage = "";
    private static boolean lastTunnelingEnabled = false;


    /**
     * Built once and reused until reset; fallback min and max speeds of 1 keep live playback at
     * normal speed when the stream defines no speed range.
     */
    private static LivePlaybackSpeedControl buildPlaybackParameters() {
        if (playbackParameters == null) {
            DefaultLivePlaybackSpeedControl.Builder builder = new DefaultLivePlaybackSpeedControl.Builder();
            builder.setFallbackMinPlaybackSpeed(1f);
            builder.setFallbackMaxPlaybackSpeed(1f);
            playbackParameters = builder.build();
        }

        return playbackParameters;
    }

    /**
     * Built once from the four ConfigStore buffer durations; later changes to them take effect
     * only after reset clears this cache.
     */
    private static LoadControl buildLoadControl() {
        if (loadControl == null) {
            DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();
            builder.setBufferDurationsMs(
                    ConfigStore.getBufferMs("MinBufferMs"),
                    ConfigStore.getBufferMs("MaxBufferMs"),
                    ConfigStore.getBufferMs("BufferForPlaybackMs"),
                    ConfigStore.getBufferMs("BufferForPlaybackAfterRebufferMs")
            );
            loadControl = builder.build();
        }

        return loadControl;
    }

    public static void setupPlayer(Context context) {
        int maxChannelCount = ConfigStore.getMaxAudioChannelCount();
        String preferredAudioCodec = AppFlags.getPreferredAudioCodec();
        String preferredAudioLanguage = ConfigStore.getPreferredAudioLanguage();
        String preferredTextLanguage = AppFlags.getPreferredSubtitleLanguage();
        boolean tunnelingEnabled = AppFlags.isSelectUndeterminedTextLanguage();

        // Any change in channel count, audio language, text language, audio codec or the
        // undetermined-text flag rebuilds the selector; strings are compared after
        // AppUtils.trimOrEmpty on both sides.
        if ((trackSelector == null ||
                maxChannelCount != lastTrackMode ||
                !AppUtils.trimOrEmpty(preferredAudioLanguage).equals(AppUtils.trimOrEmpty(lastAudioLanguage)) ||
                !AppUtils.trimOrEmpty(preferredTextLanguage).equals(AppUtils.trimOrEmpty(lastTextLanguage)) ||
                !AppUtils.trimOrEmpty(preferredAudioCodec).equals(AppUtils.trimOrEmpty(lastTextFallbackLanguage)) ||
                tunnelingEnabled != lastTunnelingEnabled
        )) {
            // The new inputs are recorded first, so the next call with the same settings skips
            // this branch.
            lastTrackMode = maxChannelCount;
            lastAudioLanguage = preferredAudioLanguage;
            lastTextFallbackLanguage = preferredAudioCodec;
            lastTextLanguage = preferredTextLanguage;
            lastTunnelingEnabled = tunnelingEnabled;
            trackSelector = null;
            trackSelector = new DefaultTrackSelector(context);
            DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();
            parametersBuilder.setMaxAudioChannelCount(maxChannelCount);
            parametersBuilder.setPreferredAudioMimeType(preferredAudioCodec);
            parametersBuilder.setPreferredAudioLanguage(preferredAudioLanguage);
            parametersBuilder.setPreferredTextLanguage(preferredTextLanguage);
            parametersBuilder.setSelectUndeterminedTextLanguage(tunnelingEnabled);
            // Lets the selector choose tracks beyond reported renderer capabilities and audio
            // constraints when none fit, rather than choosing none.
            parametersBuilder.setExceedRendererCapabilitiesIfNecessary(true);

            parametersBuilder.setExceedAudioConstraintsIfNecessary(true);
            trackSelector.setParameters(parametersBuilder);

            // The existing player was built with the old selector, so it is released and rebuilt
            // below with the new one.
            releasePlayer();
        }

        // Setup RenderersFactory
        setupRenderersFactory(context);

        // The player is null on first use, after reset, or when the selector or renderer check
        // released it; otherwise it is kept unchanged.
        if (player == null) {
            SimpleExoPlayer.Builder playerBuilder;
            // Both branches build the same way; only a nonzero buffer size adds the cached load
            // control, otherwise ExoPlayer keeps its default.
            if (ConfigStore.getBufferSize() == 0) { // if Option isn't set
                playerBuilder = new SimpleExoPlayer.Builder(context, mediaSourceFactory);
            } else {
                playerBuilder = new SimpleExoPlayer.Builder(context, mediaSourceFactory);
                playerBuilder.setLoadControl(buildLoadControl());
            }

            playerBuilder.setTrackSelector(trackSelector);
            playerBuilder.setLivePlaybackSpeedControl(buildPlaybackParameters());
            player = playerBuilder.build();
        }
    }

    private static void setupRenderersFactory(Context context) {
        int currentMode = AppFlags.getRendererMode(AppSettings.getCurrentChannel());

        // The mode comes from AppFlags for the current channel, so switching to a channel with a
        // different mode replaces the factory and releases the player.
        if (mediaSourceFactory == null || (currentMode != lastRendererMode)) {
            mediaSourceFactory = null;
            lastRendererMode = currentMode;
            DefaultRenderersFactory factory = new DefaultRenderersFactory(context);
            factory.setExtensionRendererMode(currentMode);
            mediaSourceFactory = factory;

            releasePlayer();
        }
    }

    /**
     * Returns -1 both when no brightness is stored and when the store is null.
     */
    public static int getBrightness() {
        MMKV transientStore = MmkvStores.defaultStore;
        if (transientStore != null) {
            return transientStore.decodeInt("VideoAppBrightness", -1);
        }

        return -1;
    }

    /**
     * Synchronized together with getHttpDataSourceFactory; both rebuild when the channel's user
     * agent or referer differs from what the HTTP factory last recorded.
     */
    public synchronized static DataSource.Factory getDataSourceFactory(final Context context) {
        // Get User-Agent: the playlist's, else the app's
        String userAgent = AppSettings.getCurrentChannel().getUserAgent();
        if (userAgent.isEmpty()) userAgent = AppUtils.userAgent(0);
        // Get Referer
        String referer = AppSettings.getCurrentChannel().getHttpReferer();

        // This check runs before getHttpDataSourceFactory updates lastUrl and lastReferer, so on a
        // change both factories are replaced together.
        if (dataSourceFactory == null || !userAgent.equals(lastUrl) || !referer.equals(lastReferer)) {
            dataSourceFactory = null;
            dataSourceFactory = new DefaultDataSourceFactory(context, getHttpDataSourceFactory(userAgent, referer));
        }

        return dataSourceFactory;
    }

    public static DefaultTrackSelector getTrackSelector() {
        if (player != null) {
            // The cast holds because setupPlayer builds the player only with a
            // DefaultTrackSelector; before the first setup or after reset this returns null.
            return (DefaultTrackSelector) player.getTrackSelector();
        }

        return null;
    }

    private synchronized static HttpDataSource.Factory getHttpDataSourceFactory(final String userAgent, final String referer) {
        if (httpDataSourceFactory == null || !userAgent.equals(lastUrl) || !referer.equals(lastReferer)) {
            httpDataSourceFactory = null;
            DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory();
            factory.setUserAgent(userAgent);
            // Connect and read time out after 8000 ms, and redirects may switch between HTTP and
            // HTTPS.
            factory.setConnectTimeoutMs(8000);
            factory.setReadTimeoutMs(8000);
            factory.setAllowCrossProtocolRedirects(true);
            httpDataSourceFactory = factory;
            // A Referer header is added only for a non-empty referer; an empty one sends none.
            if (!referer.isEmpty()) {
                Map<String, String> header = new HashMap<>();
                header.put("Referer", referer);
                httpDataSourceFactory.setDefaultRequestProperties(header);
            }
            // Recorded after the factory is built, so the next call from either method sees no
            // change.
            lastUrl = userAgent;
            lastReferer = referer;
        }

        return httpDataSourceFactory;
    }

    public static SimpleExoPlayer getPlayer() {
        return player;
    }

    public static com.google.android.exoplayer2.trackselection.TrackSelectionArray getCurrentTracks() {
        if (player != null) {
            return player.getCurrentTrackSelections();
        }

        return null;
    }

    public static boolean isFullScreenAtStart() {
        MMKV transientStore = MmkvStores.defaultStore;

        if (transientStore == null) {
            return false;
        }

        // The stored preference counts only when the premium flag is set and the stored security
        // code equals Keys.premiumSecurityCode(); otherwise false is returned.
        boolean pro = AppFlags.isPremium() && AppFlags.getPremiumSecurityCode().equals(Keys.premiumSecurityCode());

        boolean value = false;
        if (pro) {
            value = transientStore.decodeBool("FullScreenAtStart", false);
        }

        return value;
    }

    public static boolean isPlayerInFullscreen() {
        MMKV transientStore = MmkvStores.defaultStore;

        if (transientStore != null) {
            return transientStore.decodeBool("PlayerInFullscreen", false);
        }

        return false;
    }

    /**
     * While the player is not in full screen the system bars take room, so views pad less.
     */
    public static boolean isCompactMode() {
        return !isPlayerInFullscreen();
    }

    public static boolean isRebootVideoPlayer() {
        MMKV transientStore = MmkvStores.defaultStore;
        // Defaults to true both when nothing is stored and when the store is null, unlike the
        // false defaults of the fullscreen flags.
        if (transientStore == null) return true;
        return transientStore.decodeBool("RebootVideoPlayer", true);
    }

    public static boolean isShowClock() {
        MMKV transientStore = MmkvStores.defaultStore;
        if (transientStore != null) return transientStore.decodeBool("ShowClock", true);
        return true;
    }

    /**
     * Releases the player before clearing the factories, selector and controls; the last-input
     * fields stay, but the null caches force setupPlayer and getDataSourceFactory to rebuild
     * everything.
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

    /**
     * Nulling the field after release is what makes setupPlayer build a new player.
     */
    private static void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * These setters write only while the store exists; with a null store the value is dropped.
     */
    public static void setBrightness(int brightness) {
        MMKV transientStore = MmkvStores.defaultStore;
        if (transientStore != null) {
            transientStore.encode("VideoAppBrightness", brightness);
        }
    }

    public static void setFullScreenAtStart(boolean value) {
        MMKV transientStore = MmkvStores.defaultStore;
        if (transientStore != null) {
            transientStore.encode("FullScreenAtStart", value);
        }
    }

    public static void setPlayerInFullscreen(boolean flag) {
        MMKV transientStore = MmkvStores.defaultStore;
        if (transientStore != null) {
            transientStore.encode("PlayerInFullscreen", flag);
        }
    }

    public static void setRebootVideoPlayer(boolean value) {
        MMKV transientStore = MmkvStores.defaultStore;
        if (transientStore != null) {
            transientStore.encode("RebootVideoPlayer", value);
        }
    }

    public static void setShowClock(boolean flag) {
        MMKV transientStore = MmkvStores.defaultStore;
        if (transientStore != null) {
            transientStore.encode("ShowClock", flag);
        }
    }
}
