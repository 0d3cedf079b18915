/*
 * Runs the program on a playlist served by a local TestServer and opens a group's
 * ChannelListActivity the way a click on the main screen does. The tests then check what the
 * screen shows and what it keeps. The helpers share one path: start saves the playlist and waits
 * for groups, and open clicks a group and builds the started screen from its intent. list picks
 * whichever of the list or grid is visible, and names, channel and row read from that view through
 * its adapter. Dialogs are found by type or by tag in the fragment manager, and waitFor(() ->
 * false, n) serves as a plain pause of n milliseconds while background work settles.
 */
package com.fenvivan.ottplaz.channellist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenvivan.R;
import com.fenvivan.ottplaz.GroupNames;
import com.fenvivan.ottplaz.AppLockDialog;
import com.fenvivan.ottplaz.MinutesWatched;
import com.fenvivan.ottplaz.MmkvStores;
import com.fenvivan.ottplaz.StartProgram;
import com.fenvivan.ottplaz.StartTest;
import com.fenvivan.ottplaz.TestServer;
import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.channelDetails.ChannelDetailsActivity;
import com.fenvivan.ottplaz.channelList.ChannelListActivity;
import com.fenvivan.ottplaz.channeldialogs.ChannelOptionsDialog;
import com.fenvivan.ottplaz.dialogs.ProgramDetailsDialog;
import com.fenvivan.ottplaz.groups.Group;
import com.fenvivan.ottplaz.programguide.ProgramGuideFragment;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The channel list of a group, opened from the main screen: views, sorting, filter, options, manual order. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {

    /**
     * Mixed case, so a sort that ignores case (alpha first) differs from a plain one (alpha last).
     */
    private static final List<String> ORIGINAL = Arrays.asList("Delta", "alpha", "Charlie", "Bravo");

    private final TestServer server = new TestServer();

    public ChannelListTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Starts the program on a playlist whose News group holds ORIGINAL in that order. */
    private Activity start() throws Exception {
        // Five channels in all. "first Sport" sits between News channels, so News keeps ORIGINAL's
        // order while the channel numbers run from 1 to 5.
        StartTest.addPlaylist(server, "first", "News,Delta", "News,alpha", "Sport,first Sport", "News,Charlie",
                "News,Bravo");
        return StartTest.startAndWaitForGroups();
    }

    /** Clicks the group on the main screen and starts the screen it opens, with its channels loaded. */
    private static ActivityController<ChannelListActivity> open(Activity main, String group) {
        AbsListView groups = StartProgram.groupsView(main);
        int at = 0;
        // A group is found by its name, or by the label its row shows (the favourites group).
        while (!((Group) groups.getItemAtPosition(at)).getName().equals(group) && !((TextView) groups.getAdapter()
                .getView(at, null, groups).findViewById(R.id.list_name)).getText().toString().equals(group)) {
            at++;
        }
        // The group's own click listener is called with the row its adapter builds, as a tap would
        // do.
        groups.getOnItemClickListener().onItemClick(groups, groups.getAdapter().getView(at, null, groups), at, at);
        Application app = ApplicationProvider.getApplicationContext();
        Intent intent;
        do {
            // Intents started before the channel screen are drained until its own comes.
            intent = shadowOf(app).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(ChannelListActivity.class.getName()));
        ActivityController<ChannelListActivity> screen = Robolectric.buildActivity(ChannelListActivity.class, intent)
                .setup();
        View empty = screen.get().findViewById(R.id.channels_empty_view);
        // Loaded means rows in the list or the empty view showing, so an empty group returns too,
        // after 15 seconds at most.
        assertTrue(StartProgram.waitFor(() -> list(screen.get()).getCount() > 0
                || empty.getVisibility() == View.VISIBLE, 15000));
        return screen;
    }

    private static void close(ActivityController<ChannelListActivity> screen) {
        // Takes the screen through pause, stop and destroy, as leaving it does.
        screen.pause().stop().destroy();
    }

    /** The list or grid the view mode shows. */
    private static AbsListView list(Activity screen) {
        AbsListView list = screen.findViewById(R.id.channel_list);
        // When the list is hidden the grid is taken, whichever grid mode is showing it.
        return list.getVisibility() == View.VISIBLE ? list : screen.findViewById(R.id.channel_grid);
    }

    private static List<String> names(Activity screen) {
        AbsListView list = list(screen);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(channel(screen, i).getName());
        }
        return names;
    }

    private static Channel channel(Activity screen, int position) {
        return (Channel) list(screen).getItemAtPosition(position);
    }

    private static View row(Activity screen, String name) {
        AbsListView list = list(screen);
        // The name must be on screen, because its index in names picks the position to build.
        return list.getAdapter().getView(names(screen).indexOf(name), null, list);
    }

    private static boolean shows(Activity screen, List<String> names) {
        return names(screen).equals(names);
    }

    private static <T extends DialogFragment> T shown(FragmentActivity activity, Class<T> type) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // The wait's result is ignored, so after five seconds without such a fragment the method
        // returns null.
        StartProgram.waitFor(() -> fm.getFragments().stream().anyMatch(type::isInstance), 5000);
        return fm.getFragments().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /** Long-presses the channel and returns its options dialog. */
    private static Dialog options(ChannelListActivity screen, String name) {
        AbsListView list = list(screen);
        int at = names(screen).indexOf(name);
        // The long-click listener must report the press as handled.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(screen, name), at, at));
        return shown(screen, ChannelOptionsDialog.class).getDialog();
    }

    @Test
    public void eachViewModeShowsTheChannelsWithNumberNameAndProgrammeLine() throws Exception {
        AppFlags.setDisplayChannelNumbers(true);
        ActivityController<ChannelListActivity> controller = open(start(), "News");
        ChannelListActivity screen = controller.get();
        // Parallel arrays: grid, tile and poster all draw into channel_grid, and only list mode
        // uses channel_list. List mode comes last, so the screen ends in it.
        int[] modes = {R.id.change_view_grid, R.id.change_view_tile, R.id.change_view_poster, R.id.change_view_list};
        int[] shownBy = {R.id.channel_grid, R.id.channel_grid, R.id.channel_grid, R.id.channel_list};

        for (int i = 0; i < modes.length; i++) {
            shadowOf(screen).clickMenuItem(modes[i]);

            int view = shownBy[i];
            assertTrue(StartProgram.waitFor(() -> list(screen).getId() == view
                    && list(screen).getVisibility() == View.VISIBLE && shows(screen, ORIGINAL), 10000));
            for (String name : ORIGINAL) {
                TextView title = row(screen, name).findViewById(R.id.channel_name_channel_list);
                // Numbers are on, so each title reads as a digit from 1 to 5, a dot, a space and
                // the name.
                assertTrue(title.getText().toString(), title.getText().toString().matches("[1-5]\\. " + name));
            }
        }
        TextView programme = row(screen, "Delta").findViewById(R.id.translation_name_channel_list);
        // No guide is loaded, so the programme line shows the not-available text.
        assertEquals(screen.getString(R.string.epg_not_available), programme.getText().toString());

        // Charlie is at position 2 of ORIGINAL, and a tap on it starts the details screen.
        list(screen).getOnItemClickListener().onItemClick(list(screen), row(screen, "Charlie"), 2, 2);
        assertEquals(ChannelDetailsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachSortOrdersAsItSaysAndTheChoiceStaysForTheGroup() throws Exception {
        Activity main = start();
        ActivityController<ChannelListActivity> controller = open(main, "News");
        ChannelListActivity screen = controller.get();
        assertEquals(ORIGINAL, names(screen));
        Gson gson = new Gson();
        for (int i = 0; i < 4; i++) {
            Channel channel = channel(screen, i);
            // Charlie gets 30 watched minutes, Bravo 10, and Delta and alpha 0. The store key is
            // the JSON of the channel's playlist source, name, source and group.
            int minutes = channel.getName().equals("Charlie") ? 30 : channel.getName().equals("Bravo") ? 10 : 0;
            MmkvStores.minutesWatchedStore.encode(gson.toJson(new MinutesWatched(channel.getPlaylistSource(),
                    channel.getName(), channel.getSource(), channel.getGroupName())), minutes);
        }

        shadowOf(screen).clickMenuItem(R.id.sort_ascending);
        // Ascending ignores case, so alpha comes first.
        assertTrue(StartProgram.waitFor(() -> shows(screen, Arrays.asList("alpha", "Bravo", "Charlie", "Delta")), 10000));
        shadowOf(screen).clickMenuItem(R.id.sort_adaptive);
        // Adaptive puts the most watched first: Charlie (30), then Bravo (10), then the two with
        // 0, Delta before alpha as in ORIGINAL.
        assertTrue(StartProgram.waitFor(() -> shows(screen, Arrays.asList("Charlie", "Bravo", "Delta", "alpha")), 10000));
        shadowOf(screen).clickMenuItem(R.id.sort_original);
        assertTrue(StartProgram.waitFor(() -> shows(screen, ORIGINAL), 10000));
        shadowOf(screen).clickMenuItem(R.id.sort_descending);
        // Descending is the ascending order reversed.
        List<String> descending = Arrays.asList("Delta", "Charlie", "Bravo", "alpha");
        assertTrue(StartProgram.waitFor(() -> shows(screen, descending), 10000));
        close(controller);

        // Opened anew, the group still shows the descending order, so the last choice is stored
        // for that group.
        ChannelListActivity again = open(main, "News").get();

        assertEquals(descending, names(again));
    }

    @Test
    public void theFilterNarrowsTheChannelsAndAnUnmatchedTextShowsTheEmptyView() throws Exception {
        ChannelListActivity screen = open(start(), "News").get();
        MenuItem search = ((Toolbar) screen.findViewById(R.id.channel_list_toolbar)).getMenu()
                .findItem(R.id.search_channel);
        search.expandActionView();
        SearchView field = (SearchView) search.getActionView();
        // The search field is awaited until it is laid out before a query is typed.
        assertTrue(StartProgram.waitFor(() -> field.getWidth() > 0, 5000));
        View empty = screen.findViewById(R.id.channels_empty_view);

        // Matching ignores case, so "LI" finds only Charlie.
        field.setQuery("LI", false);
        assertTrue(StartProgram.waitFor(() -> shows(screen, Arrays.asList("Charlie")), 5000));
        assertEquals(View.GONE, empty.getVisibility());

        // A query with no match empties the list and shows the empty view. A blank query brings
        // all four channels back in ORIGINAL order.
        field.setQuery("zzz", false);
        assertTrue(StartProgram.waitFor(() -> list(screen).getCount() == 0, 5000));
        assertEquals(View.VISIBLE, empty.getVisibility());

        field.setQuery("", false);
        assertTrue(StartProgram.waitFor(() -> shows(screen, ORIGINAL), 5000));
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void aChannelAddedToFavouritesIsInTheFavouritesGroupUntilRemoved() throws Exception {
        Activity main = start();
        ActivityController<ChannelListActivity> news = open(main, "News");
        // Charlie's options offer to add it to favourites.
        Dialog options = options(news.get(), "Charlie");
        TextView button = options.findViewById(R.id.channel_options_favourites_button);
        assertEquals(main.getString(R.string.favourites_add), button.getText().toString());
        button.performClick();
        StartProgram.waitFor(() -> false, 200);
        close(news);

        // The favourites group is found by the label its row shows.
        ActivityController<ChannelListActivity> favourites = open(main, GroupNames.getFavoritesName(main));
        assertEquals(Arrays.asList("Charlie"), names(favourites.get()));
        button = options(favourites.get(), "Charlie").findViewById(R.id.channel_options_favourites_button);
        assertEquals(main.getString(R.string.favourites_remove), button.getText().toString());
        button.performClick();
        StartProgram.waitFor(() -> false, 200);
        // Removing empties the open favourites screen at once, and a freshly opened one stays
        // empty.
        assertEquals(0, list(favourites.get()).getCount());
        assertEquals(View.VISIBLE, favourites.get().findViewById(R.id.channels_empty_view).getVisibility());
        close(favourites);

        ActivityController<ChannelListActivity> again = open(main, GroupNames.getFavoritesName(main));
        assertEquals(0, list(again.get()).getCount());
        assertEquals(View.VISIBLE, again.get().findViewById(R.id.channels_empty_view).getVisibility());
        close(again);

        // Favourites from every playlist add the playlist's name in grey, also to a channel named after it.
        AppFlags.setFavouritesFromAllPlaylists(true);
        ActivityController<ChannelListActivity> sport = open(main, "Sport");
        options(sport.get(), "first Sport").findViewById(R.id.channel_options_favourites_button).performClick();
        StartProgram.waitFor(() -> false, 200);
        close(sport);
        // Charlie was removed, so the Sport channel is the only favourite now.
        TextView name = row(open(main, GroupNames.getFavoritesName(main)).get(), "first Sport")
                .findViewById(R.id.channel_name_channel_list);
        Spanned text = (Spanned) name.getText();
        assertTrue(text.toString(), text.toString().endsWith("first Sport (first)"));
        // The grey span starts at the "(first)" suffix, which is the text's length less its 7
        // characters. The channel's own leading "first" is therefore left uncoloured.
        assertEquals(text.length() - "(first)".length(),
                text.getSpanStart(text.getSpans(0, text.length(), ForegroundColorSpan.class)[0]));
    }

    @Test
    public void theOptionsShowTheDescriptionAndPreviewTheGuideBesideTheList() throws Exception {
        ChannelListActivity screen = open(start(), "News").get();
        Toolbar toolbar = screen.findViewById(R.id.channel_list_toolbar);
        // The description button opens the programme details dialog, which is dismissed again
        // before the next step.
        options(screen, "Charlie").findViewById(R.id.channel_options_description_button).performClick();
        ProgramDetailsDialog details = shown(screen, ProgramDetailsDialog.class);
        assertNotNull(details);
        details.dismiss();
        StartProgram.waitFor(() -> false, 200);

        // The guide button puts a ProgramGuideFragment into the list's container, titles the
        // toolbar with the channel name and hides the list. Back undoes all three.
        options(screen, "Charlie").findViewById(R.id.channel_options_epg_button).performClick();
        StartProgram.waitFor(() -> false, 200);

        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.channel_list_container)
                instanceof ProgramGuideFragment);
        assertEquals("Charlie", toolbar.getTitle().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.channel_list).getVisibility());

        screen.onBackPressed();
        StartProgram.waitFor(() -> false, 200);

        assertNull(screen.getSupportFragmentManager().findFragmentById(R.id.channel_list_container));
        assertEquals("News", toolbar.getTitle().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.channel_list).getVisibility());
    }

    /** Presses the parental button of the channel's options and answers the PIN dialog with pin. */
    private static AppLockDialog block(ChannelListActivity screen, String name, String pin, boolean askEveryTime) {
        // The checkbox and PIN are set before activate is pressed, and the lock dialog is returned
        // so the caller can read its fields.
        options(screen, name).findViewById(R.id.channel_options_parental_button).performClick();
        AppLockDialog lock = shown(screen, AppLockDialog.class);
        ((CheckBox) lock.getDialog().findViewById(R.id.passwordFrequency)).setChecked(askEveryTime);
        ((EditText) lock.getDialog().findViewById(R.id.oldPassword)).setText(pin);
        lock.getDialog().findViewById(R.id.activate_button).performClick();
        StartProgram.waitFor(() -> false, 200);
        return lock;
    }

    @Test
    public void aChannelBlockedWithThePinIsMarkedBlockedAWrongPinChangesNothingAndTheCheckedBoxAsksAgain() throws Exception {
        // The PIN is set first, so the lock dialog asks for it.
        AppFlags.setPassword("1234");
        ChannelListActivity screen = open(start(), "News").get();
        Channel bravo = channel(screen, names(screen).indexOf("Bravo"));

        AppLockDialog wrong = block(screen, "Bravo", "0000", true);
        // A wrong PIN sets an error on the field and leaves the dialog open to be closed.
        assertNotNull(((EditText) wrong.getDialog().findViewById(R.id.oldPassword)).getError());
        // The box reads as it works: checked, the PIN is asked again at the next change.
        assertEquals("Ask for the password every time",
                ((CheckBox) wrong.getDialog().findViewById(R.id.passwordFrequency)).getText().toString());
        wrong.getDialog().findViewById(R.id.close_button).performClick();
        StartProgram.waitFor(() -> false, 200);
        assertFalse(AppFlags.isBlocked(bravo));

        // The right PIN blocks Bravo: its row is drawn on the red background while Delta keeps the
        // plain one.
        block(screen, "Bravo", "1234", true);

        assertTrue(AppFlags.isBlocked(bravo));
        assertEquals(R.drawable.cell_background_red, shadowOf(row(screen, "Bravo")
                .findViewById(R.id.channel_item_background_view).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.cell_background, shadowOf(row(screen, "Delta")
                .findViewById(R.id.channel_item_background_view).getBackground()).getCreatedFromResId());
        // The same action again, with the right PIN and the box unchecked, unblocks Bravo.
        block(screen, "Bravo", "1234", false);
        assertFalse(AppFlags.isBlocked(bravo));
    }

    /** Presses the positive button of the notice dialog shown under tag. */
    private static void confirm(ChannelListActivity screen, String tag) {
        // Waits up to five seconds for the tagged notice before its positive button is pressed.
        StartProgram.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null, 5000);
        DialogFragment notice = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        notice.getDialog().findViewById(R.id.custom_dialog_positive_button).performClick();
    }

    /** Touches the row, holds it until the drag starts and moves it down by rows, as a finger would. */
    private static void drag(RecyclerView list, View row, int rows) {
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // The down event comes first, so the long click that follows starts the drag under a
        // pointer.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        row.performLongClick();
        // Moves go in quarter-row steps, rows * 4 + 1 of them. For 2 rows that is 9 steps, ending
        // 2.25 row heights below the start, a quarter row past the centre of the row two below.
        float step = row.getHeight() / 4f;
        for (int i = 1; i <= rows * 4 + 1; i++) {
            // Event times advance 20 ms per step and the test also pauses 20 ms, so the drag
            // handling sees a steady move.
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
            StartProgram.waitFor(() -> false, 20);
        }
        // The release comes at the last position, and the pause gives the drop time to be handled.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, x, y + (rows * 4 + 1) * step, 0));
        StartProgram.waitFor(() -> false, 500);
    }

    @Test
    public void withPremiumADraggedOrderStaysAfterTheScreenIsOpenedAgain() throws Exception {
        MmkvStores.defaultStore.encode("Premium", true);
        Activity main = start();
        ActivityController<ChannelListActivity> controller = open(main, "News");
        ChannelListActivity screen = controller.get();

        // Manual sort asks first, so its edit notice is confirmed by its tag.
        shadowOf(screen).clickMenuItem(R.id.sort_manual);
        confirm(screen, "sorting_edit");
        RecyclerView sort = screen.findViewById(R.id.sort_channel_list);
        assertTrue(StartProgram.waitFor(() -> sort.getVisibility() == View.VISIBLE
                && sort.findViewHolderForAdapterPosition(3) != null, 10000));
        // Delta, at position 0, is moved down two rows, giving alpha, Charlie, Delta, Bravo.
        drag(sort, sort.findViewHolderForAdapterPosition(0).itemView, 2);
        screen.onBackPressed();
        // Back asks whether to save the order. Confirming hides the sort list and shows the new
        // order.
        confirm(screen, "sorting_save");
        List<String> dragged = Arrays.asList("alpha", "Charlie", "Delta", "Bravo");
        assertTrue(StartProgram.waitFor(() -> sort.getVisibility() != View.VISIBLE && shows(screen, dragged), 10000));
        close(controller);

        ChannelListActivity again = open(main, "News").get();

        // The reopened screen keeps the dragged order.
        assertEquals(dragged, names(again));
    }

    @Test
    public void withoutPremiumTheManualSortSaysItNeedsPremium() throws Exception {
        ChannelListActivity screen = open(start(), "News").get();

        shadowOf(screen).clickMenuItem(R.id.sort_manual);
        StartProgram.waitFor(() -> false, 200);

        // Without Premium only a toast answers: the sort list stays hidden and the order is
        // unchanged.
        assertEquals(screen.getString(R.string.available_only_in_premium), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.sort_channel_list).getVisibility());
        assertEquals(ORIGINAL, names(screen));
    }
}
