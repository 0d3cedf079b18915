/*
 * Exercises the playlist database under Robolectric. addPlaylist inserts a playlist whose name and
 * source are the same string and reads its id back by source. channel() builds channels of a fixed
 * shape, and each test writes through the DAOs, then checks the list, search, favourite and
 * default-playlist queries. Every DAO call goes through StartTest.io, and close() shuts the
 * singleton after each test so the next test object's db field gets it anew. Several favourite
 * queries take keys made by joining fields with no separator, such as playlist source plus channel
 * name.
 */
package com.fenvivan.ottplaz.database;

import static com.fenvivan.ottplaz.StartTest.io;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.channel.ChannelGroupUpdate;
import com.fenvivan.ottplaz.channel.ProgramLinks;
import com.fenvivan.ottplaz.database.dao.PlaylistDao;
import com.fenvivan.ottplaz.database.dao.ProgramDao;
import com.fenvivan.ottplaz.groups.Group;
import com.fenvivan.ottplaz.playlists.Playlist;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

/** playlist-data: playlists, groups and channels written and read through the DAOs. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistDatabaseTest {

    /**
     * Initialised per test object, after the previous test's closeDatabase.
     */
    private final PlaylistDatabase db = PlaylistDatabase.getInstance(ApplicationProvider.getApplicationContext());

    @After
    public void close() {
        PlaylistDatabase.closeDatabase();
    }

    /**
     * Name and source both take source, and the id is found by source, so sources must differ
     * within a test.
     */
    private long addPlaylist(String source, boolean enabled) throws Exception {
        return io(() -> {
            db.getPlaylistDao().insert(Playlist.builder().name(source).source(source).isEnabled(enabled).build());
            return db.getPlaylistDao().getIdBySource(source);
        });
    }

    private static Channel channel(long playlistId, String source, String name, String group, String identity) {
        return Channel.builder().playlistId(playlistId).playlistSource(source).name(name).source("http://" + name)
                .groupName(group).identity(identity).number(1)
                .groupNamesFoundForChannel(Arrays.asList(group, "Extra")).build();
    }

    private static List<String> names(List<Channel> channels) {
        // Sorted so the assertions don't depend on the order the DAO returns rows.
        return channels.stream().map(Channel::getName).sorted().collect(Collectors.toList());
    }

    @Test
    public void playlistGroupsAndChannelsComeBackThroughTheListAndSearchQueries() throws Exception {
        long id = addPlaylist("pl1", true);
        io(() -> {
            db.getPlaylistDao().setDefault(id); // marks the playlist as default
            db.getProviderDao().insertAll(Arrays.asList(new Group(0, id, "News", 2), new Group(0, id, "Sport", 1)));
            db.getChannelDao().insertChannels(Arrays.asList(channel(id, "pl1", "BBC News", "News", "bbc"),
                    channel(id, "pl1", "CNN", "News", "cnn"), channel(id, "pl1", "Eurosport", "Sport", "es")));
            return null;
        });
        assertTrue(db.isOpen());

        Playlist current = io(() -> db.getPlaylistDao().getDefault());
        assertEquals(id, current.getId());
        List<Group> groups = io(() -> db.getProviderDao().getByPlaylistId(id));
        assertEquals(Arrays.asList("News", "Sport"), groups.stream().map(Group::getName).collect(Collectors.toList()));
        // The first group, News, is expected to report 2 channels, matching the two News channels
        // inserted below it.
        assertEquals(2, groups.get(0).getChannelCount());

        List<Channel> news = io(() -> db.getChannelDao().getChannelsByGroupName(id, "News"));
        assertEquals(Arrays.asList("BBC News", "CNN"), names(news));
        Channel bbc = news.stream().filter(c -> c.getName().equals("BBC News")).findFirst().get();
        assertEquals("http://BBC News", bbc.getSource());
        assertEquals("bbc", bbc.getIdentity());
        // The found-group list survives the round trip in its order.
        assertEquals(Arrays.asList("News", "Extra"), bbc.getGroupNamesFoundForChannel());
        assertEquals(3, io(() -> db.getChannelDao().getChannelsByPlaylistId(id)).size());

        // "news" finds the channel named with "News", but not the other News-group channel, so the
        // search matches names without regard to case, not groups.
        assertEquals(Collections.singletonList("BBC News"), names(io(() -> db.getChannelDao().searchChannelsByName(id, "news"))));
        // This search spans all enabled playlists, with no playlist id.
        assertEquals(Collections.singletonList("Eurosport"), names(io(() -> db.getChannelDao().searchEnabledChannelsByName("sport"))));

        // The assertions below show how ProgramLinks is filled from a channel: title from the
        // name, logo URL from the playlist source, subtitle from the stream source and URL from
        // the group name.
        List<ProgramLinks> links = io(() -> db.getChannelDao().getProgramLinks(id));
        ProgramLinks link = links.stream().filter(l -> l.getTitle().equals("CNN")).findFirst().get();
        assertEquals("pl1", link.getLogoUrl());
        assertEquals("http://CNN", link.getSubtitle());
        assertEquals("News", link.getUrl());
    }

    @Test
    public void favouriteAndSearchQueriesFollowTheirKeysAndEnabledPlaylists() throws Exception {
        long on = addPlaylist("on", true);
        // A disabled playlist, whose channel "One" shows which queries are limited to enabled
        // playlists.
        long off = addPlaylist("off", false);
        io(() -> {
            db.getChannelDao().insertChannels(Arrays.asList(channel(on, "on", "One", "G1", "ID1"),
                    channel(on, "on", "Two", "G2", "id2"), channel(off, "off", "One", "G1", "id3")));
            return null;
        });
        ProgramDao dao = db.getChannelDao();
        // Favourites from all playlists: playlist source + name (+ group / + source).
        assertEquals(Collections.singletonList("One"), names(io(() -> dao.getChannelsByPlaylistSourceAndName(Collections.singletonList("onOne")))));
        // "offOneG1" matches the disabled playlist's One, while "onOneG2" matches nothing because
        // One is in G1. This query does not filter on enabled playlists.
        assertEquals(1, io(() -> dao.getChannelsByPlaylistSourceNameAndGroupName(Arrays.asList("offOneG1", "onOneG2"))).size());
        assertEquals(1, io(() -> dao.getChannelsByPlaylistSourceAndSource(Collections.singletonList("onhttp://Two"))).size());
        // Matches the disabled playlist's One by playlist source, name and stream source.
        assertEquals(1, io(() -> dao.getChannelsByPlaylistSourceNameAndSource(Collections.singletonList("offOnehttp://One"))).size());
        // Favourites of one playlist.
        assertEquals(Collections.singletonList("Two"), names(io(() -> dao.getChannelsByNamesAndGroupNames(on, Arrays.asList("TwoG2", "OneG2")))));
        assertEquals(Collections.singletonList("One"), names(io(() -> dao.getChannelsBySources(on, Collections.singletonList("http://One")))));
        // Search over enabled playlists only; names lower-cased, identities exact.
        assertEquals(1, io(() -> dao.searchEnabledChannelsByName("One")).size());
        // "one" matches the name One after lower-casing, and "id2" matches Two by identity.
        assertEquals(Arrays.asList("One", "Two"), names(io(() -> dao.getEnabledChannelsByNamesOrIdentities(new HashSet<>(Arrays.asList("one", "id2"))))));
        // The identity is stored as "ID1", and "id1" matches neither it nor any name, so
        // identities are compared exactly.
        assertTrue(io(() -> dao.getEnabledChannelsByNamesOrIdentities(Collections.singleton("id1"))).isEmpty());
        // What EpgUpdater keeps from an XMLTV file: identities and lower-cased names present.
        assertEquals(Collections.singletonList("ID1"), io(() -> dao.getExistingIdentities(new HashSet<>(Arrays.asList("ID1", "x")))));
        // Only the lower-case "two" matches Two's lower-cased name; "Two" itself is not returned.
        assertEquals(Collections.singletonList("two"), io(() -> dao.getExistingLowerNames(new HashSet<>(Arrays.asList("two", "Two")))));
    }

    @Test
    public void defaultPlaylistGroupNumbersAndEmptyState() throws Exception {
        PlaylistDao playlists = db.getPlaylistDao();
        // Checked on the newly opened database, before any insert.
        assertTrue(io(() -> db.getChannelDao().isEmpty()));
        long a = addPlaylist("a", false);
        long b = addPlaylist("b", true);
        // Neither playlist has been made default yet.
        assertNull(io(playlists::getDefault));
        // a is disabled, so b becomes default.
        io(() -> { playlists.setFirstEnabledDefault(); return null; }); // the first enabled one
        assertEquals(b, io(playlists::getDefault).getId());
        io(() -> { playlists.clearDefault(); playlists.setDefault(a); return null; }); // a disabled one is not chosen
        // After clearing, marking the disabled a as default still leaves getDefault null.
        assertNull(io(playlists::getDefault));
        assertEquals(Collections.singletonList("b"), io(playlists::getEnabledSources));
        // Unlike getEnabledSources, getAllOrdered includes the disabled playlist.
        assertEquals(2, io(playlists::getAllOrdered).size());

        // An empty identity is accepted.
        io(() -> { db.getChannelDao().insertChannels(Collections.singletonList(channel(b, "b", "X", "G", ""))); return null; });
        assertFalse(io(() -> db.getChannelDao().isEmpty()));
        long channelId = io(() -> db.getChannelDao().getChannelsByPlaylistId(b)).get(0).getId();
        // Sets the channel's group number to 7, which the lookup by number and group name then
        // finds.
        io(() -> { db.getChannelDao().updateGroupNumbers(Collections.singletonList(new ChannelGroupUpdate(channelId, 7))); return null; });
        List<Channel> found = io(() -> db.getChannelDao().getChannelsByGroupNumberAndName(b, 7, "G"));
        assertEquals(channelId, found.get(0).getId());
        assertEquals("X", found.get(0).getName());
    }
}
