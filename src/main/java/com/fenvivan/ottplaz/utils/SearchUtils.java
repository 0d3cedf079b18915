/*
 * Finds channels and EPG programs for search, program lists and typed channel numbers.
 * searchChannels collects channel names and identities whose EPG titles, and optionally
 * descriptions, contain the search text, loads those channels through queryChannelsByNames in
 * chunks, rechecks each program in memory and puts channels matched by name ahead of the program
 * hits. getRecentPrograms and getUpcomingPrograms ask PlaylistLoader for the current channel's
 * programs in a time window, and getFilteredChannels resolves a typed number to channels under the
 * current numbering settings. The CancellationSignal is polled between stages, so a null or
 * cancelled signal yields an empty or partial list.
 */
package com.fenvivan.ottplaz.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.CancellationSignal;

import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.epg.sort.CurrentPlaylistFirstComparator;
import com.fenvivan.ottplaz.epg.sort.FavoriteComparator;
import com.fenvivan.ottplaz.database.EpgDatabase;
import com.fenvivan.ottplaz.database.PlaylistDatabase;
import com.fenvivan.ottplaz.database.dao.ProgramDao;
import com.fenvivan.ottplaz.epg.EpgChannelProgram;
import com.fenvivan.ottplaz.groups.Group;
import com.fenvivan.ottplaz.m3u.PlaylistLoader;

import androidx.sqlite.db.SimpleSQLiteQuery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchUtils {

    /**
     * The window starts whole catchup days before now; with 3 days and now at 1,000,000 seconds it
     * runs from 740,800 to 1,000,000.
     */
    public static List<EpgChannelProgram> getRecentPrograms(Context context){
        int days = AppSettings.getCurrentChannel().getCatchupDays();
        long time = AppUtils.nowSeconds();
        // since archive date to current date
        return PlaylistLoader.getEpgPrograms(context, AppSettings.getCurrentChannel().getEpgChannelId(),
                time - (24*60*60) * days, time, true, days, 0
                );
    }

    /**
     * The upper bound is Long.MAX_VALUE, so the window is open-ended from the current second on.
     */
    public static List<EpgChannelProgram> getUpcomingPrograms(Context context){
        // from current date on
        return PlaylistLoader.getEpgPrograms(context, AppSettings.getCurrentChannel().getEpgChannelId(),
                AppUtils.nowSeconds(), Long.MAX_VALUE, false, 0, 1);

    }

    public static List<Channel> searchChannels(Context context, String search, CancellationSignal signal) throws IOException {
        // Init lists
        Set<String> matchedChannelNames = new HashSet<>();
        List<Channel> foundChannels = new ArrayList<>();

        // Trimming and lowercasing once lets the in-memory contains() checks below compare like
        // with like; blank input returns an empty list before any database access.
        search = AppUtils.trimOrEmpty(search).toLowerCase();
        if (search.isEmpty()) return foundChannels;

        // Databases
        EpgDatabase epgHelper = EpgDatabase.getInstance(context);
        PlaylistDatabase playlistHelper = PlaylistDatabase.getInstance(context);

        // Search Prefs
        boolean hasPassword = AppFlags.hasPassword();
        boolean isHideBlockedChannels = ConfigStore.isHideBlockedChannels();
        boolean isShowCatchupChannelsOnly = AppFlags.isGSShowCatchupOnly();
        boolean isExtendedSearch = AppFlags.isGSSearchInDescriptionAlso();
        boolean isSearchInAllPlaylists = AppFlags.isGSSearchInAllPlaylists();

        AppUtils.nowSeconds();

        /* Query for getting channels names
        // and their identity from EPG programs which contain the searched word */
        SimpleSQLiteQuery query = new SimpleSQLiteQuery("SELECT DISTINCT channel_names.channel_name, channel_identifiers.channel_identity " +
                "FROM channel_names, channel_identifiers " +
                "INNER JOIN epg_programs ON " +
                "channel_names.channel_id = epg_programs.channel_id AND " +
                "channel_identifiers.id = epg_programs.channel_id " +
                "WHERE epg_programs.broadcast_title LIKE '%' || ? || '%'", new Object[]{search});

        /* Execute the query and put found channel names
        // and their identity into Set collection */
        if (signal != null && !signal.isCanceled()) {
            // The search text is bound as a parameter and wrapped in % by the SQL, so it matches
            // anywhere in broadcast_title; SQLite LIKE ignores ASCII case, so the lowercased text
            // still matches mixed-case titles.
            Cursor cursor = epgHelper.query(query, signal);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        // Channel Name
                        String identity = cursor.getString(cursor.getColumnIndex("channel_name"));
                        // Names and identities go into one set, because channels are looked up
                        // later by either.
                        if (identity != null && !identity.isEmpty()) matchedChannelNames.add(identity);

                        // Channel Identity
                        identity = cursor.getString(cursor.getColumnIndex("channel_identity"));
                        if (identity != null && !identity.isEmpty()) matchedChannelNames.add(identity);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        }

        // With description search on, the same query over broadcast_description adds to the same
        // set, so a channel found by both counts once.
        if (isExtendedSearch) {
            query = new SimpleSQLiteQuery("SELECT DISTINCT channel_names.channel_name, channel_identifiers.channel_identity " +
                    "FROM channel_names, channel_identifiers " +
                    "INNER JOIN epg_programs ON " +
                    "channel_names.channel_id = epg_programs.channel_id AND " +
                    "channel_identifiers.id = epg_programs.channel_id " +
                    "WHERE epg_programs.broadcast_description LIKE '%' || ? || '%'", new Object[]{search});

            if (signal != null && !signal.isCanceled()) {
                Cursor cursor = epgHelper.query(query, signal);
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            // Channel Name
                            String identity = cursor.getString(cursor.getColumnIndex("channel_name"));
                            if (identity != null && !identity.isEmpty()) matchedChannelNames.add(identity);

                            // Channel Identity
                            identity = cursor.getString(cursor.getColumnIndex("channel_identity"));
                            if (identity != null && !identity.isEmpty()) matchedChannelNames.add(identity);
                        } while (cursor.moveToNext());
                    }
                }
                cursor.close();
            }
        }

        AppUtils.nowSeconds();

        // Channels Temp list
        List<Channel> channels = new ArrayList<>();
        // If there are some matched channels - query channel data
        if (!matchedChannelNames.isEmpty() && signal != null && !signal.isCanceled()) {
            // Skipped when nothing matched, so a miss costs no channel lookup.
            channels = queryChannelsByNames(context, matchedChannelNames);
        }

        AppUtils.nowSeconds();

        /* For each found channel - it's time
        // to query specific EPG program by name
        // from each channel */
        long idCh = -1;
        int programsCount = 0;

        for (Channel channel : channels) {
            // A cancelled or null signal at this point discards every hit found so far. The
            // channel lookup matched by name or identity, so the check below tests the lowercased
            // form of both; a blocked channel is hidden only when a password is set and hiding is
            // enabled.
            if (signal == null || signal.isCanceled()) return new ArrayList<>();
            // Skip channels which were not matched by the EPG query
            if (!matchedChannelNames.contains(channel.getIdentity().toLowerCase()) &&
                    !matchedChannelNames.contains(channel.getName().toLowerCase())) {
                continue;
            }
            // Skip current channel if it's blocked
            if (hasPassword && isHideBlockedChannels && AppFlags.isBlocked(channel)) continue;

            // applyCurrentProgram supplies the EPG channel id, time offset and fallback image used
            // for every hit of this channel.
            Channel currentProgramChannel = PlaylistLoader.applyCurrentProgram(context, channel);
            // Time offset
            int catchupDays = channel.getCatchupDays();
            // Programs are requested from catchupDays before now onward; a channel with 0 catchup
            // days gets a window starting at now.
            long offsetSeconds = AppUtils.nowSeconds() - catchupDays * (60 * 60 * 24);

            List<EpgChannelProgram> programList = PlaylistLoader.getEpgPrograms(
                    context, currentProgramChannel.getEpgChannelId(), offsetSeconds,
                    Long.MAX_VALUE, false, channel.getCatchupDays(), -1);

            for (EpgChannelProgram program : programList) {
                // Lower case grabbed program title and program description
                String programTitle = AppUtils.trimOrEmpty(program.getBroadcastTitle()).toLowerCase();
                String programDescription = AppUtils.trimOrEmpty(program.getBroadcastDescription()).toLowerCase();

                // Check if the program is really contains the searched word
                boolean match;
                // The SQL matched per channel, not per program, so each program is rechecked here
                // against the fields that were searched.
                if (isExtendedSearch) {
                    match = programTitle.contains(search) || programDescription.contains(search);
                } else {
                    match = programTitle.contains(search);
                }
                // Catchup-only mode also drops programs neither inside AppSettings.isWithinWindow
                // nor past by AppSettings.isPastTime, and every program of a channel with 0
                // catchup days.
                if (!match) continue;
                // If is not matches catchup filter - skip it
                if (isShowCatchupChannelsOnly && !AppSettings.isWithinWindow(program.getBroadcastStart(), program.getBroadcastEnd()) &&
                        !AppSettings.isPastTime(program.getBroadcastEnd())) {
                    continue;
                }
                if (isShowCatchupChannelsOnly && channel.getCatchupDays() == 0) {
                    continue;
                }

                // Setup fields
                Channel.ChannelBuilder builder = channel.toBuilder();
                // Each hit is a copy of the channel carrying one program; start and end are moved
                // back by the program's time offset through AppUtils.hoursToSeconds, while
                // duration is the unshifted end minus start, e.g. 1000 to 4600 gives 3600.
                builder.epgChannelId(currentProgramChannel.getEpgChannelId());
                builder.epgTimeOffset(currentProgramChannel.getEpgTimeOffset());
                builder.broadcastName(AppUtils.trimOrEmpty(program.getBroadcastTitle()));
                builder.broadcastDescription(AppUtils.trimOrEmpty(program.getBroadcastDescription()));
                builder.broadcastStart(program.getBroadcastStart() - AppUtils.hoursToSeconds(program.getTimeOffset()));
                builder.broadcastEnd(program.getBroadcastEnd() - AppUtils.hoursToSeconds(program.getTimeOffset()));
                int duration = (int) (program.getBroadcastEnd() - program.getBroadcastStart());
                builder.broadcastDurationInSeconds(duration);

                Channel foundChannel = builder.build();
                // The copy takes the image from applyCurrentProgram only when its own is empty.
                if (foundChannel.getImage().isEmpty()) foundChannel.setImage(currentProgramChannel.getImage());

                // Check if this Found Channel has been already added
                if (foundChannels.contains(foundChannel)) continue;

                // Hits equal to one already listed were skipped just above. A header copy with
                // viewType 1 precedes the first surviving hit of each channel; idCh tracks the
                // channel last given a header, so a channel whose programs all fail the checks
                // gets none.
                if (channel.getId() != idCh) {
                    idCh = channel.getId();

                    Channel.ChannelBuilder builder2 = foundChannel.toBuilder();
                    builder2.viewType(1);
                    // Add a header item for this channel
                    foundChannels.add(builder2.build());
                }

                // Add found channel in a List
                foundChannels.add(foundChannel);

                // Program hits and the later name hits share this counter; once it passes 12000
                // the whole search aborts with an IOException carrying the message 12003.
                programsCount++;
                if (programsCount > 12000) {
                    throw new IOException("12003");
                }
            }
        }

        /* Search for Channel by it's name in database
        // (it's needs because some of channels may has no EPG) */
        List<Channel> finalList = new ArrayList<>();
        // The name search covers channels without EPG: enabled channels of every playlist when
        // searching all playlists, otherwise the default playlist's channels.
        if (signal != null && !signal.isCanceled()) {
            List<Channel> namedChannels;
            if (isSearchInAllPlaylists) {
                namedChannels = playlistHelper.getChannelDao().searchEnabledChannelsByName(search);
            } else {
                long activePlaylistId = playlistHelper.getPlaylistDao().getDefault().getId();
                namedChannels = playlistHelper.getChannelDao().searchChannelsByName(activePlaylistId, search);
            }
            if (namedChannels != null && !namedChannels.isEmpty()) {
                for (Channel channel : namedChannels) {
                    if (signal.isCanceled()) return new ArrayList<>();
                    // Preset Image in Logo from EPG if it's empty
                    if (channel.getImage().isEmpty()) {
                        // applyCurrentProgram is called only for channels with no image, to borrow
                        // one.
                        channel.setImage(PlaylistLoader.applyCurrentProgram(context, channel).getImage());
                    }

                    // viewType 2 marks name hits, set apart from the viewType 1 headers of program
                    // hits.
                    channel.setViewType(2);
                    finalList.add(channel);
                    programsCount++;
                    if (programsCount > 12000) {
                        throw new IOException("12003");
                    }
                }
            }
        }

        // Each list is sorted on its own and name hits are placed first afterwards, so they stay
        // ahead of program hits; Collections.sort is stable, so the favourites sort keeps the
        // playlist order among equal entries.
        if (AppFlags.isGSSearchInAllPlaylists()) {
            Collections.sort(finalList, new CurrentPlaylistFirstComparator());
            Collections.sort(foundChannels, new CurrentPlaylistFirstComparator());
        }

        if (AppFlags.isGSShowFavouritesFirst()) {
            Collections.sort(finalList, new FavoriteComparator());
            Collections.sort(foundChannels, new FavoriteComparator());
        }

        finalList.addAll(foundChannels);
        return finalList;
    }

    public static List<Channel> getChannelsByGroup(Context context, String group) {
        return PlaylistLoader.getGroupChannels(context, group);
    }

    /**
     * The default playlist id is read only when not searching all playlists; otherwise -1 stays
     * unused.
     */
    private static List<Channel> queryChannelsByNames(Context context, Set<String> channelNames) {
        List<Channel> channels = new ArrayList<>();

        boolean searchInAllPlaylists = AppFlags.isGSSearchInAllPlaylists();
        PlaylistDatabase database = PlaylistDatabase.getInstance(context);
        ProgramDao daoPrograms = database.getChannelDao();
        long activePlaylistId = -1;
        if (!searchInAllPlaylists) {
            activePlaylistId = database.getPlaylistDao().getDefault().getId();
        }

        // Split the collection into chunks if it contains 250 or more channel names
        if (channelNames.size() < 250) {
            if (searchInAllPlaylists) {
                channels = daoPrograms.getEnabledChannelsByNamesOrIdentities(channelNames);
            } else {
                channels = daoPrograms.getChannelsByNamesOrIdentities(activePlaylistId, channelNames);
            }
        } else {
            // Names go out in sets of at most 250; when a set is full it is queried and a new one
            // starts with the current name. For 600 names this gives queries of 250, 250 and 100,
            // and exactly 250 names give one query after the loop.
            int limitCounter = 0;

            Set<String> smallChannelNames = new HashSet<>();
            List<String> AllChannelNames = new ArrayList<>(channelNames);
            for (int i = 0; i < AllChannelNames.size(); i++) {
                if (limitCounter == 250) {
                    // Query channels from current chunk
                    List<Channel> tempChannels;
                    if (searchInAllPlaylists) {
                        tempChannels = daoPrograms.getEnabledChannelsByNamesOrIdentities(smallChannelNames);
                    } else {
                        tempChannels = daoPrograms.getChannelsByNamesOrIdentities(activePlaylistId, smallChannelNames);
                    }

                    // Add temp channels in channel list
                    channels.addAll(tempChannels);

                    // Renewal smallChannelNames Set collection
                    smallChannelNames = new HashSet<>();
                    // Keep the current name for the next chunk
                    smallChannelNames.add(AllChannelNames.get(i));
                    limitCounter = 1;
                } else {
                    smallChannelNames.add(AllChannelNames.get(i));
                    // Increase limitCounter
                    limitCounter += 1;
                }
            }

            // Query the remaining channel names
            if (limitCounter > 0) {
                // This branch only runs with at least 250 names, so the loop has run and
                // limitCounter is above zero, and the last set is always queried.
                List<Channel> tempChannels;
                if (searchInAllPlaylists) {
                    tempChannels = daoPrograms.getEnabledChannelsByNamesOrIdentities(smallChannelNames);
                } else {
                    tempChannels = daoPrograms.getChannelsByNamesOrIdentities(activePlaylistId, smallChannelNames);
                }
                // Add temp channels in channel list
                channels.addAll(tempChannels);
            }
        }

        return channels;
    }

    public static List<Channel> getFilteredChannels(Context context, int number) {
        List<Channel> channels = new ArrayList<>();
        List<Channel> favorites = new ArrayList<>();

        // Get Current Group
        String group = AppSettings.getCurrentGroup().getName();
        // Get Default Playlist
        long defaultPlaylistId = AppSettings.getDefaultPlaylist().getId();

        // isStartFromOne numbers channels within the current group, so the filter below uses
        // getGroupNumber instead of getNumber.
        boolean isStartFromOne = AppFlags.isStartNumbersFromOne(context);
        boolean isShowNumbersOnlyInFav = AppFlags.isShowNumbersOnlyInFavourites(context);

        boolean isFavoritesGroupOpened = group.equals("televizo-fav");
        boolean isAllChannelsGroupOpened = group.equals("televizo-all");
        boolean isUnorderedGroupOpened = group.equals("N/A");

        // Open a Database
        ProgramDao dao = PlaylistDatabase.getInstance(context).getChannelDao();

        // Normal numbering takes default-playlist channels with this number plus all favourites;
        // group numbering takes by group number for the all-channels group, only favourites for
        // the favourites group, or the named group otherwise; favourites-only numbering takes only
        // favourites.
        if (!isShowNumbersOnlyInFav) {
            if (!isStartFromOne) { // Normal numbering mode
                // Get favorites
                favorites = getChannelsByGroup(context, "televizo-fav");
                // Get channels with this number in current playlist
                channels = dao.getChannelsByNumber(defaultPlaylistId, number);
            } else { // Starting numbering from current group mode
                // If current group is -all
                if (isAllChannelsGroupOpened) {
                    channels = dao.getChannelsByGroupNumber(defaultPlaylistId, number);
                }
                // If current group is -fav
                else if (isFavoritesGroupOpened) {
                    // Show favorites
                    favorites = getChannelsByGroup(context, "televizo-fav");
                } else { // Any other group
                    channels = dao.getChannelsByGroupNumberAndName(defaultPlaylistId, number, group);
                }
            }
        } else { // Display Numbers Only in Favourites
            // Get favorites
            favorites = getChannelsByGroup(context, "televizo-fav");
        }

        // Entries equal to a favourite are removed and all favourites appended, so a favourite
        // appears once, after the other matches.
        if (channels != null && favorites != null) {
            // Remove Favorite channels from Channels
            channels.removeAll(favorites);

            // Set force open favorites group property to favorite channels
            // and add it to the end of the main list
            for (Channel favorite : favorites) {
                // In normal numbering every favourite is flagged to open the favourites group,
                // including ones the number filter drops below.
                if(!isStartFromOne) {
                    favorite.setForceOpenFavouritesGroup(true);
                }
            }

            channels.addAll(favorites);

            List<Channel> list = new ArrayList<>();
            // The favourites list is unfiltered, so every entry is filtered again by the typed
            // number; e.g. typing 5 in group mode keeps entries with group number 5, and in normal
            // mode those numbered 5.
            for (Channel channel : channels) {
                if (isStartFromOne) { // Numbering by group mode
                    if (channel.getGroupNumber() != number) continue;

                    // Setup openFavoritesGroup
                    if (isShowNumbersOnlyInFav || isFavoritesGroupOpened) {
                        channel.setForceOpenFavouritesGroup(true);
                    } else if (isUnorderedGroupOpened || isAllChannelsGroupOpened) {
                        channel.setForceOpenAllChannelsGroup(true);
                    }
                } else { // Simple numbering mode
                    if (channel.getNumber() != number) continue;

                    if (isShowNumbersOnlyInFav) {
                        channel.setForceOpenFavouritesGroup(true);
                    } else if (isUnorderedGroupOpened) {
                        channel.setForceOpenAllChannelsGroup(true);
                    }
                }

                // Add in the list
                list.add(channel);
            }

            // Return filtered channels
            return list;
        }

        // Reached only when one of the lists is null: the channel list is returned if present,
        // else favourites, which may itself be null.
        if (channels != null) {
            return channels;
        }

        return favorites;
    }

    public static List<Group> getGroups(Context context) {
        return PlaylistLoader.getGroups(context);
    }

}
