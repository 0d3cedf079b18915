/*
 * Downloads guide data for every configured EPG source, parses the XML channel and programme
 * elements, and stores channels, channel names and programmes in the EPG database. start() runs
 * runUpdates on a new thread: for each source, isUpdateDue decides whether a refresh is needed,
 * updateSource checks free space and the URL scheme, download writes the body to a temporary file,
 * and processFile hands it to parseFile, which streams it through an XmlPullParser and flushes to
 * the database in batches. finishUpdate then runs on the main thread, on success and on error
 * alike. Progress goes out as local broadcasts and errors as toasts. Toasts appear only while
 * EpgUtils still reports an update in progress, so clearing that flag both stops parsing and
 * silences its errors.
 */
package com.fenvivan.ottplaz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.fenvivan.R;
import com.fenvivan.ottplaz.database.EpgDatabase;
import com.fenvivan.ottplaz.database.PlaylistDatabase;
import com.fenvivan.ottplaz.database.dao.ChannelIdentifierDao;
import com.fenvivan.ottplaz.database.dao.ChannelNameDao;
import com.fenvivan.ottplaz.database.dao.EpgSourceDao;
import com.fenvivan.ottplaz.database.dao.ProgramDao;
import com.fenvivan.ottplaz.database.dao.ScheduleDao;
import com.fenvivan.ottplaz.epg.EpgChannelIdentifier;
import com.fenvivan.ottplaz.epg.EpgChannelName;
import com.fenvivan.ottplaz.epg.EpgChannelProgram;
import com.fenvivan.ottplaz.epg.EpgSource;
import com.fenvivan.ottplaz.m3u.PlaylistLoader;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.ConfigStore;
import com.fenvivan.ottplaz.utils.EpgUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTPClient;

import org.tukaani.xz.XZInputStream;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Built only through getInstance; release drops the shared instance, so the next getInstance
 * creates a new one and resets both EpgUtils flags again.
 */
public class EpgUpdater {

    /**
     * Context given to the first getInstance call; later calls with another context reuse the
     * existing instance and keep this one.
     */
    private Context context;
    /**
     * Set by start and consumed by the first isUpdateDue call that gets past the cooldown check,
     * so at most one 3-second pause happens per run.
     */
    private boolean delayNextFetch;
    /**
     * Holds the background subscription made by start; dispose() empties it between runs and
     * clearTasks() shuts it down for good on release.
     */
    private CompositeDisposable disposables;

    /**
     * Shared instance; null until the first getInstance and again after release.
     */
    private static EpgUpdater instance;

    /**
     * AppUtils.nowSeconds value recorded by finishUpdate, or 0 when unset; while it is non-zero
     * and within 900 seconds (15 minutes) of now, isUpdateDue reports no source as due.
     */
    private long lastUpdateTime;

    /**
     * Clears the updating and not-updated flags before building, so a new instance never starts
     * out believing an update is already running.
     */
    private static EpgUpdater create(Context context) {
        EpgUtils.setUpdatingEpg(false);
        EpgUtils.setHasNotUpdatedEpg(false);
        EpgUpdater newEpgUpdater = new EpgUpdater();
        newEpgUpdater.context = context;
        newEpgUpdater.disposables = new CompositeDisposable();
        return newEpgUpdater;
    }

    /**
     * Lazily creates the instance on the first call; every later call returns that same object
     * whatever context it passes.
     */
    public static EpgUpdater getInstance(Context context) {
        if (instance == null) {
            instance = create(context);
        }
        return instance;
    }

    /**
     * Zeroes the cooldown, disposes the subscriptions and forgets the instance, so the next run
     * starts from a fresh object with no cooldown.
     */
    public static void release() {
        if (instance != null) {
            instance.resetLastUpdate();
            instance.clearTasks();
            instance = null;
        }
    }

    /**
     * clear() cancels running work but leaves the container usable for the add in start; dispose()
     * in clearTasks would make it dispose anything added afterwards, which is why that is used
     * only on release.
     */
    private void dispose() {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.clear();
        }
    }

    private void clearTasks() {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    /**
     * With 0, isUpdateDue skips its 15-minute cooldown check entirely.
     */
    public void resetLastUpdate() {
        lastUpdateTime = 0L;
    }

    @SuppressLint("UsableSpace")
    private void updateSource(EpgSource epgSource) {
        if (AppUtils.getFilesDirFile("", this.context, true).getUsableSpace() <
                209715200L) {
            if (EpgUtils.isUpdatingEpg()) {
                String text = context.getString(R.string.app_no_space_left);
                AppUtils.showToastOnMainThread(context, text, Toast.LENGTH_LONG);
            }
        } else {
            if (epgSource.getEpgUrl().contains("http://") ||
                    epgSource.getEpgUrl().contains("https://") ||
                    epgSource.getEpgUrl().contains("ftp://")) {
                downloadAndParse(epgSource);
            } else {
                if (EpgUtils.isUpdatingEpg()) {
                    String text = context.getString(R.string.app_url_has_errors, epgSource.getEpgUrl());
                    AppUtils.showToastOnMainThread(context, text, Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Upper bound on how many ids or names go into a single DAO call; sets below it are passed in
     * one call, larger ones are split.
     */
    private static final int SQL_BULK_INSERT_SIZE = 500;

    /**
     * Deletes programmes of the given channel ids, passing the cutoff
     * AppUtils.nowPlusHoursSeconds(limitDays). Sets smaller than 500 go in one call; otherwise ids
     * are sent in chunks of 500, for example 1200 ids become calls of 500, 500 and 200. A set of
     * exactly 500 takes the loop path and ends with a single call of 500 from the trailing block.
     */
    private void deleteProgrammesBatched(Set<Long> ids, int limitDays) {
        ScheduleDao epgProgramDao = EpgDatabase.getInstance(context).getEpgProgramDao();
        if (ids.size() < SQL_BULK_INSERT_SIZE) {
            epgProgramDao.deleteFromTimeByChannelIds(AppUtils.nowPlusHoursSeconds(limitDays), ids);
        } else {
            Set<Long> batchIds = new HashSet<>();
            List<Long> longIds = new ArrayList<>(ids);
            int idCount = 0;
            for (int i = 0; i < longIds.size(); i++) {
                // The full-batch check comes before adding, so a batch is sent only once it
                // already holds 500 ids and the next id starts a new one.
                if (idCount == SQL_BULK_INSERT_SIZE) {
                    epgProgramDao.deleteFromTimeByChannelIds(AppUtils.nowPlusHoursSeconds(limitDays), batchIds);
                    batchIds = new HashSet<>();
                    idCount = 0;
                }
                batchIds.add(longIds.get(i));
                idCount++;
            }
            if (idCount > 0) {
                // process the remaining partial batch
                epgProgramDao.deleteFromTimeByChannelIds(AppUtils.nowPlusHoursSeconds(limitDays), batchIds);
            }
        }
    }

    /**
     * A null file from download (non-200 HTTP reply or no FTP stream) is turned into a
     * message-less IOException, so it ends in the generic URL-error toast.
     */
    private void downloadAndParse(EpgSource epgSource) {
        try {
            File file = download(epgSource);
            if (file != null) {
                processFile(file, epgSource);
            } else {
                throw new IOException();
            }
        } catch (IOException e) {
            e.printStackTrace();
            String text;
            // No network takes priority over the exception text; otherwise only the exact message
            // thrown by download for jtv.zip files selects the JTV toast.
            if (!AppUtils.isNetworkAvailable(context)) {
                text = context.getString(R.string.no_internet_connection);
            } else {
                String errorMessage = AppUtils.trimOrEmpty(e.getMessage());
                if (errorMessage.equals("JTV format is not supported!")) {
                    text = context.getString(R.string.app_jtv_is_not_supported, epgSource.getEpgUrl());
                } else {
                    text = context.getString(R.string.app_url_has_errors, epgSource.getEpgUrl());
                }
            }
            if (EpgUtils.isUpdatingEpg()) {
                AppUtils.showToastOnMainThread(context, text, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Counts newline bytes in 8192-byte reads; a last line without a trailing newline is not
     * counted, so a one-line file gives 0. It consumes and closes the stream, which is why
     * parseFile opens a second one for this.
     */
    private int countLines(InputStream inputStream) throws IOException {
        byte[] c = new byte[8192];
        int count = 0;
        int readChars;
        while ((readChars = inputStream.read(c)) != -1) {
            for (int i = 0; i < readChars; ++i) {
                if (c[i] == '\n') {
                    ++count;
                }
            }
        }
        inputStream.close();
        return count;
    }

    /**
     * Returns false on parser failure, on cancellation (the "12002" message) or when no parser can
     * be created, and throws IOException "12001" when the source URL has no row in the EPG
     * database. Channels are flushed before the first programme after them; programmes are flushed
     * every 8000 accepted entries and once at the end, and only then is the source's last-updated
     * time stored.
     */
    private boolean parseFile(File file, EpgSource epgSource) throws IOException {
        // Gzip is detected from the file's first bytes, while xz is chosen only from the URL's
        // extension.
        boolean isGzipFile = isGzipped(file);
        InputStream inputStream;
        // Second stream is only used to count lines for the progress percentage
        InputStream inputStream0;
        if (isGzipFile) {
            inputStream = new GZIPInputStream(new FileInputStream(file));
            inputStream0 = new GZIPInputStream(new FileInputStream(file));
        } else {
            String fileExtension = FilenameUtils.getExtension(epgSource.getEpgUrl());
            if (fileExtension.equalsIgnoreCase("xz")) {
                inputStream = new XZInputStream(new FileInputStream(file));
                inputStream0 = new XZInputStream(new FileInputStream(file));
            } else {
                inputStream = new FileInputStream(file);
                inputStream0 = new FileInputStream(file);
            }
        }

        AppUtils.nowSeconds();

        // Stays 0 when counting fails or no newline is found, which later switches progress to the
        // message without a percentage.
        int correctLinesCount = 0;
        try {
            correctLinesCount = countLines(inputStream0);
        } catch (IOException ioException) {
            ioException.printStackTrace();
            inputStream0.close();
        }
        // Counting reads the whole decompressed file and can take a while; if the update was
        // cancelled meanwhile, this stops before any database work.
        try {
            if (!EpgUtils.isUpdatingEpg()) {
                throw new IOException("12002");
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
            inputStream.close();
            return false;
        }

        EpgDatabase database = EpgDatabase.getInstance(context);
        EpgSourceDao epgSourceDao = database.getEpgSourceDao();
        ChannelIdentifierDao channelIdentifierDao = database.getChannelIdentifierDao();
        ChannelNameDao channelNameDao = database.getChannelNameDao();
        ScheduleDao epgProgramDao = database.getEpgProgramDao();

        // A result of 0 means getIdByUrl found no source for this URL, which is reported as
        // "12001".
        long sourceId = epgSourceDao.getIdByUrl(epgSource.getEpgUrl());

        if (sourceId == 0) {
            inputStream.close();
            throw new IOException("12001");
        } else {
            // Right-to-left layouts put the percent sign before the number.
            String percentString = AppUtils.isRtl(context) ? "%0" : "0%";
            broadcastProgress(context.getString(R.string.epg_message_is_updating,
                    epgSource.getEpgName(), percentString));

            // Per-element values set by start tags and read and reset by the matching end tag;
            // title falls back to the no_data string when a programme has no title element.
            long startTime = 0;
            long stopTime = 0;
            String channelId = "";
            String channelIcon = null;
            String title = context.getString(R.string.no_data);
            String description = null;
            List<String> channelNames = new ArrayList<>();
            List<EpgChannelName> epgChannelNames = new ArrayList<>();
            List<EpgChannelProgram> epgPrograms = new ArrayList<>();
            List<EpgChannelIdentifier> epgChannelIdentifiers = new ArrayList<>();
            // Lowercased channel identity to database row id for this source, refreshed at each
            // channel flush; programmes are matched through it.
            Map<String, Long> epgChannelIdentifiersIDs = new HashMap<>();
            // Channel ids already handed to deleteProgrammesBatched in an earlier 8000-entry flush
            // during this parse.
            Set<Long> processedEpgIds = new HashSet<>();
            Set<Long> epgIds = new HashSet<>();
            // False after any channel element ends, true after the channels collected so far have
            // been flushed; a new channel appearing after programmes causes another flush at the
            // next programme end.
            boolean isSplitPart = false;
            SimpleDateFormat dateFormatXml = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.ENGLISH);
            // Row ids of EPG channels that also match a channel in the playlist database;
            // programmes of other channels are skipped.
            Set<Long> allowedEpgIDs = new HashSet<>();
            long archiveStartTime = ConfigStore.getArchiveStartTime();
            // Passed to deleteProgrammesBatched to compute the deletion cutoff for channels being
            // refreshed.
            int deleteEpgAfterHours = epgSourceDao.getMaxTimeOffset();

            // Counts programmes of allowed channels since the last flush, including ones later
            // dropped by the archive check.
            int insertToDbCount = 0;

            // Lowercased ids and display names seen since the last channel flush, used to look up
            // matching playlist channels.
            Set<String> strictChannelNames = new HashSet<>();

            XmlPullParser parser;
            try {
                parser = createParser(inputStream);
                if (parser == null) {
                    inputStream.close();
                    return false;
                }

                // createParser already moved to the first start tag, so the loop begins on the
                // root element.
                int eventType = parser.getEventType();
                while (true) {
                    if (eventType == XmlPullParser.END_DOCUMENT) {
                        String percentString0 = AppUtils.isRtl(context) ? "%100" : "100%";
                        broadcastProgress(context.getString(R.string.epg_message_is_updating,
                                epgSource.getEpgName(), percentString0));
                        break;
                    } else if (eventType == XmlPullParser.START_TAG) {
                        String text0 = parser.getName();
                        if (text0 != null) {
                            // Malformed tags are skipped, parsing goes on
                            try {
                                // Ids and names are trimmed and lowercased so they compare equal
                                // to the lowercased programme channel attribute and playlist
                                // lookups.
                                if (text0.equalsIgnoreCase("channel")) {
                                    channelId = AppUtils.trimOrEmpty(parser.getAttributeValue(null, "id")).toLowerCase();
                                    strictChannelNames.add(channelId);
                                } else if (text0.equalsIgnoreCase("display-name")) {
                                    // nextText consumes the element's text and its end tag, so the
                                    // loop never sees these end tags; re-adding all names to the
                                    // set is harmless.
                                    channelNames.add(AppUtils.trimOrEmpty(parser.nextText()).toLowerCase());
                                    strictChannelNames.addAll(channelNames);
                                } else if (text0.equalsIgnoreCase("icon")) {
                                    channelIcon = parser.getAttributeValue(null, "src");
                                    if (channelIcon != null) channelIcon = channelIcon.trim();
                                } else if (text0.equalsIgnoreCase("programme")) {
                                    // Times are parsed with the pattern "yyyyMMddHHmmss Z":
                                    // fourteen digits, a space, then a zone offset.
                                    startTime = AppUtils.parseTimestamp(dateFormatXml, parser.getAttributeValue(null, "start"));
                                    stopTime = AppUtils.parseTimestamp(dateFormatXml, parser.getAttributeValue(null, "stop"));
                                    channelId = AppUtils.trimOrEmpty(parser.getAttributeValue(null, "channel")).toLowerCase();
                                } else if (text0.equalsIgnoreCase("title")) {
                                    title = parser.nextText();
                                    if (title != null) {
                                        title = title.trim();
                                    }
                                } else if (text0.equalsIgnoreCase("desc")) {
                                    description = parser.nextText();
                                    if (description != null) {
                                        description = description.trim();
                                    }
                                }
                            } catch (XmlPullParserException xmlException) {
                                xmlException.printStackTrace();
                            }
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        String text0 = parser.getName();

                        if (text0 != null && text0.equalsIgnoreCase("channel")) {
                            // A channel without an id or without any display name is dropped, but
                            // the fields are still reset for the next one.
                            if (!channelId.isEmpty() && !channelNames.isEmpty()) {
                                EpgChannelIdentifier epgChannelIdentifier =
                                        new EpgChannelIdentifier(channelId, sourceId, channelIcon, channelNames);
                                epgChannelIdentifiers.add(epgChannelIdentifier);
                                isSplitPart = false;
                            }
                            channelNames = new ArrayList<>();
                            channelId = "";
                            channelIcon = null;
                        }

                        if (text0 != null && text0.equalsIgnoreCase("programme")) {
                            // Store the channels collected so far before their programmes
                            if (!isSplitPart) {
                                // Reading back getBySourceId returns ids for every identity of
                                // this source, including ones stored by earlier flushes or runs,
                                // so programmes can match channels defined before this batch.
                                channelIdentifierDao.insertAll(epgChannelIdentifiers);
                                channelIdentifierDao.updateAll(epgChannelIdentifiers);
                                List<EpgChannelIdentifier> epgChannelIdentifiers0 = channelIdentifierDao.getBySourceId(sourceId);
                                if (epgChannelIdentifiers0 != null && !epgChannelIdentifiers0.isEmpty()) {
                                    for (EpgChannelIdentifier epgChannelIdentifier : epgChannelIdentifiers0) {
                                        epgChannelIdentifiersIDs.put(epgChannelIdentifier.getChannelIdentity(), epgChannelIdentifier.getId());
                                    }
                                }
                                // Each non-empty display name becomes a name row tied to its
                                // channel's database id; names whose channel got no id are
                                // skipped.
                                for (EpgChannelIdentifier epgChannelIdentifier : epgChannelIdentifiers) {
                                    for (String channelName : epgChannelIdentifier.getChannelNamesList()) {
                                        if (!channelName.isEmpty()) {
                                            Long channelIdentifierId = epgChannelIdentifiersIDs.get(epgChannelIdentifier.getChannelIdentity());
                                            if (channelIdentifierId != null && channelIdentifierId > 0) {
                                                epgChannelNames.add(new EpgChannelName(channelIdentifierId, channelName));
                                            }
                                        }
                                    }
                                }
                                channelNameDao.insertAll(epgChannelNames);
                                channelNameDao.updateAll(epgChannelNames);

                                // Only channels whose id or display name also exists in the
                                // playlist database become eligible for programmes.
                                allowedEpgIDs.addAll(findEpgIds(strictChannelNames));

                                // After the flush, further programme ends skip this block until
                                // another channel element completes.
                                epgChannelIdentifiers = new ArrayList<>();
                                epgChannelNames = new ArrayList<>();
                                strictChannelNames = new HashSet<>();
                                isSplitPart = true;
                            }

                            // Programmes for channels unknown to this source or not in the
                            // playlist are discarded without being counted.
                            Long epgId = epgChannelIdentifiersIDs.get(channelId);
                            if (epgId != null && epgId > 0) {
                                if (allowedEpgIDs.contains(epgId)) {
                                    ++insertToDbCount;
                                    epgIds.add(epgId);
                                    // Programmes that ended before the archive start time are
                                    // counted but not stored.
                                    if (stopTime >= archiveStartTime) {
                                        EpgChannelProgram.EpgChannelProgramBuilder builder = EpgChannelProgram.builder();
                                        builder.channelId(epgId);
                                        builder.broadcastStart(startTime);
                                        builder.broadcastEnd(stopTime);
                                        builder.broadcastTitle(title);
                                        builder.broadcastDescription(description);
                                        epgPrograms.add(builder.build());
                                    }
                                }
                            }

                            // Every 8000 counted programmes, old programmes of the channels first
                            // seen since the last flush are deleted, then the buffered programmes
                            // are inserted, so memory stays bounded on large files.
                            if (insertToDbCount == 8000) {
                                Set<Long> finalEpgIds = AppUtils.difference(epgIds, processedEpgIds);
                                processedEpgIds.addAll(epgIds);
                                deleteProgrammesBatched(finalEpgIds, deleteEpgAfterHours);
                                epgProgramDao.insertAll(epgPrograms);
                                epgPrograms = new ArrayList<>();
                                // Progress is the parser's current line against the newline count
                                // from countLines.
                                if (correctLinesCount > 0) {

                                    String percentString0 = AppUtils.isRtl(context) ?
                                            "%" + AppUtils.percent(parser.getLineNumber(), correctLinesCount) :
                                            AppUtils.percent(parser.getLineNumber(), correctLinesCount) + "%";
                                    broadcastProgress(context.getString(R.string.epg_message_is_updating,
                                            epgSource.getEpgName(), percentString0));

                                } else {
                                    broadcastProgress(context.getString(R.string.epg_message_is_updating_no_percent, epgSource.getEpgName()));
                                }
                                // Cancellation is checked only at these flush points; the
                                // exception is caught below and turns into a false result.
                                if (!EpgUtils.isUpdatingEpg()) {
                                    throw new IOException("12002");
                                } else {
                                    insertToDbCount = 0;
                                }
                            }

                            // Resetting here prevents one programme's values from leaking into the
                            // next if it lacks a title or description.
                            channelId = "";
                            startTime = 0;
                            stopTime = 0;

                            title = context.getString(R.string.no_data);
                            description = null;

                        }
                    }
                    // Any parse error ends the whole file with false, unlike errors inside a
                    // single start tag, which are only logged.
                    try {
                        eventType = parser.next();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        inputStream.close();
                        return false;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                inputStream.close();
                return false;
            }

            // Flushes the remainder; when the count is 0 the buffer is already empty because the
            // last flush cleared it.
            if (insertToDbCount > 0) {
                Set<Long> finalEpgIds = AppUtils.difference(epgIds, processedEpgIds);
                deleteProgrammesBatched(finalEpgIds, deleteEpgAfterHours);
                epgProgramDao.insertAll(epgPrograms);
            }
            // Stores the last-updated value that isUpdateDue placed on the source object, and only
            // after a complete parse.
            epgSourceDao.updateLastUpdated(sourceId, epgSource.getEpgLastUpdated());
            inputStream.close();
        }
        return true;
    }

    /**
     * Namespaces are off so tag names are matched as written; input is read as UTF-8 and nextTag
     * skips to the first element. Any failure, including an empty or non-XML file, returns null.
     */
    private XmlPullParser createParser(InputStream inputStream) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, "UTF-8");
            parser.nextTag();
            return parser;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Returns playlist entries matching the given lowercased strings either as identities or as
     * lowercased names; the list may hold duplicates.
     */
    private List<String> findChannelNames(Set<String> strictChannelNames) {
        ProgramDao programDao = PlaylistDatabase.getInstance(context).getChannelDao();
        List<String> channelNames = new ArrayList<>();
        channelNames.addAll(programDao.getExistingIdentities(strictChannelNames));
        channelNames.addAll(programDao.getExistingLowerNames(strictChannelNames));
        return channelNames;
    }

    /**
     * Resolves playlist matches to EPG row ids through both name rows and channel identities, with
     * the same 500-per-call batching as deleteProgrammesBatched; an empty set still makes one
     * lookup with no names.
     */
    private Set<Long> findEpgIds(Set<String> strictChannelNames) {
        Set<Long> epgIDs = new HashSet<>();
        EpgDatabase database = EpgDatabase.getInstance(context);
        ChannelNameDao channelNameDao = database.getChannelNameDao();
        ChannelIdentifierDao channelIdentifierDao = database.getChannelIdentifierDao();
        if (strictChannelNames.size() < SQL_BULK_INSERT_SIZE) {
            List<String> channelNames = findChannelNames(strictChannelNames);
            Set<Long> newEpgIDs = new HashSet<>();
            newEpgIDs.addAll(channelNameDao.getIdsByNames(channelNames));
            newEpgIDs.addAll(channelIdentifierDao.getIdsByChannelIdentities(channelNames));
            epgIDs.addAll(newEpgIDs);
        } else {
            Set<String> batchNames = new HashSet<>();
            List<String> longNames = new ArrayList<>(strictChannelNames);
            int idCount = 0;
            for (int i = 0; i < longNames.size(); ++i) {
                if (idCount == SQL_BULK_INSERT_SIZE) {
                    List<String> channelNames = findChannelNames(batchNames);
                    Set<Long> newEpgIDs = new HashSet<>();
                    newEpgIDs.addAll(channelNameDao.getIdsByNames(channelNames));
                    newEpgIDs.addAll(channelIdentifierDao.getIdsByChannelIdentities(channelNames));
                    epgIDs.addAll(newEpgIDs);
                    batchNames = new HashSet<>();
                    idCount = 0;
                }
                batchNames.add(longNames.get(i));
                ++idCount;
            }
            if (idCount > 0) {
                // process the remaining partial batch
                List<String> channelNames = findChannelNames(batchNames);
                Set<Long> newEpgIDs = new HashSet<>();
                newEpgIDs.addAll(channelNameDao.getIdsByNames(channelNames));
                newEpgIDs.addAll(channelIdentifierDao.getIdsByChannelIdentities(channelNames));
                epgIDs.addAll(newEpgIDs);
            }
        }

        return epgIDs;
    }

    /**
     * Returns the downloaded temporary file, or null when HTTP answers with anything but 200 or
     * FTP yields no stream. Throws IOException on network or write errors after deleting the
     * partial file and disconnecting.
     */
    private File download(EpgSource epgSource) throws IOException {
        HttpURLConnection urlConnection = null;
        FTPClient ftpClient = null;
        InputStream inputStream = null;

        long downloadedBytes = 0;
        broadcastProgress(context.getString(R.string.epg_message_is_downloading,
                epgSource.getEpgName(), AppUtils.humanReadableBytes(downloadedBytes)));

        File file = null;

        String epgFileName = FilenameUtils.getName(epgSource.getEpgUrl());

        // A file name containing "jtv.zip" deactivates the source so later runs skip it, and the
        // exact message lets downloadAndParse show the JTV toast.
        if (epgFileName.contains("jtv.zip")) {
            EpgDatabase.getInstance(context).getEpgSourceDao().deactivate(epgSource.getId());
            throw new IOException("JTV format is not supported!");
        } else {
            if (epgSource.getEpgUrl().contains("http://") ||
                    epgSource.getEpgUrl().contains("https://")) {
                urlConnection = AppUtils.openConnectionFollowingRedirects(epgSource.getEpgUrl(), 2);
                try {
                    // A non-200 reply leaves inputStream null; the connection is still closed
                    // below and null is returned.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = urlConnection.getInputStream();
                    }
                } catch (IOException ioException) {
                    urlConnection.disconnect();
                    throw ioException;
                }

            } else if (epgSource.getEpgUrl().contains("ftp://")) {

                ftpClient = AppUtils.createFtpClient(epgSource.getEpgUrl());

                URL url = new URL(epgSource.getEpgUrl());
                String path = url.getPath();
                // The FTP path comes from the URL, so query or fragment parts are not sent to the
                // server.
                inputStream = ftpClient.retrieveFileStream(path);
            }

            if (inputStream != null) {
                // The current time in milliseconds in the name keeps files from separate downloads
                // apart.
                file = AppUtils.getFilesDirFile(System.currentTimeMillis() + "_epgdata", context, true);
                OutputStream output = new FileOutputStream(file);
                byte[] data = new byte[8192];
                try {
                    int i = 0;
                    int count;
                    while ((count = inputStream.read(data)) != -1) {
                        output.write(data, 0, count);
                        downloadedBytes += count;
                        // A broadcast goes out on the first read and then every 100 reads, that is
                        // at most about every 800 KB with this 8192-byte buffer.
                        if (i % 100 == 0) {
                            broadcastProgress(context.getString(R.string.epg_message_is_downloading,
                                    epgSource.getEpgName(), AppUtils.humanReadableBytes(downloadedBytes)));
                        }
                        i++;
                    }
                    broadcastProgress(context.getString(R.string.epg_message_is_downloading,
                            epgSource.getEpgName(), AppUtils.humanReadableBytes(downloadedBytes)));

                    output.flush();
                    output.close();
                    inputStream.close();
                } catch (IOException ioException) {
                    // Closes both streams quietly, removes the incomplete file and disconnects
                    // before rethrowing, so no partial file reaches the parser.
                    ioException.printStackTrace();
                    IOUtils.closeQuietly(output);
                    IOUtils.closeQuietly(inputStream);
                    file.delete();
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    if (ftpClient != null) {
                        ftpClient.disconnect();
                    }
                    throw ioException;
                }

            }
            // Reached both after a full download and when no stream was obtained.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (ftpClient != null) {
                ftpClient.disconnect();
            }

        }
        return file;
    }

    // Checks the GZIP magic number in the first two bytes
    private boolean isGzipped(File f) throws IOException {
        // Reads two bytes little-endian: 0x1f then 0x8b gives 0x1f | 0x8b00 = 0x8b1f, the gzip
        // magic. For an empty file both reads return -1, giving 0xffff, so the result is false.
        RandomAccessFile raf = new RandomAccessFile(f, "r");
        boolean isGzip = GZIPInputStream.GZIP_MAGIC == (raf.read() & 0xff | raf.read() << 8 & 0xff00);
        raf.close();
        return isGzip;
    }

    /**
     * Runs on the background thread from start. Only sources that isUpdateDue accepts, while the
     * update flag is still set, are refreshed, one after another.
     */
    private void runUpdates() {
        EpgDatabase database = EpgDatabase.getInstance(context);
        ScheduleDao epgProgramDao = database.getEpgProgramDao();
        // An empty programme table clears the cooldown and every source's last-updated value, so
        // all sources with a fixed interval count as due.
        if (epgProgramDao.isEmpty()) {
            getInstance(context).resetLastUpdate();
            database.getEpgSourceDao().resetLastUpdated();
        }

        EpgSourceDao epgSourceDao = database.getEpgSourceDao();
        List<EpgSource> epgSources = epgSourceDao.getAllSources();

        if (epgSources != null && !epgSources.isEmpty()) {
            for (EpgSource epgSource : epgSources) {
                // isUpdateDue runs first, so its broadcast, optional pause and last-updated change
                // happen even when the update was already cancelled.
                if (isUpdateDue(epgSource) && EpgUtils.isUpdatingEpg()) {
                    AppUtils.startForegroundService(context, ForegroundService.ServiceAction.ACTION_START_EPG_UPDATE);
                    EpgUtils.setHasNotUpdatedEpg(true);
                    updateSource(epgSource);
                }
            }
        }
    }

    /**
     * Runs on the main thread after runUpdates, whether it completed or threw.
     */
    private void finishUpdate() {
        // The timestamp moves only when at least 900 seconds have passed since the stored one, so
        // a second run inside that window keeps the older start of the cooldown.
        if (lastUpdateTime + 900L <= AppUtils.nowSeconds()) {
            lastUpdateTime = AppUtils.nowSeconds();
        }
        EpgUtils.setUpdatingEpg(false);
        EpgUtils.setHasNotUpdatedEpg(false);
        broadcastProgress("");
        AppUtils.cleanOldFiles(context, 0L,
                101);
        AppUtils.stopForegroundService(context, ForegroundService.ServiceAction.ACTION_STOP_EPG_UPDATE);
    }

    /**
     * Errors from runUpdates are only logged; the update is closed the same way as a successful
     * one.
     */
    private void finishWithError(Throwable throwable) {
        throwable.printStackTrace();
        finishUpdate();
    }

    /**
     * Decides whether a source needs refreshing and writes the new last-updated value onto the
     * source object for parseFile to store. Frequencies 1 to 9 map to fixed intervals in seconds;
     * any other value asks an HTTP server for its last-modified time and falls back to 172800
     * seconds.
     */
    private boolean isUpdateDue(EpgSource epgSource) {
        broadcastProgress(context.getString(R.string.please_wait));

        long lastUpdated = epgSource.getEpgLastUpdated();
        // Inside the 15-minute cooldown no source is due, before any other check.
        if (lastUpdateTime != 0 && lastUpdateTime + 900L >= AppUtils.nowSeconds()) {
            return false;
        }
        if (delayNextFetch) {
            delayNextFetch = false;
            try {
                TimeUnit.SECONDS.sleep(3);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // 1 → 21600 s (6 hours), 2 → 43200 s (12 hours), 3 → 86400 s (1 day), and so on up to 9 →
        // 604800 s (7 days).
        int updateTime = 172800; // Default
        switch (epgSource.getEpgUpdateFrequency()) {
            case 1:
                updateTime = Math.round(21600.0F);
                break;
            case 2:
                updateTime = Math.round(43200.0F);
                break;
            case 3:
                updateTime = 86400;
                break;
            case 4:
                updateTime = 172800;
                break;
            case 5:
                updateTime = 259200;
                break;
            case 6:
                updateTime = 345600;
                break;
            case 7:
                updateTime = 432000;
                break;
            case 8:
                updateTime = 518400;
                break;
            case 9:
                updateTime = 604800;
                break;
            default:
                // Other frequencies rely on the server's last modified date
                if (epgSource.getEpgUrl().contains("http://") || epgSource.getEpgUrl().contains("https://")) {
                    long serverLastUpdated;
                    try {
                        // HEAD is tried first and GET as a fallback; 0 when both fail, which leads
                        // to the fixed 172800-second rule below.
                        serverLastUpdated = AppUtils.fetchLastModified(epgSource.getEpgUrl(), "HEAD");
                    } catch (IOException e) {
                        e.printStackTrace();
                        try {
                            serverLastUpdated = AppUtils.fetchLastModified(epgSource.getEpgUrl(), "GET");
                        } catch (IOException e2) {
                            e2.printStackTrace();
                            Log.d("ABRACA", "Can't get last modified date with GET request for: " +
                                    epgSource.getEpgUrl());
                            serverLastUpdated = 0;
                        }
                    }

                    if (serverLastUpdated != 0) {
                        // Skip the update if the server file changed at most 30 minutes after the last update
                        if (lastUpdated > 0 && serverLastUpdated - lastUpdated <= 1800) {
                            // Both outcomes store the server's time as the new last-updated value;
                            // a source never updated before (0) is always due here.
                            epgSource.setEpgLastUpdated(serverLastUpdated);
                            return false;
                        }
                        epgSource.setEpgLastUpdated(serverLastUpdated);
                        return true;
                    }
                }
                break;
        }
        // Fixed-interval rule: with lastUpdated 1000 and updateTime 86400, the source becomes due
        // once now exceeds 87400; 0 means never updated, so it is due at once.
        epgSource.setEpgLastUpdated(AppUtils.nowSeconds());
        return lastUpdated == 0 || lastUpdated + updateTime < AppUtils.nowSeconds();
    }

    /**
     * Sends a local broadcast on "epg_update_action" with the text under "epg_update_name"; an
     * empty string is sent at start and at finish.
     */
    private void broadcastProgress(String string) {
        Intent intent = new Intent("epg_update_action");
        intent.putExtra("epg_update_name", string);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Wraps parsing in a Firebase Performance trace. Error toasts appear only while the update
     * flag is set: "12001" gets a code toast with the source name, a FileNotFoundException gets
     * none, and anything else, including a false parse result, gets the not-available toast.
     */
    private void processFile(File file, EpgSource epgSource) {
        broadcastProgress(context.getString(R.string.epg_message_is_preparing,
                epgSource.getEpgName()));
        Trace myTrace = FirebasePerformance.getInstance().newTrace("epg_update_trace");
        myTrace.start();

        try {
            // AppUtils-independent trimming happens through PlaylistLoader.trimEpgDatabase before
            // every parse.
            PlaylistLoader.trimEpgDatabase(context);
            if (!parseFile(file, epgSource)) {
                throw new IOException();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            if (EpgUtils.isUpdatingEpg()) {
                String text;
                String errorMessage = AppUtils.trimOrEmpty(exception.getMessage());
                if (errorMessage.equals("12001")) {
                    String errorCode = "12001" + ", " + epgSource.getEpgName();
                    text = context.getString(R.string.error_something_went_wrong_code, errorCode);
                    AppUtils.showToastOnMainThread(context, text, Toast.LENGTH_LONG);
                } else if (!(exception instanceof FileNotFoundException)) {
                    text = context.getString(R.string.epg_file_not_available, epgSource.getEpgName());
                    AppUtils.showToastOnMainThread(context, text, Toast.LENGTH_LONG);
                }
            }
        }
        // The temporary file is deleted whether parsing succeeded or failed.
        file.delete();
        myTrace.stop();
    }

    /**
     * Marks the update as running before subscribing, so a second call returns immediately until
     * finishUpdate clears the flag.
     */
    public void start() {
        // Do not start if the EPG is already updating
        if (EpgUtils.isUpdatingEpg()) {
            return;
        }
        broadcastProgress("");
        // Cancels any earlier run's subscription before adding the new one.
        dispose();
        EpgUtils.setUpdatingEpg(true);

        delayNextFetch = true;

        // runUpdates runs on a new thread and blocks it with network and database work; completion
        // and errors are delivered on the Android main thread.
        disposables.add(Completable.fromAction(() -> runUpdates())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    finishUpdate();
                }, e -> {
                    finishWithError(e);
                }));
    }

}
