package com.fenvivan.ottplaz.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.fenvivan.R;
import com.fenvivan.ottplaz.Blocked;
import com.fenvivan.ottplaz.Favourite;
import com.fenvivan.ottplaz.MinutesWatched;
import com.fenvivan.ottplaz.MmkvStores;
import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.settings.SettingsItem;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;
import com.yariksoffice.lingver.Lingver;

import java.util.ArrayList;
import java.util.List;

/**
 * Main settings and per-channel state. Premium, the parental password and the session flags live
 * in the default store, the user's settings in the "SharedPreferences" store, and each kind of
 * per-channel state in the store MmkvStores opens for it. While a store is null, every getter
 * returns its default and every setter does nothing.
 */
public class AppFlags {

    private static final Gson gson = new Gson();

    // Premium

    public static boolean isPremium() {
        MMKV mmkv = MmkvStores.defaultStore;
        return mmkv != null && mmkv.decodeBool("Premium", false);
    }

    public static boolean isPremiumEnabled() {
        return isPremium();
    }

    public static String getPremiumSecurityCode() {
        MMKV mmkv = MmkvStores.defaultStore;
        return mmkv != null ? mmkv.decodeString("PremiumSecurityCode", "") : "";
    }

    public static String getPremiumCode() {
        return getPremiumSecurityCode();
    }

    // Only BackupActivity writes these: it clears the premium state before a backup is written, so
    // no backup file carries it, and then puts back the values it read.
    public static void setPremium(boolean premium) {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv != null) {
            mmkv.encode("Premium", premium);
        }
    }

    public static void setPremiumSecurityCode(String code) {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv != null) {
            mmkv.encode("PremiumSecurityCode", code);
        }
    }

    // Premium earned for a while by watching ads; the ad service is not part of this app, so
    // nothing sets it.
    public static boolean isRewardedPremiumActive() {
        MMKV mmkv = MmkvStores.defaultStore;
        return mmkv != null && mmkv.decodeBool("RewardedPremium", false);
    }

    public static void setShowPurchaseDialog(boolean show) {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv != null) {
            mmkv.encode("ShowPurchaseDialog", show);
        }
    }

    public static boolean isShowPurchaseDialog() {
        MMKV mmkv = MmkvStores.defaultStore;
        return mmkv != null && mmkv.decodeBool("ShowPurchaseDialog", false);
    }

    // Parental control password: an empty password means parental control is off

    public static void setPassword(String password) {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv != null) {
            mmkv.encode("ParentalControlPassword", password == null ? "" : password);
        }
    }

    public static boolean hasPassword() {
        MMKV mmkv = MmkvStores.defaultStore;
        return mmkv != null && !mmkv.decodeString("ParentalControlPassword", "").isEmpty();
    }

    public static boolean checkPassword(String password) {
        MMKV mmkv = MmkvStores.defaultStore;
        return mmkv != null && mmkv.decodeString("ParentalControlPassword", "").equals(password);
    }

    // Group channel counts kept in memory ("GroupsInMemory")

    public static void clearStore() {
        MMKV mmkv = MmkvStores.groupsStore;
        if (mmkv != null) {
            mmkv.clearAll();
        }
    }

    public static boolean isStoreEmpty() {
        MMKV mmkv = MmkvStores.groupsStore;
        return mmkv == null || mmkv.count() == 0;
    }

    public static boolean hasKey(String key) {
        MMKV mmkv = MmkvStores.groupsStore;
        return mmkv != null && mmkv.containsKey(key);
    }

    public static int getInt(String key) {
        MMKV mmkv = MmkvStores.groupsStore;
        return mmkv != null ? mmkv.decodeInt(key, 0) : 0;
    }

    public static void setInt(String key, int value) {
        MMKV mmkv = MmkvStores.groupsStore;
        if (mmkv != null) {
            mmkv.encode(key, value);
        }
    }

    // Favourites, blocked channels and minutes watched, keyed by the channel's playlist, name,
    // link and group

    public static void setFavourite(Channel channel, boolean favourite) {
        MMKV mmkv = MmkvStores.favouritesStore;
        if (mmkv == null) {
            return;
        }

        String key = favouriteKey(channel);
        if (favourite) {
            mmkv.encode(key, true);
        } else {
            mmkv.removeValueForKey(key);
        }
    }

    public static boolean isFavourite(Channel channel) {
        MMKV mmkv = MmkvStores.favouritesStore;
        return mmkv != null && mmkv.containsKey(favouriteKey(channel));
    }

    /**
     * The favourites of the playlists whose sources are given.
     */
    public static List<Favourite> getFavouritesByIds(List<String> playlistSources) {
        List<Favourite> favourites = new ArrayList<>();
        MMKV mmkv = MmkvStores.favouritesStore;
        if (mmkv == null || playlistSources == null) {
            return favourites;
        }

        for (String key : mmkv.allKeys()) {
            try {
                Favourite favourite = gson.fromJson(key, Favourite.class);
                if (favourite != null && playlistSources.contains(favourite.getPlaylistSource())) {
                    favourites.add(favourite);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return favourites;
    }

    public static List<Favourite> getFavouritesByName(String playlistSource) {
        List<String> playlistSources = new ArrayList<>();
        playlistSources.add(playlistSource);
        return getFavouritesByIds(playlistSources);
    }

    /**
     * Favourites match channels as the channel filtering option says: 0 by name, 3 by name and
     * group, 1 by link, 2 by name and link.
     */
    public static int getFavouritesMatchMode() {
        return getChannelFiltering();
    }

    public static void setChannelBlocked(Channel channel, boolean blocked) {
        MMKV mmkv = MmkvStores.blockedStore;
        if (mmkv == null) {
            return;
        }

        String key = blockedKey(channel);
        if (blocked) {
            mmkv.encode(key, true);
        } else {
            mmkv.removeValueForKey(key);
        }
    }

    public static boolean isBlocked(Channel channel) {
        MMKV mmkv = MmkvStores.blockedStore;
        return mmkv != null && mmkv.containsKey(blockedKey(channel));
    }

    public static int getMinutesWatched(Channel channel) {
        MMKV mmkv = MmkvStores.minutesWatchedStore;
        return mmkv != null ? mmkv.decodeInt(gson.toJson(new MinutesWatched(channel.getPlaylistSource(),
                channel.getName(), channel.getSource(), channel.getGroupName()), MinutesWatched.class), 0) : 0;
    }

    public static boolean isMinutesWatchedStoreEmpty() {
        MMKV mmkv = MmkvStores.minutesWatchedStore;
        return mmkv == null || mmkv.count() == 0;
    }

    public static void clearMinutesWatchedStore() {
        MMKV mmkv = MmkvStores.minutesWatchedStore;
        if (mmkv != null) {
            mmkv.clearAll();
        }
    }

    // Manual sort: positions from 1 in the order the user left, per group

    public static void saveManualSortPositions(List<Channel> channels, String groupName) {
        MMKV mmkv = MmkvStores.manualSortIdsStore;
        if (mmkv == null || channels == null) {
            return;
        }

        for (int i = 0; i < channels.size(); i++) {
            mmkv.encode(channelKey(channels.get(i)) + "%" + groupName, i + 1);
        }
    }

    public static int getManualSortPosition(Channel channel, String groupName) {
        MMKV mmkv = MmkvStores.manualSortIdsStore;
        return mmkv != null ? mmkv.decodeInt(channelKey(channel) + "%" + groupName, 0) : 0;
    }

    public static boolean isManualSortStoreEmpty() {
        MMKV mmkv = MmkvStores.manualSortIdsStore;
        return mmkv == null || mmkv.count() == 0;
    }

    public static void clearManualSortStore() {
        MMKV mmkv = MmkvStores.manualSortIdsStore;
        if (mmkv != null) {
            mmkv.clearAll();
        }
    }

    // Renderer mode: the default from the options, or the one chosen for a channel

    public static void setVideoRenderingMode(int mode) {
        MMKV mmkv = MmkvStores.sharedPreferencesStore;
        if (mmkv != null) {
            mmkv.encode("VideoRenderingMode", mode);
        }
    }

    public static int getRendererMode() {
        MMKV mmkv = MmkvStores.sharedPreferencesStore;
        return mmkv != null ? mmkv.decodeInt("VideoRenderingMode", 0) : 0;
    }

    public static void saveRendererMode(Channel channel, Integer mode) {
        MMKV mmkv = MmkvStores.rendererModeStore;
        if (mmkv != null && mode != null) {
            mmkv.encode(channelKey(channel), mode);
        }
    }

    public static int getRendererMode(Channel channel) {
        MMKV mmkv = MmkvStores.rendererModeStore;
        return mmkv != null ? mmkv.decodeInt(channelKey(channel), getRendererMode()) : getRendererMode();
    }

    // Video scaling: the defaults for full screen and window, or the one chosen for a channel in
    // an orientation and mode

    public static void setVideoScalingFullModeByDefault(int mode) {
        MMKV mmkv = MmkvStores.sharedPreferencesStore;
        if (mmkv != null) {
            mmkv.encode("VideoScalingFullModeByDefault", mode);
        }
    }

    public static int getFullModeResizeMode(int defaultMode) {
        MMKV mmkv = MmkvStores.sharedPreferencesStore;
        return mmkv != null ? mmkv.decodeInt("VideoScalingFullModeByDefault", defaultMode) : defaultMode;
    }

    public static void setVideoScalingWindowModeByDefault(int mode) {
        MMKV mmkv = MmkvStores.sharedPreferencesStore;
        if (mmkv != null) {
            mmkv.encode("VideoScalingWindowModeByDefault", mode);
        }
    }

    public static int getWindowModeResizeMode() {
        MMKV mmkv = MmkvStores.sharedPreferencesStore;
        return mmkv != null ? mmkv.decodeInt("VideoScalingWindowModeByDefault", 0) : 0;
    }

    public static void saveVideoScaling(Channel channel, int orientation, boolean fullscreen, int mode) {
        MMKV mmkv = MmkvStores.videoScalingModeStore;
        if (mmkv != null) {
            mmkv.encode(channelKey(channel) + "%" + orientation + "%" + fullscreen, mode);
        }
    }

    public static int getVideoScaling(Channel channel, int orientation, boolean fullscreen) {
        int defaultMode = fullscreen ? getFullModeResizeMode(0) : getWindowModeResizeMode();
        MMKV mmkv = MmkvStores.videoScalingModeStore;
        return mmkv != null
                ? mmkv.decodeInt(channelKey(channel) + "%" + orientation + "%" + fullscreen, defaultMode)
                : defaultMode;
    }

    // Options

    public static void setChannelOptionsFilteringType(int type) {
        MMKV mmkv = MmkvStores.sharedPreferencesStore;
        if (mmkv != null) {
            mmkv.encode("ChannelFiltering", type);
        }
    }

    public static int getChannelFiltering() {
        MMKV mmkv = MmkvStores.sharedPreferencesStore;
        return mmkv != null ? mmkv.decodeInt("ChannelFiltering", 0) : 0;
    }

    public static void setVideoRewindStep(int seconds) {
        MMKV mmkv = MmkvStores.sharedPreferencesStore;
        if (mmkv != null) {
            mmkv.encode("VideoRewindStep", seconds);
        }
    }

    public static int getRewindStep() {
        MMKV mmkv = MmkvStores.sharedPreferencesStore;
        return mmkv != null ? mmkv.decodeInt("VideoRewindStep", 60) : 60;
    }

    public static void setClockPosition(int position) {
        MMKV mmkv = MmkvStores.sharedPreferencesStore;
        if (mmkv != null) {
            mmkv.encode("ClockPosition", position);
        }
    }

    public static int getClockPosition() {
        MMKV mmkv = MmkvStores.sharedPreferencesStore;
        return mmkv != null ? mmkv.decodeInt("ClockPosition", 0) : 0;
    }

    /**
     * The id of the app language, a key of OptionsActivity.languageCodes; 0 follows the system.
     */
    public static void setAppLanguage(int languageId) {
        MMKV mmkv = MmkvStores.sharedPreferencesStore;
        if (mmkv != null) {
            mmkv.encode("AppLanguage", languageId);
        }
    }

    public static int getAppLanguage() {
        MMKV mmkv = MmkvStores.sharedPreferencesStore;
        return mmkv != null ? mmkv.decodeInt("AppLanguage", 0) : 0;
    }

    public static int getLanguageIndex() {
        return getAppLanguage();
    }

    /**
     * Applies the stored language and shows its name on the language row of the settings list.
     */
    public static void updatePrefLang(Context context, ArrayAdapter<SettingsItem> adapter) {
        AppUtils.applyThemeMode(context);

        for (int i = 0; i < adapter.getCount(); i++) {
            SettingsItem item = adapter.getItem(i);
            if (item != null && item.getName().equals(context.getString(R.string.item_app_language))) {
                item.setDescription(AppUtils.capitalize(
                        Lingver.getInstance().getLocale().getDisplayLanguage()));
            }
        }
        adapter.notifyDataSetChanged();
    }

    // Channel numbers

    public static void setDisplayChannelNumbers(boolean display) {
        setFlag("DisplayChannelNumbers", display);
    }

    public static boolean isDisplayChannelNumbers(Context context) {
        return getFlag("DisplayChannelNumbers");
    }

    public static void setShowNumbersOnlyInFavourites(boolean onlyInFavourites) {
        setFlag("ShowNumbersOnlyInFavourites", onlyInFavourites);
    }

    public static boolean isShowNumbersOnlyInFavourites(Context context) {
        return getFlag("ShowNumbersOnlyInFavourites");
    }

    public static void setStartNumbersFromOne(boolean fromOne) {
        setFlag("StartNumbersFromOne", fromOne);
    }

    public static boolean isStartNumbersFromOne(Context context) {
        return getFlag("StartNumbersFromOne");
    }

    // Switches of the settings screens

    public static void setFavouritesFromAllPlaylists(boolean fromAllPlaylists) {
        setFlag("FavouritesFromAllPlaylists", fromAllPlaylists);
    }

    public static boolean isFavouritesFromAllPlaylists() {
        return getFlag("FavouritesFromAllPlaylists");
    }

    public static void setLaunchOnSystemStartup(boolean launch) {
        setFlag("LaunchOnSystemStartup", launch);
    }

    public static boolean isLaunchOnSystemStartup(Context context) {
        return getFlag("LaunchOnSystemStartup");
    }

    /**
     * The foreground service holds the boot receiver, so it stays while launch on boot is on.
     */
    public static boolean isServiceNeeded(Context context) {
        return isLaunchOnSystemStartup(context);
    }

    public static void setBackgroundPlayEnabled(boolean enabled) {
        setFlag("BackgroundPlayEnabled", enabled);
    }

    public static boolean isBackgroundPlayEnabled(Context context) {
        return getFlag("BackgroundPlayEnabled");
    }

    public static boolean isTrustInvalidSSL() {
        return getFlag("TrustInvalidSSL");
    }

    public static boolean isMultimediaTunneling() {
        return getFlag("MultimediaTunneling");
    }

    public static boolean isHardwareAccelerationForChannelDetails() {
        return getFlag("HardwareAccelerationForChannelDetails");
    }

    // Global search toggles

    public static void setGSShowFavouritesFirst(boolean value) {
        setFlag("GSShowFavouritesFirst", value);
    }

    public static boolean isGSShowFavouritesFirst() {
        return getFlag("GSShowFavouritesFirst");
    }

    public static void setGSShowCatchupOnly(boolean value) {
        setFlag("GSShowCatchupOnly", value);
    }

    public static boolean isGSShowCatchupOnly() {
        return getFlag("GSShowCatchupOnly");
    }

    public static void setGSSearchInDescriptionAlso(boolean value) {
        setFlag("GSSearchInDescriptionAlso", value);
    }

    public static boolean isGSSearchInDescriptionAlso() {
        return getFlag("GSSearchInDescriptionAlso");
    }

    public static void setGSSearchInAllPlaylists(boolean value) {
        setFlag("GSSearchInAllPlaylists", value);
    }

    public static boolean isGSSearchInAllPlaylists() {
        return getFlag("GSSearchInAllPlaylists");
    }

    // Tracks: the choices made in the track dialog; null language means none preferred

    public static void setPreferredAudioCodec(String mimeType) {
        setString("PreferredAudioCodec", mimeType);
    }

    public static String getPreferredAudioCodec() {
        MMKV mmkv = MmkvStores.sharedPreferencesStore;
        return mmkv != null ? mmkv.decodeString("PreferredAudioCodec", null) : null;
    }

    public static void setPreferredSubtitleLanguage(String language) {
        setString("PreferredSubtitleLanguage", language);
    }

    public static String getPreferredSubtitleLanguage() {
        MMKV mmkv = MmkvStores.sharedPreferencesStore;
        return mmkv != null ? mmkv.decodeString("PreferredSubtitleLanguage", null) : null;
    }

    public static void setSelectUndeterminedTextLanguage(boolean select) {
        setFlag("SelectUndeterminedTextLanguage", select);
    }

    public static boolean isSelectUndeterminedTextLanguage() {
        return getFlag("SelectUndeterminedTextLanguage");
    }

    // Session state of the channel list and picture-in-picture

    public static void setPipStatus(boolean enabled) {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv != null) {
            mmkv.encode("PipEnabled", enabled);
        }
    }

    public static boolean isPipEnabled() {
        MMKV mmkv = MmkvStores.defaultStore;
        return mmkv != null && mmkv.decodeBool("PipEnabled", false);
    }

    public static void setChannelListActivityOpened(boolean opened) {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv != null) {
            mmkv.encode("ChannelListActivityOpened", opened);
        }
    }

    // The favourites and blocked stores are keyed by their key classes as JSON, so a set and a
    // later question about the same channel build the same key.
    private static String favouriteKey(Channel channel) {
        return gson.toJson(new Favourite(channel.getPlaylistSource(), channel.getName(),
                channel.getSource(), channel.getGroupName()), Favourite.class);
    }

    private static String blockedKey(Channel channel) {
        return gson.toJson(new Blocked(channel.getPlaylistSource(), channel.getName(),
                channel.getSource(), channel.getGroupName()), Blocked.class);
    }

    private static String channelKey(Channel channel) {
        return channel.getPlaylistSource() + "%" + channel.getName() + "%" + channel.getSource()
                + "%" + channel.getGroupName();
    }

    private static void setFlag(String key, boolean value) {
        MMKV mmkv = MmkvStores.sharedPreferencesStore;
        if (mmkv != null) {
            mmkv.encode(key, value);
        }
    }

    private static boolean getFlag(String key) {
        MMKV mmkv = MmkvStores.sharedPreferencesStore;
        return mmkv != null && mmkv.decodeBool(key, false);
    }

    private static void setString(String key, String value) {
        MMKV mmkv = MmkvStores.sharedPreferencesStore;
        if (mmkv == null) {
            return;
        }

        if (value == null) {
            mmkv.removeValueForKey(key);
        } else {
            mmkv.encode(key, value);
        }
    }
}
