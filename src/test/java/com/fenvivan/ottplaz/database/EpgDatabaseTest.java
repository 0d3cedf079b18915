/*
 * Exercises the EPG database under Robolectric. addChannels creates one source and its channel
 * identifiers; each test then writes names and programmes through the DAOs and checks what the
 * queries return. Every DAO call is wrapped in StartTest.io. close() calls closeDatabase after
 * each test, and JUnit builds a new test object per test, so the db field calls getInstance again
 * for the next one. Times are Unix seconds held in now, and each programme window is placed
 * relative to it.
 */
package com.fenvivan.ottplaz.database;

import static com.fenvivan.ottplaz.StartTest.io;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import com.fenvivan.ottplaz.database.dao.ChannelIdentifierDao;
import com.fenvivan.ottplaz.database.dao.ScheduleDao;
import com.fenvivan.ottplaz.epg.EpgChannelIdentifier;
import com.fenvivan.ottplaz.epg.EpgChannelName;
import com.fenvivan.ottplaz.epg.EpgChannelProgram;
import com.fenvivan.ottplaz.epg.EpgSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** epg-data: sources, EPG channels, their names and programmes written and read through the DAOs. */
@RunWith(RobolectricTestRunner.class)
public class EpgDatabaseTest {

    /**
     * Initialised per test object, so it runs after the previous test's closeDatabase.
     */
    private final EpgDatabase db = EpgDatabase.getInstance(ApplicationProvider.getApplicationContext());
    /**
     * Seconds, not milliseconds: programme starts and ends below are compared against it, e.g. a
     * window from now - 600 to now + 600 is on air at now.
     */
    private final long now = System.currentTimeMillis() / 1000;

    @After
    public void close() {
        EpgDatabase.closeDatabase();
    }

    /** A source with the given time offset and one EPG channel per identity; returns their ids in order. */
    private List<Long> addChannels(String url, int offset, String... identities) throws Exception {
        // All steps run in one io call, in order: insert the source, read its id back by URL,
        // insert the identifiers, then read each channel id back by identity within that source.
        // This keeps the returned list in the order of identities.
        return io(() -> {
            // The URL fills both first arguments; offset is what getTimeOffsetForChannel later
            // returns for the source's channels.
            db.getEpgSourceDao().insert(new EpgSource(url, url, 1, true, offset));
            long sourceId = db.getEpgSourceDao().getIdByUrl(url);
            List<EpgChannelIdentifier> identifiers = new ArrayList<>();
            // The icon starts null; the reload test sets it later through updateAll.
            for (String identity : identities) identifiers.add(new EpgChannelIdentifier(identity, sourceId, null));
            db.getChannelIdentifierDao().insertAll(identifiers);
            List<Long> ids = new ArrayList<>();
            for (String identity : identities) {
                // get(0) relies on one identifier per identity and source, which holds because
                // each identity is passed once.
                ids.add(db.getChannelIdentifierDao().getIdsByIdentityAndSourceIds(identity, Collections.singletonList(sourceId)).get(0));
            }
            return ids;
        });
    }

    /**
     * The description is derived from the title, so "Now" gives "about Now", which the on-air
     * check reads back.
     */
    private static EpgChannelProgram program(long channelId, long start, long end, String title) {
        return EpgChannelProgram.builder().channelId(channelId).broadcastStart(start).broadcastEnd(end)
                .broadcastTitle(title).broadcastDescription("about " + title).build();
    }

    private static List<String> titles(List<EpgChannelProgram> programs) {
        return programs.stream().map(EpgChannelProgram::getBroadcastTitle).collect(Collectors.toList());
    }

    @Test
    public void channelsAndProgrammesComeBackByChannelAndTime() throws Exception {
        // Only the first identity gets names and programmes; the second exists so the source holds
        // two identifiers for the last assertion.
        long ch = addChannels("http://127.0.0.1/a.xml", 2, "bbc.uk", "cnn.us").get(0);
        ScheduleDao programs = db.getEpgProgramDao();
        io(() -> {
            db.getChannelNameDao().insertAll(Arrays.asList(new EpgChannelName(ch, "bbc one"), new EpgChannelName(ch, "bbc 1")));
            // The programmes are inserted out of time order, yet getByChannelId is expected to
            // return them by start: Before, Now, Next.
            programs.insertAll(Arrays.asList(program(ch, now + 600, now + 1200, "Next"),
                    program(ch, now - 600, now + 600, "Now"), program(ch, now - 1800, now - 600, "Before")));
            return null;
        });
        assertTrue(db.isOpen());

        assertEquals(Arrays.asList("Before", "Now", "Next"), titles(io(() -> programs.getByChannelId(ch))));
        // At now, only "Now" (now - 600 to now + 600) spans the instant: "Before" ends at now -
        // 600 and "Next" starts at now + 600.
        EpgChannelProgram onAir = io(() -> programs.getOnAirByChannelIds(Collections.singleton(ch), now)).get(0);
        assertEquals("Now", onAir.getBroadcastTitle());
        assertEquals("about Now", onAir.getBroadcastDescription());
        assertEquals(now - 600, onAir.getBroadcastStart());
        // Not ended at now keeps Now and Next; Before ended 600 s earlier.
        assertEquals(Arrays.asList("Now", "Next"), titles(io(() -> programs.getNotEndedByChannelIds(Collections.singleton(ch), now))));

        // Two matching names of one channel yield a single id, and the unknown "x" adds nothing.
        assertEquals(Collections.singletonList(ch), io(() -> db.getChannelNameDao().getIdsByNames(Arrays.asList("bbc 1", "bbc one", "x"))));
        // A miss on the first argument still matches through the second.
        assertEquals(Collections.singletonList(ch), io(() -> db.getChannelNameDao().getIdsByNameOrAlias("nothing", "bbc one")));
        assertEquals(Collections.singletonList(ch), io(() -> db.getChannelIdentifierDao().getIdsByChannelIdentities(Collections.singletonList("bbc.uk"))));
        // The offset 2 given to addChannels comes back through the channel's source.
        assertEquals(2, (int) io(() -> db.getEpgSourceDao().getTimeOffsetForChannel(ch)));
        // Both identifiers created by addChannels belong to this source.
        assertEquals(2, io(() -> db.getChannelIdentifierDao().getBySourceId(db.getEpgSourceDao().getIdByUrl("http://127.0.0.1/a.xml"))).size());
    }

    @Test
    public void reloadRefreshesIconsAndReplacesOnlyLaterProgrammes() throws Exception {
        String url = "http://127.0.0.1/b.xml";
        // Offset 0; the ids come back in the order one, two.
        List<Long> ids = addChannels(url, 0, "one", "two");
        long one = ids.get(0), two = ids.get(1);
        ScheduleDao programs = db.getEpgProgramDao();
        io(() -> {
            long sourceId = db.getEpgSourceDao().getIdByUrl(url);
            // A reparsed file brings new objects without ids: the icon is found by identity and source.
            db.getChannelIdentifierDao().updateAll(Collections.singletonList(new EpgChannelIdentifier("one", sourceId, "icon.png")));
            // "old" starts before now and "later" starts at now + 100, so the delete from now
            // below removes only "later" on channel one.
            programs.insertAll(Arrays.asList(program(one, now - 100, now, "old"), program(one, now + 100, now + 200, "later"),
                    program(two, now + 100, now + 200, "other")));
            // The same programme again is skipped, not duplicated.
            programs.insertAll(Collections.singletonList(program(one, now - 100, now, "old again")));
            // Only channel one is passed, so "other" on channel two survives even though it also
            // starts after now.
            programs.deleteFromTimeByChannelIds(now, Collections.singleton(one));
            return null;
        });
        // The lookup uses the original ids, so the icon found on id one shows updateAll changed
        // the existing row.
        List<EpgChannelIdentifier> found = io(() -> db.getChannelIdentifierDao().getByIdsAndSourceIds(
                new HashSet<>(ids), Collections.singletonList(db.getEpgSourceDao().getIdByUrl(url))));
        assertEquals("icon.png", found.stream().filter(i -> i.getId() == one).findFirst().get().getChannelIcon());
        // "old again" was skipped as a duplicate, and "later" was deleted, leaving only "old".
        assertEquals(Collections.singletonList("old"), titles(io(() -> programs.getByChannelId(one))));
        assertEquals(Collections.singletonList("other"), titles(io(() -> programs.getByChannelId(two))));
    }

    @Test
    public void cleanupDeletesInBatchesAndCascades() throws Exception {
        // 150 channels, so deleteBatch needs more than one call; each batch is asserted below 150.
        String[] identities = new String[150];
        for (int i = 0; i < identities.length; i++) identities[i] = "c" + i;
        List<Long> ids = addChannels("http://127.0.0.1/c.xml", 0, identities);
        ScheduleDao programs = db.getEpgProgramDao();
        assertTrue(io(programs::isEmpty));
        io(() -> {
            List<EpgChannelProgram> list = new ArrayList<>();
            for (long id : ids) {
                // Each channel gets one programme that ended an hour ago and one running from now,
                // 300 in all.
                list.add(program(id, now - 7200, now - 3600, "past"));
                list.add(program(id, now, now + 3600, "now"));
            }
            programs.insertAll(list);
            // A name on the first channel is used at the end to check that the delete cascades.
            db.getChannelNameDao().insertAll(Collections.singletonList(new EpgChannelName(ids.get(0), "first")));
            return null;
        });
        assertFalse(io(programs::isEmpty));
        assertEquals(300, (long) io(programs::countAll));
        // With the cutoff at now - 60, only the 150 "past" rows lie before it; the "now" rows end
        // at now + 3600.
        assertEquals(150, (long) io(() -> programs.countOlderThan(now - 60)));
        assertEquals(150, (int) io(() -> programs.deleteOlderThan(now - 60)));
        // A second run finds nothing left and reports 0.
        assertEquals(0, (int) io(() -> programs.deleteOlderThan(now - 60)));

        // Deleting an EPG source's channels (EpgSourceActivity) goes batch by batch until none is left.
        ChannelIdentifierDao identifiers = db.getChannelIdentifierDao();
        long sourceId = io(() -> db.getEpgSourceDao().getIdByUrl("http://127.0.0.1/c.xml"));
        assertEquals(150, (long) io(() -> identifiers.getCount(sourceId)));
        int deleted = 0, batch;
        // The loop stops when a batch deletes 0 rows. Each batch must be below the 150 total, so
        // at least two deleting calls are made.
        while ((batch = io(() -> identifiers.deleteBatch(sourceId))) > 0) {
            assertTrue(batch < 150);
            deleted += batch;
        }
        assertEquals(150, deleted);
        // The 150 remaining "now" programmes are gone with their channels, and so is the name: the
        // delete cascades.
        assertEquals(0, (long) io(programs::countAll));
        Set<Long> namesLeft = new HashSet<>(io(() -> db.getChannelNameDao().getIdsByNames(Collections.singletonList("first"))));
        assertTrue(namesLeft.isEmpty());
    }
}
