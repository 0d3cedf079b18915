/*
 * Shows the upcoming EPG programs of the current channel in a list and keeps that list in step
 * with playback and EPG updates. onActivityCreated wires the listeners. It then either calls
 * loadEpg directly or, when the channel has no EPG channel id, posts reloadRunnable. That path
 * re-reads the playlist in reloadPrograms, merges EPG fields in applyChannel and then calls
 * loadEpg. loadEpg fetches through LoaderManager loader 2 (a ProgramLoader) in the foreground, or
 * through an RxJava Single in the background. Both paths end in showPrograms, which fills the
 * adapter, picks the empty-state message and may schedule another retry. handler, reloadRunnable
 * and disposables are created in onActivityCreated and released in onDestroyView, so every load
 * depends on that setup having run.
 */
package com.fenvivan.ottplaz.channelDetails.live;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvivan.R;
import com.fenvivan.ottplaz.channelDetails.ChannelDetailsActivity;
import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.epg.EpgChannelProgram;
import com.fenvivan.ottplaz.epg.EpgSourceActivity;
import com.fenvivan.ottplaz.m3u.PlaylistLoader;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.ConfigStore;
import com.fenvivan.ottplaz.utils.EpgUtils;
import com.fenvivan.ottplaz.utils.LifecycleObserverHelper;
import com.fenvivan.ottplaz.utils.PlayerManager;
import com.fenvivan.ottplaz.utils.SearchUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class LiveChannelFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<EpgChannelProgram>> {
    /**
     * Created in onActivityCreated with an empty list; it is filled only by showPrograms and
     * emptied by showPrograms or a loader reset.
     */
    public ProgramListAdapter adapter;
    private TextView emptyView;
    private ListView listView;
    private ProgressBar loadingSpinner;
    private FrameLayout reloadLayout;
    private ImageButton reloadButton;
    public Button addEpgButton;
    /**
     * Host activity, set in onActivityCreated; most handlers do nothing while it is null.
     */
    private ChannelDetailsActivity activity;
    private Handler handler;
    /**
     * Calls retryLoad; showPrograms removes any pending copy before posting a new one.
     */
    private Runnable reloadRunnable;
    /**
     * Holds the Rx subscriptions of both reloadPrograms and the background loadEpg path so
     * onDestroyView can cancel them together.
     */
    private io.reactivex.rxjava3.disposables.CompositeDisposable disposables;

    /**
     * Copies the playlist's EPG channel id and time offset into the stored current channel, then
     * reloads programs and, outside timeshift, the EPG archive. Example: stored image empty and
     * loaded image set takes the loaded one; both set keeps the stored one.
     */
    private void applyChannel(Channel loadedChannel) {
        if (activity == null || loadedChannel == null) {
            return;
        }
        // Take the EPG data of the reloaded channel
        final Channel newChannel = AppSettings.getCurrentChannel();
        newChannel.setEpgChannelId(loadedChannel.getEpgChannelId());
        newChannel.setEpgTimeOffset(loadedChannel.getEpgTimeOffset());
        // We do not replace existing images with the new ones
        if (!loadedChannel.getImage().isEmpty() && newChannel.getImage().isEmpty()) {
            newChannel.setImage(loadedChannel.getImage());
        }
        AppSettings.setCurrentChannel(newChannel);
        loadEpg();
        if (activity.epgFragment != null && !activity.isTimeshift) {
            activity.epgFragment.loadArchive();
        }
    }

    /**
     * Only shows the spinner and clears messages; old rows stay until showPrograms clears the
     * adapter.
     */
    private void showLoading() {
        loadingSpinner.setVisibility(View.VISIBLE);
        emptyView.setText("");
        addEpgButton.setVisibility(View.GONE);
    }

    /**
     * Runs on the main thread for both load paths. It cancels a pending retry first, so the
     * branches below can post at most one new one.
     */
    private void showPrograms(final List<EpgChannelProgram> programs) {
        handler.removeCallbacks(reloadRunnable);
        loadingSpinner.setVisibility(View.GONE);
        emptyView.setText("");
        addEpgButton.setVisibility(View.GONE);
        adapter.clear();
        if (programs == null || programs.isEmpty()) {
            // Empty result: with a non-empty source and an EPG update running, it retries in 10
            // seconds and shows "updating" only if hasNotUpdatedEpg. With no update and no EPG
            // sources, it shows the add-EPG button instead of text. Every other case shows "not
            // available".
            if (!AppSettings.getCurrentChannel().getSource().isEmpty()) {
                if (EpgUtils.isUpdatingEpg()) {
                    handler.postDelayed(reloadRunnable, 10000);
                    if (EpgUtils.hasNotUpdatedEpg()) {
                        emptyView.setText(R.string.epg_is_updating);
                    } else {
                        emptyView.setText(R.string.epg_not_available);
                    }
                } else {
                    if (ConfigStore.getEpgSourcesCount() <= 0) {
                        addEpgButton.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setText(R.string.epg_not_available);
                    }
                }
            } else {
                emptyView.setText(R.string.epg_not_available);
            }
        } else {
            adapter.addAll(programs);
            // A one-item list while the EPG is still updating is also retried after 10 seconds.
            if (programs.size() == 1) {
                if (EpgUtils.isUpdatingEpg()) {
                    handler.postDelayed(reloadRunnable, 10000);
                }
            }
        }
        // Runs for every outcome, empty lists included.
        activity.updateEpgInfo(false);
    }

    /**
     * Reads the current channel from the playlist on the io scheduler and handles it on the main
     * thread. On success, applyChannel merges the EPG data. On error, the stored channel is used
     * as is and loadEpg still runs, so a failed playlist read still ends in a program load.
     */
    private void reloadPrograms() {
        showLoading();
        if (activity.epgFragment != null && !activity.isTimeshift) {
            activity.epgFragment.showLoading();
        }
        Single.<Channel>create(this::emitPlaylist)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Channel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept in disposables so that onDestroyView handles it along with the rest.
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(Channel loadedChannel) {
                        applyChannel(loadedChannel);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        loadEpg();
                    }
                });
    }

    /**
     * Skips the playlist work if the subscription was already disposed, for example by
     * onDestroyView.
     */
    private void emitPlaylist(SingleEmitter<Channel> emitter) {
        if (!emitter.isDisposed()) {
            emitter.onSuccess(PlaylistLoader.applyCurrentProgram(requireContext(), AppSettings.getCurrentChannel()));
        }
    }

    /**
     * Shared D-pad policy for the list, empty view and buttons; true means the key is consumed. In
     * RTL, left with the controls hidden and all other keys fall through to false.
     */
    private boolean handleTvKey(View view, int keyCode, KeyEvent keyEvent) {
        if (activity != null) {
            // In RTL layouts, left and right swap roles. Left with the controls visible calls
            // pager.setCurrentItem(1, true). Right moves focus to the channel tab.
            if (AppUtils.isRtl(view.getContext())) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && activity.binding.controlsView.getVisibility() == View.VISIBLE) {
                    activity.binding.channelsViewPager.setCurrentItem(1, true);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    activity.binding.channelTabs.requestFocus();
                    return true;
                }
            } else {
                // In left-to-right layouts, only a right press with the controls hidden is
                // consumed, so focus search does not run for it. With the controls shown, the
                // press passes on to normal focus handling.
                return keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && activity.binding.controlsView.getVisibility() != View.VISIBLE;
            }
        }
        return false;
    }

    /**
     * Only looks up views; the adapter, listeners and first load wait for onActivityCreated, which
     * needs the host activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View fragmentView = inflater.inflate(R.layout.fragment_live, viewGroup, false);
        listView = fragmentView.findViewById(R.id.list_live);
        emptyView = fragmentView.findViewById(R.id.live_empty_view);
        reloadLayout = fragmentView.findViewById(R.id.live_reload_list);
        loadingSpinner = fragmentView.findViewById(R.id.live_loading_spinner);
        reloadButton = fragmentView.findViewById(R.id.live_reload_button);
        addEpgButton = fragmentView.findViewById(R.id.list_add_epg);
        return fragmentView;
    }

    /**
     * Ignores the id and bundle, so every loader this fragment starts is a ProgramLoader bound to
     * the host activity.
     */
    @Override
    public Loader<List<EpgChannelProgram>> onCreateLoader(int i, Bundle bundle) {
        return new ProgramLoader(activity);
    }

    @Override
    public void onLoadFinished(Loader<List<EpgChannelProgram>> loader, List<EpgChannelProgram> programs) {
        showPrograms(programs);
        // Destroying loader 2 after each result means the next loadEpg finds no loader and calls
        // initLoader, which starts a fresh load instead of redelivering this list. restartLoader
        // is reached only while a load is still in flight.
        LoaderManager.getInstance(this).destroyLoader(2);
    }

    @Override
    public void onLoaderReset(Loader<List<EpgChannelProgram>> loader) {
        adapter.clear();
    }

    /**
     * Rebinding the rows makes ProgramListAdapter re-evaluate its playing- and timeshift-based
     * time labels without reloading data.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Cancels the queued retry and disposes every Rx load so their callbacks do not reach the
     * destroyed views. A disposed CompositeDisposable also disposes anything added later, which is
     * why onActivityCreated creates a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(reloadRunnable);
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
        if (activity != null) {
            // Clears the back-reference that onActivityCreated set on the activity.
            activity.channelListFragment = null;
        }
    }

    /**
     * Both branches end in showPrograms on the main thread.
     */
    public void loadEpg() {
        if (activity != null) {
            showLoading();
            if (LifecycleObserverHelper.isInBackground()) {
                // In background, load with RxJava instead of the loader
                disposables.add(Single.fromCallable(this::fetchPrograms)
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSuccess(this::showPrograms)
                        .doOnError(Throwable::printStackTrace)
                        .subscribe(programs -> { }, throwable -> showPrograms(null)));
            } else {
                if (LoaderManager.getInstance(this).getLoader(2) == null) {
                    // The loader not exists, so we init it the first time.
                    LoaderManager.getInstance(this).initLoader(2, null, this);
                } else {
                    // The loader already exists, so we can reload it
                    LoaderManager.getInstance(this).restartLoader(2, null, this);
                }
            }
        }
    }

    /**
     * Same query that ProgramLoader runs, here called on the io scheduler for the background path.
     */
    private List fetchPrograms() {
        return SearchUtils.getUpcomingPrograms(activity);
    }

    private void setupReloadButton() {
        reloadButton.setOnClickListener(this::onReloadClick);
    }

    private void setupListClicks() {
        listView.setOnItemClickListener(this::onListItemClicked);
        listView.setOnItemLongClickListener(this::onListItemLongClicked);
    }

    private void setupKeyListeners() {
        reloadButton.setOnKeyListener(this::onReloadButtonKey);
        addEpgButton.setOnKeyListener(this::onAddEpgKey);
        listView.setOnKeyListener(this::onListKey);
        listView.setOnFocusChangeListener(this::onListFocusChange);
        emptyView.setOnKeyListener(this::onEmptyViewKey);
        emptyView.setOnFocusChangeListener(this::onEmptyViewFocus);
    }

    private void setupAddEpgButton() {
        addEpgButton.setOnClickListener(this::openEpgSource);
    }

    /**
     * Opens the EPG source screen with FLAG_ACTIVITY_CLEAR_TOP and also finishes this channel
     * details activity.
     */
    private void openEpgSource(View view) {
        final Intent intent = new Intent(getActivity(), EpgSourceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        activity.finish();
    }

    /**
     * Row 0 re-initialises the player and reloads the channel source. Any other row opens the
     * program dialog with that row's title, description and start.
     */
    private void onListItemClicked(AdapterView ignored, View view, int position, long id) {
        if (activity != null) {
            if (position == 0) {
                activity.initPlayer();
                activity.reloadChannelSource(true);
            } else {
                activity.showProgramDialog(
                        getProgram(position).getBroadcastTitle(),
                        getProgram(position).getBroadcastDescription(),
                        getProgram(position).getBroadcastStart(),
                        false);
            }
        }
    }

    /**
     * Opens the dialog for every row, row 0 included. Returning true consumes the press, so the
     * item click does not also run.
     */
    private boolean onListItemLongClicked(AdapterView ignored, View view, int position, long id) {
        if (activity != null) {
            activity.showProgramDialog(
                    getProgram(position).getBroadcastTitle(),
                    getProgram(position).getBroadcastDescription(),
                    getProgram(position).getBroadcastStart(),
                    false);
            return true;
        }
        return false;
    }

    /**
     * Tags the list on every key event that reaches the empty view, whether or not it is handled,
     * then applies the shared D-pad policy.
     */
    private boolean onEmptyViewKey(View view, int keyCode, KeyEvent keyEvent) {
        listView.setTag("liveList");
        return handleTvKey(view, keyCode, keyEvent);
    }

    /**
     * Forwards focus to the reload button when the reload panel is shown, otherwise to a visible
     * add-EPG button. If neither applies, the empty view keeps focus.
     */
    private void onEmptyViewFocus(View view, boolean focused) {
        if (focused) {
            if (reloadLayout.getVisibility() == View.VISIBLE) {
                reloadButton.requestFocus();
            } else {
                if (addEpgButton.getVisibility() == View.VISIBLE) {
                    addEpgButton.requestFocus();
                }
            }
        }
    }

    /**
     * Enter and D-pad center trigger the click directly. Up and down are swallowed so focus stays
     * on the button, and other keys follow handleTvKey.
     */
    private boolean onReloadButtonKey(View view, int keyCode, KeyEvent keyEvent) {
        if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            reloadButton.callOnClick();
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP)
                && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return handleTvKey(view, keyCode, keyEvent);
    }

    /**
     * Up and down are consumed so focus stays on the add-EPG button; other keys follow
     * handleTvKey.
     */
    private boolean onAddEpgKey(View view, int keyCode, KeyEvent keyEvent) {
        if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP)
                && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return handleTvKey(view, keyCode, keyEvent);
    }

    private boolean onListKey(View view, int keyCode, KeyEvent keyEvent) {
        listView.setTag("liveList");
        return handleTvKey(view, keyCode, keyEvent);
    }

    /**
     * During timeshift, focus that lands on the list is moved to the reload button.
     */
    private void onListFocusChange(View view, boolean focused) {
        if (focused) {
            if (activity.isTimeshift) {
                reloadButton.requestFocus();
            }
        }
    }

    /**
     * Does nothing until a player exists. Rotating to the current rotation plus 360 spins a full
     * turn on each tap, even after earlier taps. The reload runs only when the animation ends.
     */
    private void onReloadClick(View view) {
        if (activity != null && PlayerManager.getPlayer() != null) {
            reloadButton.animate().rotation(reloadButton.getRotation() + 360).withEndAction(this::reloadAfterAnimation).start();
        }
    }

    /**
     * Hides the reload panel and re-enables the list, restarts the player on the channel source,
     * then re-reads the playlist and programs.
     */
    private void reloadAfterAnimation() {
        setListVisible(false);
        activity.initPlayer();
        activity.reloadChannelSource(true);
        reloadPrograms();
    }

    /**
     * Body of reloadRunnable, posted from onActivityCreated and showPrograms; skipped when there
     * is no host activity.
     */
    private void retryLoad() {
        if (activity != null) {
            reloadPrograms();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (ChannelDetailsActivity) getActivity();
        // A new CompositeDisposable is made on each view creation, because onDestroyView disposes
        // the previous one.
        disposables = new io.reactivex.rxjava3.disposables.CompositeDisposable();
        if (activity != null) {
            activity.channelListFragment = this;
            adapter = new ProgramListAdapter(activity, new ArrayList<>());
            listView.setAdapter(adapter);
            listView.setEmptyView(emptyView);
            reloadLayout.setVisibility(View.GONE);
            addEpgButton.setVisibility(View.GONE);
            setupReloadButton();
            setupListClicks();
            setupKeyListeners();
            setupAddEpgButton();
            // Created before the first load because showPrograms and onDestroyView call
            // removeCallbacks on them.
            handler = new Handler(Looper.getMainLooper());
            reloadRunnable = this::retryLoad;
            // With EPG channel id 0, the posted retry re-reads the playlist first so applyChannel
            // can fill the id before loadEpg. A non-zero id loads programs directly.
            if (AppSettings.getCurrentChannel().getEpgChannelId() == 0) {
                handler.post(reloadRunnable);
            } else {
                loadEpg();
            }
        }
    }

    /**
     * The argument controls the reload panel. true shows it, hides the spinner and add-EPG button
     * and disables the list; false hides it and enables the list.
     */
    public void setListVisible(boolean reloadVisible) {
        if (reloadVisible) {
            addEpgButton.setVisibility(View.GONE);
            loadingSpinner.setVisibility(View.GONE);
            reloadLayout.setVisibility(View.VISIBLE);
            listView.setEnabled(false);
        } else {
            reloadLayout.setVisibility(View.GONE);
            listView.setEnabled(true);
        }
    }

    /**
     * Position is an adapter index; ArrayAdapter.getItem throws for positions outside the list.
     */
    public EpgChannelProgram getProgram(int position) {
        return adapter.getItem(position);
    }
}
