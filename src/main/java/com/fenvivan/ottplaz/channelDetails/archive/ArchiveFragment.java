/*
 * Shows the current channel's recent programmes as a list, loaded either on an RxJava io thread
 * when the app is in the background or through LoaderManager loader 3 otherwise; both paths end in
 * showArchiveList. That method fills the adapter, finds the row matching the current channel's
 * broadcast start or title, tells the activity which row is current and, while the activity still
 * needs its initial seek, starts playback. Clicking a row rewrites the current channel's broadcast
 * fields from that programme and plays its catch-up URL; a long press opens the programme dialog.
 */
package com.fenvivan.ottplaz.channelDetails.archive;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.source.MediaSource;
import com.fenvivan.R;
import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.channelDetails.ChannelDetailsActivity;
import com.fenvivan.ottplaz.epg.EpgChannelProgram;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.LifecycleObserverHelper;
import com.fenvivan.ottplaz.utils.PlayerManager;
import com.fenvivan.ottplaz.utils.SearchUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * ArchiveFragment displays a list that allows users to select a time
 * frame within which to replay the recorded broadcast
 */
public class ArchiveFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<EpgChannelProgram>> {
    private ChannelDetailsActivity activity;
    private ListView listView;
    private TextView emptyView;
    private ProgressBar loadingSpinner;
    /**
     * Created in onActivityCreated, so it, getArchiveItem and refreshAdapter cannot be used before
     * then.
     */
    public ArchiveListAdapter adapter;
    /**
     * Index of the row matching the current broadcast, or -1 when nothing matched; set by
     * showArchiveList and read by playSelectedArchive.
     */
    private int selectedPosition;
    /**
     * Holds the background Rx load so onDestroyView can cancel it; null until the first background
     * load.
     */
    private Disposable loadDisposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get view components
        View rootView = inflater.inflate(R.layout.fragment_archive, container, false);
        listView = rootView.findViewById(R.id.list_archive);
        emptyView = rootView.findViewById(R.id.archive_empty_view);
        loadingSpinner = rootView.findViewById(R.id.archive_loading_spinner);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be ChannelDetailsActivity; with no host attached, every
        // setup step below is skipped.
        activity = (ChannelDetailsActivity) getActivity();
        if (activity != null) {
            // Registers this fragment with the activity; onDestroyView clears it again.
            activity.epgFragment = this;
            adapter = new ArchiveListAdapter(activity, new ArrayList<>());
            // Adapter and empty view are in place before loadArchive, so showArchiveList always
            // has an adapter to fill.
            listView.setAdapter(adapter);
            listView.setEmptyView(emptyView);
            setupItemClick();
            setupKeyListeners();
            loadArchive();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a background load still running so its result is not delivered to views that no
        // longer exist.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        if (activity.epgFragment != null) {
            activity.epgFragment = null;
        }
    }

    private void setupItemClick() {
        listView.setOnItemClickListener(this::onArchiveItemClick);
    }

    private void setupKeyListeners() {
        listView.setOnKeyListener(this::handleKey);
        listView.setOnItemLongClickListener(this::onArchiveItemLongClick);
        emptyView.setOnKeyListener(this::handleKey);
    }

    /**
     * Acts only on ACTION_DOWN; the matching key-up falls through and returns false. In RTL, right
     * calls the pager.setCurrentItem(0, true) and left focuses the touch view. In LTR only right is handled,
     * and it focuses the touch view.
     */
    private boolean handleKey(View view, int keyCode, KeyEvent event) {
        if (activity != null) {
            if (AppUtils.isRtl(view.getContext())) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    activity.binding.channelsViewPager.setCurrentItem(0, true);
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    activity.binding.videoView.requestFocus();
                    return true;
                }
            } else {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    activity.binding.videoView.requestFocus();
                    return true;
                }
            }
        }
        return false;
    }

    private void onArchiveItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        EpgChannelProgram archiveItem = adapter.getItem(position);
        // A null entry shows an error toast and leaves playback as it was.
        if (archiveItem == null) {
            AppUtils.showToast(activity, getString(R.string.source_unexpected_error), Toast.LENGTH_SHORT);
            return;
        }

        if (activity != null && PlayerManager.getPlayer() != null) {
            // The clicked item becomes the current channel's programme, so the archive URL, the
            // controls and a seek on the programme bar all use its times.
            long broadcastStart = archiveItem.getBroadcastStart();
            long broadcastEnd = archiveItem.getBroadcastEnd();
            Channel channel = AppSettings.getCurrentChannel();
            channel.setBroadcastName(AppUtils.trimOrEmpty(archiveItem.getBroadcastTitle()));
            channel.setBroadcastDescription(AppUtils.trimOrEmpty(archiveItem.getBroadcastDescription()));
            channel.setBroadcastStart(broadcastStart);
            channel.setBroadcastEnd(broadcastEnd);
            // Duration is end minus start; e.g. start 1000 and end 4600 store 3600.
            channel.setBroadcastDurationInSeconds((int) (broadcastEnd - broadcastStart));
            channel.setLoadCatchupBroadcast(true);
            // Written back first so the getCurrentChannel reads in the URL call below see the
            // clicked programme.
            AppSettings.setCurrentChannel(channel);
            activity.initPlayer();
            MediaSource archiveMediaSource = activity.buildMediaSource(AppSettings.buildArchiveUrl(AppSettings.getCurrentChannel().getCatchupType(), AppSettings.getCurrentChannel().getSource(), AppSettings.getCurrentChannel().getCatchupSource(), broadcastStart, broadcastEnd), true);
            // The player is fetched again after initPlayer rather than kept from the check above.
            PlayerManager.getPlayer().setMediaSource(archiveMediaSource);
            PlayerManager.getPlayer().prepare();
            activity.seekToProgramTime(0L, broadcastStart, broadcastEnd);
            // Marks the clicked row as current in the activity, then scrolls it to the top of the
            // list.
            activity.seekToEpgItem(position);
            listView.smoothScrollToPositionFromTop(position, 0);
        }
    }

    private boolean onArchiveItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity != null) {
            activity.showProgramDialog(getArchiveItem(position).getBroadcastTitle(), getArchiveItem(position).getBroadcastDescription(), getArchiveItem(position).getBroadcastStart(), true);
            // Returning true consumes the long press, so the item click listener does not also
            // fire.
            return true;
        }
        return false;
    }

    public EpgChannelProgram getArchiveItem(int position) {
        return adapter.getItem(position);
    }

    public void refreshAdapter() {
        // Rebinds the visible rows, which recomputes their status labels from the activity's
        // current player flags.
        adapter.notifyDataSetChanged();
    }

    public void loadArchive() {
        if (activity != null) {
            showLoading();
            // LoaderManager runs loads only while the fragment is started; this Single runs at
            // once on an io thread and delivers to the main thread.
            if (LifecycleObserverHelper.isInBackground()) {
                loadDisposable = Single.fromCallable(() -> loadArchiveList())
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSuccess(entries -> {
                            showArchiveList(entries);
                        })
                        .doOnError(Throwable::printStackTrace)
                        .subscribe(entries -> { }, throwable -> showArchiveList(null));
            } else {
                // Loader id 3 is shared with the destroyLoader(3) call in onLoadFinished; keep them equal.
                if (LoaderManager.getInstance(this).getLoader(3) == null) {
                    // Loader 3 normally exists only while an earlier load is unfinished, because
                    // onLoadFinished destroys it; restartLoader then drops that load's result and
                    // starts afresh.
                    LoaderManager.getInstance(this).initLoader(3, null, this);
                } else {
                    LoaderManager.getInstance(this).restartLoader(3, null, this);
                }
            }
        }
    }

    private List<EpgChannelProgram> loadArchiveList() {
        return SearchUtils.getRecentPrograms(activity);
    }

    @Override
    public Loader<List<EpgChannelProgram>> onCreateLoader(int i, Bundle bundle) {
        // Id and args are ignored; loader 3 is the only one this fragment creates.
        return new ArchiveLoader(activity);
    }

    @Override
    public void onLoadFinished(Loader<List<EpgChannelProgram>> loader, List<EpgChannelProgram> entries) {
        showArchiveList(entries);
        // Destroying the loader after delivery makes the next loadArchive create a fresh one
        // through initLoader.
        LoaderManager.getInstance(this).destroyLoader(3);
    }

    @Override
    public void onLoaderReset(Loader<List<EpgChannelProgram>> loader) {
        // Empties the list when loader 3 is reset.
        adapter.clear();
    }

    public void showLoading() {
        loadingSpinner.setVisibility(View.VISIBLE);
        // Blanks the empty-view text so only the spinner shows while the list is empty.
        emptyView.setText("");
    }

    private void showArchiveList(List<EpgChannelProgram> entries) {
        loadingSpinner.setVisibility(View.GONE);
        // The not-available text is set first and cleared only when entries arrive, so null and
        // empty lists both show it.
        emptyView.setText(R.string.archive_recordings_not_available);
        adapter.clear();
        if (entries != null && !entries.isEmpty()) {
            adapter.addAll(entries);
            emptyView.setText("");
            // With no match, getPosition returns -1: on the first load the player only resumes,
            // and no row is selected.
            selectedPosition = adapter.getPosition(findCurrentEpg(entries));
            // Passed on even when it is -1.
            activity.seekToEpgItem(selectedPosition);
            // Cleared after one non-empty load, so only the first list starts archive playback;
            // later reloads leave the player alone.
            if (activity.needsInitialSeek) {
                playSelectedArchive();
                activity.needsInitialSeek = false;
            }
            // A negative position, from no match, leaves the selection unchanged.
            if (selectedPosition > -1 && activity.playerActive) {
                listView.setSelection(selectedPosition);
            }
        }
    }

    private void playSelectedArchive() {
        // With a non-negative position this plays the current channel's broadcast window.
        // Otherwise it only calls setPlayWhenReady(true) on the player.
        if (activity == null) return;
        if (selectedPosition > -1) {
            activity.initPlayer();
            // Uses the broadcast times already stored on the current channel, not those of the
            // row; findCurrentEpg matched that row by start time or title.
            MediaSource archiveMediaSource = activity.buildMediaSource(AppSettings.buildArchiveUrl(AppSettings.getCurrentChannel().getCatchupType(), AppSettings.getCurrentChannel().getSource(), AppSettings.getCurrentChannel().getCatchupSource(), AppSettings.getCurrentChannel().getBroadcastStart(), AppSettings.getCurrentChannel().getBroadcastEnd()), true);
            if (PlayerManager.getPlayer() != null) {
                PlayerManager.getPlayer().setMediaSource(archiveMediaSource);
                PlayerManager.getPlayer().prepare();
                activity.seekToProgramTime(0L, AppSettings.getCurrentChannel().getBroadcastStart(), AppSettings.getCurrentChannel().getBroadcastEnd());
            }
        } else {
            if (PlayerManager.getPlayer() != null) {
                PlayerManager.getPlayer().setPlayWhenReady(true);
            }
        }
    }

    private EpgChannelProgram findCurrentEpg(List<EpgChannelProgram> entries) {
        Channel currItem = AppSettings.getCurrentChannel();
        for (EpgChannelProgram item : entries) {
            // The first entry with an equal start wins; e.g. a channel start of 1000 picks the
            // first entry starting at 1000 even if a later one shares it.
            if (item.getBroadcastStart() == currItem.getBroadcastStart()) {
                return item;
            }
        }
        // Fall back to matching by title when the channel has no programme data
        if (currItem.getBroadcastName().contains(getString(R.string.no_data))) {
            for (EpgChannelProgram item : entries) {
                // Titles are trimmed before comparing, as the click handler trims names it stores.
                if (AppUtils.trimOrEmpty(item.getBroadcastTitle()).equals(currItem.getBroadcastName())) {
                    return item;
                }
            }
        }
        return null;
    }
}
