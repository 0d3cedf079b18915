/*
 * Drives MainActivity and SettingsActivity under Robolectric against a local TestServer that
 * serves playlists added with StartTest.addPlaylist. The tests check the group list after a
 * playlist switch, a group lock with the app PIN that survives a restart, the text filter, and the
 * purchase screen reached from Settings. Group rows are read as text through StartTest.rows, in
 * the form name, space, channel count, e.g. "Movies 2". Both database singletons are closed before
 * and after each test, and the server after each. Waits poll with StartProgram.waitFor up to a
 * timeout.
 */
package com.fenvivan.ottplaz.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvivan.R;
import com.fenvivan.ottplaz.AppLockDialog;
import com.fenvivan.ottplaz.MainActivity;
import com.fenvivan.ottplaz.StartProgram;
import com.fenvivan.ottplaz.StartTest;
import com.fenvivan.ottplaz.TestServer;
import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.database.EpgDatabase;
import com.fenvivan.ottplaz.database.PlaylistDatabase;
import com.fenvivan.ottplaz.dialogs2.GroupBlockDialog;
import com.fenvivan.ottplaz.settings.BillingFragment;
import com.fenvivan.ottplaz.settings.SettingsActivity;
import com.fenvivan.ottplaz.settings.SettingsItem;
import com.fenvivan.ottplaz.utils.AppFlags;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The main screen's groups: playlist switch, group lock, filter, and the way to Settings. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * One server per test object; tearDown closes it.
     */
    private final TestServer server = new TestServer();

    /**
     * The throws clause covers the server field's initializer, which runs as part of this
     * constructor.
     */
    public GroupsTest() throws Exception {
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

    /**
     * Returns the index of the row that starts with the name and a space; the space stops "News"
     * from matching a longer name that starts with it. Fails, listing the rows, when no row
     * matches.
     */
    private static int position(Activity main, String name) {
        List<String> rows = StartTest.rows(main);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(name + " ")) {
                return i;
            }
        }
        throw new AssertionError(name + " not in " + rows);
    }

    private static <T extends Fragment> T shown(FragmentManager fm, Class<T> type) {
        // A one-slot array lets the lambda store the match, since captured locals must be
        // effectively final.
        T[] found = (T[]) new Fragment[1];
        // Polls up to 5 s for a fragment of the type whose dialog exists and is showing; the cast
        // means type must be a DialogFragment.
        StartProgram.waitFor(() -> (found[0] = fm.getFragments().stream().filter(type::isInstance).map(type::cast)
                .filter(f -> ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
                .findFirst().orElse(null)) != null, 5000);
        assertNotNull(type.getSimpleName() + " shown", found[0]);
        return found[0];
    }

    private static boolean shownBlocked(Activity main, String name) {
        AbsListView list = StartProgram.groupsView(main);
        View row = list.getAdapter().getView(position(main, name), null, list);
        // Builds a fresh row view for the name's position; the row counts as blocked when its
        // background was created from cell_background_red.
        return shadowOf(row.findViewById(R.id.list_background).getBackground()).getCreatedFromResId()
                == R.drawable.cell_background_red;
    }

    /** Long-presses the group, presses the lock button and answers the PIN dialog with pin. */
    private static AppLockDialog lock(Activity main, String group, String pin) {
        AbsListView list = StartProgram.groupsView(main);
        int at = position(main, group);
        // The listener is called directly with a null view, and the assertion requires it to
        // report the press as handled.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, at, at));
        GroupFragment groups = (GroupFragment) ((MainActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.group_fragment);
        // Both dialogs are children of the group fragment, so they are looked up in its child
        // fragment manager.
        GroupBlockDialog options = shown(groups.getChildFragmentManager(), GroupBlockDialog.class);
        options.getDialog().findViewById(R.id.group_options_parental_button).performClick();
        AppLockDialog lock = shown(groups.getChildFragmentManager(), AppLockDialog.class);
        Dialog dialog = lock.getDialog();
        ((EditText) dialog.findViewById(R.id.oldPassword)).setText(pin);
        dialog.findViewById(R.id.activate_button).performClick();
        // The condition is never true, so this is a plain 200 ms pause after pressing activate.
        StartProgram.waitFor(() -> false, 200);
        // Returned so a caller can read the dialog's error and close it after a wrong PIN.
        return lock;
    }

    @Test
    public void choosingAnotherPlaylistInTheDropDownListsItsGroups() throws Exception {
        // Each entry is "group,channel"; "second" has two Movies channels, so its row reads
        // "Movies 2".
        StartTest.addPlaylist(server, "first", "News,News One", "Sport,Sport One");
        StartTest.addPlaylist(server, "second", "Movies,Film One", "Movies,Film Two", "Kids,Cartoon");
        MainActivity main = (MainActivity) StartTest.startAndWaitForGroups();
        assertTrue(StartTest.rows(main).toString(), StartTest.rows(main).contains("News 1"));

        main.binding.playlistPopupButton.performClick();
        RecyclerView playlists = main.binding.popupDropDownList;
        // Waits until both playlists are listed in the drop-down.
        assertTrue(StartProgram.waitFor(() -> playlists.getAdapter().getItemCount() == 2, 5000));
        // One holder is bound to each position in turn until it shows "second", and the click
        // below goes to the holder as last bound.
        RecyclerView.ViewHolder row = playlists.getAdapter().createViewHolder(playlists, 0);
        for (int i = 0; i < 2; i++) {
            playlists.getAdapter().bindViewHolder(row, i);
            if (((TextView) row.itemView.findViewById(R.id.playlist_list_name)).getText().toString().equals("second")) {
                break;
            }
        }
        row.itemView.performClick();

        // Switching playlists reloads the groups; up to 30 s is allowed.
        assertTrue(StartProgram.waitFor(() -> StartTest.rows(main).contains("Movies 2"), 30000));
        assertTrue(StartTest.rows(main).contains("Kids 1"));
        assertFalse(StartTest.rows(main).toString(), StartTest.rows(main).contains("News 1"));
        // Choosing a playlist also hides the drop-down.
        assertEquals(View.GONE, main.binding.popupDropDownContainer.getVisibility());
    }

    @Test
    public void aGroupLockedWithThePinStaysLockedAfterARestartAndAWrongPinChangesNothing() throws Exception {
        StartTest.addPlaylist(server, "first", "News,News One", "News,News Two", "Sport,Sport One");
        // The PIN the lock dialog must be answered with.
        AppFlags.setPassword("1234");
        // The controller is kept so this instance can be destroyed before the restart.
        ActivityController<? extends Activity> first = StartProgram.launch();
        Activity main = first.get();
        assertTrue(StartProgram.waitFor(() -> StartProgram.groupsView(main).getCount() > 0, 30000));

        // With the wrong PIN the field shows an error, and the dialog is then closed by hand.
        AppLockDialog wrong = lock(main, "Sport", "0000");
        Dialog wrongDialog = wrong.getDialog();
        assertNotNull(((EditText) wrongDialog.findViewById(R.id.oldPassword)).getError());
        wrongDialog.findViewById(R.id.close_button).performClick();
        StartProgram.waitFor(() -> false, 200);
        lock(main, "News", "1234");
        PlaylistDatabase db = PlaylistDatabase.getInstance(main);
        // The only playlist, added above, is the first enabled one.
        long id = StartTest.io(() -> db.getPlaylistDao().getAllEnabled().get(0).getId());
        List<Channel> news = StartTest.io(() -> db.getChannelDao().getChannelsByGroupName(id, "News"));
        assertEquals(2, news.size());
        // Waits up to 10 s for both News channels to become blocked.
        assertTrue(StartProgram.waitFor(() -> news.stream().allMatch(AppFlags::isBlocked), 10000));

        // The reload that follows the block, then a restart.
        StartProgram.waitFor(() -> false, 1500);
        // Tears the first activity down completely, so the next start is a new activity.
        first.pause().stop().destroy();
        Activity restarted = StartTest.startAndWaitForGroups();

        // After the restart, News shows the red background and Sport does not, and no Sport
        // channel is blocked, so the wrong PIN changed nothing.
        assertTrue(shownBlocked(restarted, "News"));
        assertFalse(shownBlocked(restarted, "Sport"));
        for (Channel channel : StartTest.io(() -> db.getChannelDao().getChannelsByGroupName(id, "Sport"))) {
            assertFalse(AppFlags.isBlocked(channel));
        }
    }

    @Test
    public void theFilterNarrowsTheGroups() throws Exception {
        StartTest.addPlaylist(server, "first", "News,News One", "Sport,Sport One", "World news,BBC");
        MainActivity main = (MainActivity) StartTest.startAndWaitForGroups();
        // The row count before filtering, used to check that clearing the filter restores it.
        int all = StartTest.rows(main).size();

        // An upper-case query. The expected rows are News and World news but not Sport, so
        // matching ignores case and finds the text anywhere in a name.
        main.searchView.setQuery("NEWS", false);

        assertTrue(StartTest.rows(main).toString(), StartProgram.waitFor(() -> StartTest.rows(main).size() == 2, 5000));
        assertTrue(StartTest.rows(main).toString(), StartTest.rows(main).contains("World news 1"));
        // Clearing the query brings back every group.
        main.searchView.setQuery("", false);
        assertTrue(StartProgram.waitFor(() -> StartTest.rows(main).size() == all, 5000));
    }

    @Test
    public void theSettingsItemOpensSettingsWhosePurchaseRowShowsThePurchaseScreenHere() throws Exception {
        // No playlist is added for this test.
        ActivityController<? extends Activity> main = StartProgram.launch();

        // Robolectric records the started intent rather than launching it, so SettingsActivity is
        // built below from that same intent.
        shadowOf(main.get()).clickMenuItem(R.id.main_settings);

        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Paused while settings is in front, then resumed after settings finishes.
        main.pause();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ListView rows = settings.findViewById(R.id.settings_list);
        assertTrue(StartProgram.waitFor(() -> rows.getAdapter() != null, 10000));
        // The purchase item is the first row.
        SettingsItem purchase = (SettingsItem) rows.getItemAtPosition(0);
        assertEquals(settings.getString(R.string.item_purchase_app), purchase.getName());
        rows.performItemClick(null, 0, 0);
        // Clicking it finishes Settings; once main resumes, it shows BillingFragment as a dialog.
        assertTrue(settings.isFinishing());
        main.resume();
        shown(((MainActivity) main.get()).getSupportFragmentManager(), BillingFragment.class);
    }
}
