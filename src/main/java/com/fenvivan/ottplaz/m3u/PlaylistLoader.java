/*
 * Loads an IPTV playlist into the playlist database and reads channels, groups and EPG programs
 * back for display. refreshPlaylist gets the playlist from fetchPlaylist (HTTP, FTP or a local
 * file) or from XtreamApi when an Xc login is set, builds Channel and Group rows, registers EPG
 * URLs and replaces the playlist's stored rows in one transaction. getGroups and getGroupChannels
 * call it synchronously when the default playlist has no groups or shouldRefresh finds it stale.
 * Between stages, checkLoadingState throws to abort the refresh. getEpgPrograms and
 * applyCurrentProgram read the EPG database and shift times by per-source hour offsets, while the
 * static disposables and the epgUpdating flag coordinate startEpgSync, cancelEpgSync and the
 * delayed cleanup of old programs.
 */
package com.fenvivan.ottplaz.m3u;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.fenvivan.R;
import com.fenvivan.ottplaz.Favourite;
import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.channel.ChannelGroupUpdate;
import com.fenvivan.ottplaz.epg.sort.PriorityComparator;
import com.fenvivan.ottplaz.epg.sort.QueryRelevanceComparator;
import com.fenvivan.ottplaz.epg.sort.StartTimeComparator;
import com.fenvivan.ottplaz.epg.sort.TitleAscComparator;
import com.fenvivan.ottplaz.epg.sort.TitleDescComparator;
import com.fenvivan.ottplaz.database.EpgDatabase;
import com.fenvivan.ottplaz.database.PlaylistDatabase;
import com.fenvivan.ottplaz.database.dao.ChannelIdentifierDao;
import com.fenvivan.ottplaz.database.dao.ChannelNameDao;
import com.fenvivan.ottplaz.database.dao.EpgSourceDao;
import com.fenvivan.ottplaz.database.dao.GroupDao;
import com.fenvivan.ottplaz.database.dao.PlaylistDao;
import com.fenvivan.ottplaz.database.dao.ProgramDao;
import com.fenvivan.ottplaz.database.dao.ScheduleDao;
import com.fenvivan.ottplaz.epg.EpgChannelIdentifier;
import com.fenvivan.ottplaz.epg.EpgChannelProgram;
import com.fenvivan.ottplaz.epg.EpgSource;
import com.fenvivan.ottplaz.epg.TimeRange;
import com.fenvivan.ottplaz.epg.comparators.StartTimeAscending;
import com.fenvivan.ottplaz.epg.comparators.StartTimeDescending;
import com.fenvivan.ottplaz.epg.comparators.ValueAscending;
import com.fenvivan.ottplaz.groups.Group;
import com.fenvivan.ottplaz.playlists.Playlist;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.ConfigStore;
import com.fenvivan.ottplaz.utils.EpgUtils;
import com.fenvivan.ottplaz.utils.Keys;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class PlaylistLoader {

    /**
     * Holds the subscription of the pending or running cleanup so that startEpgSync and
     * cancelEpgSync can dispose it with clear(). Only clear() is called in this class, so the
     * container stays usable for later subscriptions.
     */
    private static final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True only while the cleanup body runs. It is set after the 30-second delay and reset on
     * completion, on error or by cancelEpgSync. It is volatile because the deletion loop reads it
     * on an io thread while other threads write it, and startEpgSync refuses to schedule a new
     * cleanup while it is true.
     */
    private static volatile boolean epgUpdating;

    /**
     * Decides from the playlist's update-frequency code whether its stored rows are stale. Code 5
     * never refreshes. Code 4 refreshes after 604800 s (7 days), code 2 after 43200 s (12 h) and
     * code 1 after 21600 s (6 h). Any other code, including 3, refreshes after 86400 s (1 day).
     * Example with code 2: lastUpdate 1000 and now 50000 give 49000 > 43200, so the result is
     * true.
     */
    private static boolean shouldRefresh(Playlist playlistType) {
        long lastUpdate = playlistType.getLastUpdated();
        long currentTime = AppUtils.nowSeconds();

        // A zero stamp means no refresh has ever succeeded, because refreshPlaylist writes the
        // stamp only at the end of a successful run.
        if (lastUpdate == 0) return true;

        switch (playlistType.getUpdateFrequency()) {
            case 5: return false;
            case 4: return currentTime - lastUpdate > 604800;
            case 2: return currentTime - lastUpdate > 43200;
            case 1: return currentTime - lastUpdate > 21600;
            case 0:
                // Code 0 refreshes once per app start: refreshPlaylist records the playlist in
                // AppSettings after success, and from then on this returns false until that record
                // is gone.
                return !AppSettings.isPlaylistUpdatedOnAppStart(playlistType);
            default:
                return currentTime - lastUpdate > 86400;
        }
    }

    /**
     * Runs the removal of programs older than the archive start on Schedulers.io after a 30-second
     * delaySubscription, and reports completion on the main thread. The body is skipped entirely
     * while EpgUtils reports an EPG update in progress. Disposing the subscription during the
     * delay means the body never runs.
     */
    private static void scheduleEpgCleanup(Context context) {
        Completable.create(emitter -> {
            if (!emitter.isDisposed()) {
                // The flag becomes true only here, after the delay, so during the delay
                // startEpgSync can still replace this cleanup with a new one.
                epgUpdating = true;

                AppUtils.nowSeconds();

                // Repeats the cleanup while it still removes more than 100 programs
                if (epgUpdating && !EpgUtils.isUpdatingEpg()) {
                    // The loop body is empty; the condition does the work. Each pass calls
                    // deleteOlderThan again with a freshly read archive start time. It then
                    // re-checks epgUpdating and the EPG-update state, so cancelEpgSync or a
                    // starting EPG update stops it between calls, but not during one.
                    while (EpgDatabase.getInstance(context).getEpgProgramDao()
                            .deleteOlderThan(ConfigStore.getArchiveStartTime()) > 100 && epgUpdating &&
                            !EpgUtils.isUpdatingEpg()) ;
                }

                // Completes even when the removal was skipped, so onComplete always clears the
                // flag.
                emitter.onComplete();
            }
        })
                .delaySubscription(30, TimeUnit.SECONDS, Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the subscription lets clear() in startEpgSync or
                        // cancelEpgSync dispose a cleanup that is still waiting out its delay.
                        disposables.add(d);
                    }

                    @Override
                    public void onComplete() {
                        epgUpdating = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The flag is also reset on failure, so a failing delete does not stop
                        // startEpgSync from scheduling again.
                        epgUpdating = false;
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Rebuilds the EPG database from scratch when more than 80% of its programs are older than the
     * archive start, instead of deleting them row by row. Example: 850 of 1000 gives 85 > 80, so
     * the database is rebuilt; 800 of 1000 gives exactly 80, so nothing happens. A zero total
     * skips the check, so the division never sees zero. The product is computed in long before the
     * float cast.
     */
    public static void trimEpgDatabase(Context context) throws InterruptedException {
        long totalPrograms = EpgDatabase.getInstance(context).getEpgProgramDao().countAll();
        long cleanupPrograms = EpgDatabase.getInstance(context).getEpgProgramDao()
                .countOlderThan(ConfigStore.getArchiveStartTime());

        if (totalPrograms > 0 && cleanupPrograms > 0 && (float) (cleanupPrograms * 100) /
                totalPrograms > 80) {
            // Stops the cleanup loop first, because its loop must not keep working on a database
            // that is about to be deleted. A delete call that is already running is not
            // interrupted by the flag; the three-second pause comes before the database is closed.
            cancelEpgSync();

            TimeUnit.SECONDS.sleep(3);

            // The EPG source list is the only data kept. It is read before the close and deletion
            // of the file named epg-data, then inserted through a new getInstance call.
            List<EpgSource> epgSources = EpgDatabase.getInstance(context).getEpgSourceDao()
                    .getAllSources();
            EpgDatabase.closeDatabase();
            context.deleteDatabase("epg-data");
            EpgDatabase.getInstance(context).getEpgSourceDao().insertAll(epgSources);
        }
    }

    /**
     * Replaces the stored groups and channels of one playlist with freshly fetched data. Any
     * exception is printed and ends the work early: an empty playlist, an empty channel list, or
     * an abort from checkLoadingState. When that happens before the transaction, the old rows
     * remain. Whatever the outcome, the updating mark is removed and the group_items_loaded
     * broadcast is sent. The last-updated stamp is written only on success.
     */
    public static void refreshPlaylist(Context context, Playlist curPlaylist) {
        AppUtils.nowSeconds();

        AppSettings.addUpdatingPlaylist(curPlaylist);

        PlaylistDatabase database = PlaylistDatabase.getInstance(context);
        PlaylistDao playlistDao = database.getPlaylistDao();
        GroupDao providerDao = database.getProviderDao();
        ProgramDao channelDao = database.getChannelDao();

        List<Channel> channels = new ArrayList<>();
        List<Group> groups = new ArrayList<>();

        try {
            M3uPlaylist playlist = null;
            // An empty Xc login means a plain M3U source; otherwise XtreamApi builds the playlist
            // from the login.
            if (curPlaylist.getXcLogin().isEmpty()) {
                playlist = fetchPlaylist(context, curPlaylist);
            } else {
                XtreamApi xtreamApi = new XtreamApi();
                playlist = xtreamApi.buildPlaylist(context, curPlaylist);
            }
            if (playlist == null) throw new IOException("Playlist is empty!");

            checkLoadingState();

            // Maps each (stream source, channel name) pair to every group title it appears under,
            // so a channel listed in several groups keeps all of them. Items with an empty group
            // or source are skipped. Example: ("News", source A, group X) and ("News", source A,
            // group Y) produce the cell (A, News) = [X, Y].
            Table<String, String, List<String>> multiGroups = HashBasedTable.create();
            if (playlist.getChannels() != null && !playlist.getChannels().isEmpty()) {
                for (M3UItem item : playlist.getChannels()) {
                    if (!item.getGroupName().isEmpty() && !item.getSource().isEmpty()) {
                        List<String> groupTitles = new ArrayList<>();

                        if (multiGroups.get(item.getSource(), item.getName()) == null) {
                            groupTitles.add(item.getGroupName());
                            multiGroups.put(item.getSource(), item.getName(), groupTitles);
                        } else {
                            // The stored list is extended in place and then put back under the
                            // same cell.
                            groupTitles = multiGroups.get(item.getSource(), item.getName());
                            if (groupTitles != null) {
                                groupTitles.add(item.getGroupName());
                                multiGroups.remove(item.getSource(), item.getName());
                                multiGroups.put(item.getSource(), item.getName(), groupTitles);
                            }
                        }
                    }
                }
            }

            checkLoadingState();

            if (playlist.getGroups() != null && !playlist.getGroups().isEmpty()) {
                // seenChannelsHashMap holds name+source keys, so each channel is created once.
                // seenGroupsHashMap holds name+group+source keys for each channel actually
                // created. counter1 numbers created channels from 1 in playlist order.
                Map<String, Object> seenChannelsHashMap = new HashMap<>();
                Map<String, Object> seenGroupsHashMap = new HashMap<>();
                int counter1 = 0;
                // Channel rows are created only in the pass for the all-channels group name.
                // Counts of the other groups depend on seenGroupsHashMap. A group whose name comes
                // before the all-channels name in the list therefore finds that map still empty
                // and gets a count of 0.
                for (int groupsCounter = 0; groupsCounter < playlist.getGroups().size(); groupsCounter++) {
                    // A null group name gets no Group row; the loop only checks the loading state
                    // and moves on.
                    if (playlist.getGroups().get(groupsCounter) == null) {
                        checkLoadingState();
                        continue;
                    }
                    // Per-group set of name+source keys, whose size becomes this group's channel
                    // count.
                    Map<String, Object> seenHashMap = new HashMap<>();
                    String curGroup = playlist.getGroups().get(groupsCounter);
                    for (M3UItem currentItem : playlist.getChannels()) {
                        if ("televizo-all".equals(curGroup)) {
                            // put returns null only on the first sight of a key, so a later item
                            // with the same name and source, even in another group, creates no
                            // second channel. Its extra group titles are still available through
                            // catNames.
                            if (seenChannelsHashMap.put(currentItem.getName()
                                    .concat(currentItem.getSource()), 0) == null) {
                                List<String> catNames = multiGroups.get(currentItem.getSource(),
                                        currentItem.getName());
                                if (catNames == null) catNames = new ArrayList<>();

                                String groupName = currentItem.getGroupName();
                                if (groupName.isEmpty()) groupName = "N/A";

                                // A user agent set on the playlist overrides each item's own user
                                // agent.
                                String userAgent = curPlaylist.getUserAgent();
                                if (userAgent.isEmpty()) userAgent = currentItem.getUserAgent();

                                counter1 = counter1 + 1;
                                Channel channel = Channel.builder()
                                        .playlistId(curPlaylist.getId())
                                        .identity(currentItem.getIdentity())
                                        .name(currentItem.getName())
                                        .source(currentItem.getSource())
                                        .image(currentItem.getImage())
                                        .userAgent(userAgent)
                                        .httpReferer(currentItem.getHttpReferer())
                                        .catchupDays(currentItem.getCatchupDays())
                                        .catchupType(currentItem.getCatchupType())
                                        .catchupSource(currentItem.getCatchupSource())
                                        .playlistName(curPlaylist.getName())
                                        .playlistSource(curPlaylist.getSource())
                                        .playlistXcTimezone(curPlaylist.getXcTimezone())
                                        .groupName(groupName)
                                        .groupNamesFoundForChannel(catNames)
                                        .number(counter1)
                                        .build();
                                channels.add(channel);
                                // Records only the group of the first occurrence. Example: items
                                // (News, A, X) and then (News, A, Y) store the key for group X
                                // only, so group X counts News and group Y does not.
                                seenGroupsHashMap.put(currentItem.getName()
                                        .concat(currentItem.getGroupName()
                                        .concat(currentItem.getSource())), 0);

                            }
                        } else if ("televizo-fav".equals(curGroup)) {
                            // The favourites group name creates no channels and counts none, so
                            // its Group row is stored with a count of 0.
                            break;
                        } else {
                            if (currentItem.getGroupName().equals(curGroup) &&
                                    seenGroupsHashMap.containsKey(currentItem.getName()
                                            .concat(currentItem.getGroupName()
                                            .concat(currentItem.getSource())))) {
                                seenHashMap.put(currentItem.getName()
                                        .concat(currentItem.getSource()), 0);
                            }
                        }
                    }
                    Group tempGroup;
                    // The all-channels group is counted from seenGroupsHashMap, whose size equals
                    // the number of channels created.
                    if ("televizo-all".equals(curGroup)) {
                        tempGroup = Group.builder()
                                .playlistId(curPlaylist.getId())
                                .name(curGroup)
                                .channelCount(seenGroupsHashMap.size())
                                .build();
                    } else {
                        tempGroup = Group.builder()
                                .playlistId(curPlaylist.getId())
                                .name(curGroup)
                                .channelCount(seenHashMap.size())
                                .build();
                    }
                    groups.add(tempGroup);
                    checkLoadingState();
                }
            }

            // EPG URLs are registered for Xtream playlists, or for M3U playlists with EPG loading
            // on. The URL string is split on semicolons and each part is trimmed: "a.xml; b.xml"
            // gives "a.xml" and "b.xml". A malformed part is printed and skipped, and the rest are
            // still added.
            if ((!curPlaylist.getXcLogin().isEmpty() || curPlaylist.isLoadEpg())
                    && playlist.getEpgUrl() != null && !playlist.getEpgUrl().isEmpty()) {
                String epgFiles = playlist.getEpgUrl();
                String[] epgArray = epgFiles.split("[;]");

                for (String s : epgArray) {
                    if (s == null) s = "";
                    String epgFile = s.trim();
                    try {
                        EpgUtils.addEpgUrl(context, epgFile);
                    } catch (MalformedURLException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // Aborting here, before the transaction, keeps the previously stored rows when the new
            // data has no channels.
            if (channels.isEmpty()) throw new IOException("Channel list is empty!");

            checkLoadingState();

            // Deleting and inserting the groups and channels of this playlist run in one
            // transaction, so the two tables are replaced together.
            database.runInTransaction(() -> {
                providerDao.deleteByPlaylistId(curPlaylist.getId());
                providerDao.insertAll(groups);
                channelDao.deleteByPlaylistId(curPlaylist.getId());
                channelDao.insertChannels(channels);
            });

            checkLoadingState();

            // With a password set, every channel of a group whose stored channel position for
            // (playlist source, group) is 1 is marked blocked. The channels are read back from the
            // database after the insert. The all-channels and favourites groups are never blocked
            // here.
            if (AppFlags.hasPassword()) {
                for (Group groupItem : groups) {
                    if (!groupItem.getName().equals("televizo-all") && !groupItem.getName()
                            .equals("televizo-fav")) {
                        if (ConfigStore.getChannelPosition(curPlaylist.getSource(),
                                groupItem.getName()) == 1) {
                            List<Channel> tempGroupChannels = channelDao
                                    .getChannelsByGroupName(curPlaylist.getId(), groupItem.getName());
                            for (Channel channelItem : tempGroupChannels) {
                                AppFlags.setChannelBlocked(channelItem, true);
                            }
                        }
                    }
                }
            }

            checkLoadingState();

            // Marks the playlist as refreshed for this app start (read by shouldRefresh for code
            // 0) and stamps the current time, which shouldRefresh compares against.
            AppSettings.addPlaylistUpdatedOnAppStart(curPlaylist);
            playlistDao.updateLastUpdated(curPlaylist.getId(), AppUtils.nowSeconds());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (AppFlags.hasPassword()) AppFlags.clearStore();

        AppSettings.removeUpdatingPlaylist(curPlaylist);

        // The broadcast is sent after failures too, so listeners reload whatever rows are now
        // stored.
        Intent intent = new Intent("group_items_loaded");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // Builds the program list of a channel, filling gaps in the archive with placeholder entries
    public static List<EpgChannelProgram> getEpgPrograms(Context context, long channelId,
            long epgStartTime, long epgStopTime, boolean filterArchive, int archiveDays, int sorting) {
        long fetchStartTime = epgStartTime;
        List<EpgChannelProgram> epgData = new ArrayList<>();
        List<TimeRange> timeData = new ArrayList<>();
        boolean afterArchiveDays = false;
        // With archive filtering on and fewer than one archive day, nothing is read and the list
        // is empty.
        if (filterArchive && archiveDays < 1) return epgData;

        // Hour offset of the channel's EPG source; stored broadcast times are shifted back by it.
        // Example: offset 2 and stored start 10000 give 10000 - 7200 = 2800.
        int channelOffset = 0;

        try {
            long programDuration = 0;
            EpgDatabase database = EpgDatabase.getInstance(context);
            List<EpgChannelProgram> epgPrograms = database.getEpgProgramDao()
                    .getByChannelId(channelId);

            channelOffset = database.getEpgSourceDao().getTimeOffsetForChannel(channelId);

            if (epgPrograms != null) {
                for (EpgChannelProgram epgProgramItem : epgPrograms) {
                    long startTime = epgProgramItem.getBroadcastStart() -
                            AppUtils.hoursToSeconds(channelOffset);
                    long endTime = epgProgramItem.getBroadcastEnd() -
                            AppUtils.hoursToSeconds(channelOffset);
                    programDuration = endTime - startTime;
                    if (filterArchive) {
                        // Drops programs that ended before now minus archiveDays days. Example: 3
                        // days at now = 1000000 gives a cutoff of 740800. Once one program passes,
                        // afterArchiveDays stays true for the rest of the loop and widens the stop
                        // bound by each program's duration.
                        if (endTime < (AppUtils.nowSeconds() - (archiveDays * 86400))) continue;
                        afterArchiveDays = true;
                    }

                    // Keeps a program that starts no earlier than one of its own durations before
                    // the window and ends by the window stop. Example: window start 3600 and a
                    // program from 3000 to 4000 give a bound of 2600, so it is kept. A program
                    // whose start or end equals that of an already accepted one is skipped, so the
                    // first copy wins.
                    if (programDuration <= 0 || startTime < epgStartTime - programDuration ||
                            endTime > epgStopTime + (afterArchiveDays ? programDuration : 0) ||
                            hasOverlap(timeData, startTime, endTime)) continue;

                    EpgChannelProgram tmpProgram = EpgChannelProgram.builder()
                            .channelId(epgProgramItem.getChannelId())
                            .timeOffset(channelOffset)
                            .broadcastStart(startTime)
                            .broadcastEnd(endTime)
                            .broadcastTitle(epgProgramItem.getBroadcastTitle())
                            .broadcastDescription(epgProgramItem.getBroadcastDescription())
                            .build();

                    epgData.add(tmpProgram);
                    // timeData mirrors the accepted programs and drives the gap filling below.
                    timeData.add(new TimeRange(startTime, endTime));
                }
            }
        } catch (Exception e) {
            // Programs accepted before a failure are still returned, and gap filling still runs on
            // them.
            e.printStackTrace();
        }

        // Gaps up to one minute ago are filled with placeholder programs only when archive days
        // are positive. If no program covers that instant, a synthetic one-hour range ending there
        // is added and flagged. Its gap is filled in the walk, and the range itself gets its own
        // placeholder afterwards.
        if (archiveDays > 0) {
            long fixedDelta = 3600; //1 hour
            long oneMinute = 60;
            boolean dataTerminated = false;
            int noProgramCount = 1;
            long epgStopTimeCorr = AppUtils.nowSeconds() - oneMinute;

            if (!isTimeCovered(timeData, epgStopTimeCorr)) {
                timeData.add(new TimeRange(epgStopTimeCorr - fixedDelta, epgStopTimeCorr));
                dataTerminated = true;
            }

            // fetchStartTime only moves forward in the walk below, so the ranges must first be put
            // in order.
            Collections.sort(timeData, new ValueAscending());

            for (TimeRange timeSlot : timeData) {
                // Ranges starting at or before the fill point, or not before one minute ago, leave
                // no gap here; they only move the fill point forward to their end.
                if (timeSlot.getStart() <= fetchStartTime || timeSlot.getStart() >= epgStopTimeCorr) {
                    fetchStartTime = Math.max(fetchStartTime, timeSlot.getEnd());
                    continue;
                }

                long timeDelta = 0;

                do {
                    // timeDelta holds the placeholder's end: the slot start when less than an hour
                    // remains, otherwise one hour later. Example: fill point 0 and slot start 9000
                    // give placeholders 0-3600, 3600-7200 and 7200-9000, numbered 1, 2 and 3.
                    timeDelta = timeSlot.getStart() - fetchStartTime < fixedDelta ?
                            timeSlot.getStart() : fetchStartTime + fixedDelta;

                    EpgChannelProgram tmpProgram = EpgChannelProgram.builder()
                            .channelId(channelId)
                            .timeOffset(channelOffset)
                            .broadcastStart(fetchStartTime)
                            .broadcastEnd(timeDelta)
                            .broadcastTitle(context.getString(R.string.no_data).concat(" ")
                                    .concat(Integer.toString(noProgramCount++)))
                            .broadcastDescription(context.getString(R.string.epg_no_description))
                            .build();

                    epgData.add(tmpProgram);

                    fetchStartTime = timeDelta;
                } while (timeSlot.getStart() > timeDelta && timeSlot.getStart() < epgStopTimeCorr);

                // The next gap starts where this slot ends.
                fetchStartTime = timeSlot.getEnd();
            }

            // The last placeholder covers the synthetic hour before one minute ago and takes the
            // next number, since noProgramCount was already advanced past the last number used.
            if (dataTerminated) {
                EpgChannelProgram tmpProgram = EpgChannelProgram.builder()
                        .channelId(channelId)
                        .timeOffset(channelOffset)
                        .broadcastStart(epgStopTimeCorr - fixedDelta)
                        .broadcastEnd(epgStopTimeCorr)
                        .broadcastTitle(context.getString(R.string.no_data).concat(" ")
                                .concat(Integer.toString(noProgramCount)))
                        .broadcastDescription(context.getString(R.string.epg_no_description))
                        .build();
                epgData.add(tmpProgram);
            }
        }

        Comparator<EpgChannelProgram> epgComparator;

        // Code 0 sorts by descending start and code 1 by ascending start. Any other code keeps
        // build order: accepted programs in database order, then placeholders.
        switch (sorting) {
            case 0:
                epgComparator = new StartTimeDescending();
                Collections.sort(epgData, epgComparator);
                break;
            case 1:
                epgComparator = new StartTimeAscending();
                Collections.sort(epgData, epgComparator);
                break;
        }

        return epgData;
    }

    /**
     * Returns the channels of one group of the default playlist, blocking the calling thread while
     * it waits and while any refresh runs. The all-channels name returns every channel, the
     * favourites name returns the matched favourites, and any other title is matched by group
     * name. On failure it returns whatever filtered list exists so far, possibly empty.
     */
    public static List<Channel> getGroupChannels(Context context, String groupTitle) {
        groupTitle = AppUtils.trimOrEmpty(groupTitle);

        List<Channel> channelLocalList = new ArrayList<>();
        List<Channel> channelLocalFilteredList = new ArrayList<>();

        boolean hasPassword = AppFlags.hasPassword();
        boolean hideChannels = ConfigStore.isHideBlockedChannels();

        PlaylistDatabase database = PlaylistDatabase.getInstance(context);
        PlaylistDao playlistDao = database.getPlaylistDao();
        GroupDao providerDao = database.getProviderDao();
        ProgramDao channelDao = database.getChannelDao();

        List<Group> groups = null;
        Playlist curPlaylist = null;

        try {
            // Polls every 500 ms until no default-playlist update is reported, so reads do not
            // overlap another refresh.
            while (AppSettings.isDefaultPlaylistUpdating()) {
                TimeUnit.MILLISECONDS.sleep(500);
            }

            curPlaylist = playlistDao.getDefault();

            if (curPlaylist != null)
                groups = providerDao.getByPlaylistId(curPlaylist.getId());

            // A playlist with no stored groups, or a stale one, is refreshed synchronously before
            // its channels are read.
            if (groups == null || groups.isEmpty() || shouldRefresh(curPlaylist)) {
                if (curPlaylist != null) {
                    refreshPlaylist(context, curPlaylist);
                }
            }

            if (curPlaylist != null) {
                if (groupTitle.equals("televizo-all")) {
                    channelLocalList = channelDao.getChannelsByPlaylistId(curPlaylist.getId());
                } else if (groupTitle.equals("televizo-fav")) {
                    List<Favourite> favourites = new ArrayList<>();
                    List<String> favouriteNames = new ArrayList<>();
                    List<String> favouriteNamesGroups = new ArrayList<>();
                    List<String> favouriteSources = new ArrayList<>();
                    List<String> favouriteNamesSources = new ArrayList<>();

                    // Across all enabled playlists, each key is prefixed with the playlist source,
                    // so equal channel names from different playlists do not match. Example:
                    // source P, name News and group G give "PNews" and "PNewsG". All four key
                    // lists are built, and the match mode picks one.
                    if (AppFlags.isFavouritesFromAllPlaylists()) {
                        favourites.addAll(AppFlags.getFavouritesByIds(playlistDao.getEnabledSources()));
                        for (Favourite favourite : favourites) {
                            favouriteNames.add(favourite.getPlaylistSource()
                                    .concat(favourite.getChannelName()));
                            favouriteNamesGroups.add(favourite.getPlaylistSource()
                                    .concat(favourite.getChannelName()
                                            .concat(favourite.getGroupName())));
                            favouriteSources.add(favourite.getPlaylistSource()
                                    .concat(favourite.getChannelSource()));
                            favouriteNamesSources.add(favourite.getPlaylistSource()
                                    .concat(favourite.getChannelName()
                                            .concat(favourite.getChannelSource())));
                        }
                    } else {
                        favourites.addAll(AppFlags.getFavouritesByName(curPlaylist.getSource()));
                        for (Favourite favourite : favourites) {
                            favouriteNames.add(favourite.getChannelName());
                            favouriteNamesGroups.add(favourite.getChannelName()
                                    .concat(favourite.getGroupName()));
                            favouriteSources.add(favourite.getChannelSource());
                            favouriteNamesSources.add(favourite.getChannelName()
                                    .concat(favourite.getChannelSource()));
                        }
                    }

                    // Match mode 0 matches by name, 3 by name and group, and 1 by stream source.
                    // Any other value matches by name and stream source.
                    if (AppFlags.isFavouritesFromAllPlaylists()) {
                        if (AppFlags.getFavouritesMatchMode() == 0) {
                            channelLocalList = channelDao.getChannelsByPlaylistSourceAndName(favouriteNames);
                        } else if (AppFlags.getFavouritesMatchMode() == 3) {
                            channelLocalList = channelDao.getChannelsByPlaylistSourceNameAndGroupName(favouriteNamesGroups);
                        } else if (AppFlags.getFavouritesMatchMode() == 1) {
                            channelLocalList = channelDao.getChannelsByPlaylistSourceAndSource(favouriteSources);
                        } else {
                            channelLocalList = channelDao.getChannelsByPlaylistSourceNameAndSource(favouriteNamesSources);
                        }
                    } else {
                        if (AppFlags.getFavouritesMatchMode() == 0) {
                            channelLocalList = channelDao
                                    .getChannelsByNames(curPlaylist.getId(), favouriteNames);
                        } else if (AppFlags.getFavouritesMatchMode() == 3) {
                            channelLocalList = channelDao
                                    .getChannelsByNamesAndGroupNames(curPlaylist.getId(), favouriteNamesGroups);
                        } else if (AppFlags.getFavouritesMatchMode() == 1) {
                            channelLocalList = channelDao
                                    .getChannelsBySources(curPlaylist.getId(), favouriteSources);
                        } else {
                            channelLocalList = channelDao
                                    .getChannelsByNamesAndSources(curPlaylist.getId(), favouriteNamesSources);
                        }
                    }
                } else {
                    channelLocalList = channelDao
                            .getChannelsByGroupName(curPlaylist.getId(), groupTitle);
                }
            }

            // Blocked channels are removed only when a password is set and hiding is enabled;
            // otherwise the DAO list itself is returned.
            if (hasPassword && hideChannels) {
                for (Channel channel : channelLocalList) {
                    if (!AppFlags.isBlocked(channel)) channelLocalFilteredList.add(channel);
                }
            } else {
                channelLocalFilteredList = channelLocalList;
            }

            Comparator<Channel> channelComparator;

            // The sort comes from a per-group setting. 0 sorts by title descending, 1 by title
            // ascending, 2 with StartTimeComparator and 3 with PriorityComparator. 4 uses
            // relevance to groupTitle only when premium is on and its stored code equals the Keys
            // value, otherwise StartTimeComparator. Other values keep DAO order.
            switch (AppSettings.getChannelListSorting(groupTitle)) {
                case 0:
                    channelComparator = new TitleDescComparator();
                    Collections.sort(channelLocalFilteredList, channelComparator);
                    break;
                case 1:
                    channelComparator = new TitleAscComparator();
                    Collections.sort(channelLocalFilteredList, channelComparator);
                    break;
                case 2:
                    channelComparator = new StartTimeComparator();
                    Collections.sort(channelLocalFilteredList, channelComparator);
                    break;
                case 3:
                    channelComparator = new PriorityComparator();
                    Collections.sort(channelLocalFilteredList, channelComparator);
                    break;
                case 4:
                    boolean activatePremium = AppFlags.isPremium() && AppFlags.getPremiumSecurityCode()
                            .equals(Keys.premiumSecurityCode());
                    if (activatePremium) {
                        Collections.sort(channelLocalFilteredList,
                                new QueryRelevanceComparator(groupTitle));
                    } else {
                        channelComparator = new StartTimeComparator();
                        Collections.sort(channelLocalFilteredList, channelComparator);
                    }
                    break;
            }

            // Numbers the shown channels 1..n in their displayed order and saves the numbers, so
            // numbering follows the current filter and sort. Hidden channels keep their old
            // numbers.
            if (AppFlags.isStartNumbersFromOne(context)) {
                int counter = 0;
                List<ChannelGroupUpdate> channelUpdate = new ArrayList<>();
                for (Channel channelItem : channelLocalFilteredList) {
                    counter++;
                    channelItem.setGroupNumber(counter);
                    channelUpdate.add(new ChannelGroupUpdate(channelItem.getId(),
                            channelItem.getGroupNumber()));
                }
                channelDao.updateGroupNumbers(channelUpdate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return channelLocalFilteredList;
    }

    /**
     * Builds a new Channel holding only EPG data for the given one: EPG channel id, hour offset,
     * current broadcast fields and icon. It returns an empty Channel for null input, when no EPG
     * sources apply, or on any exception. It looks up EPG channels by identity and falls back to
     * name or alias only when identity finds nothing.
     */
    public static Channel applyCurrentProgram(Context context, Channel channel) {
        Channel curChannel = Channel.builder().build();
        if (context == null || channel == null) return curChannel;

        try {
            EpgDatabase database = EpgDatabase.getInstance(context);
            ChannelIdentifierDao channelIdentifierDao = database.getChannelIdentifierDao();
            ChannelNameDao channelNameDao = database.getChannelNameDao();
            ScheduleDao programDao = database.getEpgProgramDao();
            EpgSourceDao sourceDao = database.getEpgSourceDao();

            String channelTitle = channel.getName().toLowerCase();
            String channelIdentity = channel.getIdentity().toLowerCase();
            Map<Long, Integer> epgTimeShift = new HashMap<>();
            Map<Long, Integer> epgChannelIdOffset = new HashMap<>();

            PlaylistDatabase db = PlaylistDatabase.getInstance(context);
            // The playlist chooses between all active EPG sources and its selected ones. If it is
            // not found, the resulting exception is caught and the empty Channel is returned.
            Playlist playlist = db.getPlaylistDao().getById(channel.getPlaylistId());

            List<EpgSource> epgSources = null;

            if (playlist.isUseAllEpgs()) {
                epgSources = sourceDao.getActiveSources();
            } else {
                epgSources = sourceDao.getActiveSourcesByIds(playlist.getSelectedEpgs());
            }

            List<Long> sourceIds = new ArrayList<>();
            if (epgSources == null || epgSources.isEmpty()) return curChannel;

            for (EpgSource epgSource : epgSources) {
                sourceIds.add(epgSource.getId());
                // Maps each EPG source id to its hour offset; it is used both for the query time
                // and for shifting results back.
                epgTimeShift.put(epgSource.getId(), epgSource.getEpgTimeOffset());
            }

            Set<Long> epgChannelIds = new HashSet<>(channelIdentifierDao
                    .getIdsByIdentityAndSourceIds(channelIdentity, sourceIds));
            if (epgChannelIds.isEmpty()) {
                epgChannelIds.addAll(channelNameDao.getIdsByNameOrAlias(channelTitle, channelIdentity));
            }
            List<EpgChannelProgram> listChannelProgram = new ArrayList<>();
            List<EpgChannelProgram> listCurrentProgram = new ArrayList<>();
            Set<String> imageSet = new HashSet<>();

            if (!epgChannelIds.isEmpty() && !sourceIds.isEmpty()) {
                List<EpgChannelIdentifier> channelIdentifiers = channelIdentifierDao
                        .getByIdsAndSourceIds(epgChannelIds, sourceIds);

                if (channelIdentifiers != null && !channelIdentifiers.isEmpty()) {
                    // For each source, collects the matching EPG channel ids, their icons and each
                    // id's source offset. It then queries on-air and not-ended programs at now
                    // plus that offset, because stored times run on the source's shifted clock.
                    // Example: with offset 3, the query uses now + 10800 and results are shifted
                    // back by 10800.
                    for (Long sourceId : sourceIds) {
                        Set<Long> channelIds = new HashSet<>();
                        for (EpgChannelIdentifier channelIdentifier : channelIdentifiers) {
                            if (sourceId != null && channelIdentifier.getSourceId() == sourceId) {
                                channelIds.add(channelIdentifier.getId());
                                imageSet.add(channelIdentifier.getChannelIcon());
                                epgChannelIdOffset.put(channelIdentifier.getId(),
                                        epgTimeShift.get(sourceId));
                            }
                        }

                        if (!channelIds.isEmpty()) {
                            listChannelProgram.addAll(programDao.getOnAirByChannelIds(channelIds,
                                    AppUtils.nowPlusHoursSeconds(epgTimeShift.get(sourceId))));
                            listCurrentProgram.addAll(programDao.getNotEndedByChannelIds(channelIds,
                                    AppUtils.nowPlusHoursSeconds(epgTimeShift.get(sourceId))));
                        }
                    }
                }
            }

            // Broadcast fields come from the first on-air program whose EPG channel also has a
            // not-ended program. If none matches, each on-air program overwrites the fields in
            // turn, so the last one wins, together with its id and offset.
            if (!listChannelProgram.isEmpty()) {
                boolean epgIdApplied = false;
                for (EpgChannelProgram channelProgram : listChannelProgram) {
                    Integer channelOffset = epgChannelIdOffset.get(channelProgram.getChannelId());

                    if (!listCurrentProgram.isEmpty()) {
                        for (EpgChannelProgram currentProgram : listCurrentProgram) {
                            if (channelProgram.getChannelId() == currentProgram.getChannelId()) {
                                epgIdApplied = true;
                                curChannel.setEpgChannelId(currentProgram.getChannelId());
                                if (channelOffset != null) {
                                    curChannel.setEpgTimeOffset(channelOffset);
                                } else {
                                    curChannel.setEpgTimeOffset(0);
                                }
                                break;
                            }
                        }
                    }

                    curChannel.setBroadcastName(AppUtils.trimOrEmpty(channelProgram.getBroadcastTitle()));
                    curChannel.setBroadcastDescription(AppUtils.trimOrEmpty(channelProgram.getBroadcastDescription()));
                    curChannel.setBroadcastStart(channelProgram.getBroadcastStart() -
                            AppUtils.hoursToSeconds(channelOffset));
                    curChannel.setBroadcastEnd(channelProgram.getBroadcastEnd() -
                            AppUtils.hoursToSeconds(channelOffset));
                    // Duration in seconds, narrowed to int.
                    curChannel.setBroadcastDurationInSeconds((int) (curChannel.getBroadcastEnd() -
                            curChannel.getBroadcastStart()));

                    // Uses the first non-blank icon from a HashSet, whose iteration order is
                    // unspecified, so with several icons the pick is not fixed.
                    for (String image : imageSet) {
                        if (!AppUtils.trimOrEmpty(image).isEmpty()) {
                            curChannel.setImage(image);
                            break;
                        }
                    }

                    if (epgIdApplied) break;

                    curChannel.setEpgChannelId(channelProgram.getChannelId());
                    if (channelOffset != null) {
                        curChannel.setEpgTimeOffset(channelOffset);
                    } else {
                        curChannel.setEpgTimeOffset(0);
                    }
                }
            } else if (!listCurrentProgram.isEmpty()) {
                // With nothing on air, only the first not-ended program's EPG id, offset and icon
                // are applied; no title or times are set from it.
                for (EpgChannelProgram currentProgram : listCurrentProgram) {
                    Integer channelOffset = epgChannelIdOffset.get(currentProgram.getChannelId());
                    curChannel.setEpgChannelId(currentProgram.getChannelId());
                    if (channelOffset != null) {
                        curChannel.setEpgTimeOffset(channelOffset);
                    } else {
                        curChannel.setEpgTimeOffset(0);
                    }
                    if (currentProgram.getBroadcastStart() == 0) curChannel.setBroadcastStart(0);
                    for (String image : imageSet) {
                        if (!AppUtils.trimOrEmpty(image).isEmpty()) {
                            curChannel.setImage(image);
                            break;
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return curChannel;
    }

    /**
     * Returns the groups of the default playlist with the same wait-and-refresh steps as
     * getGroupChannels, re-reading the groups after a refresh. Without a default playlist, or on
     * failure, it returns an empty list.
     */
    public static List<Group> getGroups(Context context) {
        List<Group> localGroups = new ArrayList<>();
        List<Group> filteredGroups = new ArrayList<>();

        PlaylistDatabase database = PlaylistDatabase.getInstance(context);
        PlaylistDao playlistDao = database.getPlaylistDao();
        GroupDao providerDao = database.getProviderDao();
        Playlist curPlaylist = null;

        try {
            while (AppSettings.isDefaultPlaylistUpdating()) {
                TimeUnit.MILLISECONDS.sleep(500);
            }

            curPlaylist = playlistDao.getDefault();

            if (curPlaylist != null)
                localGroups = providerDao.getByPlaylistId(curPlaylist.getId());

            if (localGroups == null || localGroups.isEmpty() || shouldRefresh(curPlaylist)) {
                if (curPlaylist != null) {
                    refreshPlaylist(context, curPlaylist);

                    localGroups = providerDao.getByPlaylistId(curPlaylist.getId());
                }
            }

            if (curPlaylist != null && localGroups != null) {
                // isGroupVisible checks the same two flags again, so here only the
                // channel-position test decides.
                if (AppFlags.hasPassword() && ConfigStore.isHideBlockedGroups()) {
                    for (Group group : localGroups) {
                        if (isGroupVisible(group.getName(), curPlaylist.getSource()))
                            filteredGroups.add(group);
                    }
                } else {
                    filteredGroups = localGroups;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filteredGroups;
    }

    private static M3uPlaylist fetchPlaylist(Context context, Playlist curPlaylist) {
        if (curPlaylist.getSource().trim().isEmpty()) return null;

        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;

        FTPClient ftpURLConnection = null;

        try {
            if (curPlaylist.getSource().contains("http://") ||
                    curPlaylist.getSource().contains("https://")) {
                urlConnection = AppUtils
                        .openConnectionFollowingRedirects(curPlaylist.getSource(), 1);
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = urlConnection.getInputStream();
                } else {
                    urlConnection.disconnect();
                    return null;
                }
            } else if (curPlaylist.getSource().contains("ftp://")) {
                ftpURLConnection = AppUtils.createFtpClient(curPlaylist.getSource());
                URL ftpUrl = new URL(curPlaylist.getSource());
                String filePath = ftpUrl.getPath();
                inputStream = ftpURLConnection.retrieveFileStream(filePath);
            } else {
                File tmpFile = AppUtils.getFilesDirFile(curPlaylist.getSource(),
                        context.getApplicationContext(), false);
                inputStream = new FileInputStream(tmpFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (ftpURLConnection != null) {
                try {
                    ftpURLConnection.disconnect();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }

            if (urlConnection != null) urlConnection.disconnect();

            return null;
        }

        M3uParser m3U = new M3uParser();
        M3uPlaylist playlist = null;

        try {
            playlist = m3U.parsePlaylist(context, inputStream, curPlaylist);
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure yields a null playlist. The out-of-memory toast is skipped only
            // when the message equals the one thrown by checkLoadingState.
            if (!AppUtils.trimOrEmpty(e.getMessage()).equals("12007"))
                AppUtils.showToastOnMainThread(context,
                    context.getString(R.string.playlist_file_out_of_memory),
                    Toast.LENGTH_LONG);
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (ftpURLConnection != null) {
            try {
                ftpURLConnection.disconnect();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }

        if (urlConnection != null) urlConnection.disconnect();

        return playlist;
    }

    /**
     * Both ends are inclusive: a range from 100 to 200 covers 200.
     */
    private static boolean isTimeCovered(List<TimeRange> timeItems, long time) {
        boolean coveredState = false;

        for (TimeRange timeItem : timeItems) {
            if (timeItem.getStart() <= time && timeItem.getEnd() >= time) {
                coveredState = true;
                break;
            }
        }

        return coveredState;
    }

    /**
     * Counts only an equal start or an equal end as overlap; ranges 100-200 and 150-250 are not
     * flagged.
     */
    private static boolean hasOverlap(List<TimeRange> timeData, long startTime, long endTime) {
        boolean coveredState = false;

        for (TimeRange timeItem : timeData) {
            if (timeItem.getStart() == startTime || timeItem.getEnd() == endTime) {
                coveredState = true;
                break;
            }
        }

        return coveredState;
    }

    /**
     * A group is hidden only when a password is set, group hiding is on, and its stored channel
     * position for (playlist source, group) is 1, the same marker refreshPlaylist uses to block
     * the group's channels.
     */
    private static boolean isGroupVisible(String groupTitle, String playlistSource) {
        return
                !AppFlags.hasPassword() || !ConfigStore.isHideBlockedGroups() ||
                        ConfigStore.getChannelPosition(playlistSource, groupTitle) != 1;
    }

    /**
     * Does nothing while the cleanup body runs. Otherwise it disposes any cleanup still waiting
     * out its delay and schedules a new one, with a fresh 30-second delay.
     */
    public static void startEpgSync(Context context) {
        if (!epgUpdating) {
            if (!disposables.isDisposed()) {
                disposables.clear();
            }
            scheduleEpgCleanup(context);
        }
    }

    /**
     * Clearing the flag stops the deletion loop at its next check; clear() disposes a cleanup that
     * has not started yet.
     */
    public static void cancelEpgSync() {
        epgUpdating = false;
        if (!disposables.isDisposed()) {
            disposables.clear();
        }
    }

    /**
     * Called between the stages of refreshPlaylist. It throws unless AppSettings reports the
     * default playlist as updating, which makes the refresh skip straight to its cleanup and
     * broadcast.
     */
    public static void checkLoadingState() throws IOException {
        if (!AppSettings.isDefaultPlaylistUpdating()) {
            throw new IOException("12007");
        }
    }
}
