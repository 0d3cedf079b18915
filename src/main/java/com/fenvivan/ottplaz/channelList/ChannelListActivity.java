/*
 * Shows the channels of the current group in one of four layouts and lets the user search them,
 * change the sort and view modes, open a channel's program guide preview, and reorder channels by
 * hand in a separate edit list. A ViewModel loads channels by group name, and its two LiveData
 * streams feed showChannels and handleLoading. rebuildList is the only place adapters are created:
 * it tears down the old adapters, picks the list, grid or edit adapter, and asks for a reload.
 * Sort and view modes are stored in AppSettings, so the menu handlers write the setting and then
 * rebuild. Edit mode holds only while sortEditMode is set and the group's stored sort mode is 4,
 * and its save runs as an RxJava Completable on the io scheduler.
 */
package com.fenvivan.ottplaz.channelList;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvivan.R;
import com.fenvivan.ottplaz.BaseActivity;
import com.fenvivan.ottplaz.MainActivity;
import com.fenvivan.ottplaz.binding.ChannelListBinding;
import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.channel.ChannelListAdapter;
import com.fenvivan.ottplaz.channel.ChannelRecyclerAdapter;
import com.fenvivan.ottplaz.channelDetails.ChannelDetailsActivity;
import com.fenvivan.ottplaz.channeldialogs.ChannelOptionsDialog;
import com.fenvivan.ottplaz.dialogs.NoticeDialog;
import com.fenvivan.ottplaz.programguide.ProgramGuideFragment;
import com.fenvivan.ottplaz.touch.DragStarter;
import com.fenvivan.ottplaz.touch.DragSwipeCallback;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.DimensionUtils;
import com.fenvivan.ottplaz.utils.Keys;
import com.fenvivan.ottplaz.utils.PlayerManager;
import com.fenvivan.ottplaz.utils.decoration.ListDividerDecoration;
import com.fenvivan.ottplaz.utils.layoutManager.CenterLinearLayoutManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Activity class that represents the channel list.
 */
public class ChannelListActivity extends BaseActivity implements SearchView.OnQueryTextListener,
        ChannelOptionsDialog.ChannelRemovalListener, ChannelRecyclerAdapter.OnItemKeyListener,
        DragStarter, NoticeDialog.ThreeButtonListener {

    /**
     * Holds the save subscription from saveChannelOrder. onStop clears it so a pending save no
     * longer calls back into views, and onDestroy disposes it for good.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private ChannelListBinding binding;
    private ChannelListAdapter gridAdapter;
    private ChannelListViewModel viewModel;
    private SearchView searchView;
    private TextView searchText;
    /**
     * Captured in onPause from the list or grid, then handed to gridAdapter.restoreScroll when
     * channels arrive or loading ends. It is null when a search query was active at pause.
     */
    private Parcelable scrollState;
    /**
     * Runs on the main looper, so the delayed spinner runnable touches views on the UI thread and
     * handleLoading can remove it before it fires.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted with a 500 ms delay when loading starts. It checks binding before showing the spinner
     * background.
     */
    private final Runnable showLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (binding != null) {
                binding.channelsLoadingSpinnerBg.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Registered in onResume for the local "channel_item_loaded" broadcast and unregistered in
     * onPause. Each broadcast asks the ViewModel to hide loading.
     */
    private final BroadcastReceiver channelLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (viewModel != null) viewModel.hideLoading();
        }
    };
    /**
     * Edit-mode request flag. It is written only by setSortEditing and read only by
     * isSortEditMode, which also requires stored sort mode 4.
     */
    private boolean sortEditMode;
    /**
     * Adapter of the reorderable RecyclerView. It is created only in edit mode, and
     * persistChannelOrder reads the new order from it.
     */
    private ChannelRecyclerAdapter listAdapter;
    /**
     * The helper and its DragSwipeCallback are created once in initSelection. rebuildList
     * reattaches the helper to the edit list on every edit-mode rebuild.
     */
    private ItemTouchHelper itemTouchHelper;
    private DragSwipeCallback selectionManager;
    /**
     * Set only by updateLayoutManager in edit mode; onKey uses it to scroll the edit list.
     */
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Non-null exactly while the program guide preview fragment is added; isPreviewOpen reads it.
     */
    private ProgramGuideFragment previewFragment;
    public boolean sortEnabled;

    /**
     * View-mode menu items, looked up each time onCreateOptionsMenu inflates the full menu. The
     * icon updaters do nothing while any of them is null.
     */
    private MenuItem viewChannelItem;
    private MenuItem viewListItem;
    private MenuItem viewGridItem;
    private MenuItem viewTileItem;
    private MenuItem viewPosterItem;

    /**
     * Sort menu items. ic_24_accept marks the chosen mode and ic_24_accept_off the others;
     * onOptionsItemSelected stores 0 for descending, 1 for ascending, 2 for original, 3 for
     * adaptive and 4 for manual.
     */
    private MenuItem sortChannelItem;
    private MenuItem sortOriginalItem;
    private MenuItem sortAscendingItem;
    private MenuItem sortDescendingItem;
    private MenuItem sortAdaptiveItem;
    private MenuItem sortManualItem;

    /**
     * Observer of the ViewModel's channel LiveData. A null list changes nothing, and an empty list
     * shows the empty view. In edit mode the list goes to the edit adapter; otherwise it goes to
     * gridAdapter, followed by a scroll restore.
     */
    private void showChannels(List channelList) {
        if (channelList != null) {
            // Update UI
            binding.channelsEmptyView.setVisibility(
                    channelList.isEmpty() ? View.VISIBLE : View.GONE);

            if (isSortEditMode()) {
                if (listAdapter != null) {
                    listAdapter.setChannels(channelList);
                } else {
                    // Each missing-adapter case shows a toast with its own fixed code string, and
                    // no list is shown.
                    String message = getString(R.string.error_something_went_wrong_code, "12005");
                    AppUtils.showToast(this, message, Toast.LENGTH_LONG);
                }
            } else {
                if (gridAdapter != null) {
                    gridAdapter.setChannels(channelList);
                    gridAdapter.restoreScroll(scrollState);
                } else {
                    String message = getString(R.string.error_something_went_wrong_code, "12004");
                    AppUtils.showToast(this, message, Toast.LENGTH_LONG);
                }
            }

        }
    }

    /**
     * Observer of the loading LiveData; null is ignored. On true the spinner is posted 500 ms
     * ahead, so true at 0 ms followed by false at 300 ms removes the runnable before it runs and
     * the spinner never appears. The lists are hidden while loading. On false the spinner is
     * hidden, the scroll position is restored outside edit mode, and the active view is shown and
     * focused.
     */
    private void handleLoading(Boolean isLoading) {
        if (isLoading != null) {
            if (isLoading) {
                handler.postDelayed(showLoadingRunnable, 500);
                binding.channelsEmptyView.setVisibility(View.GONE);
                hideListForPreview();
            } else {
                handler.removeCallbacks(showLoadingRunnable);
                binding.channelsLoadingSpinnerBg.setVisibility(View.GONE);
                if (!isSortEditMode() && gridAdapter != null) {
                    gridAdapter.restoreScroll(scrollState);
                }
                showActiveView();
            }
        }
    }

    /**
     * Marks the sort item matching the current group's stored mode. It does nothing until
     * onCreateOptionsMenu has found all five items, and modes outside 0 to 4 leave the icons
     * unchanged.
     */
    private void updateSortIcons() {
        if (sortOriginalItem != null
                && sortAscendingItem != null
                && sortDescendingItem != null
                && sortAdaptiveItem != null
                && sortManualItem != null) {
            switch (AppSettings.getChannelListSorting(AppSettings.getCurrentGroup().getName())) {
                case 0: {
                    sortOriginalItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    sortAscendingItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    sortDescendingItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept));
                    sortAdaptiveItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    sortManualItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    break;
                }
                case 1: {
                    sortOriginalItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    sortAscendingItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept));
                    sortDescendingItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    sortAdaptiveItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    sortManualItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    break;
                }
                case 2: {
                    sortOriginalItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept));
                    sortAscendingItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    sortDescendingItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    sortAdaptiveItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    sortManualItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    break;
                }
                case 3: {
                    sortOriginalItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    sortAscendingItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    sortDescendingItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    sortAdaptiveItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept));
                    sortManualItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    break;
                }
                // Mode 4 marks manual only when the premium flag is set and the stored code equals
                // Keys.premiumSecurityCode(). Otherwise original is marked, while the stored mode
                // stays 4.
                case 4: {
                    sortAscendingItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    sortDescendingItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    sortAdaptiveItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    if (AppFlags.isPremium() && AppFlags.getPremiumSecurityCode().equals(Keys.premiumSecurityCode())) {
                        sortOriginalItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                        sortManualItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept));
                    } else {
                        sortOriginalItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept));
                        sortManualItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    }
                    break;
                }
            }

            // When that same premium check fails, the manual item's title is redrawn as a
            // half-white span covering its whole length, from index 0 to the title length.
            if (!(AppFlags.isPremium() && AppFlags.getPremiumSecurityCode().equals(Keys.premiumSecurityCode()))) {
                sortManualItem.setTitle(AppUtils.buildColoredSpan(sortManualItem.getTitle().toString(),
                        0, sortManualItem.getTitle().length(), getResources().getColor(R.color.colorWhiteHalf)));
            }
        }
    }

    /**
     * Marks the item for the stored view mode: 0 list, 1 grid, 2 tile, 3 poster. It is skipped
     * while any item is null, and other values change nothing.
     */
    private void updateViewIcons() {
        if (viewListItem != null
                && viewGridItem != null
                && viewTileItem != null
                && viewPosterItem != null) {
            switch (AppSettings.getChannelViewMode(this)) {
                case 0: {
                    viewListItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept));
                    viewGridItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    viewTileItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    viewPosterItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    break;
                }
                case 1: {
                    viewListItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    viewGridItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept));
                    viewTileItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    viewPosterItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    break;
                }
                case 2: {
                    viewListItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    viewGridItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    viewTileItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept));
                    viewPosterItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    break;
                }
                case 3: {
                    viewListItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    viewGridItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    viewTileItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
                    viewPosterItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept));
                    break;
                }
            }
        }
    }

    /**
     * Adds a ProgramGuideFragment to channelListContainer, sized to the channel list's current
     * height and width and given the channel and the current group. previewFragment is assigned
     * before hideListForPreview runs, so that call hides the lists without focusing the container.
     * invalidateOptionsMenu makes onCreateOptionsMenu show only the close icon.
     */
    private void openChannelPreview(Channel channel) {
        previewFragment = ProgramGuideFragment.newInstance(this,
                binding.channelList.getHeight(),
                binding.channelList.getWidth(),
                channel,
                AppSettings.getCurrentGroup(),
                "",
                ""
        );

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(binding.channelListContainer.getId(), previewFragment);
        transaction.commit();

        updateTitle(channel.getName());
        hideListForPreview();
        invalidateOptionsMenu();
    }

    /**
     * Restores the group title and sort icons and hides the keyboard. It then clears the query
     * without submitting and collapses the search view, whose collapse listener shows the sort and
     * view items again.
     */
    private void resetSearch() {
        updateTitle(AppSettings.getCurrentGroup().getName());
        updateSortIcons();
        AppUtils.hideKeyboard(this, searchText);
        if (searchView != null) {
            // Reset search
            searchView.setQuery("", false);
            binding.channelListToolbar.collapseActionView();
        }
    }

    /**
     * Blocks focus for the edit list's children and moves focus to a progress view, so D-pad input
     * cannot move rows while the order is saved.
     */
    private void saveChannelOrder() {
        // Disable touch, show spinner
        binding.sortChannelList.setDescendantFocusability(
                ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        binding.channelListProgressView.getRoot()
                .setVisibility(View.VISIBLE);
        binding.channelListProgressView.progressViewTitle.setText(R.string.please_wait);
        binding.channelListProgressView.getRoot()
                .requestFocus();

        // persistChannelOrder runs on the io scheduler at subscription. delay holds completion on
        // io for one second before observeOn moves it to the main thread, so the progress view
        // stays up for at least about a second. Errors are not delayed, and an exception thrown
        // inside create, including the requireNonNull failure, reaches onError.
        Completable.create(this::persistChannelOrder)
                .delay(1, TimeUnit.SECONDS, Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    // On success focus is restored and the progress view hidden.
                    // setSortEditing(false, false) then clears sortEditMode and rebuilds, bringing
                    // back the normal layout with sort mode 4 still stored.
                    @Override
                    public void onComplete() {
                        // Enable touch, hide spinner
                        binding.sortChannelList.setDescendantFocusability(
                                ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        binding.channelListProgressView.getRoot()
                                .setVisibility(View.GONE);
                        setSortEditing(false, false);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Adding the subscription here lets onStop clear the save before it
                        // reaches these view callbacks.
                        disposables.add(d);
                    }

                    // On failure sortEditMode stays set and listAdapter keeps the moved order, so
                    // the save item can be pressed again.
                    @Override
                    public void onError(Throwable e) {
                        // Print stack trace and show error
                        e.printStackTrace();
                        // Enable touch, hide spinner
                        binding.sortChannelList.setDescendantFocusability(
                                ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        binding.channelListProgressView.getRoot()
                                .setVisibility(View.GONE);

                        AppUtils.showToast(ChannelListActivity.this,
                                getString(R.string.error_something_went_wrong),
                                Toast.LENGTH_LONG);
                    }
                });
    }

    /**
     * The sort mode is stored per group name. The old scroll position is cleared because it
     * does not fit the new order.
     */
    private void setSortMode(int sortMode) {
        // Set sort mode
        AppSettings.setChannelListSorting(AppSettings.getCurrentGroup().getName(), sortMode);
        AppSettings.clearCurrentChannelLayoutPosition();
        // Rebuild list
        rebuildList();
    }

    /**
     * The view mode is stored for all groups (the poster mode 3 for the current group only). The
     * scroll state is cleared because positions differ between list and grid layouts.
     */
    private void setViewMode(int viewMode) {
        // Set view mode
        AppSettings.saveChannelViewMode(viewMode);
        AppSettings.clearCurrentChannelLayoutPosition();
        // Rebuild list
        rebuildList();
    }

    /**
     * Stores mode 4 for the current group and marks only the manual item. Unlike updateSortIcons
     * it makes no premium check, and it uses the item fields without a null check, so the full
     * menu must already have been created.
     */
    private void selectManualSortIcon() {
        // Set manual sort mode and icons
        AppSettings.setChannelListSorting(AppSettings.getCurrentGroup().getName(), 4);
        AppSettings.clearCurrentChannelLayoutPosition();
        sortOriginalItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
        sortAscendingItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
        sortDescendingItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
        sortAdaptiveItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
        sortManualItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept));
    }

    /**
     * Trims the raw title and passes it through AppUtils.resolveGroupName before showing it on the
     * toolbar.
     */
    private void updateTitle(String title) {
        binding.channelListToolbar.setTitle(AppUtils.resolveGroupName(this, AppUtils.trimOrEmpty(title)));
    }

    /**
     * Cancels and releases the pending loads of both old adapters first. Then it sets the grid's
     * column count and the edit layout manager. Next it installs the edit adapter on
     * sortChannelList, or a ChannelListAdapter on channelList for view mode 0 and on channelGrid
     * for modes 1 to 3. Finally loadChannels requests the group's channels, which arrive through
     * showChannels.
     */
    private void rebuildList() {
        // Stop and release adapters
        if (gridAdapter != null) {
            gridAdapter.cancelPendingLoads();
            gridAdapter.releasePendingLoads();
        }
        if (listAdapter != null) {
            listAdapter.cancelPendingLoads();
            listAdapter.releasePendingLoads();
        }
        updateColumnCount();
        updateLayoutManager();
        // Init new adapter and options
        if (isSortEditMode()) {
            // Init adapter for edit mode
            listAdapter = new ChannelRecyclerAdapter(this,
                    AppSettings.getCurrentGroup().getName(), this, this);
            binding.sortChannelList
                    .setHasFixedSize(true);
            binding.sortChannelList
                    .setNestedScrollingEnabled(false);
            binding.sortChannelList
                    .setAdapter(listAdapter);
            // Touch and selection manager
            selectionManager.setMoveListener(listAdapter);
            // Detaching with null first forces a fresh attach even when the helper is already on
            // sortChannelList.
            itemTouchHelper.attachToRecyclerView(null);
            itemTouchHelper.attachToRecyclerView(binding.sortChannelList);
        } else {
            // Init adapter for normal state
            if (AppSettings.getChannelViewMode(this) == 0) {
                gridAdapter = new ChannelListAdapter(this, AppSettings.getCurrentGroup().getName(),
                        AppSettings.getChannelViewMode(this), binding.channelList);
                binding.channelList.setAdapter(gridAdapter);
            } else {
                gridAdapter = new ChannelListAdapter(this, AppSettings.getCurrentGroup().getName(),
                        AppSettings.getChannelViewMode(this), binding.channelGrid);
                binding.channelGrid.setAdapter(gridAdapter);
            }
        }
        // Load channels
        if (viewModel != null) {
            viewModel.loadChannels(AppSettings.getCurrentGroup().getName());
        }
    }

    /**
     * Must run before any edit-mode rebuild, because rebuildList, onKey and startDrag use these
     * objects without null checks.
     */
    private void initSelection() {
        selectionManager = new DragSwipeCallback();
        itemTouchHelper = new ItemTouchHelper(selectionManager);
    }

    /**
     * Both observers are bound to this activity's lifecycle, so LiveData delivers values only
     * while it is started and drops the observers on destroy. The raw Observer casts pass each
     * value on to showChannels or handleLoading.
     */
    private void initViewModel() {
        viewModel = new ViewModelProvider(ChannelListActivity.this).get(ChannelListViewModel.class);
        final Observer channelsObserver =
                (Observer<List>) this::showChannels;
        if (viewModel.getChannels() != null)
            viewModel.getChannels().observe(this, channelsObserver);

        final Observer loadingObserver =
                (Observer<Boolean>) this::handleLoading;
        if (viewModel.getLoading() != null)
            viewModel.getLoading().observe(this, loadingObserver);
    }

    /**
     * Makes the container unfocusable again, then shows and focuses one of three views. In edit
     * mode both normal views become INVISIBLE. Mode 0 shows channelList, and modes 1 to 3 show
     * channelGrid with the edit list GONE. Any other mode changes only the container's
     * focusability.
     */
    private void showActiveView() {
        binding.channelListContainer.setFocusable(false);
        if (isSortEditMode()) {
            binding.channelList.setVisibility(View.INVISIBLE);
            binding.channelGrid.setVisibility(View.INVISIBLE);
            binding.sortChannelList.setVisibility(View.VISIBLE);
            binding.sortChannelList
                    .requestFocus();
        } else {
            switch (AppSettings.getChannelViewMode(this)) {
                case 0:
                    binding.channelList.setVisibility(View.VISIBLE);
                    binding.channelGrid.setVisibility(View.INVISIBLE);
                    binding.sortChannelList.setVisibility(View.GONE);
                    binding.channelList.requestFocus();
                    break;
                case 1:
                case 2:
                case 3:
                    binding.channelList.setVisibility(View.INVISIBLE);
                    binding.channelGrid.setVisibility(View.VISIBLE);
                    binding.sortChannelList.setVisibility(View.GONE);
                    binding.channelGrid.requestFocus();
                    break;
            }
        }
    }

    /**
     * Removes the preview and invalidates the menu so the full menu returns. With withoutChanges
     * true, as onResume passes because it rebuilds right after, the title, adapter and visibility
     * are left alone. Otherwise the group title returns, gridAdapter redraws and the active view
     * is shown. It does nothing when no preview is open.
     */
    private void closePreview(boolean withoutChanges) {
        if (previewFragment != null) {
            // Remove preview
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(previewFragment);
            transaction.commit();
            previewFragment = null;
            // Refresh menu
            invalidateOptionsMenu();
            // Update UI
            if (!withoutChanges) {
                updateTitle(AppSettings.getCurrentGroup().getName());
                if (gridAdapter != null) gridAdapter.notifyDataSetChanged();
                showActiveView();
            }
        }
    }

    /**
     * Columns per view mode, written as phone/tablet or TV: grid is 2/3 in portrait and 3/4 in
     * landscape, tile 3/4 and 4/6, poster 2/4 and 5/6. For example, a phone in landscape in tile
     * mode gets 4 columns. Mode 0 leaves channelGrid untouched.
     */
    private void updateColumnCount() {
        switch (AppSettings.getChannelViewMode(this)) {
            case 1: {
                if (AppUtils.isPortrait(this)) {
                    if (AppUtils.isTablet(this) || AppUtils.isTvDevice(this)) {
                        binding.channelGrid.setNumColumns(3);
                    } else {
                        binding.channelGrid.setNumColumns(2);
                    }
                } else {
                    if (AppUtils.isTablet(this) || AppUtils.isTvDevice(this)) {
                        binding.channelGrid.setNumColumns(4);
                    } else {
                        binding.channelGrid.setNumColumns(3);
                    }
                }
                break;
            }
            case 2: {
                if (AppUtils.isPortrait(this)) {
                    if (AppUtils.isTablet(this) || AppUtils.isTvDevice(this)) {
                        binding.channelGrid.setNumColumns(4);
                    } else {
                        binding.channelGrid.setNumColumns(3);
                    }
                } else {
                    if (AppUtils.isTablet(this) || AppUtils.isTvDevice(this)) {
                        binding.channelGrid.setNumColumns(6);
                    } else {
                        binding.channelGrid.setNumColumns(4);
                    }
                }
                break;
            }
            case 3: {
                if (AppUtils.isPortrait(this)) {
                    if (AppUtils.isTablet(this) || AppUtils.isTvDevice(this)) {
                        binding.channelGrid.setNumColumns(4);
                    } else {
                        binding.channelGrid.setNumColumns(2);
                    }
                } else {
                    if (AppUtils.isTablet(this) || AppUtils.isTvDevice(this)) {
                        binding.channelGrid.setNumColumns(6);
                    } else {
                        binding.channelGrid.setNumColumns(5);
                    }
                }
                break;
            }
        }
    }

    /**
     * Acts only in edit mode. All decorations are removed before a single divider is added, so
     * repeated rebuilds do not stack dividers. A new CenterLinearLayoutManager replaces the old
     * one and is kept for onKey.
     */
    private void updateLayoutManager() {
        // Update layout manager
        if (isSortEditMode()) {
            // Remove old decoration and layout manager
            while (binding.sortChannelList.getItemDecorationCount()
                    > 0) {
                binding.sortChannelList
                        .removeItemDecorationAt(0);
            }
            binding.sortChannelList
                    .addItemDecoration(new ListDividerDecoration(this, 1, false));
            layoutManager = new CenterLinearLayoutManager(this);
            binding.sortChannelList
                    .setLayoutManager(layoutManager);
        }
    }

    /**
     * The second argument becomes the sortEditMode flag, and a false first argument also triggers
     * a rebuild; the menu is invalidated either way. (false, true) enters edit mode and (false,
     * false) leaves it with a rebuild. (true, false) from onResume clears the flag without
     * rebuilding, since onResume rebuilds by itself.
     */
    private void setSortEditing(boolean isSortEnabled, boolean rebuild) {
        sortEditMode = rebuild;
        if (!isSortEnabled) rebuildList();
        invalidateOptionsMenu();
    }

    /**
     * Hides every channel view. The edit list becomes INVISIBLE in edit mode, keeping its layout,
     * and GONE otherwise. The container takes focus only when no preview is open, which among the
     * callers here is the loading path.
     */
    private void hideListForPreview() {
        // Focus the preview container
        if (!isPreviewOpen()) {
            binding.channelListContainer.setFocusable(true);
            binding.channelListContainer.requestFocus();
        }
        // Update views
        if (isSortEditMode()) {
            binding.sortChannelList.setVisibility(View.INVISIBLE);
        } else {
            binding.sortChannelList.setVisibility(View.GONE);
        }
        binding.channelList.setVisibility(View.INVISIBLE);
        binding.channelGrid.setVisibility(View.INVISIBLE);
    }

    private void setupListeners() {
        // Setup listeners for list or grid view
        binding.channelList.setOnItemClickListener(
                (parent, view, position, id) -> ChannelListActivity.this.onListItemClick(parent, view, position, id));
        binding.channelList.setOnItemLongClickListener(
                (parent, view, position, id) -> ChannelListActivity.this.onListItemLongClick(parent, view, position, id));
        binding.channelGrid.setOnItemClickListener(
                (parent, view, position, id) -> ChannelListActivity.this.onGridItemClick(parent, view, position, id));
        binding.channelGrid.setOnItemLongClickListener(
                (parent, view, position, id) -> ChannelListActivity.this.onGridItemLongClick(parent, view, position, id));

        // WindowInsets.Type and the Builder's setInsets exist from API 30.
        if (!AppUtils.isTvDevice(this) && Build.VERSION.SDK_INT >= 30) {
            // The listener copies the system bar and cutout insets into a new WindowInsets built
            // from the incoming one and returns it. Because it does not call the view's own
            // onApplyWindowInsets, the decor view's default inset handling is skipped.
            getWindow().getDecorView().setOnApplyWindowInsetsListener((view, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                WindowInsets.Builder inset = new WindowInsets.Builder(windowInsets);
                inset.setInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout(), insets);
                return inset.build();
            });
        }
    }

    /**
     * Sets the toolbar as the action bar and picks the popup theme from the layout direction.
     * Navigation clicks go to onBackPressed, so the close icon in preview or edit mode behaves the
     * same as Back.
     */
    private void setupToolbar() {
        setSupportActionBar(binding.channelListToolbar);
        binding.channelListToolbar.setPopupTheme(AppUtils.isRtl(this)
                ? R.style.AppTheme_PopupOverlay_RTL
                : R.style.AppTheme_PopupOverlay_LTR);
        binding.channelListToolbar.setNavigationOnClickListener(
                (view) -> ChannelListActivity.this.onNavigationClick(view));
    }

    /**
     * Edit mode needs both the stored sort mode 4 for the current group and the sortEditMode
     * flag. Changing the group's sort mode away from 4 ends edit mode even while the flag is
     * still true.
     */
    private boolean isSortEditMode() {
        return AppSettings.getChannelListSorting(AppSettings.getCurrentGroup().getName()) == 4 && sortEditMode;
    }

    private boolean isPreviewOpen() {
        return previewFragment != null;
    }

    /**
     * Stores the clicked channel in AppSettings, since ChannelDetailsActivity is started without
     * extras.
     */
    private void onListItemClick(AdapterView parent, View view, int position, long id) {
        // Store selected channel
        AppSettings.setCurrentChannel((Channel)
                parent.getItemAtPosition(position));
        // Open channel details
        Intent intent = new Intent(ChannelListActivity.this, ChannelDetailsActivity.class);
        startActivity(intent);
    }

    /**
     * Hands the dialog the channel, gridAdapter and the empty view. Returning true consumes the
     * long click, so no normal click follows.
     */
    private boolean onListItemLongClick(AdapterView parent, View view, int position, long id) {
        Channel channel = (Channel)
                parent.getItemAtPosition(position);
        // Open dialog to unfavorite/hide
        ChannelOptionsDialog dialog = ChannelOptionsDialog.newInstance(this,
                AppSettings.getCurrentGroup().getName(),
                channel, gridAdapter, binding.channelsEmptyView);
        dialog.show(getSupportFragmentManager(), null);
        return true;
    }

    /**
     * Same as onListItemClick, for the grid.
     */
    private void onGridItemClick(AdapterView parent, View view, int position, long id) {
        // Store selected channel
        AppSettings.setCurrentChannel((Channel)
                parent.getItemAtPosition(position));
        // Open channel details
        Intent intent = new Intent(this, ChannelDetailsActivity.class);
        startActivity(intent);
    }

    /**
     * Same dialog as the list long click, also given gridAdapter because both views use that one
     * adapter.
     */
    private boolean onGridItemLongClick(AdapterView parent, View view, int position, long id) {
        Channel channel = (Channel)
                parent.getItemAtPosition(position);
        // Open dialog to unfavorite/hide
        ChannelOptionsDialog dialog = ChannelOptionsDialog.newInstance(this,
                AppSettings.getCurrentGroup().getName(),
                channel, gridAdapter, binding.channelsEmptyView);
        dialog.show(getSupportFragmentManager(), null);
        return true;
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * On key down, D-pad center or Enter opens the soft keyboard for the search field and consumes
     * the event. The matching key up and all other keys return false and keep their default
     * handling.
     */
    private boolean onSearchKey(View view, int code, KeyEvent event) {
        if ((code == KeyEvent.KEYCODE_DPAD_CENTER
                || code == KeyEvent.KEYCODE_ENTER)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                AppUtils.showKeyboard(this);
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the io thread. Saves listAdapter's current channel order as the manual sort
     * positions of the current group, skipping the write if the subscription is already disposed.
     * requireNonNull throws when listAdapter is null.
     */
    private void persistChannelOrder(CompletableEmitter emitter) {
        // Save new order
        if (!emitter.isDisposed()) {
            AppFlags.saveManualSortPositions(
                    Objects.requireNonNull(listAdapter).getChannels(),
                    AppSettings.getCurrentGroup().getName());
            emitter.onComplete();
        }
    }

    /**
     * Key callback from the edit adapter's rows. In edit mode, center or Enter on key down toggles
     * dragging: it ends a drag with clearView, or starts one with onSelectedChanged and state 2,
     * which is ItemTouchHelper's drag state, and consumes the event. Up and down, when no drag is
     * running, smooth-scroll the edit list to the row's adapter position and return false, so
     * focus still moves.
     */
    @Override
    public boolean onKey(int keyCode, KeyEvent event, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        // Handle sort and cancel
        if (isSortEditMode()) {
            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_ENTER)) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (selectionManager.isDragging()) {
                        selectionManager.clearView(binding.sortChannelList,
                                viewHolder);
                    } else {
                        selectionManager.onSelectedChanged(viewHolder, 2);
                    }
                    return true;
                }
            }
        }
        // Handle manual scroll
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (!selectionManager.isDragging()) {
                layoutManager.smoothScrollToPosition(binding.sortChannelList, null, position);
            }
        }
        return false;
    }

    /**
     * When this is the last activity in its task, the task is removed and MainActivity is started
     * as the root of a new task with a fade transition.
     */
    @Override
    public void finish() {
        if (isTaskRoot()) {
            finishAndRemoveTask();
            startActivity(Intent.makeRestartActivityTask(
                    new ComponentName(this, MainActivity.class)));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            super.finish();
        }
    }

    /**
     * Dismisses first; untagged dialogs stop there. For either sort dialog, No stores manual mode
     * 4 and marks its icon, then clears edit mode and rebuilds. New adapters are created and the
     * channels reloaded, so an unsaved order in listAdapter is not written.
     */
    @Override
    public void onNegative(DialogFragment dialog) {
        dialog.dismiss();
        if (dialog.getTag() == null) return;
        if (dialog.getTag().equals("sorting_edit") || dialog.getTag().equals("sorting_save")) {
            selectManualSortIcon();
            setSortEditing(false, false);
        }
    }

    /**
     * The options dialog's callback opens the program guide preview for the channel it hands over.
     */
    @Override
    public void onChannelRemoved(Channel removedChannel) {
        openChannelPreview(removedChannel);
    }

    /**
     * Closes an open preview first, with a full UI update. In edit mode it asks whether to save
     * through the "sorting_save" dialog, and only otherwise falls back to the default Back
     * handling.
     */
    @Override
    public void onBackPressed() {
        if (isPreviewOpen()) {
            closePreview(false);
        } else if (isSortEditMode()) {
            new NoticeDialog(true, 2, true)
                    .show(getSupportFragmentManager(), "sorting_save");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Recomputes the toolbar height and writes it into the layout params and the minimum height.
     * The preview container's top margin gets the same height, so the preview starts below the
     * toolbar. Column counts are recomputed for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Update toolbar's height
        int toolbarHeight = ((ConstraintLayout.LayoutParams)
                binding.channelListToolbar
                        .getLayoutParams()).height = AppUtils.toolbarHeight(this);
        binding.channelListToolbar.setMinimumHeight(toolbarHeight);

        // Update layout params of preview fragment
        ((ConstraintLayout.LayoutParams)
                binding.channelListContainer
                        .getLayoutParams()).topMargin = AppUtils.toolbarHeight(this);

        // Update grid colums
        updateColumnCount();
    }

    /**
     * The binding must be inflated before setupToolbar, setupListeners and the ViewModel, since
     * they all read views. Fullscreen and picture-in-picture state are cleared and the opened flag
     * set in shared app state. The spinner starts hidden because it only appears through the
     * delayed runnable, and the list itself is first built in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ChannelListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());
        PlayerManager.setPlayerInFullscreen(false);
        AppFlags.setPipStatus(false);
        AppFlags.setChannelListActivityOpened(true);
        // Initial state
        binding.channelsLoadingSpinnerBg.setVisibility(View.GONE);
        // Configure activity
        setupToolbar();
        // Init listeners and view model
        setupListeners();
        initViewModel();
        initSelection();
    }

    /**
     * Rebuilt on every invalidateOptionsMenu. Edit mode shows only the save item and preview mode
     * shows no items, both with a close icon; they return early, so the item fields keep their
     * earlier values. Otherwise the full menu is inflated, the item fields refreshed, the icons
     * updated and the SearchView configured.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isSortEditMode()) {
            getMenuInflater().inflate(R.menu.save_item, menu);
            binding.channelListToolbar
                    .setNavigationIcon(R.drawable.ic_24_close);
            return true;
        } else if (isPreviewOpen()) {
            binding.channelListToolbar
                    .setNavigationIcon(R.drawable.ic_24_close);
            return true;
        }

        // Inflate menu
        getMenuInflater().inflate(R.menu.channel_list_items, menu);
        binding.channelListToolbar
                .setNavigationIcon(R.drawable.ic_24_arrow_back);

        sortChannelItem = menu.findItem(R.id.sort_channel);

        sortOriginalItem = menu.findItem(R.id.sort_original);
        sortAscendingItem = menu.findItem(R.id.sort_ascending);
        sortDescendingItem = menu.findItem(R.id.sort_descending);
        sortAdaptiveItem = menu.findItem(R.id.sort_adaptive);
        sortManualItem = menu.findItem(R.id.sort_manual);

        MenuItem searchItem = menu.findItem(R.id.search_channel);

        viewChannelItem = menu.findItem(R.id.change_view_channel);
        viewListItem = menu.findItem(R.id.change_view_list);
        viewGridItem = menu.findItem(R.id.change_view_grid);
        viewTileItem = menu.findItem(R.id.change_view_tile);
        viewPosterItem = menu.findItem(R.id.change_view_poster);

        updateSortIcons();
        updateViewIcons();

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) searchItem.getActionView();
        // setOptionalIconsVisible on AppCompat's restricted MenuBuilder, the reason for the
        // SuppressLint, lets overflow items show their check icons.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        searchView.setIconifiedByDefault(false);
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchView.setSubmitButtonEnabled(false);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.app_search));
        // Negative horizontal padding of 16 dp on each side, plus an unlimited max width, lets the
        // search field span the whole toolbar.
        searchView.setPadding(DimensionUtils.dpToPx(this, -16f),
                0, DimensionUtils.dpToPx(this, -16f),
                0);
        searchView.setMaxWidth(Integer.MAX_VALUE);

        ((ImageView) searchView.findViewById(R.id.search_close_btn)).setFocusable(false);
        searchText = (TextView) searchView.findViewById(R.id.search_src_text);
        searchText.setOnKeyListener((v, keyCode, event) ->
                ChannelListActivity.this.onSearchKey(v, keyCode, event));
        searchText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) AppUtils.hideKeyboard(v.getContext(), v);
        });

        // Sort and view items are hidden while search is expanded. Collapsing shows them again and
        // hides the keyboard, and returning true lets both actions proceed.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Hide other toolbar buttons when searching
                sortChannelItem.setVisible(false);
                viewChannelItem.setVisible(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                AppUtils.hideKeyboard(ChannelListActivity.this, searchText);
                sortChannelItem.setVisible(true);
                viewChannelItem.setVisible(true);
                return true;
            }

        });
        return true;
    }

    /**
     * Disposes any pending save for good and releases the adapters' pending loads, which onStop
     * has already cancelled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposables != null && !disposables.isDisposed()) disposables.dispose();
        if (gridAdapter != null) {
            gridAdapter.releasePendingLoads();
        }
        if (listAdapter != null) {
            listAdapter.releasePendingLoads();
        }
    }

    /**
     * When no preview is open, a long press on Back moves focus to the search item if it is found
     * and focusable. The event is consumed even when the item is not found. With a preview open,
     * the default handling runs.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && !isPreviewOpen()) {
                View item = binding.channelListToolbar.findViewById(R.id.search_channel);
                if (item != null && item.isFocusable()) {
                    item.requestFocus();
                }
                return true;
            }
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Each sort item marks its own icon, then stores its mode: original 2, adaptive 3, ascending
     * 1, descending 0. Manual changes nothing directly. Premium users get the "sorting_edit"
     * dialog, whose answer goes to onPositive or onNegative, and others get a toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.sort_original) {
            sortOriginalItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept));
            sortAscendingItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            sortDescendingItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            sortAdaptiveItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            sortManualItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            setSortMode(2);
            return true;
        } else if (id == R.id.sort_adaptive) {
            sortOriginalItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            sortAscendingItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            sortDescendingItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            sortAdaptiveItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept));
            sortManualItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            setSortMode(3);
            return true;
        } else if (id == R.id.sort_ascending) {
            sortOriginalItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            sortAscendingItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept));
            sortDescendingItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            sortAdaptiveItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            sortManualItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            setSortMode(1);
            return true;
        } else if (id == R.id.sort_descending) {
            sortOriginalItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            sortAscendingItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            sortDescendingItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept));
            sortAdaptiveItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            sortManualItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            setSortMode(0);
            return true;
        } else if (id == R.id.sort_manual) {
            if (AppFlags.isPremium() && AppFlags.getPremiumSecurityCode().equals(Keys.premiumSecurityCode())) {
                new NoticeDialog(true, 2, true)
                        .show(getSupportFragmentManager(), "sorting_edit");
            } else {
                AppUtils.showToast(this, getString(R.string.available_only_in_premium),
                        Toast.LENGTH_SHORT);
            }
            return true;
        }

        // View items mark their icon, then store mode 0 list, 1 grid, 2 tile or 3 poster through
        // setViewMode, which rebuilds.
        if (id == R.id.change_view_list) {
            viewListItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept));
            viewGridItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            viewTileItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            viewPosterItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            setViewMode(0);
            return true;
        } else if (id == R.id.change_view_grid) {
            viewListItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            viewGridItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept));
            viewTileItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            viewPosterItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            setViewMode(1);
            return true;
        } else if (id == R.id.change_view_tile) {
            viewListItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            viewGridItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            viewTileItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept));
            viewPosterItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            setViewMode(2);
            return true;
        } else if (id == R.id.change_view_poster) {
            viewListItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            viewGridItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            viewTileItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept_off));
            viewPosterItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_accept));
            setViewMode(3);
            return true;
        }

        // The save item exists only in the edit-mode menu.
        if (id == R.id.save) {
            saveChannelOrder();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters the receiver first. With an empty query, the scroll state is taken from the
     * current mode's view and AppSettings records the position. With a query, or before the menu
     * has created the SearchView, both are cleared. Unknown view modes return without touching the
     * stored position.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Unregister update broadcast receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(channelLoadedReceiver);
        // Save current scroll position if there is no search query
        if (searchView != null && searchView.getQuery().toString().isEmpty()) {
            switch (AppSettings.getChannelViewMode(this)) {
                case 0:
                    scrollState = binding.channelList.onSaveInstanceState();
                    break;
                case 1:
                case 2:
                case 3:
                    scrollState = binding.channelGrid.onSaveInstanceState();
                    break;
                default:
                    return;
            }
            AppSettings.setCurrentChannelLayoutPosition();
        } else {
            scrollState = null;
            AppSettings.clearCurrentChannelLayoutPosition();
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Query changes arriving while the search view has no width are ignored. This includes
        // resetSearch clearing the query before layout. A query that matches nothing shows the
        // empty view.
        if (gridAdapter != null && searchView != null && searchView.getWidth() > 0) {
            gridAdapter.getFilter().filter(newText, count -> binding.channelsEmptyView.setVisibility(
                    gridAdapter.isEmpty() ? View.VISIBLE : View.GONE));
        }
        return true;
    }

    /**
     * On non-TV devices this clears the search field's focus, which fires the focus listener that
     * hides the keyboard; on TV focus stays. Returning false leaves the default submit handling to
     * SearchView.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (!AppUtils.isTvDevice(this))
            searchText.clearFocus();
        return false;
    }

    /**
     * In picture-in-picture the root is made transparent and nothing else runs, not even receiver
     * registration. Otherwise each resume registers the receiver and closes any preview without UI
     * work. It then clears edit mode without a rebuild, resets search, and finally rebuilds and
     * reloads once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Do not continue if pip is enabled
        if (AppFlags.isPipEnabled()) {
            binding.getRootView().setAlpha(0f);
            return;
        }
        binding.getRootView().setAlpha(1f);
        // Register update broadcast receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(channelLoadedReceiver,
                new IntentFilter("channel_item_loaded"));
        // Reset preview if it is open
        closePreview(true);
        // Reset sort and options
        setSortEditing(true, false);
        resetSearch();
        // Rebuild list
        rebuildList();
    }

    /**
     * Clearing rather than disposing keeps disposables usable for later saves. Pending adapter
     * loads and the ViewModel's loading are cancelled, and onResume rebuilds and reloads.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (disposables != null && !disposables.isDisposed()) disposables.clear();
        if (gridAdapter != null) {
            gridAdapter.cancelPendingLoads();
        }
        if (listAdapter != null) {
            listAdapter.cancelPendingLoads();
        }
        if (viewModel != null) {
            viewModel.cancelLoading();
        }
    }

    /**
     * Yes on "sorting_edit" stores manual mode and sets sortEditMode with a rebuild, so the edit
     * list appears. Yes on "sorting_save" stores mode 4 and starts the save, which leaves edit
     * mode once it succeeds.
     */
    @Override
    public void onPositive(DialogFragment dialog) {
        dialog.dismiss();
        if (dialog.getTag() == null) return;
        switch (dialog.getTag()) {
            case "sorting_edit":
                selectManualSortIcon();
                setSortEditing(false, true);
                break;
            case "sorting_save":
                selectManualSortIcon();
                saveChannelOrder();
                break;
        }
    }

    /**
     * Receives the dialog's views; untagged dialogs keep their defaults. Both sort dialogs get Yes
     * and No labels with focus on Yes, and the edit dialog's text differs between TV and touch
     * devices.
     */
    @Override
    public void onViewsBound(DialogFragment dialog, TextView message,
                             Button positive, Button negative) {
        if (dialog.getTag() == null) return;
        positive.setText(R.string.title_yes);
        negative.setText(R.string.title_no);
        switch (dialog.getTag()) {
            case "sorting_edit":
                positive.requestFocus();
                message.setText(getString(AppUtils.isTvDevice(this)
                        ? R.string.sort_in_edit_mode_dpad
                        : R.string.sort_in_edit_mode_touch));
                break;
            case "sorting_save":
                positive.requestFocus();
                message.setText(R.string.data_has_been_changed);
                break;
        }
    }

    /**
     * DragStarter callback; starts an ItemTouchHelper drag only when none is running, so a second
     * start cannot interrupt the current drag.
     */
    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        if (!selectionManager.isDragging())
            itemTouchHelper.startDrag(viewHolder);
    }
}
