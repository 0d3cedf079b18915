/*
 * Exercises the settings screens under Robolectric by clicking their rows as a user would, then
 * checking the intent started, the fragment shown, or the value a store reads back. settings()
 * opens SettingsActivity and waits for its adapter, and clickRow finds a row by its SettingsItem
 * name. pick lays out an OptionsActivity's RecyclerView, so its rows exist before clicking the one
 * whose title matches. State such as premium, the PIN or launch on boot is written through
 * MmkvStores or AppFlags before the screen is opened, and closeDatabases closes both databases
 * after each test.
 */
package com.fenvivan.ottplaz.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenvivan.ottplaz.StartTest.io;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenvivan.R;
import com.fenvivan.ottplaz.AppLockDialog;
import com.fenvivan.ottplaz.ForegroundService;
import com.fenvivan.ottplaz.MainActivity;
import com.fenvivan.ottplaz.MmkvStores;
import com.fenvivan.ottplaz.SplashScreenActivity;
import com.fenvivan.ottplaz.StartProgram;
import com.fenvivan.ottplaz.backup.BackupActivity;
import com.fenvivan.ottplaz.database.EpgDatabase;
import com.fenvivan.ottplaz.database.PlaylistDatabase;
import com.fenvivan.ottplaz.epg.EpgChannelIdentifier;
import com.fenvivan.ottplaz.epg.EpgChannelProgram;
import com.fenvivan.ottplaz.epg.EpgSource;
import com.fenvivan.ottplaz.epg.EpgActivity;
import com.fenvivan.ottplaz.playlists.PlaylistActivity;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AutoBootActivity;
import com.fenvivan.ottplaz.utils.AutoBootReceiver;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.ConfigStore;
import com.fenvivan.ottplaz.utils.EpgUtils;
import com.fenvivan.ottplaz.playlists.SrcPlaylistActivity;
import com.fenvivan.ottplaz.playlists.XCPlaylistActivity;
import com.fenvivan.ottplaz.epg.EpgSourceActivity;
import com.yariksoffice.lingver.Lingver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.Collections;
import java.util.function.IntSupplier;

/** The settings list, more settings, the options screen, parental control, purchase and launch on boot. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    /**
     * setup() takes the activity through creation to a resumed, visible state; a null intent lets
     * Robolectric supply its default one.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The settings screen once its list is bound (the list is built on a background thread). */
    private static SettingsActivity settings() {
        SettingsActivity settings = open(SettingsActivity.class, null);
        ListView list = settings.findViewById(R.id.settings_list);
        // Waits up to 10 s for the adapter, since the list is bound only after its background
        // build finishes.
        assertTrue(StartProgram.waitFor(() -> list.getAdapter() != null, 10000));
        return settings;
    }

    /** Clicks the row of the list whose item has this name, as a person would. */
    private static void clickRow(Activity activity, int listId, String name) {
        ListView list = activity.findViewById(listId);
        // The click goes through the adapter's own view for that position, so the list's item
        // click listener runs as it would for a tap.
        int at = rowAt(list, name);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        StartProgram.waitFor(() -> true, 0);
    }

    /**
     * Scans the adapter in order and returns the first SettingsItem whose name is equal; rows of
     * other item types are skipped, and a name that is missing fails with an AssertionError that
     * names it.
     */
    private static int rowAt(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SettingsItem && ((SettingsItem) item).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Whether the row with this name shows its switch on. */
    private static boolean switchedOn(Activity activity, int listId, String name) {
        ListView list = activity.findViewById(listId);
        // A view built from the adapter with no view to recycle shows the item's current state,
        // which is what lets the switch be read after a click.
        View row = list.getAdapter().getView(rowAt(list, name), null, list);
        return ((CompoundButton) row.findViewById(R.id.list_switch_item)).isChecked();
    }

    /**
     * Each call takes the next recorded activity intent off the shadow's queue, so repeated calls
     * see the intents in order and get null once none are left.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheirScreensAndContactAndWebsiteSendAViewIntent() {
        SettingsActivity settings = settings();
        // Rows and screens are paired by index; for example, the fifth row, item_app_language, is
        // expected to open OptionsActivity.
        int[][] rows = {
                {R.string.item_all_playlists}, {R.string.item_all_epg}, {R.string.item_more_settings},
                {R.string.settings_backup}, {R.string.item_app_language}};
        Class<?>[] screens = {PlaylistActivity.class, EpgActivity.class, MoreSettingsActivity.class,
                BackupActivity.class, OptionsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            clickRow(settings, R.id.settings_list, settings.getString(rows[i][0]));
            Intent started = nextStarted();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        // For contact and website, only the ACTION_VIEW action is checked, not where the intent
        // points.
        clickRow(settings, R.id.settings_list, settings.getString(R.string.item_contact_us));
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        clickRow(settings, R.id.settings_list, settings.getString(R.string.item_our_website));
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    }

    @Test
    public void withAPinTheAllPlaylistsRowAsksForItFirst() {
        // The PIN is stored before the screen opens; the row then shows an AppLockDialog tagged
        // "parentalControlFragment" and starts no activity.
        AppFlags.setPassword("1234");
        SettingsActivity settings = settings();
        clickRow(settings, R.id.settings_list, settings.getString(R.string.item_all_playlists));
        assertTrue(settings.getSupportFragmentManager().findFragmentByTag("parentalControlFragment") instanceof AppLockDialog);
        assertEquals(null, nextStarted());
    }

    @Test
    public void versionFooterSaysPremiumOnlyWhenPremium() {
        String premium = app.getString(R.string.app_premium);
        TextView version = settings().findViewById(R.id.settings_version);
        // Each settings() call builds a new activity, so the footer is read again after the
        // premium flag has been stored.
        assertFalse(version.getText().toString().contains(premium));

        MmkvStores.defaultStore.encode("Premium", true);
        version = settings().findViewById(R.id.settings_version);
        assertTrue(version.getText().toString().contains(premium));
    }

    @Test
    public void deletingTheMinutesWatchedIsConfirmedThenEmptiesTheirStore() {
        // One stored entry makes the store non-empty. Clicking the row alone shows only the
        // confirmation tagged "SettingsActivity_minutes_watched_delete", so the store is still
        // full until its positive button is pressed.
        MmkvStores.minutesWatchedStore.encode("some channel", 12);
        SettingsActivity settings = settings();
        clickRow(settings, R.id.settings_list, settings.getString(R.string.item_delete_all_minutes_watched));
        DialogFragment notice = (DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("SettingsActivity_minutes_watched_delete");
        assertNotNull(notice);
        assertFalse(AppFlags.isMinutesWatchedStoreEmpty());
        notice.getDialog().findViewById(R.id.custom_dialog_positive_button).performClick();
        assertTrue(StartProgram.waitFor(AppFlags::isMinutesWatchedStoreEmpty, 10000));
    }

    /** Picks the row with this title on the options screen of the type, as a person would. */
    private static void pick(int type, String title) {
        // The options screen is chosen by the "OptionsType" extra; each call opens a fresh
        // activity.
        OptionsActivity options = open(OptionsActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), OptionsActivity.class).putExtra("OptionsType", type));
        RecyclerView list = options.findViewById(R.id.options_recycler_view);
        // Measuring and laying out at 1000 by 20000 px makes the RecyclerView create its rows as
        // children; without this getChildCount would be 0. The height gives long lists, such as
        // the hour offsets, room for their later rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The title must equal the text exactly; if no child matches, the error names both the
            // type and the title.
            if (((TextView) row.findViewById(R.id.options_title)).getText().toString().equals(title)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("type " + type + " has no option " + title);
    }

    @After
    public void closeDatabases() {
        // Runs after every test, so a test that opens either database does not leave it open for
        // the next.
        EpgDatabase.closeDatabase();
        PlaylistDatabase.closeDatabase();
    }

    @Test
    public void deletingTheGuideDatabaseIsConfirmedThenEmptiesItAndKeepsTheSources() throws Exception {
        EpgDatabase epg = EpgDatabase.getInstance(app);
        // The time is in seconds, so the programme runs from now to ten minutes later.
        long now = System.currentTimeMillis() / 1000;
        io(() -> {
            // Each insert needs the id of the previous row: the source id is read back by its URL,
            // the "news" identifier is tied to that source, and the programme is tied to the
            // identifier's id.
            epg.getEpgSourceDao().insert(new EpgSource("guide", "http://127.0.0.1/guide.xml", 1, true, 0));
            long source = epg.getEpgSourceDao().getIdByUrl("http://127.0.0.1/guide.xml");
            epg.getChannelIdentifierDao().insertAll(Collections.singletonList(new EpgChannelIdentifier("news", source, null)));
            long channel = epg.getChannelIdentifierDao().getIdsByIdentityAndSourceIds("news", Collections.singletonList(source)).get(0);
            epg.getEpgProgramDao().insertAll(Collections.singletonList(EpgChannelProgram.builder().channelId(channel)
                    .broadcastStart(now).broadcastEnd(now + 600).broadcastTitle("News").build()));
            return null;
        });
        SettingsActivity settings = settings();
        // The update that Settings starts when shown ends first: while it runs, the row only asks to wait.
        assertTrue(StartProgram.waitFor(() -> !EpgUtils.isUpdatingEpg(), 30000));
        clickRow(settings, R.id.settings_list, settings.getString(R.string.item_delete_epg_database));
        DialogFragment notice = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("SettingsActivity_epg_delete");
        notice.getDialog().findViewById(R.id.custom_dialog_positive_button).performClick();
        // Done when its progress view goes; the database is read only then, as opening it while
        // the old file is closed and deleted would keep that file.
        View progress = settings.findViewById(R.id.settings_progress_view);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(StartProgram.waitFor(() -> progress.getVisibility() == View.GONE, 10000));
        // After the deletion the programme table is empty, but the one source inserted above
        // remains.
        assertTrue(io(() -> EpgDatabase.getInstance(app).getEpgProgramDao().isEmpty()));
        assertEquals(1, (int) io(() -> EpgDatabase.getInstance(app).getEpgSourceDao().getAllSources().size()));
    }

    @Test
    public void eachOptionsTypeSavesThePickThatItsReaderReadsBack() {
        // Each row gives an options type, the title to pick, the value expected back and the
        // reader. For example, type 12 with the 60-second step reads back 60, and type 2 with
        // "normal" reads back 0. The last two are read from static fields of the playlist screens
        // that open those options.
        Object[][] checks = {
                {0, R.string.settings_app_density_large, 3, (IntSupplier) ConfigStore::getDensityTextType},
                {1, R.string.settings_app_density_extra_large, 4, (IntSupplier) ConfigStore::getDensityScaleType},
                {2, R.string.settings_app_density_normal, 0, (IntSupplier) ConfigStore::getBufferSize},
                {7, R.string.filtering_by_name_url, 2, (IntSupplier) AppFlags::getChannelFiltering},
                {8, R.string.resize_mode_zoom, 4, (IntSupplier) () -> AppFlags.getFullModeResizeMode(0)},
                {9, R.string.resize_mode_fill, 3, (IntSupplier) AppFlags::getWindowModeResizeMode},
                {10, R.string.renderer_mode_prefer_software, 2, (IntSupplier) AppFlags::getRendererMode},
                {12, R.string.settings_video_rewind_step_60_sec, 60, (IntSupplier) AppFlags::getRewindStep},
                {14, R.string.settings_clock_position_right, 1, (IntSupplier) AppFlags::getClockPosition},
                {20, R.string.view_tile, 2, (IntSupplier) () -> AppSettings.getDefaultChannelViewMode(ApplicationProvider.getApplicationContext())},
                {3, R.string.playlist_archive_type_flussonic, 2, (IntSupplier) () -> SrcPlaylistActivity.archiveTypeIndex},
                {15, R.string.playlist_xc_stream_type_hls, 1, (IntSupplier) () -> XCPlaylistActivity.xcStreamType},
        };
        for (Object[] check : checks) {
            pick((Integer) check[0], app.getString((Integer) check[1]));
            // The message carries the type, so a failure names which options screen saved the
            // wrong value.
            assertEquals("type " + check[0], ((Integer) check[2]).intValue(), ((IntSupplier) check[3]).getAsInt());
        }
        // A type 13 title is the offset, a space and an entry of the suffix_hours array; picking
        // the -3 row stores -3 in EpgSourceActivity.timeOffset.
        pick(13, "-3 " + app.getResources().getStringArray(R.array.suffix_hours)[3]);
        assertEquals(-3, EpgSourceActivity.timeOffset);
    }

    @Test
    public void aLanguagePickChangesTheAppsLocale() {
        // The pick is checked in two places: the locale Lingver holds and the first locale of the
        // app's resource configuration.
        pick(11, app.getString(R.string.item_app_language_german));
        assertEquals("de", Lingver.getInstance().getLocale().getLanguage());
        assertEquals("de", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void parentalRowsNeedPremium() {
        // Without premium, the enable row opens no lock dialog; after the flag is stored, a newly
        // opened screen shows the AppLockDialog for the same row.
        ParentalControlActivity parental = open(ParentalControlActivity.class, null);
        clickRow(parental, R.id.parental_control_list, parental.getString(R.string.settings_enable_parental_control));
        assertEquals(null, parental.getSupportFragmentManager().findFragmentByTag("parentalControlFragment"));

        MmkvStores.defaultStore.encode("Premium", true);
        parental = open(ParentalControlActivity.class, null);
        clickRow(parental, R.id.parental_control_list, parental.getString(R.string.settings_enable_parental_control));
        assertTrue(parental.getSupportFragmentManager().findFragmentByTag("parentalControlFragment") instanceof AppLockDialog);

        // With a PIN, hiding blocked groups turns on at once, and turning it off asks the PIN.
        AppFlags.setPassword("1234");
        parental = open(ParentalControlActivity.class, null);
        // With a PIN set, the first click turns hiding on at once; the second leaves it on and
        // shows the PIN dialog instead.
        clickRow(parental, R.id.parental_control_list, parental.getString(R.string.settings_hide_blocked_groups));
        assertTrue(ConfigStore.isHideBlockedGroups());
        clickRow(parental, R.id.parental_control_list, parental.getString(R.string.settings_hide_blocked_groups));
        assertTrue(ConfigStore.isHideBlockedGroups());
        assertTrue(parental.getSupportFragmentManager().findFragmentByTag("parentalControlFragment") instanceof AppLockDialog);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void purchaseRowShowsThePurchaseScreenOnTheMainScreenAndItEndsUnpaid() throws Exception {
        SettingsActivity settings = settings();
        clickRow(settings, R.id.settings_list, settings.getString(R.string.item_purchase_app));
        // The settings row finishes its own activity; the purchase screen is expected as a
        // BillingFragment on a newly opened MainActivity, looked up after a 500 ms wait.
        assertTrue(settings.isFinishing());

        FragmentActivity main = open(MainActivity.class, null);
        StartProgram.waitFor(() -> false, 500);
        BillingFragment billing = null;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            // If several fragments were BillingFragments, the last one in the list would be kept.
            if (f instanceof BillingFragment) {
                billing = (BillingFragment) f;
            }
        }
        assertNotNull(billing);
        TextView error = billing.getView().findViewById(R.id.billing_error_view);
        // The test expects billing to be unavailable here: the error view shows
        // billing_not_available and premium stays off.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(app.getString(R.string.billing_not_available), error.getText().toString());
        assertFalse(AppFlags.isPremium());
        // The screen is as wide as the window, with its title and description readable.
        StartProgram.save(billing.getDialog().getWindow(), new File("target/purchase.png"));
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, billing.getView().getWidth());
        assertTrue(error.getWidth() > 0);
        assertTrue(billing.getView().findViewById(R.id.billing_title).isShown());
        assertTrue(billing.getView().findViewById(R.id.billing_description_part_1).isShown());
    }

    @Test
    public void launchOnBootAsksForTheOverlayPermissionAndItsServiceOpensTheSplashWhenTheScreenTurnsOn() {
        // Android creates the manifest's providers at start; Robolectric waits to be asked.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.fenvivan.lifecycle-process");
        // Premium is set before the screen opens; the launch-on-boot row sits in a list with the
        // id parental_control_list on MoreSettingsActivity.
        MmkvStores.defaultStore.encode("Premium", true);
        MoreSettingsActivity more = open(MoreSettingsActivity.class, null);
        String row = more.getString(R.string.notification_launch_on_boot_title);

        // Refused: it stays off.
        clickRow(more, R.id.parental_control_list, row);
        // The click asks for ACTION_MANAGE_OVERLAY_PERMISSION through startActivityForResult. Both
        // times the result code given back is RESULT_CANCELED, so what decides the outcome is
        // whether canDrawOverlays is true when the result arrives.
        Intent asked = shadowOf(more).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        shadowOf(more).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertFalse(AppFlags.isLaunchOnSystemStartup(app));
        assertFalse(switchedOn(more, R.id.parental_control_list, row));

        // Granted: it is on, and its service is started.
        clickRow(more, R.id.parental_control_list, row);
        asked = shadowOf(more).getNextStartedActivityForResult().intent;
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(more).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertTrue(AppFlags.isLaunchOnSystemStartup(app));
        assertTrue(switchedOn(more, R.id.parental_control_list, row));
        // Turning the option on starts ForegroundService with the launch-on-boot action, taken
        // here from the shadow's queue of started services.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.ServiceAction.ACTION_START_LAUNCH_ON_BOOT, start.getAction());

        // The service is built from that intent and given a start command; a SCREEN_ON broadcast
        // then makes it start AutoBootActivity, whose setup in turn starts SplashScreenActivity.
        Robolectric.buildService(ForegroundService.class, start).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        StartProgram.waitFor(() -> true, 0);
        Intent opened = nextStarted();
        assertEquals(AutoBootActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(AutoBootActivity.class, opened).setup();
        assertEquals(SplashScreenActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The third click turns the option off without asking for permission, and it stops
        // ForegroundService.
        clickRow(more, R.id.parental_control_list, row);
        assertFalse(AppFlags.isLaunchOnSystemStartup(app));
        assertFalse(switchedOn(more, R.id.parental_control_list, row));
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void afterARestartABootOpensTheAppOnlyWhileLaunchOnBootIsOn() {
        // The boot broadcast is limited to this package; the first check shows that the manifest
        // registers AutoBootReceiver for it.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        assertEquals(AutoBootReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);

        // The same broadcast opens AutoBootActivity only while the flag is on; with the flag off,
        // no activity is started.
        AppFlags.setLaunchOnSystemStartup(true);
        app.sendBroadcast(boot);
        StartProgram.waitFor(() -> true, 0);
        assertEquals(AutoBootActivity.class.getName(), nextStarted().getComponent().getClassName());

        AppFlags.setLaunchOnSystemStartup(false);
        app.sendBroadcast(boot);
        StartProgram.waitFor(() -> true, 0);
        assertNull(nextStarted());
    }
}
