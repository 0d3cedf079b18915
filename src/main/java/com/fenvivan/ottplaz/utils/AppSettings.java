/*
 * Keeps app state in the MMKV default store and provides two more services: loading channel logos
 * with Glide and building catch-up (archive) stream URLs. The stored state covers the current and
 * last-opened channel and group as Gson JSON, the default playlist, on/off flags, sort and view
 * modes, and sets of playlist sources. Each store accessor first checks MmkvStores.defaultStore
 * (or channelViewModeStore) for null, and then does nothing or returns a fixed default. The
 * per-group channel view mode is keyed by the default playlist's source and the current group's
 * name, so both must be stored before it is read or written. buildArchiveUrl shifts the programme
 * times by the current channel's time zone, then picks one of the private URL builders by
 * archiveTimeline.
 */
package com.fenvivan.ottplaz.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fenvivan.ottplaz.ChannelViewMode;
import com.fenvivan.ottplaz.MmkvStores;
import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.groups.Group;
import com.fenvivan.ottplaz.playlists.Playlist;
import com.tencent.mmkv.MMKV;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

public class AppSettings {

    /**
     * One Gson instance does every JSON encode and decode in this class, so all stored objects
     * share one serialization format.
     */
    private static final Gson gson = new Gson();

    /**
     * No time zone is set, so formatting uses the device default zone. SimpleDateFormat keeps
     * mutable state, so calls that share this instance through buildXtreamTimeshiftUrl must not
     * overlap.
     */
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd:HH-mm-ss", Locale.ENGLISH);

    /**
     * An Xtream Codes server link must start with http:// or https://.
     */
    public static boolean isValidUrl(Context context, String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    public static boolean isPlayable(Context context, String url) {
        // The scheme tests look for the text anywhere in url, not only at its start. Because of
        // short-circuiting, the file returned by AppUtils.getFilesDirFile is checked for
        // readability only when no scheme text is found.
        return url.contains("http://")
                || url.contains("https://")
                || url.contains("ftp://")
                || AppUtils.getFilesDirFile(url, context, false).canRead();
    }

    public static void loadChannelLogo(Context context, int groupViewMode, ImageView imageView, Channel channel) {
        // With no context there is nothing to load into, so the view is left untouched.
        if (context == null) {
            return;
        }

        try {
            // Cancels any earlier load into this same view, so a late result from a previous
            // channel cannot replace this channel's logo.
            Glide.with(context).clear(imageView);

            // override(480) limits the decoded size to 480 pixels, and centerInside scales down
            // without cropping, keeping the aspect ratio.
            RequestOptions requestOptions = new RequestOptions()
                    .override(480)
                    .centerInside();

            Glide.with(context)
                    .load(AppSettings.normalizeUrl(channel.getImage()))
                    .apply(requestOptions)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // The failure path resets the scale type because an earlier CENTER_CROP would
                    // otherwise also crop the placeholder.
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, com.fenvivan.R.drawable.ic_no_logo));
                    // Returning true tells Glide the failure is handled, so Glide does not apply
                    // its own error handling to the view.
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Only mode 3 adapts the scale type to the logo's aspect ratio
                    if (groupViewMode != 3) {
                        // Returning false lets Glide put the drawable into the view as usual.
                        return false;
                    }

                    float height = resource.getIntrinsicHeight();
                    float width = resource.getIntrinsicWidth();

                    // Drawables with no intrinsic size report -1, so such resources leave the
                    // scale type as it was.
                    if (height > 0 && width > 0) {
                        float ratio = width / height;
                        // Only narrow, portrait images fill the view. For example, 300×450 gives a
                        // ratio of 0.667, so the view uses CENTER_CROP, while 400×400 gives 1.0,
                        // so it uses FIT_CENTER.
                        if (ratio >= 0.60f && ratio <= 0.72f) {
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } else {
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                    }

                    return false;
                }
            })
            .into(imageView);
        } catch (Exception e) {
            // Errors from Glide.with or the request setup are printed and swallowed, so the view
            // keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    public static boolean isPlaylistUpdatedOnAppStart(Playlist playlist) {
        Set<String> playlistsUpdatedOnAppStart = getPlaylistsUpdatedOnAppStart();
        // A playlist with an empty source is never reported, even if an empty string was added to
        // the stored set.
        return !playlist.getSource().isEmpty() && playlistsUpdatedOnAppStart.contains(playlist.getSource());
    }

    public static boolean isDefaultPlaylistUpdating() {
        // The default playlist is decoded from JSON on each call, so it reflects the latest
        // setDefaultPlaylist.
        String defaultPlaylistSource = AppSettings.getDefaultPlaylist().getSource();

        if (defaultPlaylistSource.isEmpty()) {
            return false;
        }

        Set<String> updatingPlaylists = getUpdatingPlaylists();
        return updatingPlaylists.contains(defaultPlaylistSource);
    }

    public static void setChannelListSorting(String groupName, int sorting) {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv == null) {
            return;
        }

        String key;

        // Only the two special names "televizo-all" and "televizo-fav" get their own key. Every
        // other group shares one key, so a sort chosen in one ordinary group applies to all
        // ordinary groups.
        switch (groupName) {
            case "televizo-all":
                key = "ChannelListAllSorting";
                break;
            case "televizo-fav":
                key = "ChannelListFavouritesSorting";
                break;
            default:
                key = "ChannelListGroupsSorting";
                break;
        }

        mmkv.encode(key, sorting);
    }

    public static int getChannelListSorting(String groupName) {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv == null) {
            // 2 is the sort used when the store is missing; it matches the decodeInt default below
            // for an unset key.
            return 2;
        }

        String key;

        // This mapping must stay identical to the one in setChannelListSorting, or saved sorts
        // would be read from a different key.
        switch (groupName) {
            case "televizo-all":
                key = "ChannelListAllSorting";
                break;
            case "televizo-fav":
                key = "ChannelListFavouritesSorting";
                break;
            default:
                key = "ChannelListGroupsSorting";
                break;
        }

        return mmkv.decodeInt(key, 2);
    }

    public static void setChannelTemporarilyUnlocked(boolean channelTemporarilyUnlocked) {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv != null) {
            mmkv.encode("ChannelTemporarilyUnlocked", channelTemporarilyUnlocked);
        }
    }

    public static boolean isChannelTemporarilyUnlocked() {
        MMKV mmkv = MmkvStores.defaultStore;
        // Unset or no store reads as locked.
        return mmkv != null && mmkv.decodeBool("ChannelTemporarilyUnlocked", false);
    }

    public static void saveChannelViewMode(int channelViewMode) {
        MMKV channelViewModeStore = MmkvStores.channelViewModeStore;
        MMKV defaultStore = MmkvStores.defaultStore;

        if (channelViewModeStore == null || defaultStore == null) {
            return;
        }

        // The key is the JSON of a ChannelViewMode built from the trimmed playlist source and
        // group name, so " News" and "News" share one entry.
        ChannelViewMode channelViewModeId = new ChannelViewMode(
                AppUtils.trimOrEmpty(AppSettings.getDefaultPlaylist().getSource()),
                AppUtils.trimOrEmpty(AppSettings.getCurrentGroup().getName())
        );

        String channelViewModeIdString = gson.toJson(channelViewModeId, ChannelViewMode.class);

        // Only mode 3 is saved per group. Choosing any other mode removes this group's entry and
        // makes that mode the global default. For example, picking 3 in group A stores it under A;
        // later picking 1 in A deletes A's entry and sets the default to 1, so every group without
        // its own entry shows 1.
        if (channelViewMode == 3) {
            channelViewModeStore.encode(channelViewModeIdString, channelViewMode);
        } else {
            channelViewModeStore.removeValueForKey(channelViewModeIdString);
            AppSettings.setChannelViewModeByDefault(channelViewMode);
        }
    }

    public static int getChannelViewMode(Context context) {
        ChannelViewMode channelViewModeId = new ChannelViewMode(
                AppUtils.trimOrEmpty(AppSettings.getDefaultPlaylist().getSource()),
                AppUtils.trimOrEmpty(AppSettings.getCurrentGroup().getName())
        );

        String channelViewModeIdString = gson.toJson(channelViewModeId, ChannelViewMode.class);
        // The device-dependent default is computed first because it is returned both when the
        // store is missing and when this group has no entry.
        int defaultChannelViewMode = getDefaultChannelViewMode(context);
        MMKV channelViewModeStore = MmkvStores.channelViewModeStore;

        if (channelViewModeStore == null) {
            return defaultChannelViewMode;
        }

        return channelViewModeStore.decodeInt(channelViewModeIdString, defaultChannelViewMode);
    }

    public static void clearCurrentChannel() {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv != null) {
            mmkv.removeValueForKey("CurrentChannel");
        }
    }

    public static void setCurrentChannel(Channel channel) {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv == null) {
            return;
        }

        // The whole Channel object is stored as JSON, so changes to Channel's fields change what
        // older stored values decode into.
        String str = gson.toJson(channel, Channel.class);
        mmkv.encode("CurrentChannel", str);
    }

    public static Channel getCurrentChannel() {
        MMKV mmkv = MmkvStores.defaultStore;

        if (mmkv != null) {
            try {
                // An unset key yields null, Gson turns null into a null Channel, and the ternary
                // then substitutes an empty built Channel. Malformed JSON is caught and falls
                // through to the same empty Channel, so callers never get null.
                String str = mmkv.decodeString("CurrentChannel");
                Channel channel = gson.fromJson(str, Channel.class);
                return channel != null ? channel : Channel.builder().build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return Channel.builder().build();
    }

    public static void clearCurrentChannelLayoutPosition() {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv != null) {
            mmkv.removeValueForKey("CurrentChannelLayoutPosition");
        }
    }

    public static void setCurrentChannelLayoutPosition() {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv != null) {
            // Only true is ever written; clearCurrentChannelLayoutPosition removes the key, which
            // reads back as false.
            mmkv.encode("CurrentChannelLayoutPosition", true);
        }
    }

    public static boolean isCurrentChannelLayoutPosition() {
        MMKV mmkv = MmkvStores.defaultStore;
        return mmkv != null && mmkv.decodeBool("CurrentChannelLayoutPosition", false);
    }

    public static void clearCurrentGroup() {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv != null) {
            mmkv.removeValueForKey("CurrentGroup");
        }
    }

    public static void setCurrentGroup(Group group) {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv == null) {
            return;
        }

        String str = gson.toJson(group, Group.class);
        mmkv.encode("CurrentGroup", str);
    }

    public static Group getCurrentGroup() {
        MMKV mmkv = MmkvStores.defaultStore;

        if (mmkv != null) {
            try {
                // Same fallback as getCurrentChannel: a missing key or bad JSON yields an empty
                // built Group, never null.
                String str = mmkv.decodeString("CurrentGroup");
                Group group = gson.fromJson(str, Group.class);
                return group != null ? group : Group.builder().build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return Group.builder().build();
    }

    public static void clearCurrentGroupLayoutPosition() {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv != null) {
            mmkv.removeValueForKey("CurrentGroupLayoutPosition");
        }
    }

    public static void setCurrentGroupLayoutPosition() {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv != null) {
            // Only true is written; clearing removes the key so it reads back as false.
            mmkv.encode("CurrentGroupLayoutPosition", true);
        }
    }

    public static boolean isCurrentGroupLayoutPosition() {
        MMKV mmkv = MmkvStores.defaultStore;
        return mmkv != null && mmkv.decodeBool("CurrentGroupLayoutPosition", false);
    }

    public static void addPlaylistUpdatedOnAppStart(Playlist playlist) {
        if (playlist == null) {
            return;
        }

        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv == null) {
            return;
        }

        // This is a read-modify-write of the whole set. Adding a source already present leaves the
        // set unchanged but still rewrites it.
        Set<String> playlistsUpdatedOnAppStart = getPlaylistsUpdatedOnAppStart();
        playlistsUpdatedOnAppStart.add(playlist.getSource());

        mmkv.encode("PlaylistsUpdatedOnAppStart", playlistsUpdatedOnAppStart);
    }

    public static void setDefaultPlaylist(Playlist playlist) {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv == null) {
            return;
        }

        // The whole playlist is stored as JSON. Its source feeds the channel-view-mode key and the
        // updating check.
        String txt = gson.toJson(playlist, Playlist.class);
        mmkv.encode("DefaultPlaylist", txt);
    }

    public static void clearDefaultPlaylist() {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv != null) {
            mmkv.removeValueForKey("DefaultPlaylist");
        }
    }

    public static Playlist getDefaultPlaylist() {
        MMKV mmkv = MmkvStores.defaultStore;

        if (mmkv != null) {
            try {
                String txt = mmkv.decodeString("DefaultPlaylist");
                Playlist playlist = gson.fromJson(txt, Playlist.class);
                // Returns an empty built Playlist when nothing is stored or decoding fails, so
                // getSource() on the result is what callers test.
                return playlist != null ? playlist : Playlist.builder().build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return Playlist.builder().build();
    }

    public static void addUpdatingPlaylist(Playlist playlist) {
        if (playlist == null) {
            return;
        }

        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv == null) {
            return;
        }

        Set<String> updatingPlaylists = getUpdatingPlaylists();
        // Playlists are tracked by source string, so two playlists with the same source count as
        // one entry.
        updatingPlaylists.add(playlist.getSource());
        mmkv.encode("UpdatingPlaylists", updatingPlaylists);
    }

    public static void removeUpdatingPlaylist(Playlist playlist) {
        if (playlist == null) {
            return;
        }

        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv == null) {
            return;
        }

        Set<String> updatingPlaylists = getUpdatingPlaylists();
        // Removing a source that is not in the set is a no-op, but the set is still written back.
        updatingPlaylists.remove(playlist.getSource());
        mmkv.encode("UpdatingPlaylists", updatingPlaylists);
    }

    public static void clearUpdatingPlaylists() {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv != null) {
            // Removes the key, so the next getUpdatingPlaylists read starts from an empty set.
            mmkv.removeValueForKey("UpdatingPlaylists");
        }
    }

    public static void clearPlaylistsUpdatedOnAppStart() {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv != null) {
            mmkv.removeValueForKey("PlaylistsUpdatedOnAppStart");
        }
    }

    public static void setLastOpenedChannel(Channel channel) {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv == null) {
            return;
        }

        String str = gson.toJson(channel, Channel.class);
        // Stored under a key separate from CurrentChannel, so clearing the current channel keeps
        // the last-opened one.
        mmkv.encode("LastOpenedChannel", str);
    }

    public static Channel getLastOpenedChannel() {
        MMKV mmkv = MmkvStores.defaultStore;

        if (mmkv != null) {
            try {
                String str = mmkv.decodeString("LastOpenedChannel");
                // Same fallback as getCurrentChannel: an empty built Channel instead of null.
                Channel channel = gson.fromJson(str, Channel.class);
                return channel != null ? channel : Channel.builder().build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return Channel.builder().build();
    }

    public static void clearLastOpenedChannel() {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv != null) {
            mmkv.removeValueForKey("LastOpenedChannel");
        }
    }

    public static void setLastOpenedGroup(Group group) {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv == null) {
            return;
        }

        String str = gson.toJson(group, Group.class);
        // Stored under a key separate from CurrentGroup, so the two can differ.
        mmkv.encode("LastOpenedGroup", str);
    }

    public static Group getLastOpenedGroup() {
        MMKV mmkv = MmkvStores.defaultStore;

        if (mmkv != null) {
            try {
                String str = mmkv.decodeString("LastOpenedGroup");
                // Same fallback as getCurrentGroup: an empty built Group instead of null.
                Group group = gson.fromJson(str, Group.class);
                return group != null ? group : Group.builder().build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return Group.builder().build();
    }

    public static void clearLastOpenedGroup() {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv != null) {
            mmkv.removeValueForKey("LastOpenedGroup");
        }
    }

    public static void setStartAppFromFavourites(boolean startAppFromFavourites) {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv != null) {
            mmkv.encode("StartAppFromFavourites", startAppFromFavourites);
        }
    }

    public static boolean isStartAppFromFavourites() {
        MMKV mmkv = MmkvStores.defaultStore;
        // Unset or no store means the option is off.
        return mmkv != null && mmkv.decodeBool("StartAppFromFavourites", false);
    }

    public static void setStartAppFromFavouritesCompleted(boolean completed) {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv != null) {
            mmkv.encode("StartAppFromFavouritesCompleted", completed);
        }
    }

    public static boolean isStartAppFromFavouritesCompleted() {
        MMKV mmkv = MmkvStores.defaultStore;
        // Unlike most flags here, this one defaults to true, as does a missing store. The
        // completed state holds until false is explicitly written.
        return mmkv == null || mmkv.decodeBool("StartAppFromFavouritesCompleted", true);
    }

    public static void setStartAppFromLastChannel(boolean startAppFromLastChannel) {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv != null) {
            mmkv.encode("StartAppFromLastChannel", startAppFromLastChannel);
        }
    }

    public static boolean isStartAppFromLastChannel() {
        MMKV mmkv = MmkvStores.defaultStore;

        if (mmkv == null) {
            return false;
        }

        // The stored option counts only when AppFlags reports premium and its premium code equals
        // Keys.premiumSecurityCode(); otherwise this returns false whatever was saved.
        boolean isPremium = AppFlags.isPremium()
                && AppFlags.getPremiumCode().equals(Keys.premiumSecurityCode());

        return isPremium && mmkv.decodeBool("StartAppFromLastChannel", false);
    }

    public static void setStartAppFromLastChannelCompleted(boolean completed) {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv != null) {
            mmkv.encode("StartAppFromLastChannelCompleted", completed);
        }
    }

    public static boolean isStartAppFromLastChannelCompleted() {
        MMKV mmkv = MmkvStores.defaultStore;
        // Defaults to true when unset or when the store is missing, like the favourites completion
        // flag.
        return mmkv == null || mmkv.decodeBool("StartAppFromLastChannelCompleted", true);
    }

    public static void setChannelViewModeByDefault(int channelViewModeByDefault) {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv != null) {
            mmkv.encode("ChannelViewModeByDefault", channelViewModeByDefault);
        }
    }

    public static int getDefaultChannelViewMode(Context context) {
        // Both branches read the same key, so a stored value wins on any device. Only the unset
        // default differs: 1 when AppUtils.isTvDevice is true, otherwise 0.
        if (AppUtils.isTvDevice(context)) {
            MMKV mmkv = MmkvStores.defaultStore;
            return mmkv != null ? mmkv.decodeInt("ChannelViewModeByDefault", 1) : 1;
        }

        MMKV mmkv = MmkvStores.defaultStore;
        return mmkv != null ? mmkv.decodeInt("ChannelViewModeByDefault", 0) : 0;
    }

    public static void setHidePlaylistUrlOnMainScreen(boolean hide) {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv != null) {
            mmkv.encode("HidePlaylistUrlOnMainScreen", hide);
        }
    }

    public static boolean isHidePlaylistUrlOnMainScreen() {
        MMKV mmkv = MmkvStores.defaultStore;
        return mmkv != null && mmkv.decodeBool("HidePlaylistUrlOnMainScreen", false);
    }

    public static void setParentalControlPasswordSessionSaved(boolean isSessionSaved) {
        MMKV store = MmkvStores.defaultStore;
        if (store != null) {
            store.encode("ParentalControlPasswordSessionSaved", isSessionSaved);
        }
    }

    public static boolean isParentalControlPasswordSessionSaved() {
        MMKV store = MmkvStores.defaultStore;
        return store != null && store.decodeBool("ParentalControlPasswordSessionSaved", false);
    }

    public static void setParentalControlOneTimePermissionEnabled(boolean isPermissionEnabled) {
        MMKV store = MmkvStores.defaultStore;
        if (store != null) {
            store.encode("ParentalControlOneTimePermissionEnabled", isPermissionEnabled);
        }
    }

    public static boolean isParentalControlOneTimePermissionEnabled() {
        MMKV store = MmkvStores.defaultStore;
        return store != null && store.decodeBool("ParentalControlOneTimePermissionEnabled", false);
    }

    public static void setGroupViewMode(int groupViewMode) {
        MMKV mmkv = MmkvStores.defaultStore;
        if (mmkv != null) {
            mmkv.encode("GroupViewMode", groupViewMode);
        }
    }

    public static int getGroupViewMode(Context context) {
        // Same pattern as getDefaultChannelViewMode: one key for all devices, with an unset
        // default of 1 on TV devices and 0 elsewhere.
        if (AppUtils.isTvDevice(context)) {
            MMKV mmkv = MmkvStores.defaultStore;
            return mmkv != null ? mmkv.decodeInt("GroupViewMode", 1) : 1;
        }

        MMKV mmkv = MmkvStores.defaultStore;
        return mmkv != null ? mmkv.decodeInt("GroupViewMode", 0) : 0;
    }

    public static Uri parseUrl(String url) {
        // Trims surrounding whitespace first, so pasted links with spaces or newlines parse as the
        // bare URL.
        return Uri.parse(url.trim());
    }

    // Builds "video-<start>-<duration|now>" for .m3u8 streams or "timeshift_abs-<start>" for mpegts streams
    private static Uri buildTimeshiftUrl(String url, long streamTimeStart, long streamTimeStop) {
        // getFullPath keeps everything up to and including the last slash, and getName keeps the
        // rest, including any query string.
        String basePath = FilenameUtils.getFullPath(url);
        String fileName = FilenameUtils.getName(url);
        String result;

        // Example: fileName "index.m3u8?t=1" gives query ".m3u8?t=1". With start 1000 and a stop
        // of 4600 already past, the result is basePath + "video-1000-3600.m3u8?t=1".
        if (fileName.contains(".m3u8?")) {
            String query = fileName.substring(fileName.indexOf(".m3u8?"));

            // A programme that has already ended gets a fixed length, clamped to at least 1
            // second. One still running gets "now" instead of a length.
            if (streamTimeStop <= AppUtils.nowSeconds()) {
                long duration = streamTimeStop - streamTimeStart;
                result = basePath + "video-" + streamTimeStart + "-" + (duration < 1L ? 1L : duration) + query;
            } else {
                result = basePath + "video-" + streamTimeStart + "-now" + query;
            }
        } else if (fileName.contains("mpegts?")) {
            // Example: fileName "mpegts?t=1" becomes basePath + "timeshift_abs-1000.ts?t=1" for
            // start 1000.
            result = basePath + "timeshift_abs-" + streamTimeStart + fileName.replace("mpegts?", ".ts?");
        } else {
            // A file name matching neither form yields an empty string, which parses to an empty
            // Uri.
            result = "";
        }

        return Uri.parse(result.trim());
    }

    private static Uri buildTemplateUrl(String template, long streamTimeStart, long streamTimeStop) {
        // String.replace substitutes every occurrence. Example: with start 1000, stop 4600 and now
        // 5000, ${offset} becomes 4000 and ${duration} becomes 3600; ${now} and ${timestamp} both
        // become 5000.
        return Uri.parse(template
                .replace("${start}", String.valueOf(streamTimeStart))
                .replace("${now}", String.valueOf(AppUtils.nowSeconds()))
                .replace("${end}", String.valueOf(streamTimeStop))
                .replace("${timestamp}", String.valueOf(AppUtils.nowSeconds()))
                .replace("${offset}", String.valueOf(AppUtils.nowSeconds() - streamTimeStart))
                .replace("${duration}", String.valueOf(streamTimeStop - streamTimeStart)).trim());
    }

    private static Uri buildPrefixedTemplateUrl(String template, String prefix, long streamTimeStart, long streamTimeStop) {
        // The prefix, which is the stream URL, is joined before substitution, so placeholders
        // inside the stream URL are replaced too.
        return Uri.parse(prefix.concat(template)
                .replace("${now}", String.valueOf(AppUtils.nowSeconds()))
                .replace("${start}", String.valueOf(streamTimeStart))
                .replace("${end}", String.valueOf(streamTimeStop))
                .replace("${timestamp}", String.valueOf(AppUtils.nowSeconds()))
                .replace("${offset}", String.valueOf(AppUtils.nowSeconds() - streamTimeStart))
                .replace("${duration}", String.valueOf(streamTimeStop - streamTimeStart)).trim());
    }

    private static Uri buildUtcUrl(String url, long streamTimeStart, long streamTimeStop) {
        if ((url.matches("^(.+[:]//[^/]+)/([^/]+)/([^/]+)/(\\d+)$"))
                || url.matches("^(.+[:]//[^/]+)/live/([^/]+)/([^/]+)/(\\d+[.].+)$")) {
            return buildXtreamTimeshiftUrl(url, streamTimeStart, streamTimeStop);
        }

        // All other URLs get the start time and the current time appended as utc and lutc query
        // parameters.
        return Uri.parse((url + "?utc=" + streamTimeStart + "&lutc=" + AppUtils.nowSeconds()).trim());
    }

    private static Uri buildXtreamTimeshiftUrl(String url, long streamTimeStart, long streamTimeStop) {
        String urlResult = "";

        try {
            if (url.matches("^(.+[:]//[^/]+)/([^/]+)/([^/]+)/(\\d+)$")
                    || url.matches("^(.+[:]//[^/]+)/live/([^/]+)/([^/]+)/(\\d+[.].+)$")) {
                // Programme seconds become milliseconds for Date, then text in the device default
                // zone via timestampFormat.
                String startTime = timestampFormat.format(new Date(streamTimeStart * 1000L));
                Pattern pattern;
                String timeshiftPath;
                // Duration is in whole minutes plus one, using integer division. For example, 3600
                // s gives 61 and 59 s gives 1.
                String duration = String.valueOf((streamTimeStop - streamTimeStart) / 60 + 1);

                // The format 1 test runs first, so a URL matching both patterns is built as format
                // 1.
                if (url.matches("^(.+[:]//[^/]+)/([^/]+)/([^/]+)/(\\d+)$")) {  // Format 1
                    pattern = Pattern.compile("^(.+[:]//[^/]+)/([^/]+)/([^/]+)/(\\d+)$");
                    timeshiftPath = "streaming/timeshift.php?";
                } else {  // Format 2
                    pattern = Pattern.compile("^(.+[:]//[^/]+)/live/([^/]+)/([^/]+)/(\\d+[.].+)$");
                    timeshiftPath = "timeshift";
                }

                Matcher matcher = pattern.matcher(url);
                String urlBase = null;
                String userName = null;
                String password = null;
                String stream = null;
                // Both patterns are anchored at ^ and $, so find() matches the whole URL and all
                // four groups are filled when it succeeds.
                boolean matches = matcher.find();

                if (matches) {
                    urlBase = matcher.group(1);  // Server address (protocol, host, port)
                    userName = matcher.group(2);  // User name
                    password = matcher.group(3);  // Password
                    stream = matcher.group(4);  // Stream id
                }

                if (urlBase == null || userName == null || password == null || stream == null) {
                    return Uri.parse("");
                }

                if (url.matches("^(.+[:]//[^/]+)/([^/]+)/([^/]+)/(\\d+)$")) {  // Format 1
                    // Example: base B, user u, password p, stream 42 gives
                    // B/streaming/timeshift.php?username=u&password=p&stream=42&start=<time>&duration=61.
                    urlResult = urlBase.concat("/").concat(timeshiftPath).concat("username=").concat(userName)
                            .concat("&password=").concat(password).concat("&stream=").concat(stream)
                            .concat("&start=").concat(startTime).concat("&duration=").concat(duration);
                } else {  // Format 2
                    // Example: B/live/u/p/42.ts gives B/timeshift/u/p/61/<time>/42.ts, keeping the
                    // stream file name with its extension.
                    urlResult = urlBase.concat("/").concat(timeshiftPath).concat("/").concat(userName).concat("/")
                            .concat(password).concat("/").concat(duration).concat("/")
                            .concat(startTime).concat("/").concat(stream);
                }
            }
        } catch (Exception e) {
            // On an exception, urlResult keeps its value from before the throw, usually empty, and
            // that is parsed and returned.
            e.printStackTrace();
        }

        return Uri.parse(urlResult.trim());
    }

    public static boolean isPastTime(long time) {
        // Strictly greater, so a time equal to the current second is not yet past.
        return AppUtils.nowSeconds() > time;
    }

    public static boolean isWithinWindow(long start, long end) {
        // Both ends are inclusive.
        return start <= AppUtils.nowSeconds() && end >= AppUtils.nowSeconds();
    }

    public static Uri buildArchiveUrl(int archiveTimeline, String url, String template, long streamTimeStart, long streamTimeStop) {
        // Shift the times by the difference between the device and the channel time zone
        String playlistXcTimezone = getCurrentChannel().getPlaylistXcTimezone();

        if (!playlistXcTimezone.isEmpty()) {
            // Offsets are taken at the current instant, in milliseconds. Example: device UTC+3
            // (10,800,000) and channel UTC+1 (3,600,000) give 7,200,000 ms, so 7200 s is
            // subtracted from start and stop. The zone comes from the stored current channel, not
            // from a parameter. An unknown zone ID makes TimeZone.getTimeZone return GMT.
            int defaultTimeZoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
            TimeZone channelTimezone = TimeZone.getTimeZone(playlistXcTimezone);
            int channelTimezoneOffset = channelTimezone.getOffset(System.currentTimeMillis());
            long streamHourOffset = (long) defaultTimeZoneOffset - channelTimezoneOffset;  // Stream hours offset (in milliseconds)
            streamTimeStart = streamTimeStart - AppUtils.millisToSeconds(streamHourOffset);
            streamTimeStop = streamTimeStop - AppUtils.millisToSeconds(streamHourOffset);
        }

        // Mode 1 always uses the utc builder. Mode 2 uses the path-based timeshift builder. Any
        // other mode with a template uses it, prefixed with the stream URL only for mode 3. Mode 5
        // without a template builds Xtream paths. Everything else falls through to the utc
        // builder.
        if (archiveTimeline != 1) {
            if (archiveTimeline == 2) {
                return buildTimeshiftUrl(url, streamTimeStart, streamTimeStop);
            }
            // The template test comes before the mode-5 test, so a mode-5 channel that has a
            // template uses buildTemplateUrl.
            if (!template.isEmpty()) {
                return archiveTimeline == 3
                        ? buildPrefixedTemplateUrl(template, url, streamTimeStart, streamTimeStop)
                        : buildTemplateUrl(template, streamTimeStart, streamTimeStop);
            }
            if (archiveTimeline == 5) {
                return buildXtreamTimeshiftUrl(url, streamTimeStart, streamTimeStop);
            }
        }

        return buildUtcUrl(url, streamTimeStart, streamTimeStop);
    }

    public static String buildChannelTitle(Channel channel, String playlistSource, boolean isChannelNumberEnabled, boolean isGroupChannelNumber, boolean isRemoveChannelNumbersEnabled) {
        String channelTitle = channel.getName();

        if (isChannelNumberEnabled) {
            // The choice is between the number within the group and the overall number. A number
            // of 0 or less adds no prefix.
            int channelNumber = isGroupChannelNumber ? channel.getGroupNumber() : channel.getNumber();

            if (channelNumber > 0) {
                // Example: number 12 and name "News" give "12. News".
                channelTitle = String.valueOf(channelNumber).concat(". ").concat(channel.getName());

                // When removal is enabled, the number is stripped again everywhere except the
                // favourites list ("televizo-fav") and channels with isForceOpenFavouritesGroup
                // set, which keep the prefix.
                if (isRemoveChannelNumbersEnabled
                        && !playlistSource.equals("televizo-fav")
                        && !channel.isForceOpenFavouritesGroup()) {
                    channelTitle = channel.getName();
                }
            }
        }

        return channelTitle;
    }

    public static String normalizeUrl(String url) {
        if (!url.contains("http://") && !url.contains("https://")
                && !url.contains("ftp://") && !url.contains("file://") && !url.isEmpty()) {
            url = "file://" + url;
        }

        if (url.isEmpty()) {
            // An empty value becomes the text null rather than staying empty.
            url = "null";
        }

        return url;
    }

    private static Set<String> getPlaylistsUpdatedOnAppStart() {
        MMKV mmkv = MmkvStores.defaultStore;
        // A missing store or key yields a new empty HashSet, which the add and remove methods then
        // change and write back.
        return mmkv != null ? mmkv.decodeStringSet("PlaylistsUpdatedOnAppStart", new HashSet<>()) : new HashSet<>();
    }

    private static Set<String> getUpdatingPlaylists() {
        MMKV mmkv = MmkvStores.defaultStore;
        // Same fallback as getPlaylistsUpdatedOnAppStart: a new empty HashSet when the store or
        // key is absent.
        return mmkv != null ? mmkv.decodeStringSet("UpdatingPlaylists", new HashSet<>()) : new HashSet<>();
    }

}
