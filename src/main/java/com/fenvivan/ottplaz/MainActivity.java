/*
 * Runs the main screen: it inflates MainBinding, keeps a single GroupFragment in the
 * group_fragment container, and sends the toolbar search text to that fragment's adapter filter.
 * Each onResume may first show BillingFragment. It then runs refreshContent, which resets the
 * database's default playlist from AppSettings on an io thread, writes the outcome back, and has
 * GroupFragment rebuild its adapter and load groups on the main thread. The playlist button and
 * the dim background both toggle the drop-down. Each opening reads the enabled playlists off the
 * main thread into PlaylistAdapter. Every subscription goes into disposables, which onDestroy
 * disposes.
 */
package com.fenvivan.ottplaz;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenvivan.R;
import com.fenvivan.ottplaz.binding.MainBinding;
import com.fenvivan.ottplaz.database.PlaylistDatabase;
import com.fenvivan.ottplaz.database.dao.PlaylistDao;
import com.fenvivan.ottplaz.groups.GroupFragment;
import com.fenvivan.ottplaz.playlists.Playlist;
import com.fenvivan.ottplaz.playlists.PlaylistAdapter;
import com.fenvivan.ottplaz.settings.BillingFragment;
import com.fenvivan.ottplaz.settings.SettingsActivity;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the playlist drop-down in the toolbar, the group filter, the settings item and
 * GroupFragment with the default playlist's groups. The ad banner stays empty.
 */
public class MainActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    /**
     * Set in onCreate and null before it, so nothing may read it earlier.
     */
    public MainBinding binding;

    /**
     * Null until onCreateOptionsMenu runs; its text changes arrive in onQueryTextChange.
     */
    public SearchView searchView;

    /**
     * Holds every Rx subscription of this screen; once it is disposed in onDestroy, RxJava
     * disposes anything added later straight away.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The list handed to PlaylistAdapter in onCreate; it starts empty and fills only when the
     * drop-down opens.
     */
    private final List<Playlist> playlists = new ArrayList<>();

    private GroupFragment groupFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = MainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // After a recreation the fragment manager can already hold the fragment, so it is reused
        // instead of a second one being added.
        groupFragment = (GroupFragment) getSupportFragmentManager().findFragmentById(R.id.group_fragment);
        if (groupFragment == null) {
            groupFragment = new GroupFragment();
            // commitNow attaches the fragment synchronously, so it exists before onResume calls
            // refreshContent.
            getSupportFragmentManager().beginTransaction().replace(R.id.group_fragment, groupFragment).commitNow();
        }

        binding.popupDropDownList.setLayoutManager(new LinearLayoutManager(this));
        binding.popupDropDownList.setAdapter(new PlaylistAdapter(this, playlists, 1));
        // The button and the dimmed backdrop share one toggle, so a tap outside the open list
        // closes it.
        binding.playlistPopupButton.setOnClickListener(this::onMenuButtonClicked);
        binding.dimBackground.setOnClickListener(this::onMenuButtonClicked);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set by the settings' purchase row, which finishes back to this screen.
        if (AppFlags.isShowPurchaseDialog()) {
            // The flag is cleared before the dialog shows, so later resumes do not show it again.
            AppFlags.setShowPurchaseDialog(false);
            new BillingFragment().show(getSupportFragmentManager(), null);
        }

        // Runs on every resume, so choices changed in settings are picked up on return.
        refreshContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposing stops pending default-playlist and drop-down loads from calling back into a
        // destroyed activity.
        disposables.dispose();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_items, menu);

        searchView = (SearchView) menu.findItem(R.id.main_search).getActionView();
        searchView.setQueryHint(getString(R.string.app_search));
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.main_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The adapter can still be null here, and text typed then is not filtered.
        if (groupFragment.adapter != null) {
            groupFragment.adapter.getFilter().filter(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // False leaves submit to the SearchView's own handling; filtering already happens on each
        // change.
        return false;
    }

    /**
     * Makes the playlist chosen in AppSettings the database's default one (or the first enabled
     * playlist when there is none), which GroupsLoader reads, then loads its groups.
     */
    public void refreshContent() {
        // The database work runs on an io thread, loadContent runs on the main thread only after
        // it completes, and errors are only printed.
        disposables.add(Completable.fromAction(this::selectDefaultPlaylist)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::loadContent, Throwable::printStackTrace));
    }

    private void selectDefaultPlaylist() {
        PlaylistDao playlistDao = PlaylistDatabase.getInstance(this).getPlaylistDao();
        // The old default is cleared first; if the id from AppSettings matches no row, getDefault
        // then returns null and the fallback below runs.
        playlistDao.clearDefault();
        playlistDao.setDefault(AppSettings.getDefaultPlaylist().getId());
        if (playlistDao.getDefault() == null) {
            playlistDao.setFirstEnabledDefault();
        }
        // Read again so that whatever ended up as default, the fallback's pick or none, is what
        // AppSettings stores.
        Playlist playlist = playlistDao.getDefault();
        if (playlist != null) {
            AppSettings.setDefaultPlaylist(playlist);
        } else {
            // No default could be found, so the stored choice is cleared.
            AppSettings.clearDefaultPlaylist();
        }
    }

    private void loadContent() {
        // The fragment's view may not exist yet when the load completes, and then nothing is
        // loaded here.
        if (groupFragment.getView() != null) {
            groupFragment.setupAdapter();
            groupFragment.loadGroups();
        }
    }

    /**
     * Opens or closes the playlist drop-down; opening it lists the enabled playlists.
     */
    private void onMenuButtonClicked(View view) {
        // Whether to open is decided from the container's current visibility, so the same handler
        // closes it on the next tap.
        boolean open = binding.popupDropDownContainer.getVisibility() != View.VISIBLE;
        binding.playlistPopupButton.toggleArrow();
        binding.popupDropDownContainer.setVisibility(open ? View.VISIBLE : View.GONE);
        binding.dimBackground.setVisibility(open ? View.VISIBLE : View.GONE);
        if (open) {
            // The list is read fresh on each opening, so playlists enabled or disabled in settings
            // show up.
            disposables.add(Single.fromCallable(() -> PlaylistDatabase.getInstance(this).getPlaylistDao().getAllEnabled())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showPlaylists, Throwable::printStackTrace));
        }
    }

    private void showPlaylists(List<Playlist> list) {
        ((PlaylistAdapter) binding.popupDropDownList.getAdapter()).replacePlaylists(list);
        // The empty view takes the list's place when no playlist is enabled.
        binding.popupDropDownEmptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
