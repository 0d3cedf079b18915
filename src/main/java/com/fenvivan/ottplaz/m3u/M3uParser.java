/*
 * Turns M3U playlist text into an M3uPlaylist of channels, group names and an EPG address.
 * parsePlaylist reads the whole stream, splits it on "#EXTINF:" and sends each chunk through the
 * parse helpers, which search the chunk's text for quoted attributes, pipe options on the URL line
 * or "#EXTVLCOPT" lines. Chunks containing "#EXTM3U" supply playlist-wide catchup days, source,
 * type and EPG address, which later entries fall back on. The first entry's URL may trigger an
 * Xtream API lookup of per-stream catchup days. Catchup settings from the default playlist are
 * applied last, and the largest catchup days value is written to the database and ConfigStore.
 */
package com.fenvivan.ottplaz.m3u;

import android.content.Context;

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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

class M3uParser {
    /**
     * Takes the archive depth from timeshift, then catchup-days, then tvg-rec, moving to the next
     * key only when the previous one is missing, unclosed or has an empty value; for example
     * catchup-days="7" gives 7. A value that is not an integer is logged and yields 0.
     */
    private int parseArchiveDays(String line) {
        int left = -1, right = -1;

        if (line.contains("timeshift=\"")) {
            left = line.indexOf("timeshift=\"") + "timeshift=\"".length();
            right = line.indexOf("\"", left);
        }

        if ((left < 0 || right < 1 || left == right) && line.contains("catchup-days=\"")) {
            left = line.indexOf("catchup-days=\"") + "catchup-days=\"".length();
            right = line.indexOf("\"", left);
        }

        if ((left < 0 || right < 1 || left == right) && line.contains("tvg-rec=\"")) {
            left = line.indexOf("tvg-rec=\"") + "tvg-rec=\"".length();
            right = line.indexOf("\"", left);
        }

        int result = 0;
        if (left >= 0 && right >= 1 && left != right) {
            try {
                result = Integer.parseInt(line.substring(left, right).trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns the quoted catchup-source value, or "" when it is absent, unclosed or empty.
     */
    private String parseCatchupSource(String line) {
        int left = -1, right = -1;

        if (line.contains("catchup-source=\"")) {
            left = line.indexOf("catchup-source=\"") + "catchup-source=\"".length();
            right = line.indexOf("\"", left);
        }

        String result = "";
        if (left >= 0 && right >= 1 && left != right) {
            result = line.substring(left, right).trim();
        }
        return result;
    }

    /**
     * An "#EXTGRP:" line wins and ends at the next line separator; otherwise group-title and then
     * tvg-group are tried. The value is trimmed and passed through AppUtils.capitalize.
     */
    private String parseGroup(String line) {
        int left = -1, right = -1;

        if (line.contains("#EXTGRP:")) {
            left = line.indexOf("#EXTGRP:") + "#EXTGRP:".length();
            right = line.indexOf(System.lineSeparator(), left);
        }

        if ((left < 0 || right < 1 || left == right) && line.contains("group-title=\"")) {
            left = line.indexOf("group-title=\"") + "group-title=\"".length();
            right = line.indexOf("\"", left);
        }

        if ((left < 0 || right < 1 || left == right) && line.contains("tvg-group=\"")) {
            left = line.indexOf("tvg-group=\"") + "tvg-group=\"".length();
            right = line.indexOf("\"", left);
        }

        String result = "";
        if (left >= 0 && right >= 1 && left != right) {
            result = AppUtils.capitalize(line.substring(left, right).trim());
        }
        return result;
    }

    private String parseReferrer(String line) {
        int left = -1, right = -1;
        String result = "";

        // Trimming drops the trailing separator that precedes the next "#EXTINF:", so the last
        // separator found is the one just before the URL line; a chunk with a single line has no
        // URL line and yields "".
        int ePos = line.trim().lastIndexOf(System.lineSeparator());
        String urlLine;
        if (ePos != -1) {
            int sPos = ePos + System.lineSeparator().length();
            urlLine = line.substring(sPos);
        } else {
            return result;
        }

        if (urlLine.contains("|referer=")) {
            left = urlLine.indexOf("|referer=") + "|referer=".length();
            right = urlLine.indexOf("|", left);
            if (right < 0) {
                right = urlLine.length();
            }
            result = urlLine.substring(left, right);
        } else if (urlLine.contains("|referrer=")) {
            left = urlLine.indexOf("|referrer=") + "|referrer=".length();
            right = urlLine.indexOf("|", left);
            if (right < 0) {
                right = urlLine.length();
            }
            result = urlLine.substring(left, right);
        } else if (urlLine.contains("|Referer=")) {
            left = urlLine.indexOf("|Referer=") + "|Referer=".length();
            right = urlLine.indexOf("|", left);
            if (right < 0) {
                right = urlLine.length();
            }
            result = urlLine.substring(left, right);
        } else if (urlLine.contains("|Referrer=")) {
            left = urlLine.indexOf("|Referrer=") + "|Referrer=".length();
            right = urlLine.indexOf("|", left);
            if (right < 0) {
                right = urlLine.length();
            }
            result = urlLine.substring(left, right);
        } else if (line.contains("#EXTVLCOPT:http-referer=")) {
            // #EXTVLCOPT options are searched in the whole entry, not only in the url line
            left = line.indexOf("#EXTVLCOPT:http-referer=") + "#EXTVLCOPT:http-referer=".length();
            right = line.indexOf(System.lineSeparator(), left);
            if (right < 0) {
                right = line.length();
            }
            result = line.substring(left, right);
        } else if (line.contains("#EXTVLCOPT:http-referrer=")) {
            left = line.indexOf("#EXTVLCOPT:http-referrer=") + "#EXTVLCOPT:http-referrer=".length();
            right = line.indexOf(System.lineSeparator(), left);
            if (right < 0) {
                right = line.length();
            }
            result = line.substring(left, right);
        }

        return result.trim();
    }

    /**
     * Falls back from tvg-id to tvg-ID and then tvg-name. The result is lowercased, so ids are
     * compared without regard to case.
     */
    private String parseTvgId(String line) {
        int left = -1, right = -1;

        if (line.contains("tvg-id=\"")) {
            left = line.indexOf("tvg-id=\"") + "tvg-id=\"".length();
            right = line.indexOf("\"", left);
        }

        if ((left < 0 || right < 1 || left == right) && line.contains("tvg-ID=\"")) {
            left = line.indexOf("tvg-ID=\"") + "tvg-ID=\"".length();
            right = line.indexOf("\"", left);
        }

        if ((left < 0 || right < 1 || left == right) && line.contains("tvg-name=\"")) {
            left = line.indexOf("tvg-name=\"") + "tvg-name=\"".length();
            right = line.indexOf("\"", left);
        }

        String result = "";
        if (left >= 0 && right >= 1 && left != right) {
            result = line.substring(left, right).trim().toLowerCase();
        }
        return result;
    }

    private String parseTvgLogo(String line) {
        int left = -1, right = -1;

        if (line.contains("tvg-logo=\"")) {
            left = line.indexOf("tvg-logo=\"") + "tvg-logo=\"".length();
            right = line.indexOf("\"", left);
        }

        String result = "";
        if (left >= 0 && right >= 1 && left != right) {
            result = line.substring(left, right).trim();
        }
        return result;
    }

    /**
     * Only the "#EXTINF:" line, up to the first separator, is searched. With no separator, indexOf
     * gives -1 and substring throws StringIndexOutOfBoundsException, which parsePlaylist catches,
     * skipping the entry.
     */
    private String parseTitle(String line) {
        int left = -1, right = -1;
        line = line.substring(0, line.indexOf(System.lineSeparator()));

        // The last closing quote followed by a comma marks the end of the attributes, so commas
        // inside quoted values are not taken as the title start. For example, `-1 tvg-id="a"
        // group-title="News",BBC One` gives "BBC One". Without quotes, `-1,Channel` falls through
        // to the first comma and gives "Channel".
        int quoteCommaPos = line.lastIndexOf("\",");
        int quoteSpaceCommaPos = line.lastIndexOf("\" ,");
        int commaPos = line.indexOf(",");

        if (quoteCommaPos != -1) {
            left = quoteCommaPos + "\",".length();
            right = line.length();
        } else if (quoteSpaceCommaPos != -1) {
            left = quoteSpaceCommaPos + "\" ,".length();
            right = line.length();
        } else if (commaPos != -1) {
            left = commaPos + ",".length();
            right = line.length();
        }

        String result = "";
        if (left >= 0 && right >= 1 && left != right) {
            result = line.substring(left, right).trim();
        }
        return result;
    }

    /**
     * Reads a playlist-wide guide address from url-tvg, tvg-url or x-tvg-url, in that order. It is
     * only called for chunks containing "#EXTM3U".
     */
    private String parseEpgUrl(String line) {
        int left = -1, right = -1;

        if (line.contains("url-tvg=\"")) {
            left = line.indexOf("url-tvg=\"") + "url-tvg=\"".length();
            right = line.indexOf("\"", left);
        }

        if ((left < 0 || right < 1 || left == right) && line.contains("tvg-url=\"")) {
            left = line.indexOf("tvg-url=\"") + "tvg-url=\"".length();
            right = line.indexOf("\"", left);
        }

        if ((left < 0 || right < 1 || left == right) && line.contains("x-tvg-url=\"")) {
            left = line.indexOf("x-tvg-url=\"") + "x-tvg-url=\"".length();
            right = line.indexOf("\"", left);
        }

        String result = "";
        if (left >= 0 && right >= 1 && left != right) {
            result = line.substring(left, right).trim();
        }
        return result;
    }

    private String parseStreamUrl(String line) {
        // The stream url is the last line of the entry
        int ePos = line.trim().lastIndexOf(System.lineSeparator());
        if (ePos != -1) {
            int sPos = ePos + System.lineSeparator().length();
            line = line.substring(sPos);
        } else {
            return "";
        }

        // Links on this one file host are prefixed with a fixed converter address before the
        // options are stripped.
        if (line.startsWith("http://yadi.sk/") || line.startsWith("https://yadi.sk/")) {
            line = "https://getfile.dokpub.com/yandex/get/" + line;
        }

        // Everything from the first "|" on holds request options, which parseUserAgent and
        // parseReferrer read separately.
        String result = line;
        if (line.contains("|")) {
            result = line.substring(0, line.indexOf("|"));
        }

        return result.trim();
    }

    /**
     * Each isCatchup check lowercases the whole chunk and accepts either catchup= or
     * catchup-type=. parsePlaylist maps xc/shift to type 1, flussonic variants to 2, append to 3
     * and default to 4.
     */
    private boolean isCatchupAppend(String line) {
        return line.toLowerCase().contains("catchup=\"append\"") || line.toLowerCase().contains("catchup-type=\"append\"");
    }

    private boolean isCatchupDefault(String line) {
        return line.toLowerCase().contains("catchup=\"default\"") || line.toLowerCase().contains("catchup-type=\"default\"");
    }

    private boolean isCatchupFlussonic(String line) {
        return line.toLowerCase().contains("catchup=\"flussonic\"") ||
                line.toLowerCase().contains("catchup=\"flussonic-ts\"") ||
                line.toLowerCase().contains("catchup=\"flussonic-hls\"") ||
                line.toLowerCase().contains("catchup-type=\"flussonic\"") ||
                line.toLowerCase().contains("catchup-type=\"flussonic-ts\"") ||
                line.toLowerCase().contains("catchup-type=\"flussonic-hls\"");
    }

    private boolean isCatchupXc(String line) {
        return line.toLowerCase().contains("catchup=\"xc\"") ||
                line.toLowerCase().contains("catchup-type=\"xc\"") ||
                line.toLowerCase().contains("catchup=\"shift\"") ||
                line.toLowerCase().contains("catchup-type=\"shift\"");
    }

    /**
     * Works like parseReferrer: pipe options on the URL line come first, then an
     * "#EXTVLCOPT:http-user-agent=" line anywhere in the entry.
     */
    private String parseUserAgent(String line) {
        int left = -1, right = -1;
        String result = "";

        int ePos = line.trim().lastIndexOf(System.lineSeparator());
        String urlLine;
        if (ePos != -1) {
            int sPos = ePos + System.lineSeparator().length();
            urlLine = line.substring(sPos);
        } else {
            return result;
        }

        if (urlLine.contains("|user-agent=")) {
            left = urlLine.indexOf("|user-agent=") + "|user-agent=".length();
            right = urlLine.indexOf("|", left);
            if (right < 0) {
                right = urlLine.length();
            }
            result = urlLine.substring(left, right);
        } else if (urlLine.contains("|User-Agent=")) {
            left = urlLine.indexOf("|User-Agent=") + "|User-Agent=".length();
            right = urlLine.indexOf("|", left);
            if (right < 0) {
                right = urlLine.length();
            }
            result = urlLine.substring(left, right);
        } else if (line.contains("#EXTVLCOPT:http-user-agent=")) {
            // #EXTVLCOPT options are searched in the whole entry, not only in the url line
            left = line.indexOf("#EXTVLCOPT:http-user-agent=") + "#EXTVLCOPT:http-user-agent=".length();
            right = line.indexOf(System.lineSeparator(), left);
            if (right < 0) {
                right = line.length();
            }
            result = line.substring(left, right);
        }

        return result.trim();
    }

    /**
     * Maps stream id to catchup days for streams reporting more than zero days, using an Xtream
     * API account taken from a sample stream URL. Any exception is logged, and the map is returned
     * as far as it was filled; an empty map means no lookup applies.
     */
    private Map<Integer, Integer> loadXcStreamIds(Context context, String sourceUrl, long playlistId) {
        Map<Integer, Integer> idMap = new HashMap<>();

        try {
            if (!(sourceUrl.matches("^(.+[:]//[^/]+)/([^/]+)/([^/]+)/(\\d+)$") ||
                    sourceUrl.matches("^(.+[:]//[^/]+)/live/([^/]+)/([^/]+)/(\\d+[.].+)$"))) {
                return idMap;
            }

            Pattern p;
            if (sourceUrl.matches("^(.+[:]//[^/]+)/([^/]+)/([^/]+)/(\\d+)$")) {
                p = Pattern.compile("^(.+[:]//[^/]+)/([^/]+)/([^/]+)/(\\d+)$");
            } else {
                p = Pattern.compile("^(.+[:]//[^/]+)/live/([^/]+)/([^/]+)/(\\d+[.].+)$");
            }

            Matcher m = p.matcher(sourceUrl);
            String xcBaseUrl = null;
            String xcLogin = null;
            String xcPassword = null;
            if (m.find()) {
                xcBaseUrl = m.group(1);
                xcLogin = m.group(2);
                xcPassword = m.group(3);
            }

            if (xcBaseUrl == null || xcLogin == null || xcPassword == null) {
                return idMap;
            }

            // A temporary Playlist carries only the credentials XtreamApi needs; it is not stored.
            Playlist xcPlaylist = Playlist.builder().build();
            xcPlaylist.setSource(xcBaseUrl);
            xcPlaylist.setXcLogin(xcLogin);
            xcPlaylist.setXcPassword(xcPassword);

            XtreamApi api = new XtreamApi();

            XCInfo xcInfo = api.getServerInfo(xcPlaylist);
            if (xcInfo != null) {
                // The server's timezone is saved for this playlist id. The cached default playlist
                // also gets it when the ids match. setDefaultPlaylist is called in either case.
                String xcTimezone = AppUtils.trimOrEmpty(xcInfo.getServerInfo().getTimezone());

                PlaylistDao playlistDao = PlaylistDatabase.getInstance(context).getPlaylistDao();
                playlistDao.updateTimezone(playlistId, xcTimezone);

                Playlist default_playlist = AppSettings.getDefaultPlaylist();
                if (default_playlist.getId() == playlistId) {
                    default_playlist.setXcTimezone(xcTimezone);
                }
                AppSettings.setDefaultPlaylist(default_playlist);
            }

            List<XCLiveStream> xcLiveStreams = api.getLiveStreams(xcPlaylist);
            if (xcLiveStreams != null) {
                for (XCLiveStream xcLiveStream : xcLiveStreams) {
                    if (xcLiveStream.getCatchupDays() > 0) {
                        idMap.put(xcLiveStream.getStreamId(), xcLiveStream.getCatchupDays());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return idMap;
    }

    /**
     * Decodes the stream as UTF-8 and closes both the reader and the stream once it is read. A
     * separator is put before every line, including the first, so each "#EXTINF:" line and URL
     * line is preceded by one; parseTitle, parseStreamUrl and the option parsers rely on this.
     */
    private String readStream(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();

        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(System.lineSeparator());
            sb.append(line);
        }

        reader.close();
        stream.close();

        return sb.toString();
    }

    /**
     * Catchup settings are read from AppSettings' default playlist, not from the playlist
     * argument, whose id and source are only used for database updates. IOException from reading
     * propagates to the caller.
     */
    M3uPlaylist parsePlaylist(Context context, InputStream stream, Playlist playlist) throws IOException {
        M3uPlaylist list = new M3uPlaylist();

        List<M3UItem> channels = new ArrayList<>();
        List<String> groups = new ArrayList<>();
        // These two fixed names always lead the group list; real groups are appended after them in
        // first-seen order without duplicates.
        groups.add("televizo-all");
        groups.add("televizo-fav");

        int catchupType = AppSettings.getDefaultPlaylist().getCatchupType();
        int catchupDaysManual = AppSettings.getDefaultPlaylist().getCatchupDaysManualMax();

        String content = readStream(stream);
        // The first chunk holds whatever precedes the first "#EXTINF:", usually the "#EXTM3U"
        // header. Each later chunk is one entry: its attribute line, any option lines, then its
        // URL line.
        String[] lines = content.split("#EXTINF:");

        int lineCount = 0;
        Map<Integer, Integer> xcStreamMap = new HashMap<>();
        boolean xcIdsLoaded = false;
        String epgUrl = "";
        String m3uCatchupSource = "";
        int m3uCatchupDays = 0;
        int m3uCatchupType = 0;
        int catchupDaysMax = 0;
        boolean channelHasCatchupDays = false;
        boolean channelHasCatchupType = false;

        for (String line : lines) {
            lineCount++;

            // PlaylistLoader.checkLoadingState is called once per 1000 chunks.
            if (lineCount == 1000) {
                PlaylistLoader.checkLoadingState();
                lineCount = 0;
            }

            try {
                // Header values are kept first-found for days, source and EPG address, so a later
                // "#EXTM3U" chunk only fills what is still empty.
                if (line.contains("#EXTM3U")) {
                    if (line.contains("#EXTM3U")) {
                        if (m3uCatchupDays < 1) {
                            m3uCatchupDays = parseArchiveDays(line);
                        }

                        if (m3uCatchupSource.isEmpty()) {
                            m3uCatchupSource = parseCatchupSource(line);
                        }

                        if (m3uCatchupType != 1 && isCatchupXc(line)) {
                            m3uCatchupType = 1;
                        } else if (m3uCatchupType != 2 && isCatchupFlussonic(line)) {
                            m3uCatchupType = 2;
                        } else if (m3uCatchupType != 4 && isCatchupDefault(line)) {
                            m3uCatchupType = 4;
                        } else if (m3uCatchupType != 3 && isCatchupAppend(line)) {
                            m3uCatchupType = 3;
                        }

                        if (epgUrl.isEmpty()) {
                            epgUrl = parseEpgUrl(line);
                        }
                    }
                } else {
                    M3UItem item = new M3UItem();

                    item.setGroupName(parseGroup(line));
                    item.setIdentity(parseTvgId(line));
                    item.setName(parseTitle(line));
                    item.setSource(parseStreamUrl(line));
                    item.setImage(parseTvgLogo(line));
                    item.setUserAgent(parseUserAgent(line));
                    item.setHttpReferer(parseReferrer(line));

                    // The lookup runs once per parse, using the first entry's URL whether or not
                    // that entry is kept; if that URL is not in an accepted form, the map stays
                    // empty for every entry.
                    if (!xcIdsLoaded) {
                        xcStreamMap = loadXcStreamIds(context, item.getSource(), playlist.getId());
                        xcIdsLoaded = true;
                    }

                    int catchupDays = 0;
                    if (!xcStreamMap.isEmpty()) {
                        int xcStreamId = 0;
                        try {
                            // The stream id is the URL's file base name, e.g. ".../u/p/42.ts"
                            // gives 42. Non-numeric names are logged and leave 0, so no lookup is
                            // made.
                            xcStreamId = Integer.parseInt(FilenameUtils.getBaseName(item.getSource()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (xcStreamId > 0) {
                            Integer days = xcStreamMap.get(xcStreamId);
                            if (days != null && days > 0) {
                                catchupDays = days;
                                // Type 5 marks days found through the API, but the attribute
                                // checks below overwrite it whenever the entry or header names a
                                // catchup type.
                                item.setCatchupType(5);
                            }
                        }
                    }

                    // Days come from the API map first, then the entry's own attributes, then the
                    // header value; catchupDaysMax tracks the largest value assigned.
                    if (catchupDays < 1) {
                        catchupDays = parseArchiveDays(line);
                    }

                    if (catchupDays < 1) {
                        item.setCatchupDays(m3uCatchupDays);
                        if (m3uCatchupDays > catchupDaysMax) {
                            catchupDaysMax = m3uCatchupDays;
                        }
                    } else {
                        item.setCatchupDays(catchupDays);
                        if (catchupDays > catchupDaysMax) {
                            catchupDaysMax = catchupDays;
                        }
                    }

                    String catchupSource = parseCatchupSource(line);
                    if (catchupSource.isEmpty()) {
                        item.setCatchupSource(m3uCatchupSource);
                    } else {
                        item.setCatchupSource(catchupSource);
                    }

                    // An entry attribute or the header type decides, in the order xc, flussonic,
                    // default, append; if neither names one, the item keeps its prior type.
                    if (isCatchupXc(line) || m3uCatchupType == 1) {
                        item.setCatchupType(1);
                    } else if (isCatchupFlussonic(line) || m3uCatchupType == 2) {
                        item.setCatchupType(2);
                    } else if (isCatchupDefault(line) || m3uCatchupType == 4) {
                        item.setCatchupType(4);
                    } else if (isCatchupAppend(line) || m3uCatchupType == 3) {
                        item.setCatchupType(3);
                    }

                    // Entries whose URL ends in iptv/<name>/<number>/index.<ext> get a fixed guide
                    // address, but only if no header supplied one first.
                    if (epgUrl.isEmpty() && parseStreamUrl(line).matches("^(.+[:]//[^/]+/)(iptv/[^/]+/\\d+/index[.].+)$")) {
                        epgUrl = "http://epg.it999.ru/epg.xml.gz";
                    }

                    // Entries missing a title or URL are dropped, yet their group name is still
                    // added.
                    if (!item.getName().isEmpty() && !item.getSource().isEmpty()) {
                        channels.add(item);
                    }

                    if (!item.getGroupName().isEmpty()) {
                        if (!groups.contains(item.getGroupName()))
                            groups.add(item.getGroupName());
                    }

                    if (!channelHasCatchupDays && item.getCatchupDays() > 0) {
                        channelHasCatchupDays = true;
                    }

                    if (!channelHasCatchupType && item.getCatchupType() > 0) {
                        channelHasCatchupType = true;
                    }
                }
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        list.setChannels(channels);
        list.setGroups(groups);
        list.setEpgUrl(epgUrl);

        if (catchupDaysManual != 0 || catchupType != 0) {
            for (M3UItem ch : list.getChannels()) {
                // Apply catchup days from settings
                if (catchupDaysManual != 0 && (!channelHasCatchupDays || ch.getCatchupDays() > 0)) {
                    ch.setCatchupDays(catchupDaysManual);
                }

                // Apply catchup type from settings
                if (catchupType != 0 && (!channelHasCatchupType || ch.getCatchupType() > 0)) {
                    ch.setCatchupType(catchupType);
                }
            }
        }

        PlaylistDao playlistDao = PlaylistDatabase.getInstance(context).getPlaylistDao();
        // The playlist row is matched by source URL. ConfigStore then receives whatever maximum
        // getMaxCatchupDays returns, which can include other playlists' values.
        playlistDao.updateCatchupDays(playlist.getSource(), catchupDaysMax);
        ConfigStore.setMaximumArchiveDays(playlistDao.getMaxCatchupDays());

        return list;
    }
}
