/*
 * Reads and writes app settings through static getters and setters over the shared MMKV store in
 * MmkvStores.sharedPreferencesStore. Every method checks that store for null first. In that case
 * getters return a fixed fallback and setters do nothing, so writes made before the store exists
 * are lost without notice. Setters call MMKV's edit() with no commit or apply, because MMKV stores
 * each put as it is made. The buffer setter expands one tier number into four millisecond keys,
 * which the buffer getters read back only when the premium check passes, and resetPreferences
 * moves the default SharedPreferences data into the store and copies a few values from two other
 * preference files.
 */
package com.fenvivan.ottplaz.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenvivan.ottplaz.MmkvStores;
import com.fenvivan.ottplaz.channel.Channel;
import com.tencent.mmkv.MMKV;

import locale.language.manager.LanguageManager;

public class ConfigStore {

    public static boolean isHideAllChannelsCount() {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return false;

        return sharedPrefsMmkv.getBoolean("HideAllChannelsCount", false);
    }

    @SuppressLint("CommitPrefEdits")
    public static void setHideAllChannelsCount(boolean newValue) {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return;

        sharedPrefsMmkv.edit().putBoolean("HideAllChannelsCount", newValue);
    }


    public static boolean isForceLandscapeInFullscreen() {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return false;

        return sharedPrefsMmkv.getBoolean("ForceLandscapeInFullscreen", false);
    }

    @SuppressLint("CommitPrefEdits")
    public static void setForceLandscapeInFullscreen(boolean newValue) {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return;

        sharedPrefsMmkv.edit().putBoolean("ForceLandscapeInFullscreen", newValue);
    }


    /**
     * The fallback of 2 applies both when the store is missing and when nothing was ever saved;
     * the setter stores any int with no range check.
     */
    public static int getMaxAudioChannelCount() {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return 2;

        return sharedPrefsMmkv.getInt("MaxAudioChannelCount", 2);
    }

    @SuppressLint("CommitPrefEdits")
    public static void setMaxAudioChannelCount(int newValue) {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return;

        sharedPrefsMmkv.edit().putInt("MaxAudioChannelCount", newValue);
    }


    public static boolean isHideBlockedGroups() {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return false;

        return sharedPrefsMmkv.getBoolean("HideBlockedGroups", false);
    }

    @SuppressLint("CommitPrefEdits")
    public static void setHideBlockedGroups(boolean newValue) {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return;

        sharedPrefsMmkv.edit().putBoolean("HideBlockedGroups", newValue);
    }


    public static boolean isHideBlockedChannels() {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return false;

        return sharedPrefsMmkv.getBoolean("HideBlockedChannels", false);
    }

    @SuppressLint("CommitPrefEdits")
    public static void setHideBlockedChannels(boolean newValue) {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return;


        sharedPrefsMmkv.edit().putBoolean("HideBlockedChannels", newValue);
    }


    public static int getEpgSourcesCount() {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return 0;


        return sharedPrefsMmkv.getInt("EpgSourcesCount", 0);
    }

    @SuppressLint("CommitPrefEdits")
    public static void setEpgSourcesCount(int newValue) {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return;

        sharedPrefsMmkv.edit().putInt("EpgSourcesCount", newValue);
    }


    /**
     * A value of 1, whether stored or the fallback, reaches the default branch of
     * DensityScaler.getTextScalePercent, which means 100 percent text scale.
     */
    public static int getDensityTextType() {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return 1;

        return sharedPrefsMmkv.getInt("DensityTextType", 1);
    }

    @SuppressLint("CommitPrefEdits")
    public static void setDensityTextType(int newValue) {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return;

        sharedPrefsMmkv.edit().putInt("DensityTextType", newValue);

    }


    /**
     * Falls back to the language LanguageManager reports at call time, so an unset preference
     * follows the current app language rather than a fixed value.
     */
    public static String getPreferredAudioLanguage() {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return LanguageManager.getInstance().getLanguage();

        return sharedPrefsMmkv.getString("PreferredAudioLanguage", LanguageManager.getInstance().getLanguage());
    }

    @SuppressLint("CommitPrefEdits")
    public static void setPreferredAudioLanguage(String newValue) {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return;

        sharedPrefsMmkv.edit().putString("PreferredAudioLanguage", newValue);

    }


    /**
     * Returns the stored buffer tier only when the premium check below passes, otherwise 0, which
     * setBufferSize handles in its default branch.
     */
    public static int getBufferSize() {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return 0;

        boolean isPremiumVersion = false;
        // Premium needs both the flag and a security code equal to Keys.premiumSecurityCode(); a
        // mismatched code counts as non-premium.
        if (AppFlags.isPremium() && AppFlags.getPremiumSecurityCode().equals(Keys.premiumSecurityCode())) {
            isPremiumVersion = true;
        }

        if (isPremiumVersion)
            return sharedPrefsMmkv.getInt("BufferSizeV2", 0);

        return 0;
    }

    /**
     * Translates one tier number into four buffer durations in milliseconds and stores them next
     * to the tier, so getBufferMs can read each one by key name.
     */
    @SuppressLint("CommitPrefEdits")
    public static void setBufferSize(int newValue) {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return;

        int minBufferMs;
        int maxBufferMs;
        int bufferForPlaybackMs;
        int bufferForPlaybackAfterRebufferMs;

        // Example: tier 3 stores 80000 for both minimum and maximum buffer, 15000 before playback
        // starts and 30000 after a rebuffer; tier 4 is the smallest, with a 1000 ms start buffer.
        switch (newValue) {

            case 1:
                minBufferMs = 60000;
                maxBufferMs = 60000;
                bufferForPlaybackMs = 5000;
                bufferForPlaybackAfterRebufferMs = 10000;

                break;

            case 2:
                minBufferMs = 70000;
                maxBufferMs = 70000;
                bufferForPlaybackMs = 10000;
                bufferForPlaybackAfterRebufferMs = 20000;

                break;

            case 3:
                minBufferMs = 80000;
                maxBufferMs = 80000;
                bufferForPlaybackMs = 15000;
                bufferForPlaybackAfterRebufferMs = 30000;

                break;

            case 4:
                minBufferMs = 30000;
                maxBufferMs = 30000;
                bufferForPlaybackMs = 1000;
                bufferForPlaybackAfterRebufferMs = 2000;

                break;

            // Tier 0 and every unlisted number land here, and these four values equal the defaults
            // in getBufferMs, so an unset tier and tier 0 behave alike.
            default:
                minBufferMs = 50000;
                maxBufferMs = 50000;
                bufferForPlaybackMs = 2500;
                bufferForPlaybackAfterRebufferMs = 5000;
        }

        // The tier is saved as given even when it hit the default branch, so getBufferSize can
        // return a number such as 9 whose durations are the default ones.
        sharedPrefsMmkv.edit().putInt("BufferSizeV2", newValue);

        sharedPrefsMmkv.edit().putInt("MinBufferMs", minBufferMs);
        sharedPrefsMmkv.edit().putInt("MaxBufferMs", maxBufferMs);
        sharedPrefsMmkv.edit().putInt("BufferForPlaybackMs", bufferForPlaybackMs);
        sharedPrefsMmkv.edit().putInt("BufferForPlaybackAfterRebufferMs", bufferForPlaybackAfterRebufferMs);

    }


    /**
     * Returns one buffer duration by key name; bufferTypeName must not be null, because a Java
     * switch on a null String throws NullPointerException.
     */
    public static int getBufferMs(final String bufferTypeName) {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return 0;

        // These defaults match the default tier in setBufferSize; any other key name gets 0.
        final int defaultValue;

        switch (bufferTypeName) {
            case "MinBufferMs":
                defaultValue = 50000;
                break;

            case "MaxBufferMs":
                defaultValue = 50000;
                break;

            case "BufferForPlaybackMs":
                defaultValue = 2500;
                break;

            case "BufferForPlaybackAfterRebufferMs":
                defaultValue = 5000;
                break;

            default:
                defaultValue = 0;
                break;

        }

        boolean isPremiumVersion = false;
        if (AppFlags.isPremium() && AppFlags.getPremiumSecurityCode().equals(Keys.premiumSecurityCode())) {
            isPremiumVersion = true;
        }


        // Non-premium installs always get the defaults, even after setBufferSize stored other
        // durations: MinBufferMs gives 50000 regardless of a saved 80000.
        if (isPremiumVersion)
            return sharedPrefsMmkv.getInt(bufferTypeName, defaultValue);

        return defaultValue;

    }


    /**
     * As with the text type, 1 reaches the default branch of DensityScaler.getDensityScalePercent
     * and means 100 percent.
     */
    public static int getDensityScaleType() {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return 1;

        return sharedPrefsMmkv.getInt("DensityScaleType", 1);
    }

    @SuppressLint("CommitPrefEdits")
    public static void setDensityScaleType(int newValue) {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return;

        sharedPrefsMmkv.edit().putInt("DensityScaleType", newValue);

    }


    public static boolean isSupportOneFeature() {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return false;

        return sharedPrefsMmkv.getBoolean("SupportOneFeature", false);

    }

    @SuppressLint("CommitPrefEdits")
    public static void setSupportOneFeature(boolean newValue) {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return;

        sharedPrefsMmkv.edit().putBoolean("SupportOneFeature", newValue);

    }


    public static boolean isSupportTwoFeature() {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return false;

        return sharedPrefsMmkv.getBoolean("SupportTwoFeature", false);

    }

    @SuppressLint("CommitPrefEdits")
    public static void setSupportTwoFeature(boolean newValue) {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return;

        sharedPrefsMmkv.edit().putBoolean("SupportTwoFeature", newValue);

    }


    public static boolean isSupportThreeFeature() {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return false;

        return sharedPrefsMmkv.getBoolean("SupportThreeFeature", false);

    }

    @SuppressLint("CommitPrefEdits")
    public static void setSupportThreeFeature(boolean newValue) {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return;

        sharedPrefsMmkv.edit().putBoolean("SupportThreeFeature", newValue);

    }


    /**
     * Positions are kept per playlist and group under a key made of both trimmed names joined by a
     * fixed separator, so ' News ' and 'News' share one entry; a missing key reads as 0.
     */
    public static int getChannelPosition(String playlistName, String groupName) {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return 0;

        playlistName = AppUtils.trimOrEmpty(playlistName);
        groupName = AppUtils.trimOrEmpty(groupName);

        return sharedPrefsMmkv.getInt( playlistName + "%Televizo%" + groupName, 0);
    }

    @SuppressLint("CommitPrefEdits")
    public static void setChannelPosition(String playlistName, String groupName, int groupPosition) {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return;

        playlistName = AppUtils.trimOrEmpty(playlistName);
        groupName = AppUtils.trimOrEmpty(groupName);

        sharedPrefsMmkv.edit().putInt( playlistName + "%Televizo%" + groupName, groupPosition);
    }


    /**
     * Resets to 0 the saved position of each group listed for the channel, using the same key
     * rules as getChannelPosition; playlistChannel must not be null.
     */
    public static void clearChannelPositions(String playlistName, Channel playlistChannel) {

        for (String group: playlistChannel.getGroupNamesFoundForChannel()) {
            // Only non-zero entries are written, so groups that never had a position get no new
            // key, since a missing key already reads as 0.
            if (getChannelPosition(playlistName, group) != 0)
                setChannelPosition(playlistName, group, 0);
        }
    }


    /**
     * Returns a start time that lies the saved number of days before AppUtils.nowSeconds(); the
     * 86400-per-day factor treats that clock as seconds.
     */
    public static long getArchiveStartTime() {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;

        // Unlike the other getters, this one still returns a value without the store, using the
        // 43200 fallback.
        int maximumArchiveDays = 0;
        if (sharedPrefsMmkv != null)
            maximumArchiveDays = sharedPrefsMmkv.getInt("MaximumArchiveDays", 0);

        if (maximumArchiveDays > 0) {
            // Example: 3 days gives now minus 259200; for values saved through the setter, which
            // caps days at 14, the int product is at most 1209600.
            return AppUtils.nowSeconds() - (maximumArchiveDays * 86400);
        }
        else {
            // Zero, negative and unset day counts all fall back to 43200 seconds, which is 12
            // hours.
            return AppUtils.nowSeconds() - 43200L;
        }
    }

    @SuppressLint("CommitPrefEdits")
    public static void setMaximumArchiveDays(int archiveDays) {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return;

        // Only the upper bound is enforced; 0 or a negative value is stored as is and later read
        // as the 12-hour fallback.
        if (archiveDays > 14)
            archiveDays = 14;

        sharedPrefsMmkv.edit().putInt("MaximumArchiveDays", archiveDays);
    }


    /**
     * Copies every entry of the default SharedPreferences into the MMKV store, empties that file,
     * then passes a few values from two named preference files through their setters.
     */
    public static void resetPreferences(Context context) {

        final MMKV sharedPrefsMmkv = MmkvStores.sharedPreferencesStore;
        if (sharedPrefsMmkv == null)
            return;

        SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        sharedPrefsMmkv.importFromSharedPreferences(sharedPreferences);
        // The clear must come after the import; reversing the two would import an empty file and
        // lose the old values.
        sharedPreferences.edit().clear().apply();

        //Copy values from the "Settings" preferences
        SharedPreferences settings = context.getSharedPreferences("Settings", 0);
        // Missing keys take the defaults given here: FullScreenAtStart false, RebootVideoPlayer
        // true, ShowClock true and HidePlaylistUrlOnMainScreen false.
        PlayerManager.setFullScreenAtStart(settings.getBoolean("FullScreenAtStart", false));
        PlayerManager.setRebootVideoPlayer(settings.getBoolean("RebootVideoPlayer", true));
        PlayerManager.setShowClock(settings.getBoolean("ShowClock", true));
        AppSettings.setHidePlaylistUrlOnMainScreen(settings.getBoolean("HidePlaylistUrlOnMainScreen", false));

        SharedPreferences parentalControlPwd = context.getSharedPreferences("ParentalControlPwd", 0);
        // Neither this file nor Settings is cleared, so calling this method again copies the same
        // values once more.
        AppFlags.setPassword(parentalControlPwd.getString("Pwd", ""));

    }

}
