/*
 * Builds a settings list screen whose rows are SettingsItem objects held in one shared list that
 * backs a SettingsListAdapter. onCreate adds the footer and the fixed rows, then two chained
 * background checks (the EPG tables first, then the playlist channels) insert conditional rows at
 * one fixed index, and only after both finish is the adapter attached. Clicking a row either opens
 * another screen or shows a NoticeDialog. Once that dialog is confirmed, its tag drives
 * runDelayedTask and performAction on an IO thread behind a progress overlay. All Rx subscriptions
 * share one CompositeDisposable, and a local broadcast receiver keeps the EPG update row in step
 * with the updater, but only between onResume and onPause.
 */
package com.fenvivan.ottplaz.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvivan.R;
import com.fenvivan.ottplaz.AppLockDialog;
import com.fenvivan.ottplaz.BaseActivity;
import com.fenvivan.ottplaz.EpgUpdater;
import com.fenvivan.ottplaz.backup.BackupActivity;
import com.fenvivan.ottplaz.binding.SettingsBinding;
import com.fenvivan.ottplaz.database.EpgDatabase;
import com.fenvivan.ottplaz.database.PlaylistDatabase;
import com.fenvivan.ottplaz.dialogs.NoticeDialog;
import com.fenvivan.ottplaz.epg.EpgActivity;
import com.fenvivan.ottplaz.epg.EpgSource;
import com.fenvivan.ottplaz.playlists.PlaylistActivity;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.EpgUtils;
import com.fenvivan.ottplaz.utils.Keys;


import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Acts as the listener for its own NoticeDialogs. onViewsBound fills in the prompt text, and
 * onPositive and onNegative get the user's answer, with the dialog's tag telling the actions
 * apart.
 */
public class SettingsActivity extends BaseActivity implements NoticeDialog.ThreeButtonListener {

    /**
     * Created in buildItems over the same list as items, but attached to the ListView only in
     * finishLoading.
     */
    private SettingsListAdapter adapter;
    private SettingsBinding binding;
    /**
     * Replaced in buildItems and inserted into by the Rx callbacks. Those callbacks run on the
     * main thread, so the list is only changed there.
     */
    private List<SettingsItem> items = new ArrayList<>();
    /**
     * Set just before each NoticeDialog is shown and read back in onViewsBound, so the dialog
     * shows whichever prompt was stored last.
     */
    private String dialogMessage;
    /**
     * Tracks the database checks and the delayed actions. buildItems clears it, onStop clears it
     * when finishing, and onDestroy disposes it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The "update EPG database" row, found by name in addEpgItems. It stays null when no EPG rows
     * are added, and the receiver then does nothing.
     */
    private SettingsItem epgUpdateItem;

    private final BroadcastReceiver epgUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips broadcasts that arrive before the EPG check has finished, when no EPG rows
            // exist, or while the screen is closing.
            if (Objects.isNull(epgUpdateItem) || isFinishing()) {
                return;
            }

            // While an update runs, the row shows the name sent in the broadcast and switches to
            // type 5. A blank or missing name falls back to the "please wait" text. When no update
            // is running, the row goes back to type 4 and keeps its last description.
            if (EpgUtils.isUpdatingEpg()) {
                String updateName = AppUtils.trimOrEmpty(intent.getStringExtra("epg_update_name"));
                if (updateName.isEmpty()) {
                    epgUpdateItem.setDescription(getString(R.string.please_wait));
                } else {
                    epgUpdateItem.setDescription(updateName);
                }
                epgUpdateItem.setType(5);
            } else {
                epgUpdateItem.setType(4);
            }

            adapter.notifyDataSetChanged();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // View binding replaces findViewById. Every later method reaches the toolbar, list and
        // progress overlay through binding, so it must be set first.
        binding = SettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupToolbar();
        setupListeners();
        // The footer is added here, before buildItems, so it is already on the ListView when
        // finishLoading later attaches the adapter.
        setupFooter();

        // Clears the stored group and group layout position whenever this screen opens.
        AppSettings.clearCurrentGroup();
        AppSettings.clearCurrentGroupLayoutPosition();

        buildItems();
        // Needs the adapter that buildItems has just created, so it must stay after buildItems.
        AppFlags.updatePrefLang(this, adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (items != null) {
            items.clear();
        }
        // dispose cancels any database check or delayed action still pending, so none of their
        // callbacks touch the views after destruction.
        if (!Objects.isNull(disposables) && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so EPG progress broadcasts change the list only while the screen
        // is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(epgUpdateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(epgUpdateReceiver, new IntentFilter("epg_update_action"));
        // Starts the updater on each resume. Any progress it then broadcasts on
        // "epg_update_action" reaches the receiver registered just above.
        EpgUpdater.getInstance(getApplicationContext()).start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isFinishing() && !Objects.isNull(disposables) && !disposables.isDisposed()) {
            // clear cancels the pending work but, unlike dispose, leaves the container able to
            // accept new subscriptions.
            disposables.clear();
        }
    }

    @Override
    public void onPositive(DialogFragment dialog) {
        String tag = dialog.getTag();

        if (!Objects.isNull(tag)) {
            // Only these five tags start a background action; a confirmation from any other dialog
            // is ignored. The progress title depends on the tag: EPG delete, EPG update, or
            // "please wait" for the playlist, minutes-watched and manual-sort actions.
            if (tag.equals("SettingsActivity_epg_delete") ||
                    tag.equals("SettingsActivity_epg_update") ||
                    tag.equals("SettingsActivity_playlist_update") ||
                    tag.equals("SettingsActivity_minutes_watched_delete") ||
                    tag.equals("SettingsActivity_manual_sort_ids_delete")) {
                runDelayedTask(tag);
                dialog.dismiss();
                if (tag.equals("SettingsActivity_epg_delete")) {
                    binding.progress.progressViewTitle.setText(R.string.epg_data_is_deleting);
                } else if (tag.equals("SettingsActivity_epg_update")) {
                    binding.progress.progressViewTitle.setText(R.string.epg_data_is_updating);
                } else {
                    binding.progress.progressViewTitle.setText(R.string.please_wait);
                }
                // The overlay takes focus so that key input goes to it and not to the list while
                // the action runs. runDelayedTask hides it again for the EPG tags and on error.
                binding.progress.getRoot().setVisibility(View.VISIBLE);
                binding.progress.getRoot().requestFocus();
            }
        }
    }

    @Override
    public void onNegative(DialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public void onViewsBound(DialogFragment dialog, TextView viewOne, Button buttonNeutral, Button buttonNegative) {
        // Yes goes on the neutral button and No on the negative one.
        viewOne.setText(dialogMessage);
        buttonNeutral.setText(getString(R.string.title_yes));
        buttonNegative.setText(getString(R.string.title_no));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The toolbar height can change with the configuration. The list's top margin is set to
        // the same height so the list still starts just below the toolbar.
        androidx.constraintlayout.widget.ConstraintLayout.LayoutParams params = (androidx.constraintlayout.widget.ConstraintLayout.LayoutParams)
                binding.toolbar.getLayoutParams();
        params.height = AppUtils.toolbarHeight(this);
        binding.toolbar.setMinimumHeight(params.height);

        androidx.constraintlayout.widget.ConstraintLayout.LayoutParams paramsSettingsList = (androidx.constraintlayout.widget.ConstraintLayout.LayoutParams)
                binding.settingsList.getLayoutParams();
        paramsSettingsList.topMargin = AppUtils.toolbarHeight(this);
    }

    /**
     * Every row is inserted at the same index, so a later insert lands above an earlier one. If
     * both stores hold data, "delete manual sort ids" ends up above "delete minutes watched". The
     * manual-sort row also needs premium to be enabled and the stored code to match
     * Keys.premiumSecurityCode().
     */
    private void addWatchedItems(int managePosition) {
        if (!AppFlags.isMinutesWatchedStoreEmpty()) {
            items.add(managePosition, new SettingsItem(getString(R.string.item_delete_all_minutes_watched), 4));
        }

        if (AppFlags.isPremiumEnabled() && AppFlags.getPremiumCode().equals(Keys.premiumSecurityCode())
                && !AppFlags.isManualSortStoreEmpty()) {
            items.add(managePosition, new SettingsItem(getString(R.string.item_delete_all_manual_sort_ids), 4));
        }
    }

    private void addEpgItems(int managePosition) {
        // The table checks run on the IO scheduler and the result is delivered on the main thread,
        // where items and the adapter are changed. The Disposable goes into disposables so that
        // the check can be cancelled.
        Single.create(this::checkDatabaseStatus).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Pair<Boolean, Boolean>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onSuccess(Pair<Boolean, Boolean> status) {
                // The pair is (programs empty, channels empty), so the EPG rows appear when at
                // least one of the two tables holds data. The delete row is inserted first and the
                // update row is then placed above it. The update row starts as type 5 with "please
                // wait" if an update is already running.
                if (!status.first || !status.second) {
                    items.add(managePosition, new SettingsItem(getString(R.string.item_delete_epg_database), 4));
                    if (EpgUtils.isUpdatingEpg()) {
                        items.add(managePosition, new SettingsItem(getString(R.string.item_update_epg_database),
                                getString(R.string.please_wait), 5));
                    } else {
                        items.add(managePosition, new SettingsItem(getString(R.string.item_update_epg_database), 4));
                    }

                    // Finds the update row's index by its name and takes the adapter's item at
                    // that index. This gives the receiver the row to update.
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getName().equals(getString(R.string.item_update_epg_database))) {
                            epgUpdateItem = adapter.getItem(i);
                            break;
                        }
                    }
                }
                // Runs on both success and error, so the playlist check and the attaching of the
                // adapter always follow.
                finishLoading(managePosition);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                finishLoading(managePosition);
            }
        });
    }

    /**
     * Second step of the load chain. Once every row is in place, it attaches the adapter on both
     * success and error. For example, when the purchase row is present, managePosition is 3, and a
     * full build gives "update playlist", "update EPG", "delete EPG", "delete manual sort",
     * "delete minutes watched" from index 3, followed by "more settings".
     */
    private void finishLoading(int managePosition) {
        Single.create(this::checkPlaylistStatus).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onSuccess(Boolean isEmpty) {
                // The update-playlist row needs at least one stored channel and must not be shown
                // while the default playlist is already updating.
                if (!isEmpty) {
                    if (!AppSettings.isDefaultPlaylistUpdating()) {
                        items.add(managePosition, new SettingsItem(getString(R.string.item_update_playlist), 4));
                    }
                }
                binding.settingsList.setAdapter(adapter);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                binding.settingsList.setAdapter(adapter);
            }
        });
    }

    /**
     * The pair holds (program table empty, channel table empty). Both queries and the emission are
     * skipped when source.isDisposed() returns true.
     */
    private void checkDatabaseStatus(SingleEmitter<Pair<Boolean, Boolean>> source) {
        if (!source.isDisposed()) {
            boolean isEpgProgramDbEmpty = EpgDatabase.getInstance(this).getEpgProgramDao().isEmpty();
            boolean isEpgChannelDbEmpty = EpgDatabase.getInstance(this).getEpgSourceDao().isEmpty();
            source.onSuccess(new Pair<>(isEpgProgramDbEmpty, isEpgChannelDbEmpty));
        }
    }

    /**
     * Runs on the IO scheduler and emits whether the channel table is empty. The query and the
     * emission are skipped when the emitter is already disposed.
     */
    private void checkPlaylistStatus(SingleEmitter<Boolean> source) {
        if (!source.isDisposed()) {
            source.onSuccess(PlaylistDatabase.getInstance(this).getChannelDao().isEmpty());
        }
    }

    private void runDelayedTask(String tag) {
        // performAction runs on the IO scheduler, and its result is held back for one second
        // before it reaches the main thread. The progress overlay therefore stays up for at least
        // that long.
        Single.<String>create(result -> performAction(tag, result)).delay(1, TimeUnit.SECONDS, Schedulers.io()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onSuccess(String result) {
                // The EPG tags keep the screen open: the overlay is hidden, the updater is
                // restarted and the list is refreshed. Every other action closes the activity.
                if (result.equals("SettingsActivity_epg_update") || result.equals("SettingsActivity_epg_delete")) {
                    binding.progress.getRoot().setVisibility(View.GONE);
                    EpgUpdater.getInstance(getApplicationContext()).start();
                    adapter.notifyDataSetChanged();
                } else {
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                binding.progress.getRoot().setVisibility(View.GONE);
                e.printStackTrace();
                // Only a failed EPG delete shows a message; other failures just hide the overlay.
                if (tag.equals("SettingsActivity_epg_delete")) {
                    AppUtils.showToast(SettingsActivity.this, getString(R.string.epg_data_delete_error), Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void performAction(String tag, SingleEmitter<String> source) {
        if (!source.isDisposed()) {
            switch (tag) {
                case "SettingsActivity_epg_delete":
                    // Reads the sources first, then closes and deletes the database file. Calling
                    // getInstance again afterwards gives the saved sources a fresh database to be
                    // written into.
                    EpgUpdater.getInstance(getApplicationContext()).resetLastUpdate();
                    // Keep the EPG sources while the database file is recreated
                    List<EpgSource> epgSources = EpgDatabase.getInstance(this).getEpgSourceDao().getAllSources();
                    // Closing before deleteDatabase means the file is not removed while this app
                    // still holds it open.
                    EpgDatabase.closeDatabase();
                    deleteDatabase("epg-data");
                    EpgDatabase.getInstance(this).getEpgSourceDao().insertAll(epgSources);
                    break;

                case "SettingsActivity_playlist_update":
                    // Sets the default playlist's last-updated time to 0. onSuccess then closes
                    // the activity.
                    PlaylistDatabase.getInstance(this).getPlaylistDao().updateLastUpdated(AppSettings.getDefaultPlaylist().getId(), 0L);
                    break;

                case "SettingsActivity_minutes_watched_delete":
                    AppFlags.clearMinutesWatchedStore();
                    break;

                case "SettingsActivity_manual_sort_ids_delete":
                    AppFlags.clearManualSortStore();
                    break;

                // The EPG update tag has no case of its own and lands here. It resets the
                // updater's last-update state and every source's last-updated value, and onSuccess
                // then restarts the updater.
                default:
                    EpgUpdater.getInstance(getApplicationContext()).resetLastUpdate();
                    EpgDatabase.getInstance(this).getEpgSourceDao().resetLastUpdated();
                    break;
            }

            // Emits the tag itself, so onSuccess can tell which action has finished.
            source.onSuccess(tag);
        }
    }

    private void setupListeners() {
        binding.settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row is looked up by position in items, and the action is chosen by comparing
                // its name with string resources. The footer was added as not selectable.
                String listItem = items.get(position).getName();
                if (Objects.isNull(listItem)) {
                    return;
                }

                // Sets the flag and closes this screen.
                if (listItem.equals(getString(R.string.item_purchase_app))) {
                    AppFlags.setShowPurchaseDialog(true);
                    finish();
                }

                if (listItem.equals(getString(R.string.item_app_language))) {
                    Intent playerOptions = new Intent(SettingsActivity.this, OptionsActivity.class);
                    // Opens OptionsActivity with "OptionsType" 11.
                    playerOptions.putExtra("OptionsType", 11);
                    startActivity(playerOptions);
                }

                if (listItem.equals(getString(R.string.item_more_settings))) {
                    Intent moreSettings = new Intent(SettingsActivity.this, MoreSettingsActivity.class);
                    startActivity(moreSettings);
                }

                if (listItem.equals(getString(R.string.settings_backup))) {
                    Intent backupSettings = new Intent(SettingsActivity.this, BackupActivity.class);
                    startActivity(backupSettings);
                }

                if (listItem.equals(getString(R.string.item_contact_us))) {
                    openContact();
                }

                if (listItem.equals(getString(R.string.item_our_website))) {
                    openWebsite();
                }

                if (listItem.equals(getString(R.string.item_support_us))) {
                    onSupportUs();
                }

                if (listItem.equals(getString(R.string.item_all_playlists))) {
                    // When a password is set and no session has been saved, the lock dialog is
                    // shown first. A one-shot lifecycle callback then checks the one-time
                    // permission flag the first time any fragment view in this manager is
                    // destroyed. If the flag is set, it opens the screen and clears the flag, then
                    // unregisters itself.
                    if (AppFlags.hasPassword() && !AppSettings.isParentalControlPasswordSessionSaved()) {
                        final FragmentManager fm = SettingsActivity.this.getSupportFragmentManager();
                        AppLockDialog dialog = new AppLockDialog(true);
                        dialog.show(fm, "parentalControlFragment");
                        fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                            @Override
                            public void onFragmentViewDestroyed(@NonNull FragmentManager fragmentManager, @NonNull Fragment f) {
                                super.onFragmentViewDestroyed(fragmentManager, f);
                                if (AppSettings.isParentalControlOneTimePermissionEnabled()) {
                                    Intent playlistActivity = new Intent(SettingsActivity.this, PlaylistActivity.class);
                                    startActivity(playlistActivity);
                                    AppSettings.setParentalControlOneTimePermissionEnabled(false);
                                }
                                fm.unregisterFragmentLifecycleCallbacks(this);
                            }
                        }, false);
                    } else {
                        Intent playlistActivity = new Intent(SettingsActivity.this, PlaylistActivity.class);
                        startActivity(playlistActivity);
                    }
                }

                if (listItem.equals(getString(R.string.item_update_playlist))) {
                    // Refuses with a "please wait" toast while the default playlist is updating.
                    // Otherwise it asks for confirmation, and the dialog tag then drives
                    // onPositive.
                    if (!AppSettings.isDefaultPlaylistUpdating()) {
                        dialogMessage = getString(R.string.app_are_you_sure);
                        NoticeDialog dialog = new NoticeDialog(true, 2, true);
                        dialog.show(SettingsActivity.this.getSupportFragmentManager(), "SettingsActivity_playlist_update");
                    } else {
                        AppUtils.showToast(SettingsActivity.this,
                                getString(R.string.please_wait), Toast.LENGTH_SHORT);
                    }
                }

                if (listItem.equals(getString(R.string.item_update_epg_database))) {
                    // Both EPG actions are refused while an update runs, so a delete and an update
                    // never overlap.
                    if (EpgUtils.isUpdatingEpg()) {
                        AppUtils.showToast(SettingsActivity.this,
                                getString(R.string.please_wait), Toast.LENGTH_SHORT);
                    } else {
                        dialogMessage = getString(R.string.epg_update_title);
                        NoticeDialog dialog = new NoticeDialog(true, 2, true);
                        dialog.show(SettingsActivity.this.getSupportFragmentManager(), "SettingsActivity_epg_update");
                    }
                }

                if (listItem.equals(getString(R.string.item_delete_epg_database))) {
                    if (EpgUtils.isUpdatingEpg()) {
                        AppUtils.showToast(SettingsActivity.this,
                                getString(R.string.please_wait), Toast.LENGTH_SHORT);
                    } else {
                        dialogMessage = getString(R.string.epg_delete_title);
                        NoticeDialog dialog = new NoticeDialog(true, 2, true);
                        dialog.show(SettingsActivity.this.getSupportFragmentManager(), "SettingsActivity_epg_delete");
                    }
                }

                if (listItem.equals(getString(R.string.item_all_epg))) {
                    if (AppFlags.hasPassword() && !AppSettings.isParentalControlPasswordSessionSaved()) {
                        final FragmentManager fm = SettingsActivity.this.getSupportFragmentManager();
                        AppLockDialog dialog = new AppLockDialog(true);
                        dialog.show(fm, "parentalControlFragment");
                        fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                            @Override
                            public void onFragmentViewDestroyed(@NonNull FragmentManager fragmentManager, @NonNull Fragment f) {
                                super.onFragmentViewDestroyed(fragmentManager, f);
                                if (AppSettings.isParentalControlOneTimePermissionEnabled()) {
                                    Intent epgActivity = new Intent(SettingsActivity.this, EpgActivity.class);
                                    startActivity(epgActivity);
                                    AppSettings.setParentalControlOneTimePermissionEnabled(false);
                                }
                                fm.unregisterFragmentLifecycleCallbacks(this);
                            }
                        }, false);
                    } else {
                        Intent epgActivity = new Intent(SettingsActivity.this, EpgActivity.class);
                        startActivity(epgActivity);
                    }
                }

                if (listItem.equals(getString(R.string.item_delete_all_minutes_watched))) {
                    dialogMessage = getString(R.string.app_are_you_sure);
                    NoticeDialog dialog = new NoticeDialog(true, 2, true);
                    dialog.show(SettingsActivity.this.getSupportFragmentManager(), "SettingsActivity_minutes_watched_delete");
                }

                if (listItem.equals(getString(R.string.item_delete_all_manual_sort_ids))) {
                    dialogMessage = getString(R.string.app_are_you_sure);
                    NoticeDialog dialog = new NoticeDialog(true, 2, true);
                    dialog.show(SettingsActivity.this.getSupportFragmentManager(), "SettingsActivity_manual_sort_ids_delete");
                }
            }
        });
    }

    /**
     * Handles the toolbar's close icon by passing it to the normal back handling.
     */
    private void onNavigationClick(View view) {
        onBackPressed();
    }

    private void onSupportUs() {
    }

    private void buildItems() {
        // Cancels pending checks from any earlier build so their callbacks cannot insert rows into
        // the new list.
        if (!Objects.isNull(disposables) && !disposables.isDisposed()) {
            disposables.clear();
        }

        items = new ArrayList<>();

        adapter = new SettingsListAdapter(this, items);
        // The purchase row is shown unless premium is enabled and the stored code matches
        // Keys.premiumSecurityCode().
        if (!(AppFlags.isPremiumEnabled() && AppFlags.getPremiumCode().equals(Keys.premiumSecurityCode()))) {
            items.add(new SettingsItem(getString(R.string.item_purchase_app), 0));
        }
        items.add(new SettingsItem(getString(R.string.item_all_playlists), 0));
        items.add(new SettingsItem(getString(R.string.item_all_epg), 0));
        // The index just after "All EPG": 3 with the purchase row, 2 without. Every conditional
        // row is later inserted here, between the navigation rows and "more settings".
        int managePosition = items.size();
        items.add(new SettingsItem(getString(R.string.item_more_settings), 0));
        items.add(new SettingsItem(getString(R.string.settings_backup), 0));
        items.add(new SettingsItem(getString(R.string.item_app_language), 0));
        items.add(new SettingsItem(getString(R.string.item_contact_us), 0));
        items.add(new SettingsItem(getString(R.string.item_our_website), 0));

        addWatchedItems(managePosition);
        addEpgItems(managePosition);
    }

    private void setupToolbar() {
        binding.toolbar.setTitle(R.string.settings);
        binding.toolbar.setNavigationIcon(R.drawable.ic_24_close);
        binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    /**
     * Decodes the stored bytes with the platform's default charset, parses them as a URI and opens
     * it with ACTION_VIEW in a new task.
     */
    private void openContact() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The contact link is kept Base64-encoded
        byte[] data = Base64.decode("aHR0cHM6Ly90Lm1lL2FsZXhzdHJhbm5pa2xpdGU=", Base64.DEFAULT);
        startActivity(intent.setData(Uri.parse(new String(data))));
    }

    private void openWebsite() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-site.example"));
        try {
            // On leanback devices no browser is started; a toast shows the address instead. The
            // same toast is the fallback if startActivity throws.
            if (AppUtils.isLeanback(this)) {
                AppUtils.showToast(this,getString(R.string.browser_client_not_available_sent_to, "https://app-site.example"),
                        Toast.LENGTH_LONG);
            } else {
                startActivity(intent);
            }
        } catch (Exception e) {
            AppUtils.showToast(this,getString(R.string.browser_client_not_available_sent_to, "https://app-site.example"),
                    Toast.LENGTH_LONG);
        }
    }

    private void setupFooter() {
        FrameLayout view = (FrameLayout) getLayoutInflater().inflate(R.layout.footer_view_app_version, null, false);
        binding.settingsList.addFooterView(view, null, false);
        TextView appVersion = view.findViewById(R.id.settings_version);
        String version = getString(R.string.app_name) + ", " + getString(R.string.app_version) + " 1.9.0.0";
        if (AppFlags.isPremiumEnabled() && AppFlags.getPremiumCode().equals(Keys.premiumSecurityCode())) {
            version = version.concat(" (" + getString(R.string.app_premium) + ")");
        }
        appVersion.setText(version);
    }
}
