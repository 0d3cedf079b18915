/*
 * Loads an Xtream-style server's catalogue over HTTP and turns it into an M3uPlaylist. Each fetch
 * helper builds a player_api.php URL from the playlist's source, login and password, opens it with
 * AppUtils and lets Gson parse the JSON body. A non-200 reply or an I/O error is printed and the
 * helper returns null. buildPlaylist drives the rest in a fixed order: server info, then
 * categories, then streams. It then writes the time zone and the catch-up days back to the
 * database and the settings.
 */
package com.fenvivan.ottplaz.m3u;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvivan.ottplaz.database.PlaylistDatabase;
import com.fenvivan.ottplaz.database.dao.PlaylistDao;
import com.fenvivan.ottplaz.playlists.Playlist;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.ConfigStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XtreamApi {

    private String normalizeBase(String input) {
        String serverUrl = input;
        if (!(serverUrl.contains("https://") || serverUrl.contains("http://") || serverUrl.contains("ftp://"))) {
            serverUrl = "http://" + serverUrl;
        }
        if (!serverUrl.endsWith("/")) {
            serverUrl += "/";
        }
        return serverUrl;
    }

    /**
     * Maps a type code to an action: 0 live streams, 1 live categories, 2 VOD streams, 3 VOD
     * categories, 4 series, 5 series categories. Any other code leaves the action empty and
     * returns an empty string instead of a URL.
     */
    private String buildApiUrl(int type, Playlist playlist) {
        String action = "";

        if (type == 0) action = "get_live_streams";
        else if (type == 1) action = "get_live_categories";
        else if (type == 2) action = "get_vod_streams";
        else if (type == 3) action = "get_vod_categories";
        else if (type == 4) action = "get_series";
        else if (type == 5) action = "get_series_categories";

        String url;
        if(!action.isEmpty()) {
            url = "player_api.php"
                    .concat("?username=").concat(playlist.getXcLogin())
                    .concat("&password=").concat(playlist.getXcPassword())
                    .concat("&action=").concat(action);
            // The base goes in front last, so type 1 yields base, then
            // player_api.php?username=…&password=…&action=get_live_categories, with normalizeBase
            // supplying the slash between them.
            url = normalizeBase(playlist.getSource()) + url;
        }
        else {
            url = "";
        }

        return url;
    }

    /**
     * Requests player_api.php with the credentials but no action, and parses the reply as one
     * XCInfo object. A non-200 status never reads the body: the connection is closed and an
     * IOException is thrown and caught below. The method therefore returns null, as it does for
     * any connection or read failure. Gson's parse errors are unchecked, so the IOException catch
     * does not take them.
     */
    public XCInfo getServerInfo(Playlist playlist) {
        XCInfo result = null;
        try {
            HttpURLConnection conn = AppUtils.openConnectionFollowingRedirects(buildInfoUrl(playlist), 3);

            InputStream stream = null;
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                stream = conn.getInputStream();
            }

            if(stream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
                try {
                    Gson gson = new Gson();
                    result = gson.fromJson(reader, new TypeToken<XCInfo>() {}.getType());
                } finally {
                    reader.close();
                    stream.close();
                    conn.disconnect();
                }
            }
            else {
                conn.disconnect();
                // Thrown only to reach the shared catch, which prints it; callers see null, not
                // the exception.
                throw new IOException("XC server info is not available!");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private String buildInfoUrl(Playlist playlist) {
        String url = "player_api.php";
        url = url.concat("?username=").concat(playlist.getXcLogin());
        url = url.concat("&password=").concat(playlist.getXcPassword());

        url = normalizeBase(playlist.getSource()) + url;
        return url;
    }

    /**
     * Uses the same request-and-parse steps as getServerInfo with action code 0, reading a JSON
     * array into a list. A null result means the request failed, not that the catalogue is empty.
     */
    public List<XCLiveStream> getLiveStreams(Playlist playlist) {
        List<XCLiveStream> result = null;
        try {
            HttpURLConnection conn = AppUtils.openConnectionFollowingRedirects(buildApiUrl(0, playlist), 3);

            InputStream stream = null;
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                stream = conn.getInputStream();
            }

            if(stream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
                try {
                    Gson gson = new Gson();
                    result = gson.fromJson(reader, new TypeToken<List<XCLiveStream>>() {}.getType());
                } finally {
                    reader.close();
                    stream.close();
                    conn.disconnect();
                }
            }
            else {
                conn.disconnect();
                throw new IOException("XC live streams are not available!");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches action code 1 and returns null on failure, as getLiveStreams does.
     */
    private List<XCLiveCategory> getLiveCategories(Playlist playlist) {
        List<XCLiveCategory> result = null;
        try {
            HttpURLConnection conn = AppUtils.openConnectionFollowingRedirects(buildApiUrl(1, playlist), 3);

            InputStream stream = null;
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                stream = conn.getInputStream();
            }

            if(stream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
                try {
                    Gson gson = new Gson();
                    result = gson.fromJson(reader, new TypeToken<List<XCLiveCategory>>() {}.getType());
                } finally {
                    reader.close();
                    stream.close();
                    conn.disconnect();
                }
            }
            else {
                conn.disconnect();
                throw new IOException("XC live categories are not available!");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches action code 2 and returns null on failure, as getLiveStreams does.
     */
    private List<XCVodStream> getVodStreams(Playlist playlist) {
        List<XCVodStream> result = null;
        try {
            HttpURLConnection conn = AppUtils.openConnectionFollowingRedirects(buildApiUrl(2, playlist), 3);

            InputStream stream = null;
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                stream = conn.getInputStream();
            }

            if(stream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
                try {
                    Gson gson = new Gson();
                    result = gson.fromJson(reader, new TypeToken<List<XCVodStream>>() {}.getType());
                } finally {
                    reader.close();
                    stream.close();
                    conn.disconnect();
                }
            }
            else {
                conn.disconnect();
                throw new IOException("XC vod streams are not available!");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches action code 3 and returns null on failure, as getLiveStreams does.
     */
    private List<XCVodCategory> getVodCategories(Playlist playlist) {
        List<XCVodCategory> result = null;
        try {
            HttpURLConnection conn = AppUtils.openConnectionFollowingRedirects(buildApiUrl(3, playlist), 3);

            InputStream stream = null;
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                stream = conn.getInputStream();
            }

            if(stream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
                try {
                    Gson gson = new Gson();
                    result = gson.fromJson(reader, new TypeToken<List<XCVodCategory>>() {}.getType());
                } finally {
                    reader.close();
                    stream.close();
                    conn.disconnect();
                }
            }
            else {
                conn.disconnect();
                throw new IOException("XC vod categories are not available!");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches action code 5 and returns null on failure, as getLiveStreams does.
     */
    private List<XCSeriesCategory> getSeriesCategories(Playlist playlist) {
        List<XCSeriesCategory> result = null;
        try {
            HttpURLConnection conn = AppUtils.openConnectionFollowingRedirects(buildApiUrl(5, playlist), 3);

            InputStream stream = null;
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                stream = conn.getInputStream();
            }

            if(stream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
                try {
                    Gson gson = new Gson();
                    result = gson.fromJson(reader, new TypeToken<List<XCSeriesCategory>>() {}.getType());
                } finally {
                    reader.close();
                    stream.close();
                    conn.disconnect();
                }
            }
            else {
                conn.disconnect();
                throw new IOException("XC series categories are not available!");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the base followed by streamType/login/password/id plus an extension. The stream type
     * comes from the server's record and the extension from the playlist setting: 0 picks .ts, any
     * other value .m3u8. For example, id 42 with setting 0 ends in /42.ts. A null stream type
     * throws here, and buildPlaylist catches that per item.
     */
    private String buildLiveStreamUrl(XCLiveStream stream, Playlist playlist) {
        String streamType = ".m3u8";
        if (playlist.getXcStreamType() == 0) {
            streamType = ".ts";
        }

        String uri = stream.getStreamType().concat("/").concat(playlist.getXcLogin()).concat("/")
                .concat(playlist.getXcPassword().concat("/"))
                .concat(Integer.toString(stream.getStreamId())).concat(streamType);
        return normalizeBase(playlist.getSource()) + uri;
    }

    /**
     * Uses the same path layout as live URLs, but the extension is the server-reported container
     * extension after a dot: id 42 with extension mkv ends in /42.mkv.
     */
    private String buildVodStreamUrl(XCVodStream stream, Playlist playlist) {
        String uri = stream.getStreamType().concat("/").concat(playlist.getXcLogin()).concat("/")
                .concat(playlist.getXcPassword().concat("/"))
                .concat(Integer.toString(stream.getStreamId())).concat(".").concat(stream.getContainerExtension());
        return normalizeBase(playlist.getSource()) + uri;
    }

    /**
     * Uses the same credential query as the info URL, but on xmltv.php and with no action.
     */
    private String buildEpgUrl(Playlist playlist) {
        String url = "xmltv.php";
        url = url.concat("?username=").concat(playlist.getXcLogin());
        url = url.concat("&password=").concat(playlist.getXcPassword());

        url = normalizeBase(playlist.getSource()) + url;
        return url;
    }

    /**
     * Builds the whole playlist from Xtream API calls. Failed fetches are treated as empty, and
     * this throws only when no category of any kind was received. Server info is optional: when it
     * arrives, the stored playlist time zone and the default playlist's are updated.
     */
    public M3uPlaylist buildPlaylist(Context context, Playlist playlist) throws IOException {

        M3uPlaylist m3uPlaylist = new M3uPlaylist();
        List<M3UItem> items = new ArrayList<>();
        List<String> groups = new ArrayList<>();
        // The two fixed group names go in first, so they stay at the head of the list; server
        // category names follow them in arrival order.
        groups.add("televizo-all");
        groups.add("televizo-fav");

        // Live categories
        Map<String, String> groupsLive = new HashMap<>();

        // VOD categories
        Map<String, String> groupsVod = new HashMap<>();

        // Series categories
        Map<String, String> groupsSeries = new HashMap<>();

        // Server info
        XCInfo serverInfo = getServerInfo(playlist);
        // When server info is missing, the time zone updates are skipped but loading goes on.
        if (null != serverInfo) {
            String xcTimezone = AppUtils.trimOrEmpty(serverInfo.getServerInfo().getTimezone());

            // Update playlist time zone
            PlaylistDatabase.getInstance(context).getPlaylistDao()
                    .updateTimezone(playlist.getId(), xcTimezone);
            // The channels of this load are built from this playlist, so they get the zone too.
            playlist.setXcTimezone(xcTimezone);

            // Update the default playlist if it is this one
            Playlist selectedPlaylist = AppSettings.getDefaultPlaylist();
            // Matched by id, since the settings copy and the passed playlist need not be the same
            // object.
            if(selectedPlaylist.getId() == playlist.getId()) {
                selectedPlaylist.setXcTimezone(xcTimezone);
            }
            // setDefaultPlaylist is called whether or not the ids matched, so the stored default
            // is written back each time server info arrives.
            AppSettings.setDefaultPlaylist(selectedPlaylist);
        }

        // Live categories
        List<XCLiveCategory> categoriesLive = getLiveCategories(playlist);
        // Categories are keyed by trimmed id for the stream lookups below. A category with an
        // empty name still enters the map but adds no group.
        if(null != categoriesLive) {
            for (XCLiveCategory category: categoriesLive) {
                String categoryName = AppUtils.trimOrEmpty(category.getName());

                groupsLive.put(AppUtils.trimOrEmpty(category.getId()), categoryName);
                // Names already in groups are skipped, so a name used by live, VOD and series
                // categories appears once, at its first position.
                if(!categoryName.isEmpty() && !groups.contains(categoryName)) {
                    groups.add(categoryName);
                }
            }
        }

        // VOD categories
        if(playlist.isXcShowMovies()) {
            // VOD categories are fetched only when movies are shown; otherwise groupsVod stays
            // empty and no VOD items are built later.
            List<XCVodCategory> categoriesVod = getVodCategories(playlist);
            if(null != categoriesVod) {
                for (XCVodCategory category: categoriesVod) {
                    String categoryName = AppUtils.trimOrEmpty(category.getName());

                    groupsVod.put(AppUtils.trimOrEmpty(category.getId()), categoryName);
                    if(!categoryName.isEmpty() && !groups.contains(categoryName)) {
                        groups.add(categoryName);
                    }
                }
            }
        }

        // Series categories
        if(playlist.isXcShowSeries()) {
            // Series categories are requested only when series are shown, and here they add only
            // map entries and group names.
            List<XCSeriesCategory> categoriesSeries = getSeriesCategories(playlist);
            if(null != categoriesSeries) {
                for (XCSeriesCategory category : categoriesSeries) {
                    String categoryName = AppUtils.trimOrEmpty(category.getName());

                    groupsSeries.put(AppUtils.trimOrEmpty(category.getId()), categoryName);
                    if(!categoryName.isEmpty() && !groups.contains(categoryName)) {
                        groups.add(categoryName);
                    }
                }
            }
        }

        // No categories at all: fail loading
        if(groupsLive.isEmpty() && groupsVod.isEmpty() && groupsSeries.isEmpty()) {
            // The check runs on the maps, not on groups, which always holds the two fixed names.
            // With movies and series both off, loading fails here whenever the live categories
            // request fails or returns an empty list.
            throw new IOException("Сategories are empty!");
        }

        // iter counts streams between loading-state checks; maxCatchupDays keeps the largest
        // archive length seen among live streams.
        int iter = 0;
        int maxCatchupDays = 0;

        // Live streams
        List<XCLiveStream> streamsLive = getLiveStreams(playlist);
        if(null != streamsLive) {
            for (XCLiveStream stream: streamsLive) {
                iter++;
                // checkLoadingState runs once per 1000 streams: 2500 streams trigger it after the
                // 1000th and the 2000th. It sits outside the per-item try, so anything it throws
                // ends buildPlaylist instead of skipping one stream.
                if(iter == 1000) {
                    PlaylistLoader.checkLoadingState();
                    iter = 0;
                }
                try {
                    M3UItem item = new M3UItem();
                    // Stream category ids are looked up as received. An id with no matching
                    // category gets null from the map, and that null is passed to trimOrEmpty.
                    item.setGroupName(AppUtils.trimOrEmpty(groupsLive.get(stream.getCategoryId())));
                    item.setIdentity(AppUtils.trimOrEmpty(stream.getEpgId()).toLowerCase());
                    item.setName(AppUtils.trimOrEmpty(stream.getName()));
                    item.setSource(AppUtils.trimOrEmpty(buildLiveStreamUrl(stream, playlist)));
                    item.setImage(AppUtils.trimOrEmpty(stream.getImage()));

                    item.setCatchupType(5);
                    int archiveDays = stream.getCatchupDays();
                    item.setCatchupDays(archiveDays);
                    // With catch-up days of 0, 7 and 3, maxCatchupDays ends at 7. A stream counts
                    // even if its item is dropped below for an empty name or source.
                    if(archiveDays > maxCatchupDays) {
                        maxCatchupDays = archiveDays;
                    }

                    // Items with an empty name or URL are dropped. The surrounding catch skips one
                    // malformed stream without losing the rest.
                    if(!item.getName().isEmpty() && !item.getSource().isEmpty()) {
                        items.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // VOD
        if(playlist.isXcShowMovies()) {
            List<XCVodStream> streamsVod = getVodStreams(playlist);
            if (null != streamsVod) {
                // iter is reset so the VOD loop counts its own 1000-stream blocks.
                iter = 0;
                for (XCVodStream stream : streamsVod) {
                    iter++;
                    if(iter == 1000) {
                        PlaylistLoader.checkLoadingState();
                        iter = 0;
                    }
                    try {
                        // VOD items get only a group, name, URL and image; no identity or catch-up
                        // values are set.
                        M3UItem item = new M3UItem();
                        item.setGroupName(AppUtils.trimOrEmpty(groupsVod.get(stream.getCategoryId())));
                        item.setName(AppUtils.trimOrEmpty(stream.getName()));
                        item.setSource(AppUtils.trimOrEmpty(buildVodStreamUrl(stream, playlist)));
                        item.setImage(AppUtils.trimOrEmpty(stream.getImage()));

                        if (!item.getName().isEmpty() && !item.getSource().isEmpty()) {
                            items.add(item);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Items keep server order, with live streams before VOD.
        m3uPlaylist.setChannels(items);
        m3uPlaylist.setGroups(groups);
        m3uPlaylist.setEpgUrl(buildEpgUrl(playlist)); // EPG for entire playlist

        // Update archive setting
        PlaylistDao playlistDao = PlaylistDatabase.getInstance(context).getPlaylistDao();
        // This server's catch-up days are stored before the largest across all playlists is read,
        // so the archive setting counts them.
        playlistDao.updateCatchupDays(playlist.getSource(), maxCatchupDays);
        ConfigStore.setMaximumArchiveDays(playlistDao.getMaxCatchupDays());


        return m3uPlaylist;
    }
}
