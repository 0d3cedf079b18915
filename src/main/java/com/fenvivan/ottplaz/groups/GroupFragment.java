/*
 * Shows the default playlist's groups in a list or a grid, chosen by the group view mode setting,
 * and lets the user open a group or block and unblock all its channels. Every load goes through
 * loadGroups. It calls showLoading, then either waits for a "group_items_loaded" local broadcast
 * while the default playlist is updating, or starts loader 0. When the loader finishes,
 * onLoadFinished fills the adapter, restores the saved scroll state and destroys the loader.
 * Blocking runs on an RxJava io thread and reloads the groups when it succeeds. An empty result
 * offers to create or update a playlist through the notice and action dialog callbacks.
 */
package com.fenvivan.ottplaz.groups;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvivan.R;
import com.fenvivan.ottplaz.EpgUpdater;
import com.fenvivan.ottplaz.MainActivity;
import com.fenvivan.ottplaz.binding.GroupBinding;
import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.channelList.ChannelListActivity;
import com.fenvivan.ottplaz.database.PlaylistDatabase;
import com.fenvivan.ottplaz.dialogs.ActionDialog;
import com.fenvivan.ottplaz.dialogs.NoticeDialog;
import com.fenvivan.ottplaz.dialogs2.GroupBlockDialog;
import com.fenvivan.ottplaz.playlists.SrcPlaylistActivity;
import com.fenvivan.ottplaz.playlists.XCPlaylistActivity;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.ConfigStore;
import com.fenvivan.ottplaz.utils.DensityScaler;
import com.fenvivan.ottplaz.utils.DimensionUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class GroupFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Group>>, NoticeDialog.TwoButtonListener, ActionDialog.ActionListener {

    /**
     * Bound to whichever of the list or grid is active; setupAdapter replaces it, and it is null
     * after onDestroyView or when the view mode is neither 0 nor 1.
     */
    public GroupsAdapter adapter;

    private MainActivity activity;

    /**
     * Scroll state captured by saveScrollState and handed to adapter.restoreSelection after the
     * next load; null while a search query is active.
     */
    private Parcelable listState;

    private GroupBinding binding;

    /**
     * The pending block or unblock job, disposed in onDestroyView so its callbacks stop once the
     * binding is released.
     */
    private Disposable loadSubscription;

    /**
     * Only loadGroups registers this, and only while the default playlist is updating. The
     * broadcast calls loadGroups again, which first unregisters it and then, if updating has
     * ended, starts the loader.
     */
    private final BroadcastReceiver itemsLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            loadGroups();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = GroupBinding.inflate(inflater, container, false);

        ConstraintLayout rootView = binding.getRootView();
        activity = (MainActivity) getActivity();
        if (activity != null) {
            // Only the view for the current mode gets the empty view: mode 0 is the list, and any
            // other value is the grid.
            int channelViewMode = AppSettings.getGroupViewMode(activity);
            if (channelViewMode == 0) {
                binding.groupsList.setEmptyView(binding.groupsEmptyView);
            } else {
                binding.groupsGrid.setEmptyView(binding.groupsEmptyView);
            }
        }
        binding.groupsLoadingSpinnerBg.setVisibility(View.GONE);
        // setupAdapter reads activity and binding, so it must run after both are set above.
        setupAdapter();
        setupListeners();
        setupCreateButton();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (adapter != null) {
            adapter.clear();
            adapter.releaseLoading();
            adapter = null;
        }

        if (loadSubscription != null && !loadSubscription.isDisposed()) {
            loadSubscription.dispose();
        }

        // The binding is valid only between onCreateView and here; every method that touches
        // binding relies on that window.
        binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Scroll state is captured on every pause, for example when openGroup starts the channel
        // list, so the next load can restore it.
        saveScrollState();
    }

    @Override
    public void onStop() {
        super.onStop();

        // A broadcast still pending from loadGroups is dropped while the fragment is stopped;
        // nothing reloads until loadGroups is called again.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(itemsLoadedReceiver);

        if (adapter != null) {
            adapter.stopLoading();
        }
    }

    @Override
    public Loader<List<Group>> onCreateLoader(int i, Bundle bundle) {
        // Only loader id 0 is used, and its arguments are ignored.
        return new GroupsLoader(activity);
    }

    @Override
    public void onPositive2(DialogFragment dialog) {
        // The "is_only_a_player" tag is the one onCreateClicked gives the notice dialog. Its
        // positive button opens an ActionDialog, whose two choices arrive in onFirstClick and
        // onSecondClick.
        if (dialog.getTag() != null && dialog.getTag().equals("is_only_a_player")){
            ActionDialog actionDialog = new ActionDialog(false);
            actionDialog.setTargetFragment(this, 0);
            actionDialog.show(getParentFragmentManager(), null);
        }

        dialog.dismiss();
    }

    @Override
    public void onLoaderReset(Loader<List<Group>> loader) {
        adapter.clear();
    }

    @Override
    public void onLoadFinished(Loader<List<Group>> loader, List<Group> groups) {
        // Undoes showLoading for the active view: full alpha, focusable and enabled again, with
        // the spinner hidden.
        binding.groupsEmptyView.setText("");
        adapter.clear();

        int channelViewMode = AppSettings.getGroupViewMode(activity);
        if (channelViewMode == 0) {
            binding.groupsList.setAlpha(1.0F);
            binding.groupsList.setFocusable(true);
            binding.groupsList.setEnabled(true);
        } else {
            binding.groupsGrid.setAlpha(1.0F);
            binding.groupsGrid.setFocusable(true);
            binding.groupsGrid.setEnabled(true);
        }
        binding.groupsLoadingSpinnerBg.setVisibility(View.GONE);

        // The EPG updater is started after every finished load, whether or not any groups came
        // back.
        EpgUpdater.getInstance(activity.getApplicationContext()).start();

        // With no groups and no network only a message is shown. Otherwise the create panel
        // appears, and its button says create when the default playlist has an empty source and
        // update when it has one.
        if (groups == null || groups.isEmpty()) {
            if (!AppUtils.isNetworkAvailable(activity)) {
                binding.groupsEmptyView.setText(R.string.no_internet_connection);
            } else {
                binding.groupsPlaylistEmpty.setVisibility(View.VISIBLE);

                if (AppSettings.getDefaultPlaylist().getSource().isEmpty()) {
                    binding.playlistCreate.setText(R.string.playlist_create);
                } else {
                    binding.playlistCreate.setText(R.string.item_update_playlist);
                }

                binding.playlistCreate.requestFocus();
            }
        } else {
            adapter.setItems(groups);
            // listState may be null, for example after a search, in which case the adapter
            // receives no saved position.
            adapter.restoreSelection(listState);
        }

        if (activity != null) {
            // Reverses showLoading, which made the activity container focusable and gave it focus,
            // so focus can go back to the list.
            activity.binding.fragmentContainer.setFocusable(false);
        }

        // Finished loading groups, destroy the loader
        LoaderManager.getInstance(this).destroyLoader(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        DensityScaler.applyDensity(activity);
        // Column counts depend on orientation, so they are recomputed after every configuration
        // change.
        updateGridColumns();
    }

    @Override
    public void onFirstClick(DialogFragment dialog) {
        startActivity(new Intent(activity, SrcPlaylistActivity.class));
    }

    @Override
    public void onSecondClick(DialogFragment dialog) {
        startActivity(new Intent(activity, XCPlaylistActivity.class));
    }

    /**
     * Hides the active view with alpha 0 and disables it, then moves focus to the activity
     * container, so no group can be picked until onLoadFinished restores it.
     */
    public void showLoading() {
        // Loading started, clear groups
        if (adapter != null) {
            adapter.clear();
            adapter.stopLoading();
        }

        binding.groupsLoadingSpinnerBg.setVisibility(View.VISIBLE);
        binding.groupsEmptyView.setText("");
        binding.groupsPlaylistEmpty.setVisibility(View.GONE);

        int channelViewMode = AppSettings.getGroupViewMode(activity);
        if (channelViewMode == 0) {
            binding.groupsList.setFocusable(false);
            binding.groupsList.setEnabled(false);
            binding.groupsList.setAlpha(0.0F);
        } else {
            binding.groupsGrid.setFocusable(false);
            binding.groupsGrid.setEnabled(false);
            binding.groupsGrid.setAlpha(0.0F);
        }

        if (activity != null) {
            activity.binding.fragmentContainer.setFocusable(true);
            activity.binding.fragmentContainer.requestFocus();
        }
    }

    public void loadGroups() {
        showLoading();
        // Unregistering first means repeated calls never leave the receiver registered twice;
        // unregistering a receiver that is not registered is harmless with LocalBroadcastManager.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(itemsLoadedReceiver);

        // Defer loading until the group_items_loaded broadcast arrives
        if (AppSettings.isDefaultPlaylistUpdating()) {
            LocalBroadcastManager.getInstance(activity).registerReceiver(itemsLoadedReceiver, new IntentFilter("group_items_loaded"));
        } else {
            // onLoadFinished destroys loader 0, so after a completed load this is null and
            // initLoader runs. restartLoader is used only while an earlier load is still in place.
            Loader groupsLoader = LoaderManager.getInstance(this).getLoader(0);
            if (groupsLoader == null) {
                LoaderManager.getInstance(this).initLoader(0, null, this);
            } else {
                LoaderManager.getInstance(this).restartLoader(0, null, this);
            }
        }
    }

    public void setupAdapter() {
        int groupViewMode = AppSettings.getGroupViewMode(activity);

        // Both views are detached before the new adapter is built, so the hidden view never keeps
        // the old adapter.
        binding.groupsList.setAdapter(null);
        binding.groupsGrid.setAdapter(null);

        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }

        switch (groupViewMode) {
            case 0:
                binding.groupsList.setVisibility(View.VISIBLE);
                // The unused view is made INVISIBLE rather than GONE.
                binding.groupsGrid.setVisibility(View.INVISIBLE);
                adapter = new GroupsAdapter(activity, binding.groupsList);
                binding.groupsList.setAdapter(adapter);
                break;
            case 1:
                binding.groupsList.setVisibility(View.INVISIBLE);
                binding.groupsGrid.setVisibility(View.VISIBLE);
                updateGridColumns();
                adapter = new GroupsAdapter(activity, binding.groupsGrid);
                binding.groupsGrid.setAdapter(adapter);
                break;
        }
    }

    private void updateGridColumns() {
        // In portrait, tablets and TV devices get 3 columns and others get 2. In landscape they
        // get 4 and 3. Any other orientation value uses auto-fit columns 240 dp wide.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (AppUtils.isTablet(activity) || AppUtils.isTvDevice(activity)) {
                binding.groupsGrid.setNumColumns(3);
            } else {
                binding.groupsGrid.setNumColumns(2);
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (AppUtils.isTablet(activity) || AppUtils.isTvDevice(activity)) {
                binding.groupsGrid.setNumColumns(4);
            } else {
                binding.groupsGrid.setNumColumns(3);
            }
        } else {
            binding.groupsGrid.setNumColumns(GridView.AUTO_FIT);
            binding.groupsGrid.setColumnWidth(DimensionUtils.dpToPx(activity, 240));
        }
    }

    private void setGroupBlocked(final Context context, final Group group, final boolean blocked) {
        // Shows the activity's progress overlay and gives it focus until onBlockComplete or
        // onBlockError hides it.
        activity.binding.progress.getRoot().setVisibility(View.VISIBLE);
        activity.binding.progress.progressViewTitle.setText(R.string.please_wait);
        activity.binding.progress.getRoot().requestFocus();

        // Loads every channel matching the group's playlist id and name, then sets the blocked
        // flag on each. Unblocking also clears each channel's stored positions. The returned
        // string only reports the result, for example "Blocked: true, count: 12" for 12 channels.
        loadSubscription = Single.fromCallable(() -> {
            List<Channel> channels = PlaylistDatabase.getInstance(context)
                    .getChannelDao()
                    .getChannelsByGroupName(group.getPlaylistId(), group.getName());

            for (Channel channel : channels) {
                AppFlags.setChannelBlocked(channel, blocked);
                if (!blocked) {
                    ConfigStore.clearChannelPositions(channel.getPlaylistSource(), channel);
                }
            }

            return "Blocked: " + blocked + ", count: " + channels.size();
        })
                .delay(1L, TimeUnit.SECONDS, Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(this::onBlockError)
                .doOnSuccess(this::onBlockComplete)
                .subscribe();
    }

    private void setupListeners() {
        // The list and grid handlers do the same thing: a click goes to openGroup and a long click
        // to showGroupMenu.
        binding.groupsList.setOnItemClickListener(this::onPlaylistItemClick);
        binding.groupsList.setOnItemLongClickListener(this::onPlaylistItemLongClick);

        binding.groupsGrid.setOnItemClickListener(this::onGroupItemClick);
        binding.groupsGrid.setOnItemLongClickListener(this::onGroupItemLongClick);
    }

    private void setupCreateButton() {
        binding.playlistCreate.setOnClickListener(this::onCreateClicked);
    }

    private void onBlockError(Throwable throwable) {
        // On failure the overlay is hidden but the groups are not reloaded, so the list keeps its
        // old contents.
        activity.binding.progress.getRoot().setVisibility(View.GONE);

        throwable.printStackTrace();
    }

    private void onBlockComplete(String status) {
        // Scroll state is saved before the reload, so restoreSelection brings the user back to the
        // same place in the refreshed list.
        saveScrollState();
        AppFlags.clearStore();

        activity.binding.progress.getRoot().setVisibility(View.GONE);

        loadGroups();
    }

    private void applyBlockChoice(Group group, int oldState, DialogInterface dialog) {
        // The stored position is read again after the dialog and compared with oldState, the value
        // read before the dialog opened. Work runs only if it changed, and 1 means block. For
        // example, old 0 and new 1 gives setGroupBlocked(true), old 1 and new 0 unblocks, and old
        // 1 and new 1 does nothing.
        int position = ConfigStore.getChannelPosition(AppSettings.getDefaultPlaylist().getSource(), group.getName());
        if (oldState != position) {
            setGroupBlocked(activity, group, position == 1);
        }
    }

    private void onCreateClicked(View view) {
        // With no playlist source the tagged notice dialog opens; otherwise the button simply
        // reloads the groups.
        if (AppSettings.getDefaultPlaylist().getSource().isEmpty()) {
            NoticeDialog infoDialog = new NoticeDialog(false, 1, true);
            infoDialog.setTargetFragment(this, 0);
            infoDialog.show(getParentFragmentManager(), "is_only_a_player");
        } else {
            loadGroups();
        }
    }

    private void onPlaylistItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // getItem may return null; openGroup ignores a null group.
        Group group = adapter.getItem(i);

        openGroup(group, view);
    }

    private boolean onPlaylistItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        Group group = adapter.getItem(i);

        return showGroupMenu(group);
    }

    private void onGroupItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Group group = adapter.getItem(i);

        openGroup(group, view);
    }

    private boolean onGroupItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        Group group = adapter.getItem(i);

        return showGroupMenu(group);
    }

    private void openGroup(Group group, View view) {
        if (group != null) {
            // The current group must be stored before ChannelListActivity starts, because the
            // intent itself carries no group.
            AppSettings.setCurrentGroup(group);

            Intent intent = new Intent(view.getContext(), ChannelListActivity.class);
            startActivity(intent);
        }
    }

    private boolean showGroupMenu(Group group) {
        // The two reserved group names never get the block menu. For them, and for a null group,
        // false is returned, so the long click is not consumed.
        if (group != null && !group.getName().equals("televizo-all") && !group.getName().equals("televizo-fav")) {
            AppSettings.setCurrentGroup(group);

            // Captured before the dialog opens and passed to applyBlockChoice as oldState.
            int position = ConfigStore
                    .getChannelPosition(AppSettings.getDefaultPlaylist().getSource(), group.getName());

            GroupBlockDialog.newInstance(group, dialog -> applyBlockChoice(group, position, dialog))
                    .show(getChildFragmentManager(), null);
            return true;
        }

        return false;
    }

    private void saveScrollState() {
        // With no search view or a non-empty query, the scroll state and the stored layout
        // position are cleared, so the offset of a filtered list is never restored. A view mode
        // other than 0 or 1 returns before the layout position is marked.
        if (activity.searchView == null || !activity.searchView.getQuery().toString().isEmpty()) {
            listState = null;
            AppSettings.clearCurrentGroupLayoutPosition();
        } else {
            int groupViewMode = AppSettings.getGroupViewMode(activity);
            switch (groupViewMode) {
                case 0:
                    listState = binding.groupsList.onSaveInstanceState();
                    break;
                case 1:
                    listState = binding.groupsGrid.onSaveInstanceState();
                    break;
                default:
                    return;
            }

            AppSettings.setCurrentGroupLayoutPosition();
        }
    }

    public void setTopPadding(boolean add) {
        if (add) {
            // Only the grid gets the 8 dp top padding; the list is left unchanged.
            binding.groupsGrid.setPaddingRelative(
                    0, DimensionUtils.dpToPx(activity, 8), 0, 0
            );
        } else {
            binding.groupsGrid.setPaddingRelative(0, 0, 0, 0);
        }
    }

    @Override
    public void onButtonsReady(Button positiveButton, Button negativeButton) {
        // Sets the labels of the two playlist-creation choices on the dialog's positive and
        // negative buttons.
        positiveButton.setText(R.string.playlist_create_m3u8);
        negativeButton.setText(R.string.playlist_create_xc);
    }

    @Override
    public void onViewsBound(DialogFragment dialogFragment, TextView textView, Button positiveButton) {
        // Only the "is_only_a_player" notice dialog gets this text and button label; other dialogs
        // keep their own.
        if (dialogFragment.getTag() != null && dialogFragment.getTag().equals("is_only_a_player")) {
            textView.setText(getString(R.string.it_is_only_a_player));
            positiveButton.setText(getString(R.string.app_continue));
        }
    }
}
