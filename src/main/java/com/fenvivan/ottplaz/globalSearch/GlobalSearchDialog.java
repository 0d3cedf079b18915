/*
 * Shows a full-screen search dialog for channels and opens the one the user picks. Submitting a
 * query creates a fresh CancellationSignal and hands it, with the text, to SearchViewModel. The
 * view model's results and searching LiveData then drive showResults and onLoadingChanged, which
 * switch between the list, a hint and a delayed spinner. A clicked result is opened live, from the
 * archive, or shown as program details, depending on its view type, broadcast times and catch-up
 * days. When the channel belongs to a playlist other than the default, the default is switched on
 * an IO thread before ChannelDetailsActivity plays it. The binding is inflated in onCreateDialog,
 * used by the setup calls in onActivityCreated, and nulled in onDestroyView.
 */
package com.fenvivan.ottplaz.globalSearch;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvivan.R;
import com.fenvivan.ottplaz.BaseFragment;
import com.fenvivan.ottplaz.GroupNames;
import com.fenvivan.ottplaz.binding.GlobalSearchBinding;
import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.channelDetails.ChannelDetailsActivity;
import com.fenvivan.ottplaz.database.PlaylistDatabase;
import com.fenvivan.ottplaz.database.dao.PlaylistDao;
import com.fenvivan.ottplaz.dialogs.ActionDialog;
import com.fenvivan.ottplaz.dialogs.ProgramDetailsDialog;
import com.fenvivan.ottplaz.groups.Group;
import com.fenvivan.ottplaz.m3u.PlaylistLoader;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.PlayerManager;
import com.fenvivan.ottplaz.utils.SystemUiUtils;
import com.fenvivan.ottplaz.utils.decoration.ListDividerDecoration;
import com.fenvivan.ottplaz.utils.decoration.SearchResultsDecoration;
import com.fenvivan.ottplaz.utils.layoutManager.CenterLinearLayoutManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the listener for the results adapter (click, long press, list keys) and for
 * ActionDialog's two buttons, so every selection path comes back into this fragment.
 */
public class GlobalSearchDialog extends BaseFragment implements GlobalSearchAdapter.GlobalSearchListener,
        ActionDialog.ActionListener {

    /**
     * Kept as a field so onItemKey can drive smoothScrollToPosition on the same
     * CenterLinearLayoutManager that setupResultsList installed.
     */
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Set only through newInstance and called from onDismiss after the base class has handled the
     * dismissal.
     */
    private DialogInterface.OnDismissListener dismissListener;
    private GlobalSearchAdapter resultsAdapter;
    private GlobalSearchBinding binding;
    /**
     * Written by onChannelClick before any open path runs, then read by loadChannelAndOpen and
     * openChannelDetails, including later from the ActionDialog callbacks.
     */
    private Channel selectedChannel;
    private SearchViewModel viewModel;
    private Dialog dialog;
    /**
     * Replaced on every submitted query. Its cancelled state is how showResults and
     * onLoadingChanged tell a user cancel apart from a search that finished.
     */
    private CancellationSignal searchSignal;
    /**
     * Holds the playlist-switch subscription from loadChannelAndOpen so onDestroyView can dispose it
     * if the view goes away mid-switch.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private MenuItem favouritesFirstItem;
    private MenuItem catchUpOnlyItem;
    private MenuItem searchInDescriptionItem;
    private MenuItem allPlaylistsItem;
    /**
     * Group built from the clicked channel's group name and playlist id, and handed to the player
     * as the current group.
     */
    private Group channelArgs;
    /**
     * Raised by a long press on Back; the dialog's onBackPressed override then swallows one back
     * press and clears the flag, so the dialog stays open.
     */
    private boolean suppressBackPress;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted with a 500 ms delay so the spinner appears only for slower searches. The binding
     * check is needed because nothing removes this callback in onDestroyView, where binding is
     * nulled.
     */
    private final Runnable showLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (binding != null) {
                binding.globalSearchLoading.setVisibility(View.VISIBLE);
                binding.globalSearchCancelSearch.requestFocus();
            }
        }
    };
    /**
     * A handler separate from mainHandler, used only for the playlist-switch wait message, so
     * removing one callback cannot cancel the other.
     */
    private final Handler delayHandler = new Handler(Looper.getMainLooper());
    private final Runnable showWaitRunnable = this::showPleaseWait;
    /**
     * Stops a second ProgramDetailsDialog from stacking on the first; onConfirmDismissed resets it
     * when that dialog closes.
     */
    private boolean confirmShowing;

    /**
     * Over a fullscreen player the system bars follow the field's focus, shown while typing and
     * hidden afterwards; losing focus hides them in every mode.
     */
    private void onSearchFocusChanged(View view, boolean hasFocus) {
        if (PlayerManager.isPlayerInFullscreen()) {
            if (hasFocus) {
                SystemUiUtils.showSystemBars(getActivity(), dialog);
            } else {
                SystemUiUtils.hideSystemBars(dialog);
            }
        }
        if (!hasFocus) {
            AppUtils.hideSystemBars(dialog.getWindow(), view);
        }
    }

    /**
     * Only flags the signal. The screen reacts once onLoadingChanged receives false and sees the
     * signal cancelled, then shows the recommendation hint.
     */
    private void cancelSearch(View view) {
        if (searchSignal != null) {
            searchSignal.cancel();
        }
    }

    /**
     * Posted 500 ms after a playlist switch starts, so the progress overlay appears only when the
     * switch is slow; focus moves to the overlay so key presses do not reach the list underneath.
     */
    private void showPleaseWait() {
        if (binding != null) {
            binding.globalSearchProgressView.getRoot().setVisibility(View.VISIBLE);

            binding.globalSearchProgressView.progressViewTitle.setText(R.string.please_wait);
            binding.globalSearchProgressView.getRoot().requestFocus();
        }
    }

    // A long press on Back moves focus to the search field instead of closing the dialog.
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN &&
                event.isLongPress()) {
            // Without this flag the back press that follows would reach the dialog's onBackPressed
            // and close the dialog.
            suppressBackPress = true;
            binding.globalSearchView.requestFocus();
            return true;
        }
        return false;
    }

    private void onConfirmDismissed(DialogInterface dialog) {
        confirmShowing = false;
    }

    /**
     * A null list comes from SearchResultsLiveData's "12003" error path and shows the
     * too-many-results hint. An empty list shows the nothing-found hint and refocuses the field.
     * viewModel.cancelSearch runs on every path.
     */
    private void showResults(List<Channel> results) {
        if (results != null) {
            // Results that belong to a signal already cancelled are thrown away; clearing the
            // adapter keeps the list hidden when onLoadingChanged checks its items.
            if (searchSignal != null && !searchSignal.isCanceled()) {
                resultsAdapter.setItems(results);

                // The nothing-found text is set up front but stays hidden unless the list is
                // empty.
                binding.globalSearchHintText.setText(getString(R.string.app_nothing_found));

                if (!results.isEmpty()) {
                    binding.globalSearchHint.setVisibility(View.GONE);
                } else {
                    binding.globalSearchHint.setVisibility(View.VISIBLE);
                    binding.globalSearchView.requestFocus();
                    // With no matches, focus and the system bars go back to the search field so
                    // the user can edit the query straight away.
                    AppUtils.showSystemBars(dialog.getWindow(), binding.globalSearchView);
                }
            } else {
                resultsAdapter.setItems(new ArrayList<>());
            }
        } else {
            resultsAdapter.setItems(new ArrayList<>());

            binding.globalSearchHintText.setText(getString(R.string.global_search_too_much_results));

            binding.globalSearchHint.setVisibility(View.VISIBLE);
            binding.globalSearchView.requestFocus();
            AppUtils.showSystemBars(dialog.getWindow(), binding.globalSearchView);
        }
        viewModel.cancelSearch();
    }

    /**
     * A null value is ignored. true hides the list and hint and schedules the spinner; false
     * removes the spinner, or the pending post, and restores whichever view fits.
     */
    private void onLoadingChanged(Boolean loading) {
        if (loading != null) {
            if (loading) {
                // For example, a search that reports false after 300 ms removes this post at 197
                // before it runs, so the spinner never flashes; a search that takes 800 ms shows
                // it for about 300 ms.
                mainHandler.postDelayed(showLoadingRunnable, 500);

                binding.globalSearchList.setVisibility(View.GONE);
                binding.globalSearchHint.setVisibility(View.GONE);
            } else {
                mainHandler.removeCallbacks(showLoadingRunnable);

                binding.globalSearchLoading.setVisibility(View.GONE);

                // The list is shown only when the adapter holds items. An empty or discarded
                // result leaves it hidden behind whatever hint showResults set.
                if (!resultsAdapter.getItems().isEmpty()) {
                    binding.globalSearchList.setVisibility(View.VISIBLE);
                    binding.globalSearchList.scrollToPosition(0);
                }
                // A user cancel replaces any hint with the recommendation and returns focus to the
                // field.
                if (searchSignal != null && searchSignal.isCanceled()) {
                    showRecommendation();
                }
            }
        }
    }

    /**
     * Runs inside the completable built in loadChannelAndOpen. Clearing before setting leaves at
     * most one playlist flagged as default. AppSettings then gets the row re-read from the DAO.
     */
    private void updateChannelTimestamp(long playlistId, CompletableEmitter e) {
        // The emitter is disposed when onDestroyView disposed the subscription before this IO work
        // began; the database is then left untouched.
        if (e.isDisposed()) {
            return;
        }

        // Runs on an IO scheduler thread, so the DAO calls here block that thread and not the UI.
        PlaylistDao playlistDao = PlaylistDatabase.getInstance(dialog.getContext()).getPlaylistDao();

        playlistDao.clearDefault();
        playlistDao.setDefault(playlistId);

        AppSettings.setDefaultPlaylist(playlistDao.getDefault());

        if (AppFlags.hasPassword()) {
            AppFlags.clearStore();
        }

        // Completion is delivered on the main thread, where the observer in loadChannelAndOpen
        // opens the channel and dismisses the dialog.
        e.onComplete();
    }

    /**
     * The idle state, shown at startup from onActivityCreated and after a cancelled search. It
     * hides the list and the spinner, shows the hint, and gives the field focus.
     */
    private void showRecommendation() {
        binding.globalSearchHintText.setText(getString(R.string.global_search_recommendation));
        binding.globalSearchHint.setVisibility(View.VISIBLE);
        binding.globalSearchLoading.setVisibility(View.GONE);
        binding.globalSearchList.setVisibility(View.GONE);
        binding.globalSearchView.requestFocus();
        AppUtils.showSystemBars(dialog.getWindow(), binding.globalSearchView);
    }

    /**
     * Sets each of the four checkmark icons from its AppFlags value, and only once all four menu
     * items have been found. Later toggles change their own icon in onMenuItemSelected.
     */
    private void updateMenuIcons() {
        if (favouritesFirstItem != null && catchUpOnlyItem != null && searchInDescriptionItem != null
                && allPlaylistsItem != null) {
            if (AppFlags.isGSShowFavouritesFirst()) {
                favouritesFirstItem.setIcon(ContextCompat.getDrawable(dialog.getContext(), R.drawable.ic_24_accept));
            } else {
                favouritesFirstItem.setIcon(ContextCompat.getDrawable(dialog.getContext(), R.drawable.ic_24_accept_off));
            }

            if (AppFlags.isGSShowCatchupOnly()) {
                catchUpOnlyItem.setIcon(ContextCompat.getDrawable(dialog.getContext(), R.drawable.ic_24_accept));
            } else {
                catchUpOnlyItem.setIcon(ContextCompat.getDrawable(dialog.getContext(), R.drawable.ic_24_accept_off));
            }

            if (AppFlags.isGSSearchInDescriptionAlso()) {
                searchInDescriptionItem.setIcon(ContextCompat.getDrawable(dialog.getContext(), R.drawable.ic_24_accept));
            } else {
                searchInDescriptionItem.setIcon(ContextCompat.getDrawable(dialog.getContext(), R.drawable.ic_24_accept_off));
            }

            if (AppFlags.isGSSearchInAllPlaylists()) {
                allPlaylistsItem.setIcon(ContextCompat.getDrawable(dialog.getContext(), R.drawable.ic_24_accept));
            } else {
                allPlaylistsItem.setIcon(ContextCompat.getDrawable(dialog.getContext(), R.drawable.ic_24_accept_off));
            }
        }
    }

    /**
     * Opens ProgramDetailsDialog with the broadcast name and description and no player. The flag
     * is set before show and cleared only by the dismiss callback.
     */
    private void showConfirmDialog(final Channel channel) {
        if (!confirmShowing) {
            confirmShowing = true;
            ProgramDetailsDialog.newInstanceWithoutPlayer(channel.getBroadcastName(),
                            channel.getBroadcastDescription(), this::onConfirmDismissed)
                    .show(getChildFragmentManager(), null);
        }
    }

    /**
     * When the host is ChannelDetailsActivity, it is told to play at once and reload its list. Any
     * other live host gets the channel and group through AppSettings before ChannelDetailsActivity
     * is started. Only the second path stores fromArchive on the channel itself.
     */
    private void openChannelDetails(boolean fromArchive) {
        if (getActivity() instanceof ChannelDetailsActivity) {
            final ChannelDetailsActivity activity = (ChannelDetailsActivity) getActivity();

            if (!activity.isFinishing()) {
                activity.playChannel(selectedChannel, channelArgs, fromArchive);
                activity.loadChannelList();
            }
        } else {
            if (getActivity() != null && !getActivity().isFinishing()) {
                selectedChannel.setLoadCatchupBroadcast(fromArchive);
                AppSettings.setCurrentChannel(selectedChannel);
                AppSettings.setCurrentGroup(channelArgs);

                getActivity().startActivity(new Intent(getActivity(), ChannelDetailsActivity.class));
            }
        }
    }

    /**
     * The adapter is created here and reports back through the GlobalSearchListener methods.
     * SearchResultsDecoration receives the adapter so it can style rows from its items.
     */
    private void setupResultsList() {
        resultsAdapter = new GlobalSearchAdapter(this);

        binding.globalSearchList.addItemDecoration(new ListDividerDecoration(dialog.getContext(),
                DividerItemDecoration.VERTICAL, true));
        binding.globalSearchList.addItemDecoration(new SearchResultsDecoration(resultsAdapter));

        layoutManager = new CenterLinearLayoutManager(dialog.getContext());

        binding.globalSearchList.setLayoutManager(layoutManager);
        // Fixed size tells the RecyclerView that changing the items never changes its own bounds,
        // so it can skip relayout of the parent.
        binding.globalSearchList.setHasFixedSize(true);
        binding.globalSearchList.setAdapter(resultsAdapter);
    }

    private void observeViewModel() {
        // Scoped to this fragment, so the view model and its LiveData live as long as the fragment
        // and not the activity.
        viewModel = new ViewModelProvider(this).get(SearchViewModel.class);
        if (viewModel.getResults() != null) {
            // The observers are bound to the fragment's lifecycle, not to the view's; values
            // arrive only while the fragment is at least started.
            viewModel.getResults().observe(this, this::showResults);
        }
        if (viewModel.getSearching() != null) {
            viewModel.getSearching().observe(this, this::onLoadingChanged);
        }
    }

    /**
     * Opens at once when the channel is in the current default playlist. Otherwise the default is
     * switched first: with default id 3 and a channel from playlist 7, the switch runs,
     * please-wait appears if it takes longer than 500 ms, and on completion the overlay is hidden
     * and the channel opened.
     */
    private void loadChannelAndOpen(final boolean fromArchive) {
        long currentPlaylistId = AppSettings.getDefaultPlaylist().getId();
        long newPlaylistId = selectedChannel.getPlaylistId();

        // Ids are compared as longs, so the comparison is by value.
        if (currentPlaylistId != newPlaylistId) {
            delayHandler.postDelayed(showWaitRunnable, 500);

            Completable.create(e -> updateChannelTimestamp(newPlaylistId, e))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onComplete() {
                            delayHandler.removeCallbacks(showWaitRunnable);
                            binding.globalSearchProgressView.getRoot().setVisibility(View.GONE);

                            openChannelDetails(fromArchive);
                            // Dismissing after openChannelDetails lets the player start before
                            // onDismiss runs its EPG and listener callbacks.
                            dismiss();
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();

                            delayHandler.removeCallbacks(showWaitRunnable);
                            binding.globalSearchProgressView.getRoot().setVisibility(View.GONE);

                            AppUtils.showToast(dialog.getContext(), getString(R.string.error_something_went_wrong),
                                    Toast.LENGTH_LONG);
                        }
                    });
        } else {
            openChannelDetails(fromArchive);
            dismiss();
        }
    }

    @SuppressLint("RestrictedApi")
    private void setupToolbarMenu() {
        binding.globalSearchToolbar.inflateMenu(R.menu.global_search_menu);

        if (AppUtils.isTvDevice(dialog.getContext())) {
            // TV layouts get no close icon; elsewhere the navigation button closes through
            // dialog.onBackPressed.
            binding.globalSearchToolbar.setNavigationIcon(null);
        } else {
            binding.globalSearchToolbar.setNavigationIcon(R.drawable.ic_24_close);
        }
        if (binding.globalSearchToolbar.getMenu() != null) {
            Menu menu = binding.globalSearchToolbar.getMenu();
            // MenuBuilder is library-internal, hence the RestrictedApi suppression; this makes
            // overflow items show their checkmark icons.
            if (menu instanceof MenuBuilder) {
                ((MenuBuilder) menu).setOptionalIconsVisible(true);
            }
            favouritesFirstItem = menu.findItem(R.id.global_search_show_favourites_first);
            // The title is formatted with the favourites group name after it passes through
            // AppUtils.decapitalize.
            favouritesFirstItem.setTitle(getString(R.string.global_search_show_favourites_first,
                    AppUtils.decapitalize(GroupNames.getFavoritesName(dialog.getContext()))));
            catchUpOnlyItem = menu.findItem(R.id.global_search_show_catch_up_only);
            searchInDescriptionItem = menu.findItem(R.id.global_search_search_in_description_also);
            allPlaylistsItem = menu.findItem(R.id.global_search_search_in_all_playlists);

            updateMenuIcons();

            SearchManager searchManager = null;

            if (getActivity() != null) {
                searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            }
            // Ties the SearchView to the host activity's searchable configuration when the
            // SearchManager service is available.
            if (searchManager != null) {
                binding.globalSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            }

            // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from opening its full-screen editor in
            // landscape, so results stay visible.
            binding.globalSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH |
                    EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            binding.globalSearchView.setInputType(InputType.TYPE_CLASS_TEXT);
            binding.globalSearchView.setSubmitButtonEnabled(false);

            // Collapse the built-in search view icons so only the text field remains focusable.
            int searchTextView = 0;
            try {
                // The framework ids are looked up by name at runtime. If any lookup or cast fails,
                // the catch below logs it and the remaining views keep their defaults.
                searchTextView = getResources().getIdentifier("android:id/search_src_text", null, null);
                TextView mSearchActionAutoComplete = binding.globalSearchView.findViewById(searchTextView);

                // D-pad right from the text field moves to the options menu item.
                mSearchActionAutoComplete.setNextFocusRightId(R.id.global_search_menu_options);

                mSearchActionAutoComplete.setOnKeyListener(this::onSearchKey);

                int magId = getResources().getIdentifier("android:id/search_mag_icon", null, null);
                ImageView magImage = binding.globalSearchView.findViewById(magId);

                // The drawable is cleared only above API 21. On every version the icon is disabled
                // and shrunk to zero width with weight 0, so it takes no space or focus.
                if (Build.VERSION.SDK_INT > 21) {
                    magImage.setImageDrawable(null);
                }
                magImage.setFocusable(false);
                magImage.setClickable(false);
                magImage.setEnabled(false);
                magImage.setLayoutParams(new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.MATCH_PARENT, 0.0F));

                int goButtonId = getResources().getIdentifier("android:id/search_go_btn", null, null);
                ImageView goImage = binding.globalSearchView.findViewById(goButtonId);

                if (Build.VERSION.SDK_INT > 21) {
                    goImage.setImageDrawable(null);
                }
                goImage.setFocusable(false);
                goImage.setClickable(false);
                goImage.setEnabled(false);
                goImage.setLayoutParams(new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.MATCH_PARENT, 0.0F));

                int closeButtonId = getResources().getIdentifier("android:id/search_close_btn", null, null);
                ImageView closeImage = binding.globalSearchView.findViewById(closeButtonId);

                if (Build.VERSION.SDK_INT > 21) {
                    closeImage.setImageDrawable(null);
                }
                closeImage.setFocusable(false);
                closeImage.setClickable(false);
                closeImage.setEnabled(false);
                closeImage.setLayoutParams(new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.MATCH_PARENT, 0.0F));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The listener is held in a field and not in fragment arguments.
     */
    public static GlobalSearchDialog newInstance(DialogInterface.OnDismissListener dismissListener) {
        GlobalSearchDialog fragment = new GlobalSearchDialog();
        fragment.setDismissListener(dismissListener);

        return fragment;
    }

    private void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private void setupListeners() {
        // A click on the root view, outside the content, closes the dialog.
        binding.getRootView().setOnClickListener(this::onOutsideClick);
        binding.globalSearchToolbar.setNavigationOnClickListener(this::onNavigationClick);
        binding.globalSearchToolbar.setOnMenuItemClickListener(this::onMenuItemSelected);
        binding.globalSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // Each query gets its own signal, and the previous one is cancelled first so
                // anything still holding it sees the cancellation.
                if (searchSignal != null) {
                    searchSignal.cancel();
                    searchSignal = null;
                }
                searchSignal = new CancellationSignal();

                // On TV focus stays in the field; elsewhere clearing focus takes it out of the
                // field, which runs onSearchFocusChanged.
                if (!AppUtils.isTvDevice(dialog.getContext())) {
                    binding.globalSearchView.clearFocus();
                }

                viewModel.search(text, searchSignal);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // The focus listener controls the system bars, which matters most over a fullscreen
        // player.
        binding.globalSearchView.setOnQueryTextFocusChangeListener(this::onSearchFocusChanged);

        // The cancel button is focused by showLoadingRunnable when the spinner appears.
        binding.globalSearchCancelSearch.setOnClickListener(this::cancelSearch);
    }

    /**
     * Chooses the popup theme by layout direction, so the overflow menu opens on the matching
     * side.
     */
    private void setupToolbarTheme() {
        binding.globalSearchToolbar.setTitle(getString(R.string.global_search));

        if (AppUtils.isRtl(dialog.getContext())) {
            binding.globalSearchToolbar.setPopupTheme(
                    R.style.AppTheme_PopupOverlay_RTL);
        } else {
            binding.globalSearchToolbar.setPopupTheme(
                    R.style.AppTheme_PopupOverlay_LTR);
        }
    }

    /**
     * Enter and D-pad center key-downs on the text field are consumed here and only bring back the
     * system bars; other keys go on to default handling.
     */
    private boolean onSearchKey(View view, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                keyCode == KeyEvent.KEYCODE_ENTER) &&
                event.getAction() == KeyEvent.ACTION_DOWN) {

            AppUtils.showSystemBars(dialog.getWindow(), view);
            return true;
        }
        return false;
    }

    private void onOutsideClick(View view) {
        dismiss();
    }

    private void onNavigationClick(View view) {
        // Goes through dialog.onBackPressed, not dismiss, so the suppressBackPress check in the
        // dialog override also applies to this button.
        dialog.onBackPressed();
    }

    /**
     * Each of the four items flips its AppFlags value and swaps its icon to match. Only those four
     * return true; any other id is left to default handling.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.global_search_show_favourites_first) {
            if (AppFlags.isGSShowFavouritesFirst()) {
                favouritesFirstItem.setIcon(ContextCompat.getDrawable(dialog.getContext(), R.drawable.ic_24_accept_off));

                AppFlags.setGSShowFavouritesFirst(false);
            } else {
                favouritesFirstItem.setIcon(ContextCompat.getDrawable(dialog.getContext(), R.drawable.ic_24_accept));

                AppFlags.setGSShowFavouritesFirst(true);
            }

            return true;
        } else if (itemId == R.id.global_search_show_catch_up_only) {
            if (AppFlags.isGSShowCatchupOnly()) {
                catchUpOnlyItem.setIcon(ContextCompat.getDrawable(dialog.getContext(), R.drawable.ic_24_accept_off));

                AppFlags.setGSShowCatchupOnly(false);
            } else {
                catchUpOnlyItem.setIcon(ContextCompat.getDrawable(dialog.getContext(), R.drawable.ic_24_accept));

                AppFlags.setGSShowCatchupOnly(true);
            }

            return true;
        } else if (itemId == R.id.global_search_search_in_description_also) {
            if (AppFlags.isGSSearchInDescriptionAlso()) {
                searchInDescriptionItem.setIcon(ContextCompat.getDrawable(dialog.getContext(), R.drawable.ic_24_accept_off));

                AppFlags.setGSSearchInDescriptionAlso(false);
            } else {
                searchInDescriptionItem.setIcon(ContextCompat.getDrawable(dialog.getContext(), R.drawable.ic_24_accept));

                AppFlags.setGSSearchInDescriptionAlso(true);
            }

            return true;
        } else if (itemId == R.id.global_search_search_in_all_playlists) {
            if (AppFlags.isGSSearchInAllPlaylists()) {
                allPlaylistsItem.setIcon(ContextCompat.getDrawable(dialog.getContext(), R.drawable.ic_24_accept_off));

                AppFlags.setGSSearchInAllPlaylists(false);
            } else {
                allPlaylistsItem.setIcon(ContextCompat.getDrawable(dialog.getContext(), R.drawable.ic_24_accept));

                AppFlags.setGSSearchInAllPlaylists(true);
            }

            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // Teardown order: the view model search and the signal are cancelled, the playlist-switch
        // subscription is disposed, and only then is the binding nulled, because callbacks that
        // run later check binding for null.
        super.onDestroyView();
        if (viewModel != null) {
            viewModel.cancelSearch();
        }
        if (searchSignal != null) {
            searchSignal.cancel();
            searchSignal = null;
        }
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
        binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause closes the dialog, so it is rebuilt fresh, not restored, when the user
        // returns.
        dismiss();
    }

    /**
     * Binding is inflated here with the dialog's context, before onActivityCreated uses it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getContext(), R.style.PopupDialogStyle) {
            @Override
            public void onBackPressed() {
                if (!suppressBackPress) {
                    super.onBackPressed();
                } else {
                    suppressBackPress = false;
                }
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                // When focus comes back over a fullscreen player and the search field is not
                // focused, the system bars are hidden again.
                super.onWindowFocusChanged(hasFocus);
                if (hasFocus && PlayerManager.isPlayerInFullscreen() &&
                        !binding.globalSearchView.hasFocus()) {
                    SystemUiUtils.hideSystemBars(dialog);
                }
            }
        };
        SystemUiUtils.setupCancelableDialog(getActivity(), dialog);

        // Inflated with the dialog's themed context, so the views pick up PopupDialogStyle.
        binding = GlobalSearchBinding.inflate(LayoutInflater.from(dialog.getContext()));

        dialog.setContentView(binding.getRootView());
        // Full width and height make the dialog cover the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setOnKeyListener(this::onDialogKey);

        return dialog;
    }

    @Override
    public boolean onChannelLongPress(Channel channel) {
        if (channel == null) {
            AppUtils.showToast(dialog.getContext(),
                    getString(R.string.source_unexpected_error), Toast.LENGTH_SHORT);

            return false;
        }
        if (getActivity() != null && !getActivity().isFinishing() && !confirmShowing) {
            showConfirmDialog(channel);
            return true;
        }
        return false;
    }

    @Override
    public void onChannelClick(Channel channel) {
        if (channel == null) {
            AppUtils.showToast(dialog.getContext(),
                    getString(R.string.source_unexpected_error), Toast.LENGTH_SHORT);

            return;
        }
        if (getActivity() != null && !getActivity().isFinishing()) {
            selectedChannel = channel;
            Group.GroupBuilder builder = Group.builder();
            builder.name(channel.getGroupName());
            builder.playlistId(channel.getPlaylistId());
            channelArgs = builder.build();

            if (channel.getViewType() == 2) {

                loadChannelAndOpen(false);
            } else {
                if (!AppSettings.isWithinWindow(channel.getBroadcastStart(), channel.getBroadcastEnd())) {
                    if (AppSettings.isPastTime(channel.getBroadcastEnd())) {
                        loadChannelAndOpen(true);
                    } else {
                        showConfirmDialog(channel);
                    }
                } else {
                    if (channel.getCatchupDays() > 0) {
                        ActionDialog catchupDialog = new ActionDialog(false);
                        // The ActionDialog answers through onFirstClick (archive from beginning)
                        // and onSecondClick (live), which onButtonsReady labels.
                        catchupDialog.setTargetFragment(this, 0);
                        catchupDialog.show(getParentFragmentManager(), null);
                    } else {
                        loadChannelAndOpen(false);
                    }
                }
            }
        }
    }

    @Override
    public boolean onItemKey(int keyAction, KeyEvent event, int pressedKey) {
        if ((keyAction == KeyEvent.KEYCODE_DPAD_UP) || (keyAction == KeyEvent.KEYCODE_DPAD_DOWN)) {
            if ((keyAction == KeyEvent.KEYCODE_DPAD_UP) && event.getAction() == KeyEvent.ACTION_DOWN &&
                    pressedKey == 1 && resultsAdapter.isItemFocused(0)) {
                binding.globalSearchView.requestFocus();
            }

            CenterLinearLayoutManager.scrollSpeed = (event.getRepeatCount() > 0) ? 25F : 100F;
            layoutManager.smoothScrollToPosition(binding.globalSearchList, null, pressedKey);
        }

        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Padding and toolbar height are recomputed from the new orientation, because the dialog
        // is not recreated on a configuration change.
        AppUtils.applyPadding(binding.getRootView(), newConfig.orientation);

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) binding.globalSearchAppBar.getLayoutParams();
        // The height is written into the existing LayoutParams object of the app bar.
        lp.height = AppUtils.toolbarHeight(dialog.getContext());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // EPG sync restarts only for ChannelDetailsActivity, pairing with its cancel in onCreate.
        if (getActivity() instanceof ChannelDetailsActivity) {
            PlaylistLoader.startEpgSync(this.dialog.getContext());
        }
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onFirstClick(DialogFragment dialog) {
        loadChannelAndOpen(true);
        dialog.dismiss();
    }

    @Override
    public void onSecondClick(DialogFragment dialog) {
        loadChannelAndOpen(false);
        dialog.dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppUtils.applyPadding(binding.getRootView(), getResources().getConfiguration().orientation);

        setupToolbarTheme();
        setupListeners();
        setupToolbarMenu();
        observeViewModel();
        setupResultsList();
        showRecommendation();
    }

    @Override
    public void onButtonsReady(Button btnFirstOption, Button btnSecondOption) {
        btnFirstOption.setText(R.string.archive_from_beginning);
        btnSecondOption.setText(R.string.media_tab_item_live);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no host or a finishing one dismiss() is called. Otherwise EPG sync is paused while the
        // dialog sits over ChannelDetailsActivity.
        if (getActivity() == null || getActivity().isFinishing()) {
            dismiss();
        } else {
            if (getActivity() instanceof ChannelDetailsActivity) {
                PlaylistLoader.cancelEpgSync();
            }
        }
    }
}
