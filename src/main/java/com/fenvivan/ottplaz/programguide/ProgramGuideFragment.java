/*
 * Shows one channel's program guide as a list and handles taps on its rows, inside either
 * ChannelDetailsActivity or ChannelListActivity. onActivityCreated creates the disposable
 * container and calls loadChannel, which refreshes the channel's EPG fields through PlaylistLoader
 * on an IO thread. loadPrograms then sets a fresh adapter and starts loader 5, and onLoadFinished
 * fills the adapter, scrolls to the current program and destroys the loader. The channel field is
 * shared by all of these steps and by the tap handlers, which write the tapped program into it
 * before playback. The host activity's dialogShowing or sortEnabled flag stops a second details
 * dialog from opening, and the ActionDialog callbacks choose archive or live playback for a
 * program that is on air.
 */
package com.fenvivan.ottplaz.programguide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.fenvivan.R;
import com.fenvivan.ottplaz.BaseFragment;
import com.fenvivan.ottplaz.SwipeGestureListener;
import com.fenvivan.ottplaz.binding.ProgramGuideBinding;
import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.channelDetails.ChannelDetailsActivity;
import com.fenvivan.ottplaz.channelList.ChannelListActivity;
import com.fenvivan.ottplaz.dialogs.ActionDialog;
import com.fenvivan.ottplaz.dialogs.ProgramDetailsDialog;
import com.fenvivan.ottplaz.epg.EpgChannelProgram;
import com.fenvivan.ottplaz.groups.Group;
import com.fenvivan.ottplaz.m3u.PlaylistLoader;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.PlayerManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ProgramGuideFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<EpgChannelProgram>>, ActionDialog.ActionListener {

    /**
     * Holds the subscription of the current channel refresh so that a newer load or onDestroyView
     * can cancel it.
     */
    private CompositeDisposable disposables;
    private ProgramGuideAdapter adapter;
    private ProgramGuideBinding binding;
    private Activity activity;
    private Group group;
    private Channel channel;
    /**
     * channelId and channelSlug name the selected channel; isSelectedChannel and the adapter
     * compare them with the channel's name and source.
     */
    private String channelId;
    private String channelSlug;
    /**
     * True when the channel has catchup days. It decides between playing a tapped program at once
     * and asking archive versus live, and it is passed to the adapter as its recording flag.
     */
    private boolean hasArchive;
    /**
     * The list's size in pixels, used by scrollToCurrent to measure a row and center it.
     */
    private int listHeight;
    private int listWidth;

    /**
     * Stores every value straight in fields through initArguments; no arguments bundle is set.
     */
    public static ProgramGuideFragment newInstance(Activity activity, int height, int width, Channel channel, Group group, String channelId, String channelSlug) {
        ProgramGuideFragment programGuideFragment = new ProgramGuideFragment();
        programGuideFragment.initArguments(activity, height, width, channel, group, channelId, channelSlug);
        return programGuideFragment;
    }

    /**
     * Main-thread handler for the delayed loading spinner: loadChannel posts showLoadingRunnable,
     * and loadChannel, onLoadFinished and onDestroyView remove it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable showLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            // onDestroyView sets binding to null; this check skips a run that arrives later.
            if (binding != null) {
                binding.loadingSpinnerBackground.setVisibility(View.VISIBLE);
                binding.loadingSpinnerBackground.requestFocus();
            }
        }
    };

    private EpgChannelProgram getProgramAt(int position) {
        return adapter.getItem(position);
    }

    /**
     * Finds the row to bring into view. Inside ChannelDetailsActivity on the selected channel,
     * that is the program whose start equals the current channel's stored broadcast start, or,
     * when the stored name contains the no_data text, the first program whose trimmed title equals
     * that name. Everywhere else it is the first program on air now.
     */
    private void scrollToCurrent(List<EpgChannelProgram> items) {
        EpgChannelProgram now = null;
        Channel savedChannel = AppSettings.getCurrentChannel();
        // The list takes focus before the selection below is set.
        binding.guideList.requestFocus();
        if (isSelectedChannel() && activity instanceof ChannelDetailsActivity) {
            for (EpgChannelProgram program: items) {
                if (program.getBroadcastStart() == savedChannel.getBroadcastStart()) {
                    now = program;
                    break;
                }
            }
            if (now == null && savedChannel.getBroadcastName().contains(getString(R.string.no_data))) {
                for (EpgChannelProgram program: items) {
                    if (AppUtils.trimOrEmpty(program.getBroadcastTitle()).equals(savedChannel.getBroadcastName())) {
                        now = program;
                        break;
                    }
                }
            }
        } else {
            for (EpgChannelProgram program: items) {
                if (program.getBroadcastStart() <= AppUtils.nowSeconds() && program.getBroadcastEnd() >= AppUtils.nowSeconds()) {
                    now = program;
                    break;
                }
            }
        }

        // Gives -1 when no program matched and now stayed null.
        int position = adapter.getPosition(now);

        if (position > -1) {
            int height;
            // Binds a detached row and measures it at the exact list width with unbounded height
            // to learn its height.
            View item = adapter.getView(position, null, binding.guideList);
            item.measure(View.MeasureSpec.makeMeasureSpec(listWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height = item.getMeasuredHeight();
            // Centers the row: with a list 800 px high and a row 100 px high the offset is 350. An
            // offset of zero or less leaves the scroll position as it is.
            int offset = listHeight / 2 - height / 2;
            if (offset > 0) {
                binding.guideList.setSelectionFromTop(position, offset);
            }
        } else {
            // No match jumps to the last item. onLoadFinished calls this only with a non-empty
            // list, so the index is never -1.
            binding.guideList.setSelection(items.size() - 1);
        }
    }

    private void initArguments(Activity activity, int height, int width, Channel channel, Group group, String channelId, String channelSlug) {
        this.activity = activity;
        this.channelId = channelId;
        this.channelSlug = channelSlug;
        this.channel = channel;
        this.group = group;
        this.listHeight = height;
        this.listWidth = width;
    }

    private void setItemListeners() {
        // Both handlers resolve the row through this fragment's adapter field, which loadPrograms
        // replaces on each load.
        binding.guideList.setOnItemClickListener(this::onProgramClick);
        binding.guideList.setOnItemLongClickListener(this::onProgramLongClick);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setTouchListeners() {
        // Swipe handling exists only inside ChannelDetailsActivity: a left fling on the list or on
        // the empty view calls videoSwipe(true), and a right fling calls videoSwipe(false).
        if (activity instanceof ChannelDetailsActivity) {
            ChannelDetailsActivity channelDetailsActivity = (ChannelDetailsActivity) activity;

            binding.guideList.setOnTouchListener(new View.OnTouchListener() {
                private final GestureDetector gestureDetector = new GestureDetector(activity, new SwipeGestureListener() {
                    @Override
                    public boolean onFlingDirection(SwipeDirection direction) {
                        if (direction == SwipeDirection.left) {
                            channelDetailsActivity.infoDialog.videoSwipe(true);
                        }
                        if (direction == SwipeDirection.right) {
                            channelDetailsActivity.infoDialog.videoSwipe(false);
                        }
                        return true;
                    }
                });

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    // Returning false leaves the touch unconsumed, so the list still scrolls and
                    // receives its clicks.
                    return false;
                }
            });

            binding.emptyView.setOnTouchListener(new View.OnTouchListener() {
                private final GestureDetector gestureDetector = new GestureDetector(activity, new SwipeGestureListener() {
                    @Override
                    public boolean onFlingDirection(SwipeDirection direction) {
                        if (direction == SwipeDirection.left) {
                            channelDetailsActivity.infoDialog.videoSwipe(true);
                        }
                        if (direction == SwipeDirection.right) {
                            channelDetailsActivity.infoDialog.videoSwipe(false);
                        }
                        return true;
                    }
                });

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return false;
                }
            });
        }
    }

    /**
     * A past or on-air program is copied into channel (trimmed title and description, start, end
     * and int duration) and played; a future program only opens a details dialog.
     */
    private void onProgramClick(AdapterView<?> parent, View view, int position, long id) {
        EpgChannelProgram program = adapter.getItem(position);
        if (program == null || activity == null) {
            AppUtils.showToast(view.getContext(), getString(R.string.source_unexpected_error), Toast.LENGTH_SHORT);
            return;
        }
        // Uses the same inclusive on-air test as the adapter.
        boolean live = program.getBroadcastStart() <= AppUtils.nowSeconds()
                && program.getBroadcastEnd() >= AppUtils.nowSeconds();
        if (activity instanceof ChannelDetailsActivity) {
            ChannelDetailsActivity channelDetailsActivity = (ChannelDetailsActivity) activity;
            // Taps do nothing until the activity's channel list and EPG fragments both exist.
            if (channelDetailsActivity.channelListFragment == null || channelDetailsActivity.epgFragment == null) {
                return;
            }
            if (AppUtils.nowSeconds() > program.getBroadcastEnd() || live) {
                channel.setBroadcastName(AppUtils.trimOrEmpty(program.getBroadcastTitle()));
                channel.setBroadcastDescription(AppUtils.trimOrEmpty(program.getBroadcastDescription()));
                channel.setBroadcastStart(program.getBroadcastStart());
                channel.setBroadcastEnd(program.getBroadcastEnd());
                channel.setBroadcastDurationInSeconds((int) (program.getBroadcastEnd() - program.getBroadcastStart()));
                // A past program, or any program on a channel without archive, plays at once with
                // hasArchive as the archive flag. A program on air on a channel with archive opens
                // ActionDialog, whose buttons reach onFirstClick or onSecondClick through the
                // target fragment.
                if (!live || !hasArchive) {
                    channelDetailsActivity.playChannel(channel, group, hasArchive);
                    channelDetailsActivity.onBackPressed();
                } else {
                    BaseFragment actionDialog = new ActionDialog(false);
                    actionDialog.setTargetFragment(this, 0);
                    actionDialog.show(getParentFragmentManager(), null);
                }
            } else {
                // dialogShowing is set before the dialog opens and cleared by its dismiss
                // callback, so repeated taps open only one dialog.
                if (channelDetailsActivity.dialogShowing) {
                    return;
                }
                channelDetailsActivity.dialogShowing = true;
                channelDetailsActivity.showControls(false, 0, 5000);
                BaseFragment dialog = ProgramDetailsDialog.newInstanceWithoutPlayer(program.getBroadcastTitle(), program.getBroadcastDescription(), dialog1 -> channelDetailsActivity.dialogShowing = false);
                dialog.show(getChildFragmentManager(), null);
            }
        }
        // Same choice from the channel list, but playback starts by storing the channel in
        // AppSettings with its catchup flag and opening ChannelDetailsActivity.
        if (activity instanceof ChannelListActivity) {
            ChannelListActivity channelListActivity = (ChannelListActivity) activity;
            if (AppUtils.nowSeconds() > program.getBroadcastEnd() || live) {
                channel.setBroadcastName(AppUtils.trimOrEmpty(program.getBroadcastTitle()));
                channel.setBroadcastDescription(AppUtils.trimOrEmpty(program.getBroadcastDescription()));
                channel.setBroadcastStart(program.getBroadcastStart());
                channel.setBroadcastEnd(program.getBroadcastEnd());
                channel.setBroadcastDurationInSeconds((int) (program.getBroadcastEnd() - program.getBroadcastStart()));
                if (!live || !hasArchive) {
                    channel.setLoadCatchupBroadcast(hasArchive);
                    AppSettings.setCurrentChannel(channel);
                    channelListActivity.startActivity(new Intent(channelListActivity, ChannelDetailsActivity.class));
                } else {
                    BaseFragment actionDialog = new ActionDialog(false);
                    actionDialog.setTargetFragment(this, 0);
                    actionDialog.show(getParentFragmentManager(), null);
                }
            } else {
                // sortEnabled serves as the open-dialog flag here and is cleared when the dialog
                // is dismissed.
                if (channelListActivity.sortEnabled) {
                    return;
                }
                channelListActivity.sortEnabled = true;
                BaseFragment dialog = ProgramDetailsDialog.newInstanceWithoutPlayer(program.getBroadcastTitle(), program.getBroadcastDescription(), dialog1 -> channelListActivity.sortEnabled = false);
                dialog.show(getChildFragmentManager(), null);
            }
        }
    }

    /**
     * Opens a details dialog for the pressed program. In ChannelDetailsActivity the dialog also
     * gets the player and, as a second entry, the program matching the current channel's stored
     * broadcast start. Returns true only when a dialog opened and false otherwise.
     */
    private boolean onProgramLongClick(AdapterView<?> parent, View view, int position, long id) {
        String firstProgramName = "";
        String firstProgramDescription = "";
        String secondProgramName = "";
        String secondProgramDescription = "";
        // Empty strings and zero starts stand for a missing program.
        long firstProgramStart = 0;
        long secondProgramStart = 0;
        EpgChannelProgram program = getProgramAt(position);

        if (program != null) {
            firstProgramName = program.getBroadcastTitle();
            firstProgramDescription = program.getBroadcastDescription();
            firstProgramStart = program.getBroadcastStart();
        }

        if (activity instanceof ChannelDetailsActivity) {
            ChannelDetailsActivity channelDetailsActivity = (ChannelDetailsActivity) activity;
            if (!channelDetailsActivity.dialogShowing) {
                channelDetailsActivity.dialogShowing = true;
                // The second entry is looked up only when this guide shows the selected channel;
                // otherwise its fields stay empty.
                if (isSelectedChannel()) {
                    for (EpgChannelProgram selectedProgram : adapter.getPrograms()) {
                        if (selectedProgram.getBroadcastStart() == AppSettings.getCurrentChannel().getBroadcastStart()) {
                            secondProgramName = selectedProgram.getBroadcastTitle();
                            secondProgramDescription = selectedProgram.getBroadcastDescription();
                            secondProgramStart = selectedProgram.getBroadcastStart();
                            break;
                        }
                    }
                }

                channelDetailsActivity.showControls(false, 0, 5000);
                BaseFragment programDetailsDialog = ProgramDetailsDialog.newInstance(
                        PlayerManager.getPlayer(), firstProgramName, firstProgramDescription, firstProgramStart,
                        secondProgramName, secondProgramDescription, secondProgramStart,
                        channelDetailsActivity.playing, channelDetailsActivity.playing,
                        dialog -> channelDetailsActivity.dialogShowing = false);
                programDetailsDialog.show(channelDetailsActivity.getSupportFragmentManager(), null);
                return true;
            }
        }

        if (activity instanceof ChannelListActivity) {
            ChannelListActivity channelListActivity = (ChannelListActivity) activity;
            if (!channelListActivity.sortEnabled) {
                channelListActivity.sortEnabled = true;
                BaseFragment programDetailsDialog = ProgramDetailsDialog.newInstanceWithoutPlayer(firstProgramName, firstProgramDescription, dialog -> channelListActivity.sortEnabled = false);
                programDetailsDialog.show(channelListActivity.getSupportFragmentManager(), null);
                return true;
            }
        }

        return false;
    }

    /**
     * Runs on the IO scheduler and skips onSuccess once the subscription is disposed, for example
     * after loadChannel clears disposables or the view is destroyed.
     */
    private void emitChannelData(Channel channel, SingleEmitter<Channel> emitter) {
        if (!emitter.isDisposed()) {
            emitter.onSuccess(PlaylistLoader.applyCurrentProgram(activity, channel));
        }
    }

    private void loadPrograms(Channel newChannel) {
        // A null newChannel keeps the current channel and hasArchive.
        if (newChannel != null) {
            channel = newChannel;
            hasArchive = channel.getCatchupDays() > 0;
        }
        if (activity != null) {
            // The new adapter starts empty and the loader fills it. Its selected check compares
            // the channel's name and source with channelId and channelSlug.
            adapter = new ProgramGuideAdapter(activity, new ArrayList<>(), hasArchive, channel.getName(), channel.getSource(), channelId, channelSlug);
            binding.guideList.setAdapter(adapter);
            // onLoadFinished destroys loader 5, so usually initLoader runs; restartLoader replaces
            // a loader that still exists with one built from the current channel.
            if (LoaderManager.getInstance(this).getLoader(5) == null) {
                LoaderManager.getInstance(this).initLoader(5, null, this);
            } else {
                LoaderManager.getInstance(this).restartLoader(5, null, this);
            }
        }
    }

    /**
     * Both must hold: the channel's name equals channelId and its source equals channelSlug.
     */
    private boolean isSelectedChannel() {
        return channel.getName().equals(channelId) && channel.getSource().equals(channelSlug);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ProgramGuideBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.clear();
        }
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
        // Removing the callback keeps a pending spinner post from running after the view is gone.
        handler.removeCallbacks(showLoadingRunnable);
        // Nulled last; showLoadingRunnable and loadChannel check for null before touching views.
        binding = null;
    }

    @NonNull
    @Override
    public Loader<List<EpgChannelProgram>> onCreateLoader(int id, @Nullable Bundle args) {
        // Reads the catchup days and the EPG channel id when the loader is created, so the loader
        // uses the channel as it was when loadPrograms ran.
        return new ProgramGuideLoader(activity, channel.getCatchupDays(), channel.getEpgChannelId());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<EpgChannelProgram>> loader, List<EpgChannelProgram> items) {
        // Old rows, the empty text and any pending spinner are cleared before the new result is
        // shown.
        binding.emptyView.setText("");
        if (adapter != null) {
            adapter.clear();
        }
        handler.removeCallbacks(showLoadingRunnable);
        binding.loadingSpinnerBackground.setVisibility(View.GONE);
        // Non-empty results fill the adapter and scroll to the current program. Null or empty
        // results show the not-available text, which takes focus only outside ChannelListActivity.
        if (items != null && !items.isEmpty()) {
            adapter.addAll(items);
            scrollToCurrent(items);
        } else {
            binding.emptyView.setText(R.string.epg_not_available);
            if (activity instanceof ChannelListActivity) {
                binding.emptyView.clearFocus();
            } else {
                binding.emptyView.requestFocus();
            }
        }
        // With loader 5 destroyed, the next loadPrograms creates a new loader through initLoader.
        LoaderManager.getInstance(this).destroyLoader(5);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<EpgChannelProgram>> loader) {
        if (adapter != null) {
            adapter.clear();
        }
    }

    /**
     * Restarts the whole load for a channel. It returns early when there is no view or activity,
     * or while the activity is finishing.
     */
    public void loadChannel(Channel channel) {
        if (binding == null || activity == null || activity.isFinishing()) {
            return;
        }

        // Resets the spinner timer so that only the newest load can show it.
        handler.removeCallbacks(showLoadingRunnable);
        if (binding.loadingSpinnerBackground != null) {
            binding.loadingSpinnerBackground.setVisibility(View.GONE);
        }
        // Show the loading spinner only if loading takes longer than half a second
        handler.postDelayed(showLoadingRunnable, 500);

        binding.emptyView.setText("");
        if (adapter != null) {
            adapter.clear();
        }
        // With no adapter the list shows emptyView until loadPrograms sets a new adapter.
        binding.guideList.setAdapter(null);
        binding.emptyView.requestFocus();
        // clear, unlike dispose, cancels the previous request but keeps the container usable for
        // the new subscription.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.clear();
        }
        Single.<Channel>create(emitter -> emitChannelData(channel, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Channel>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        // disposables is created in onActivityCreated, which must run before any
                        // subscription reaches here.
                        disposables.add(disposable);
                    }

                    @Override
                    public void onSuccess(@NonNull Channel newChannel) {
                        // channel here is loadChannel's parameter. Only the EPG id, the time
                        // offset and, when the image is empty, the image are copied from the
                        // refreshed channel.
                        channel.setEpgChannelId(newChannel.getEpgChannelId());
                        channel.setEpgTimeOffset(newChannel.getEpgTimeOffset());
                        if (channel.getImage().isEmpty()) {
                            channel.setImage(newChannel.getImage());
                        }
                        loadPrograms(channel);
                    }

                    @Override
                    public void onError(@NonNull Throwable ignored) {
                        // On failure the guide still loads with the channel unchanged.
                        loadPrograms(channel);
                    }
                });
    }

    // Dialog listeners
    @Override
    public void onButtonsReady(@NonNull Button firstButton, @NonNull Button secondButton) {
        // The first button leads to onFirstClick (archive from the beginning) and the second to
        // onSecondClick (live).
        firstButton.setText(R.string.archive_from_beginning);
        secondButton.setText(R.string.media_tab_item_live);
    }

    @Override
    public void onFirstClick(@NonNull DialogFragment dialog) {
        // Plays the program from the archive. From the channel list it stores the channel with its
        // catchup flag set and opens ChannelDetailsActivity; in ChannelDetailsActivity it plays
        // with the archive flag true and goes back.
        if (activity instanceof ChannelListActivity) {
            channel.setLoadCatchupBroadcast(true);
            AppSettings.setCurrentChannel(channel);
            startActivity(new Intent(activity, ChannelDetailsActivity.class));
        }
        if (activity instanceof ChannelDetailsActivity) {
            ChannelDetailsActivity channelDetailsActivity = (ChannelDetailsActivity) activity;
            channelDetailsActivity.playChannel(channel, group, true);
            channelDetailsActivity.onBackPressed();
        }
        dialog.dismiss();
    }

    @Override
    public void onSecondClick(@NonNull DialogFragment dialog) {
        // Same as onFirstClick but with the catchup or archive flag false, so the channel plays
        // live.
        if (activity instanceof ChannelListActivity) {
            channel.setLoadCatchupBroadcast(false);
            AppSettings.setCurrentChannel(channel);
            startActivity(new Intent(activity, ChannelDetailsActivity.class));
        }
        if (activity instanceof ChannelDetailsActivity) {
            ChannelDetailsActivity channelDetailsActivity = (ChannelDetailsActivity) activity;
            channelDetailsActivity.playChannel(channel, group, false);
            channelDetailsActivity.onBackPressed();
        }
        dialog.dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must exist before loadChannel runs, because its onSubscribe adds to this container.
        disposables = new CompositeDisposable();
        // The list shows emptyView whenever it has no adapter or no rows.
        binding.guideList.setEmptyView(binding.emptyView);

        loadChannel(channel);
        setItemListeners();
        setTouchListeners();
    }
}
