/*
 * Drives the program from launch to the main screen against a local HTTP server, and holds helpers
 * that other tests reuse. addPlaylist serves an M3U built from "group,channel" pairs and stores an
 * enabled playlist that points at it. io carries the Room work off the main thread, rows reads
 * each group row as its adapter draws it, and startAndWaitForGroups launches and polls until
 * groups appear. The database singletons are closed before and after each test, so no open
 * database carries over between tests.
 */
package com.fenvivan.ottplaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.fenvivan.R;
import com.fenvivan.ottplaz.database.EpgDatabase;
import com.fenvivan.ottplaz.database.PlaylistDatabase;
import com.fenvivan.ottplaz.playlists.Playlist;
import com.fenvivan.ottplaz.playlists.SrcPlaylistActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The program's start: the launcher's splash opens the main screen with the playlist's groups. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Each test instance gets its own server on a free port, because JUnit builds one instance per
     * test method. tearDown stops it.
     */
    private final TestServer server = new TestServer();

    /**
     * The constructor only declares the checked exception that the server field's initializer can
     * throw, which Java requires of every constructor.
     */
    public StartTest() throws Exception {
    }

    /** The database singletons outlive a test's application: each test starts on its own files. */
    @Before
    @After
    public void closeDatabases() {
        PlaylistDatabase.closeDatabase();
        EpgDatabase.closeDatabase();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Serves an M3U with the given "group,channel" pairs and saves an enabled playlist of it. */
    public static Playlist addPlaylist(TestServer server, String name, String... entries) throws Exception {
        // The body is registered before the playlist is saved, so the program's first load finds
        // it. Serving the same path again later replaces the body.
        server.serve("/" + name + ".m3u", m3u(server, entries));
        Playlist playlist = Playlist.builder().name(name).source(server.url("/" + name + ".m3u"))
                .isEnabled(true).build();
        // The insert runs on a worker thread and blocks until it is done. The same Playlist object
        // is handed back to the caller.
        return io(() -> {
            PlaylistDatabase.getInstance(ApplicationProvider.getApplicationContext()).getPlaylistDao()
                    .insert(playlist);
            return playlist;
        });
    }

    /**
     * Each entry needs a comma: parts[0] is the group, parts[1] the channel name, and an entry
     * without a comma throws. "News,News One" gives #EXTINF:-1 group-title="News",News One,
     * followed by the URL ending /News_One, with spaces turned into underscores. With no entries
     * only the #EXTM3U header is left, which makes an empty playlist.
     */
    private static String m3u(TestServer server, String... entries) {
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        for (String entry : entries) {
            String[] parts = entry.split(",");
            m3u.append("#EXTINF:-1 group-title=\"").append(parts[0]).append("\",").append(parts[1])
                    .append('\n').append(server.url("/" + parts[1].replace(' ', '_'))).append('\n');
        }
        return m3u.toString();
    }

    /** Runs database work off the main thread, as Room requires. */
    public static <T> T io(Callable<T> work) throws Exception {
        // A fresh single-thread executor is made per call. get() blocks the caller until the work
        // ends and rethrows any failure wrapped in an ExecutionException, and the shutdown in
        // finally lets the thread end even then.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get();
        } finally {
            executor.shutdown();
        }
    }

    /** Each shown row as "name count", drawn by the list's own adapter. */
    public static List<String> rows(Activity main) {
        AbsListView list = StartProgram.groupsView(main);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built anew with a null convertView, so the text read is what the adapter
            // binds for that position; "News" and "2" are joined to "News 2".
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.list_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.list_more)).getText());
        }
        return rows;
    }

    public static Activity startAndWaitForGroups() throws Exception {
        Activity main = StartProgram.launch().get();
        // Polls for up to 30 seconds for at least one group row, and the assertion fails the test
        // if none appears.
        assertTrue("groups shown", StartProgram.waitFor(() -> StartProgram.groupsView(main).getCount() > 0, 30000));
        return main;
    }

    @Test
    public void splashOpensMainScreenWithTheDefaultPlaylistsGroupsAndCounts() throws Exception {
        // Two News channels and one Sport channel, so the rows must read "News 2" and "Sport 1".
        addPlaylist(server, "first", "News,News One", "News,News Two", "Sport,Sport One");

        Activity main = startAndWaitForGroups();

        assertEquals(MainActivity.class, main.getClass());
        List<String> rows = rows(main);
        assertTrue(rows.toString(), rows.contains("News 2"));
        assertTrue(rows.toString(), rows.contains("Sport 1"));
        // The playlist file itself must have been fetched from the server.
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/first.m3u")));
    }

    @Test
    public void withNoPlaylistTheMainScreenOffersThePlaylistForm() throws Exception {
        MainActivity main = (MainActivity) StartProgram.launch().get();

        // With nothing saved, the empty-state panel is the offer, and its button carries the
        // create label.
        View offer = main.findViewById(R.id.groups_playlist_empty);
        assertTrue(StartProgram.waitFor(() -> offer.getVisibility() == View.VISIBLE, 30000));
        TextView create = main.findViewById(R.id.playlist_create);
        assertEquals(main.getString(R.string.playlist_create), create.getText().toString());
        // Creating goes through two dialogs in turn, each awaited for up to five seconds before
        // its button is pressed. Only after both is the playlist source screen started.
        create.performClick();
        assertTrue(StartProgram.waitFor(() -> dialogView(main, R.id.custom_dialog_positive_button) != null, 5000));
        dialogView(main, R.id.custom_dialog_positive_button).performClick();
        assertTrue(StartProgram.waitFor(() -> dialogView(main, R.id.custom_dialog_button_one) != null, 5000));
        dialogView(main, R.id.custom_dialog_button_one).performClick();

        assertEquals(SrcPlaylistActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withAnEmptyPlaylistTheMainScreenOffersToUpdateIt() throws Exception {
        // With no entries the served file is only the header, so the playlist has no groups.
        addPlaylist(server, "first");
        Activity main = StartProgram.launch().get();

        View offer = main.findViewById(R.id.groups_playlist_empty);
        assertTrue(StartProgram.waitFor(() -> offer.getVisibility() == View.VISIBLE, 30000));
        TextView update = main.findViewById(R.id.playlist_create);
        assertEquals(main.getString(R.string.item_update_playlist), update.getText().toString());
        // The body is swapped for one with a channel before update is pressed, so the reload finds
        // News with one channel.
        server.serve("/first.m3u", m3u(server, "News,News One"));
        update.performClick();

        assertTrue(StartProgram.waitFor(() -> rows(main).contains("News 1"), 30000));
    }

    /** The view with this id in a dialog the main screen shows now, or null. */
    private static View dialogView(MainActivity main, int id) {
        // Only a DialogFragment whose dialog is showing and holds that id counts, and the first
        // such fragment in the manager's list wins.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()
                    && ((DialogFragment) fragment).getDialog().findViewById(id) != null) {
                return ((DialogFragment) fragment).getDialog().findViewById(id);
            }
        }
        return null;
    }
}
