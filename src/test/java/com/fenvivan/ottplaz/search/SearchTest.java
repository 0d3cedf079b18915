/*
 * Drives the global search dialog end to end under Robolectric. setUp serves two playlists and a
 * guide from a local test server, waits until the channels are stored, and sets the premium flag.
 * It then walks from the groups screen through a channel list and the player to the popup menu
 * entry that opens the dialog. Each test types text through find, which waits for loading to
 * finish and reads the adapter's items as "viewType name / programme" strings. The toolbar options
 * widen the search to descriptions or to every playlist, and the server is closed after each test.
 */
package com.fenvivan.ottplaz.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenvivan.R;
import com.fenvivan.ottplaz.EpgUpdater;
import com.fenvivan.ottplaz.MmkvStores;
import com.fenvivan.ottplaz.StartProgram;
import com.fenvivan.ottplaz.StartTest;
import com.fenvivan.ottplaz.TestServer;
import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.channelDetails.ChannelDetailsActivity;
import com.fenvivan.ottplaz.channelList.ChannelListActivity;
import com.fenvivan.ottplaz.database.EpgDatabase;
import com.fenvivan.ottplaz.database.PlaylistDatabase;
import com.fenvivan.ottplaz.globalSearch.GlobalSearchAdapter;
import com.fenvivan.ottplaz.globalSearch.GlobalSearchDialog;
import com.fenvivan.ottplaz.guide.GuideTest;
import com.fenvivan.ottplaz.popup.PopupDialogFragment;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.EpgUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The global search that the player's popup menu opens (premium). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Shared by setUp, which registers the playlists and the guide on it, and by the all-playlists
     * test, which reads its request log to see which stream the player fetched.
     */
    private final TestServer server = new TestServer();
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Set at the end of setUp; view, find, items and toggle all read the dialog's views through
     * it, so none of them can run before setUp has finished.
     */
    private GlobalSearchDialog search;

    public SearchTest() throws Exception {
    }

    @Before
    public void setUp() throws Exception {
        // These run before any playlist is added, so that whatever a previous test left in the
        // updater or in the open databases does not carry into this one.
        EpgUpdater.release();
        EpgDatabase.closeDatabase();
        PlaylistDatabase.closeDatabase();
        // The first playlist holds the News and Sport channels and the second holds only Film One;
        // the tests later show that a plain search does not find Film One, so the first playlist
        // is the one searched by default.
        GuideTest.addPlaylist(server, "first", "News,News One", "Sport,Sport One");
        GuideTest.addPlaylist(server, "second", "Movies,Film One");
        Activity main = StartTest.startAndWaitForGroups();
        // Waits up to 30 s until a name search for "film" returns exactly one enabled channel,
        // which shows that the second playlist has been stored too; the query runs through
        // GuideTest.background rather than on the test thread.
        assertTrue(StartProgram.waitFor(() -> GuideTest.background(() -> PlaylistDatabase.getInstance(app).getChannelDao()
                .searchEnabledChannelsByName("film")).size() == 1, 30000));
        // The guide is served before its URL is registered, so the update that follows can fetch
        // it and load the programmes that the "later" and "ostrava" searches find.
        server.serve("/guide.xml", GuideTest.xmltv(""));
        GuideTest.background(() -> {
            EpgUtils.addEpgUrl(app, server.url("/guide.xml"));
            return null;
        });
        GuideTest.update(app);
        // Stored before openSearch, since the search this class covers is marked as premium.
        MmkvStores.defaultStore.encode("Premium", true);
        search = openSearch(main);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Plays News One from its group and picks the search in the player's popup menu. */
    private GlobalSearchDialog openSearch(Activity main) {
        ListView groups = (ListView) StartProgram.groupsView(main);
        // indexOf gives -1 when no row reads "News 1", in which case the getView call below fails
        // instead of clicking a wrong row.
        int news = StartTest.rows(main).indexOf("News 1");
        groups.performItemClick(groups.getAdapter().getView(news, null, groups), news, news);
        // The click only records an intent on the shadow application, so the test builds the
        // channel list activity from that intent itself; the player is started the same way below.
        ChannelListActivity channels = Robolectric.buildActivity(ChannelListActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = channels.findViewById(R.id.channel_list);
        // The channel list fills asynchronously, so the test waits up to 10 s for rows before
        // clicking the first one.
        assertTrue(StartProgram.waitFor(() -> list.getCount() > 0, 10000));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent play = shadowOf(app).getNextStartedActivity();
        ChannelDetailsActivity player = Robolectric.buildActivity(ChannelDetailsActivity.class, play).setup().get();

        // The menu key opens the popup fragment on the player, which is then looked up by type in
        // the player's fragment manager.
        player.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        PopupDialogFragment popup = StartProgram.find(player.getSupportFragmentManager(), PopupDialogFragment.class);
        StartProgram.waitFor(() -> popup.getDialog() != null, 5000);
        ListView items = popup.getDialog().findViewById(R.id.popup_items_list_view);
        // Position 0 with a null view picks the popup's first entry, which is expected to open the
        // global search; the dialog is then found by type and waited on until it is showing.
        items.performItemClick(null, 0, 0);
        GlobalSearchDialog dialog = StartProgram.find(player.getSupportFragmentManager(), GlobalSearchDialog.class);
        StartProgram.waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing(), 5000);
        return dialog;
    }

    private View view(int id) {
        return search.getDialog().findViewById(id);
    }

    /** Submits the text and returns the rows shown, as "viewType name / programme". */
    private List<String> find(String text) {
        android.widget.SearchView field = (android.widget.SearchView) view(R.id.global_search_view);
        field.setQuery(text, true);
        RecyclerView list = (RecyclerView) view(R.id.global_search_list);
        // Finished when the loading view is hidden and either the result list or the hint is
        // visible, which covers both outcomes: results found or nothing found. The wait lasts up
        // to 20 s.
        assertTrue(StartProgram.waitFor(() -> view(R.id.global_search_loading).getVisibility() != View.VISIBLE
                && (list.getVisibility() == View.VISIBLE || view(R.id.global_search_hint).getVisibility() == View.VISIBLE), 20000));
        // A condition that never holds simply waits out 300 ms, so the adapter's items are read a
        // moment after the visibility change, not at the instant it happens.
        StartProgram.waitFor(() -> false, 300);
        // A channel match has an empty programme, so Sport One found by name reads "2 Sport One /
        // ", while a programme row reads, for example, "1 News One / News Later".
        return items().stream().map(c -> c.getViewType() + " " + c.getName() + " / " + c.getBroadcastName())
                .collect(Collectors.toList());
    }

    private List<Channel> items() {
        RecyclerView list = (RecyclerView) view(R.id.global_search_list);
        // Copied into a new list so the strings built from it do not change if the adapter
        // replaces its items later.
        return new ArrayList<>(((GlobalSearchAdapter) list.getAdapter()).getItems());
    }

    /**
     * Runs the action of the toolbar menu item with this id, as a tap on it would.
     */
    private void toggle(int item) {
        ((androidx.appcompat.widget.Toolbar) view(R.id.global_search_toolbar)).getMenu()
                .performIdentifierAction(item, 0);
    }

    /**
     * Both the visibility and the exact nothing-found text must match, so a hint that shows
     * another message does not count.
     */
    private boolean nothingFoundShown() {
        return view(R.id.global_search_hint).getVisibility() == View.VISIBLE
                && ((TextView) view(R.id.global_search_hint_text)).getText().toString()
                .equals(app.getString(R.string.app_nothing_found));
    }

    @Test
    public void aChannelNameFindsTheChannelAndATitleFindsTheProgrammeWithItsChannel() {
        assertTrue(find("sport").contains("2 Sport One / "));

        // "later" matches a programme title: the same programme with its channel News One is
        // expected as both a type 1 row and a type 0 row, and no programme containing "Match" may
        // appear.
        List<String> rows = find("later");
        assertTrue(rows.toString(), rows.contains("1 News One / News Later"));
        assertTrue(rows.toString(), rows.contains("0 News One / News Later"));
        assertFalse(rows.toString(), rows.stream().anyMatch(r -> r.contains("Match")));
    }

    @Test
    public void inDescriptionsFindsAWordOnlyInADescription() {
        // With the default options the word is not found, and the hint says so; once descriptions
        // are included, the News Later programme is found, so the word is only in its description.
        assertTrue(find("ostrava").isEmpty());
        assertTrue(nothingFoundShown());

        toggle(R.id.global_search_search_in_description_also);
        List<String> rows = find("ostrava");
        assertTrue(rows.toString(), rows.contains("0 News One / News Later"));
    }

    @Test
    public void allPlaylistsFindsAChannelOfTheOtherPlaylistAndAClickMakesItTheDefault() {
        // "film" is only a channel of the second playlist, so it is found only after the
        // all-playlists option is turned on, as the first row of type 2.
        assertTrue(find("film").isEmpty());

        toggle(R.id.global_search_search_in_all_playlists);
        List<String> rows = find("film");
        assertEquals(rows.toString(), "2 Film One / ", rows.get(0));

        RecyclerView list = (RecyclerView) view(R.id.global_search_list);
        // A holder of view type 2 is created and row 0 is bound into it by hand, so the click
        // reaches the adapter's own row handling without the list being laid out.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 2);
        list.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();

        // Playing the channel shows up as a request for /Film_One on the test server; after that,
        // the default playlist in both the database and AppSettings is "second", and the current
        // channel is Film One.
        assertTrue(StartProgram.waitFor(() -> server.requests.stream().anyMatch(r -> r.path.equals("/Film_One")), 20000));
        assertEquals("second", GuideTest.background(() -> PlaylistDatabase.getInstance(app).getPlaylistDao().getDefault()).getName());
        assertEquals("second", AppSettings.getDefaultPlaylist().getName());
        assertEquals("Film One", AppSettings.getCurrentChannel().getName());
    }

    @Test
    public void aTextThatMatchesNothingShowsTheNothingFoundView() {
        // With nothing found, the list is GONE rather than just empty, and the hint carries the
        // nothing-found text.
        assertTrue(find("zzzz").isEmpty());
        assertTrue(nothingFoundShown());
        assertEquals(View.GONE, view(R.id.global_search_list).getVisibility());
    }
}
