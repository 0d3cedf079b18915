/*
 * Runs the player screen around one SimpleExoPlayer kept by PlayerManager and the current channel
 * and group kept in AppSettings. onCreate binds the views and gesture listeners, loads the group's
 * channels, builds the player and starts the source. playChannel and playListedChannel replace the
 * current channel, rebuild the source and refresh the guide views; guide lookups run on io threads
 * and hand their results back on the main thread. A one-second runnable, posted from onStart until
 * onStop, keeps the clock, the progress bar and the programme on air current. Flags such as
 * dialogShowing, isTimeshift and the seek flags are public fields. All Rx work sits in
 * disposables, which onDestroy disposes; there the player is released, or with background play
 * only detached.
 */
package com.fenvivan.ottplaz.channelDetails;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.util.Util;
import com.fenvivan.R;
import com.fenvivan.ottplaz.AppLockDialog;
import com.fenvivan.ottplaz.BaseActivity;
import com.fenvivan.ottplaz.PlayerService;
import com.fenvivan.ottplaz.SwipeGestureListener.SwipeDirection;
import com.fenvivan.ottplaz.binding.ChannelDetailsBinding;
import com.fenvivan.ottplaz.binding.ChannelPlayerBinding;
import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.channelDetails.archive.ArchiveFragment;
import com.fenvivan.ottplaz.channelDetails.channelSelect.ChannelSelectDialog;
import com.fenvivan.ottplaz.channelDetails.live.LiveChannelFragment;
import com.fenvivan.ottplaz.channelDetails.rendererMode.RendererModeDialog;
import com.fenvivan.ottplaz.channelDetails.tracks.TrackSelectionDialog;
import com.fenvivan.ottplaz.channelDetails.videoScaling.VideoScalingDialog;
import com.fenvivan.ottplaz.channeldialogs.ChannelOptionsDialog;
import com.fenvivan.ottplaz.dialogs.ProgramDetailsDialog;
import com.fenvivan.ottplaz.globalSearch.GlobalSearchDialog;
import com.fenvivan.ottplaz.groups.Group;
import com.fenvivan.ottplaz.m3u.PlaylistLoader;
import com.fenvivan.ottplaz.popup.PopupDialogFragment;
import com.fenvivan.ottplaz.programguide.ProgramGuideFragment;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.PlayerManager;
import com.fenvivan.ottplaz.utils.SearchUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The player screen. It plays the current channel kept in AppSettings (live, or its archive when
 * loadCatchupBroadcast is set) and hosts the live and archive tabs, the controls and the dialogs.
 */
public class ChannelDetailsActivity extends BaseActivity
        implements ChannelOptionsDialog.ChannelRemovalListener, PopupDialogFragment.Callback {

    public ChannelDetailsBinding binding;
    public ChannelPlayerBinding playerBinding;
    /**
     * Both stay null until assigned from outside this class; every use here checks for null first.
     */
    public ArchiveFragment epgFragment;
    public LiveChannelFragment channelListFragment;
    /**
     * The shown info dialog; while none is, it stands for the video, so a fling on the guide
     * beside it (which goes to this dialog) still switches channel.
     */
    private final ProgramDetailsDialog videoSwipes = new ProgramDetailsDialog() {
        @Override
        public void videoSwipe(boolean next) {
            // next gives step 1 and otherwise -1; switchChannel wraps around both ends of the
            // list.
            switchChannel(next ? 1 : -1);
        }
    };
    /**
     * Reset to videoSwipes whenever a programme dialog is dismissed; that instance is never shown
     * here, so handleBackPressedInDialog finds it not added and lets back through.
     */
    public ProgramDetailsDialog infoDialog = videoSwipes;
    private ProgramGuideFragment guideFragment;

    /**
     * Set by buildMediaSource: true while an archive window plays, so bar drags seek within the
     * programme and progress follows the player position.
     */
    public boolean isTimeshift;
    /**
     * False while the player is idle, failed or released; onStart resumes play only while it is
     * true.
     */
    public boolean playerActive;
    public boolean playing;
    /**
     * True when playback starts from an archive entry; false once a locked channel stops play.
     */
    public boolean needsInitialSeek;
    /**
     * Cleared together with progressSeekActive when a drag on the bar ends.
     */
    public boolean horizontalSeekActive;
    /**
     * While the bar is being dragged, updateProgramProgress leaves it alone so the thumb does not
     * jump back each second.
     */
    public boolean progressSeekActive;
    /**
     * showProgramDialog refuses to open while this is set, and each dialog's dismiss callback
     * clears it.
     */
    public boolean dialogShowing;
    /**
     * The last Player.STATE_* value the listener received.
     */
    public int playbackState;

    /**
     * The current group's channels, refilled by loadChannelList; it stays empty until the first
     * load completes, and switching does nothing until then.
     */
    private final List<Channel> channels = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Digits collect in numpadInput, and each new digit restarts a 2 s wait on the main looper
     * before playTypedNumber runs.
     */
    private final Handler numpadHandler = new Handler(Looper.getMainLooper());
    private final StringBuilder numpadInput = new StringBuilder();
    private final Runnable numpadRunnable = this::playTypedNumber;
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    /** Keeps the clock, the programme's progress and the live programme current while the screen is started. */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            Channel channel = AppSettings.getCurrentChannel();
            updateClock();
            updateProgramProgress(channel);
            lookUpLiveProgram(channel);
            // Re-posts itself every second; removing it in onStop ends the loop.
            progressHandler.postDelayed(this, 1000);
        }
    };
    /** The guide channel and programme end that the shown next programme belongs to. */
    private String nextProgramKey = "";
    /** The channel and programme end that the programme on air was last looked up for. */
    private String liveProgramKey = "";
    /**
     * A single instance, so initPlayer can remove it before adding it and it is never registered
     * twice on the shared player.
     */
    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            playbackState = state;
            // Any state except idle counts as active, buffering and ended included.
            playerActive = state != Player.STATE_IDLE;
            // Redraws the programme info without reloading the lists.
            updateEpgInfo(false);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            playing = isPlaying;
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Shows the error overlay; the click listener set in onCreate reloads the source when
            // it is tapped.
            playerActive = false;
            binding.videoSourceError.sourceError.setText(R.string.source_unexpected_error);
            binding.videoSourceError.getRoot().setVisibility(View.VISIBLE);
        }
    };

    /**
     * The extractors ChannelExtractorsFactory hands to progressive sources: the default set, with
     * TS streams that start without a key frame still read.
     */
    public static Extractor[] buildExtractors() {
        return new DefaultExtractorsFactory()
                .setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES)
                .createExtractors();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ChannelDetailsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());
        // The player controls are bound from the first child of the controls view.
        playerBinding = ChannelPlayerBinding.bind(binding.controlsView.getChildAt(0));

        // Only the visible tab's fragment reaches the resumed state.
        binding.channelsViewPager.setAdapter(new ChannelTabsAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, this));
        binding.channelTabs.setupWithViewPager(binding.channelsViewPager);
        binding.getRootView().setOnApplyWindowInsetsListener(new InsetsListener(this));
        binding.videoView.setOnTouchListener(new PlainTouchListener(this));
        playerBinding.customPlaybackLayout.setOnTouchListener(new HorizontalTouchListener(this));
        // The brightness stored in PlayerManager is read once, here, when the listener is made.
        playerBinding.channelProgressCurrent.setOnTouchListener(new ProgressTouchListener(this, PlayerManager.getBrightness()));
        binding.videoSourceError.getRoot().setOnClickListener(v -> reloadChannelSource(false));
        // The unlock dialog's callback reloads only if the PIN was accepted, which shows as the
        // temporary unlock being set.
        binding.videoParentalControl.parentalControlUnblockButton.setOnClickListener(v -> new AppLockDialog(true, true,
                AppSettings.getCurrentChannel(), d -> {
                    if (AppSettings.isChannelTemporarilyUnlocked()) reloadChannelSource(false);
                }).show(getSupportFragmentManager(), null));
        // Each opening of this screen starts locked again, so a PIN given earlier does not carry
        // over.
        AppSettings.setChannelTemporarilyUnlocked(false);
        setupControls();

        // Set before reloadChannelSource so an archive start knows a seek is pending.
        needsInitialSeek = AppSettings.getCurrentChannel().isLoadCatchupBroadcast();
        loadChannelList();
        // initPlayer must come before reloadChannelSource, which returns early while there is no
        // player.
        initPlayer();
        reloadChannelSource(false);
        setFullscreen(PlayerManager.isFullScreenAtStart());
    }

    private void setupControls() {
        playerBinding.controlsFavourite.setOnClickListener(v -> {
            Channel channel = AppSettings.getCurrentChannel();
            // Toggles the stored favourite flag and redraws the icon at once.
            AppFlags.setFavourite(channel, !AppFlags.isFavourite(channel));
            updateFavouriteIcon();
        });
        playerBinding.controlsMore.setOnClickListener(v -> showPopup());
        // Shows the programme held on the current channel as a live one (archive false).
        playerBinding.controlsInfo.setOnClickListener(v -> showProgramDialog(
                AppSettings.getCurrentChannel().getBroadcastName(),
                AppSettings.getCurrentChannel().getBroadcastDescription(),
                AppSettings.getCurrentChannel().getBroadcastStart(), false));
        playerBinding.controlsAudioStream.setOnClickListener(v -> showTracks(C.TRACK_TYPE_AUDIO));
        playerBinding.controlsSubtitles.setOnClickListener(v -> showTracks(C.TRACK_TYPE_TEXT));
        // Some layouts lack the back and rotate buttons, so these bindings can be null.
        if (playerBinding.controlsBackToChannels != null) {
            playerBinding.controlsBackToChannels.setOnClickListener(v -> finish());
        }
        playerBinding.channelProgressCurrent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && isTimeshift) {
                    // Whole minutes into the programme: a 3600 s programme with the bar at 250 of
                    // 1000 gives 900000 ms, shown as 15.
                    binding.videoSeekMinutes.seekMinutes.setText(getString(R.string.seek_minutes, programPosition(bar) / 60000));
                    binding.videoSeekMinutes.getRoot().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                progressSeekActive = true;
            }

            /** A drag on the bar during a catch-up moves playback to that point of the programme. */
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                binding.videoSeekMinutes.getRoot().setVisibility(View.GONE);
                // A live stream is not sought, so a drag there only hides the minutes overlay.
                if (isTimeshift) {
                    Channel channel = AppSettings.getCurrentChannel();
                    seekToProgramTime(programPosition(bar), channel.getBroadcastStart(), channel.getBroadcastEnd());
                }
                progressSeekActive = false;
                horizontalSeekActive = false;
            }
        });
        playerBinding.controlsFullscreen.setOnClickListener(v -> setFullscreen(!PlayerManager.isPlayerInFullscreen()));
        if (playerBinding.controlsViewRotate != null) {
            playerBinding.controlsViewRotate.setOnClickListener(v -> setRequestedOrientation(AppUtils.isLandscape(this)
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
        }
    }

    /**
     * The point of the playing programme, in ms from its start, that the bar's position stands for.
     */
    private long programPosition(SeekBar bar) {
        Channel channel = AppSettings.getCurrentChannel();
        // The span in seconds times 1000 gives ms, then it is scaled by progress over max;
        // multiplying before dividing keeps integer division from giving 0. Example: 1800 s at 500
        // of 1000 gives 1800*1000*500/1000 = 900000 ms.
        return (channel.getBroadcastEnd() - channel.getBroadcastStart()) * 1000L * bar.getProgress() / bar.getMax();
    }

    /**
     * In full screen the video fills the screen: the tabs and lists below it and the system bars
     * are hidden, and the scaling kept for that mode applies.
     */
    private void setFullscreen(boolean fullscreen) {
        PlayerManager.setPlayerInFullscreen(fullscreen);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.frameVideoView.getLayoutParams();
        // In the window the frame keeps 16:9 by its width; full screen drops the ratio and pins
        // the bottom to the parent so the frame fills the screen.
        params.dimensionRatio = fullscreen ? null : "H,16:9";
        params.bottomToBottom = fullscreen ? ConstraintLayout.LayoutParams.PARENT_ID : ConstraintLayout.LayoutParams.UNSET;
        binding.frameVideoView.setLayoutParams(params);
        binding.frameChannelTabsView.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        binding.frameViewPagerView.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        if (fullscreen) {
            AppUtils.hideSystemBars(getWindow(), binding.getRootView());
        } else {
            AppUtils.showSystemBars(getWindow(), binding.getRootView());
        }
        // Scaling is kept per channel, orientation and screen mode, so it is applied again after
        // each change of mode.
        applyVideoScaling();
    }

    private void applyVideoScaling() {
        binding.videoView.setResizeMode(AppFlags.getVideoScaling(AppSettings.getCurrentChannel(),
                getResources().getConfiguration().orientation, PlayerManager.isPlayerInFullscreen()));
    }

    private void showTracks(int type) {
        // No dialog opens without a player, since the tracks to choose from come from it.
        if (PlayerManager.getPlayer() != null) {
            dialogShowing = true;
            TrackSelectionDialog.newInstance(this, type, d -> dialogShowing = false)
                    .show(getSupportFragmentManager(), null);
        }
    }

    private void showPopup() {
        dialogShowing = true;
        PopupDialogFragment.newInstance(this, d -> dialogShowing = false,
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .show(getSupportFragmentManager(), null);
    }

    /**
     * Builds the player from the current settings (PlayerManager keeps it while they stay the
     * same) and attaches it to the views, with the scaling kept for this channel.
     */
    public void initPlayer() {
        PlayerManager.setupPlayer(this);
        SimpleExoPlayer player = PlayerManager.getPlayer();
        // Removing the listener first keeps a single registration when initPlayer runs again on
        // the same player.
        player.removeListener(playerListener);
        player.addListener(playerListener);
        binding.videoView.setPlayer(player);
        binding.controlsView.setPlayer(player);
        applyVideoScaling();
    }

    /**
     * Stops playback and detaches the player. With reset every cached player piece is dropped,
     * so the next initPlayer builds them again.
     */
    public void releasePlayer(boolean reset) {
        SimpleExoPlayer player = PlayerManager.getPlayer();
        if (player != null) {
            player.removeListener(playerListener);
            // stop, not release: PlayerManager keeps the instance for reuse unless reset is asked
            // for.
            player.stop();
        }
        binding.videoView.setPlayer(null);
        binding.controlsView.setPlayer(null);
        playerActive = false;
        if (reset) {
            PlayerManager.reset();
        }
    }

    public MediaSource buildMediaSource(Uri uri, boolean timeshift) {
        // isTimeshift is set here as a side effect, so every source has to be built through this
        // method.
        isTimeshift = timeshift;
        MediaItem mediaItem = MediaItem.fromUri(uri);
        // Util.inferContentType picks HLS from the URI, for example a path ending in .m3u8;
        // anything else is read progressively with ChannelExtractorsFactory.
        if (Util.inferContentType(uri) == C.TYPE_HLS) {
            return new HlsMediaSource.Factory(PlayerManager.getDataSourceFactory(this)).createMediaSource(mediaItem);
        }
        return new ProgressiveMediaSource.Factory(PlayerManager.getDataSourceFactory(this), ChannelExtractorsFactory.INSTANCE)
                .createMediaSource(mediaItem);
    }

    /**
     * Plays the current channel: its archive window when loadCatchupBroadcast is set and live is
     * not asked for, else its live source.
     */
    public void reloadChannelSource(boolean live) {
        Channel channel = AppSettings.getCurrentChannel();
        // Only a live request during a catch-up takes this path; a live request while already live
        // reloads the same source below.
        if (live && channel.isLoadCatchupBroadcast()) {
            // Back to live from a catch-up: the live programme is looked up again.
            playListedChannel(channel);
            return;
        }
        binding.videoSourceError.getRoot().setVisibility(View.GONE);
        SimpleExoPlayer player = PlayerManager.getPlayer();
        // The error overlay is hidden even when there is no player to start.
        if (player == null) {
            return;
        }
        // While a PIN is set, a blocked channel waits behind the overlay until its PIN is given.
        boolean locked = AppFlags.hasPassword() && AppFlags.isBlocked(channel) && !AppSettings.isChannelTemporarilyUnlocked();
        binding.videoParentalControl.getRoot().setVisibility(locked ? View.VISIBLE : View.GONE);
        if (locked) {
            player.stop();
            // No archive seek stays pending for a stream that never starts.
            needsInitialSeek = false;
            // The name, logo and guide still update behind the overlay.
            updateChannelInfo();
            return;
        }
        // The archive URL is built from the catch-up type, both sources and the programme's start
        // and end; live plays the channel's parsed source.
        MediaSource source = channel.isLoadCatchupBroadcast()
                ? buildMediaSource(AppSettings.buildArchiveUrl(channel.getCatchupType(), channel.getSource(),
                channel.getCatchupSource(), channel.getBroadcastStart(), channel.getBroadcastEnd()), true)
                : buildMediaSource(AppSettings.parseUrl(channel.getSource()), false);
        player.setMediaSource(source);
        player.prepare();
        // Playback begins as soon as the player is ready.
        player.setPlayWhenReady(true);
        playerActive = true;
        updateChannelInfo();
    }

    private void updateChannelInfo() {
        Channel channel = AppSettings.getCurrentChannel();
        playerBinding.channelName.setText(channel.getName());
        // The archive badge shows for any channel with one or more catch-up days.
        playerBinding.channelArchiveBadge.setVisibility(channel.getCatchupDays() > 0 ? View.VISIBLE : View.GONE);
        AppSettings.loadChannelLogo(this, 0, playerBinding.channelImage, channel);
        updateFavouriteIcon();
        updateEpgInfo(false);
    }

    public void seekToProgramTime(long position, long start, long end) {
        SimpleExoPlayer player = PlayerManager.getPlayer();
        // Positions outside the programme are ignored; a 1800 s programme accepts 0 to 1800000 ms.
        if (player != null && position >= 0 && position <= (end - start) * 1000L) {
            player.seekTo(position);
        }
    }

    public void seekToEpgItem(int position) {
        // Only a position of 0 or more refreshes the archive list.
        if (epgFragment != null && position > -1) {
            epgFragment.refreshAdapter();
        }
    }

    public void showProgramDialog(String title, String description, long start, boolean archive) {
        // A request made while another dialog is open is dropped.
        if (dialogShowing) {
            return;
        }
        dialogShowing = true;
        Channel channel = AppSettings.getCurrentChannel();
        // The chosen programme is passed along with the current broadcast's name, description and
        // end, and with the archive and timeshift flags inverted.
        infoDialog = ProgramDetailsDialog.newInstance(PlayerManager.getPlayer(), title, description, start,
                channel.getBroadcastName(), channel.getBroadcastDescription(), channel.getBroadcastEnd(),
                !archive, !isTimeshift, d -> {
                    // Dismissal clears the flag and puts the swipe handler back, so flings switch
                    // channel again.
                    dialogShowing = false;
                    infoDialog = videoSwipes;
                });
        infoDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Shows the current programme in the controls and refreshes both programme lists.
     */
    public void updateEpgInfo(boolean reload) {
        Channel channel = AppSettings.getCurrentChannel();
        playerBinding.translationName.setText(channel.getBroadcastName());
        updateClock();
        updateProgramProgress(channel);
        // loadNextProgram returns early while the programme is unchanged, so calling it every
        // second does no new lookup.
        loadNextProgram(channel);
        if (channelListFragment != null) {
            // With reload the lists load again (loadEpg, loadArchive); otherwise only
            // refreshAdapter is called.
            if (reload) channelListFragment.loadEpg(); else channelListFragment.refreshAdapter();
        }
        if (epgFragment != null) {
            if (reload) epgFragment.loadArchive(); else epgFragment.refreshAdapter();
        }
    }

    private void updateClock() {
        if (PlayerManager.isShowClock()) {
            // Uses the short time format of the default locale.
            binding.videoClock.currentTime.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date()));
        }
        binding.videoClock.getRoot().setVisibility(PlayerManager.isShowClock() ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the playing programme's start and end, the time left and, on the bar, the share that
     * has passed: the time now when live, the playback position during a catch-up. A channel
     * without a guide shows none.
     */
    private void updateProgramProgress(Channel channel) {
        // Start and end are in seconds, so duration is in seconds; zero or less means no guide.
        long duration = channel.getBroadcastEnd() - channel.getBroadcastStart();
        boolean guide = duration > 0;
        long passed = 0;
        if (guide) {
            SimpleExoPlayer player = PlayerManager.getPlayer();
            // During a catch-up the player position in ms is turned into seconds; live counts the
            // seconds since the programme began.
            passed = isTimeshift && player != null ? player.getCurrentPosition() / 1000
                    : AppUtils.nowSeconds() - channel.getBroadcastStart();
            // Clamped to 0..duration: live, 30 s before a 3600 s programme begins gives 0, and 100
            // s after it ends gives 3600.
            passed = Math.max(0, Math.min(passed, duration));
        }
        playerBinding.channelTimeStart.setText(guide ? AppUtils.formatTimestamp(this, channel.getBroadcastStart()) : "");
        playerBinding.channelTimeEnd.setText(guide ? AppUtils.formatTimestamp(this, channel.getBroadcastEnd()) : "");
        // Minutes left, rounded up: 61 s shows 2, 60 s shows 1, 0 s shows 0.
        playerBinding.channelTimeLeft.setText(guide ? getString(R.string.time_left, (duration - passed + 59) / 60) : "");
        if (!progressSeekActive) {
            SeekBar bar = playerBinding.channelProgressCurrent;
            // Computed in long before the int cast: 900 of 3600 s on a bar of max 1000 gives 250.
            bar.setProgress(guide ? (int) (bar.getMax() * passed / duration) : 0);
        }
    }

    /**
     * Shows the guide's programme after the playing one beside the "next" prefix, looked up
     * again only when the programme changes; empty where the guide has none.
     */
    private void loadNextProgram(Channel channel) {
        // A new programme end or a new guide channel gives a new key and so a new lookup.
        String key = channel.getEpgChannelId() + ":" + channel.getBroadcastEnd();
        if (key.equals(nextProgramKey)) {
            return;
        }
        nextProgramKey = key;
        // Cleared at once so the previous next programme is not shown while the new one loads.
        playerBinding.translationPrefixNext.setText("");
        playerBinding.translationNameNext.setText("");
        // Without a guide window (end not after start) there is no next programme to look up.
        if (channel.getBroadcastEnd() <= channel.getBroadcastStart()) {
            return;
        }
        // Asks for programmes from one second past the current end with no upper bound; the first
        // result is shown.
        disposables.add(Single.fromCallable(() -> PlaylistLoader.getEpgPrograms(this, channel.getEpgChannelId(),
                        channel.getBroadcastEnd() + 1, Long.MAX_VALUE, false, 0, 1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(programs -> {
                    // The key is checked again, so a result that arrives after the programme has
                    // changed is dropped.
                    if (key.equals(nextProgramKey) && !programs.isEmpty()) {
                        playerBinding.translationPrefixNext.setText(R.string.next_program);
                        playerBinding.translationNameNext.setText(AppUtils.trimOrEmpty(programs.get(0).getBroadcastTitle()));
                    }
                }, Throwable::printStackTrace));
    }

    /**
     * While live, once the held programme's end has passed (or none is held, as for a row handed over
     * before it looked its programme up), looks the programme on air up again, as a switch does,
     * and shows it without touching the stream. Once per channel and programme end, so a channel
     * without a guide is not looked up every second.
     */
    private void lookUpLiveProgram(Channel channel) {
        long end = channel.getBroadcastEnd();
        String key = channel.getId() + ":" + end;
        // Example: with end 1000 and now 1001 the key is recorded once, so a lookup that finds
        // nothing newer is not repeated every second.
        if (channel.isLoadCatchupBroadcast() || AppUtils.nowSeconds() <= end || key.equals(liveProgramKey)) {
            return;
        }
        // Recorded before the result arrives, so the one-second runnable does not start another
        // lookup in the meantime.
        liveProgramKey = key;
        lookUpProgram(channel, guide -> {
            Channel current = AppSettings.getCurrentChannel();
            // Applied only if a different programme was found and the screen is still live on the
            // same channel and programme; otherwise a switch made during the lookup would be
            // overwritten.
            if (guide.getBroadcastEnd() != end && current.getId() == channel.getId()
                    && current.getBroadcastEnd() == end && !current.isLoadCatchupBroadcast()) {
                AppSettings.setCurrentChannel(withProgram(current, guide));
                // reload makes the lists load again for the new programme.
                updateEpgInfo(true);
            }
        });
    }

    /** Looks the channel's guide channel and programme on air up off the main thread and hands them on. */
    private void lookUpProgram(Channel channel, Consumer<Channel> then) {
        disposables.add(Single.fromCallable(() -> PlaylistLoader.applyCurrentProgram(this, channel))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(then, Throwable::printStackTrace));
    }

    /** The channel with the guide channel and programme that applyCurrentProgram found for it. */
    private static Channel withProgram(Channel channel, Channel guide) {
        // Copies only the guide fields; the source, catch-up settings and view flags stay those of
        // channel.
        return channel.toBuilder().epgChannelId(guide.getEpgChannelId())
                .epgTimeOffset(guide.getEpgTimeOffset()).broadcastName(guide.getBroadcastName())
                .broadcastDescription(guide.getBroadcastDescription()).broadcastStart(guide.getBroadcastStart())
                .broadcastEnd(guide.getBroadcastEnd()).broadcastDurationInSeconds(guide.getBroadcastDurationInSeconds())
                .build();
    }

    public void updateFavouriteIcon() {
        playerBinding.controlsFavourite.setImageResource(AppFlags.isFavourite(AppSettings.getCurrentChannel())
                ? R.drawable.ic_24_accept : R.drawable.ic_24_accept_off);
    }

    public void playChannel(Channel channel, Group group, boolean fromArchive) {
        // A PIN given for one channel unlocks only that channel.
        if (channel.getId() != AppSettings.getCurrentChannel().getId()) {
            AppSettings.setChannelTemporarilyUnlocked(false);
        }
        // The passed object itself is changed before it becomes the current channel.
        channel.setLoadCatchupBroadcast(fromArchive);
        AppSettings.setCurrentChannel(channel);
        if (group != null) {
            AppSettings.setCurrentGroup(group);
        }
        needsInitialSeek = fromArchive;
        // The player is set up before the source is set, and the lists then reload for the new
        // channel.
        initPlayer();
        reloadChannelSource(false);
        updateEpgInfo(true);
    }

    /**
     * Plays a channel of the group's list, or one found by number: plain rows, so its guide (the
     * current programme and the guide channel) is looked up first.
     */
    private void playListedChannel(Channel channel) {
        // group is null, so the current group stays, and fromArchive is false, so play is always
        // live.
        lookUpProgram(channel, guide -> playChannel(withProgram(channel, guide), null, false));
    }

    /**
     * Loads the channels of the current group, which next, previous and the picker move through.
     */
    public void loadChannelList() {
        // The group name is read from AppSettings at call time, and the list is swapped on the
        // main thread.
        disposables.add(Single.fromCallable(() -> SearchUtils.getChannelsByGroup(this, AppSettings.getCurrentGroup().getName()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    channels.clear();
                    channels.addAll(list);
                }, Throwable::printStackTrace));
    }

    public void switchChannel(int step) {
        if (channels.isEmpty()) {
            return;
        }
        Channel current = AppSettings.getCurrentChannel();
        // Channels are matched by name and source, not id; if none matches, index stays 0 and the
        // step counts from the first channel.
        int index = 0;
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getName().equals(current.getName()) && channels.get(i).getSource().equals(current.getSource())) {
                index = i;
                break;
            }
        }
        // Adding size before the modulo keeps a step of -1 from going negative: at index 0 of 5,
        // (0 - 1 + 5) % 5 = 4, the last channel.
        playListedChannel(channels.get((index + step + channels.size()) % channels.size()));
    }

    /**
     * Adds a typed digit to the number shown in the numpad overlay; after a pause the channel
     * with that number is played.
     */
    private void typeNumber(int digit) {
        // At most nine digits, so parseInt always fits an int: 999999999 is below 2147483647.
        if (numpadInput.length() < 9) {
            numpadInput.append(digit);
        }
        binding.videoNumpadNumbers.numpadNumbers.setText(numpadInput);
        binding.videoNumpadNumbers.rootFrame.setVisibility(View.VISIBLE);
        // Each new digit cancels the pending wait and starts a fresh 2 s one.
        numpadHandler.removeCallbacks(numpadRunnable);
        numpadHandler.postDelayed(numpadRunnable, 2000);
    }

    private void playTypedNumber() {
        // The input is never empty here, because the runnable is only posted after a digit was
        // appended.
        int number = Integer.parseInt(numpadInput.toString());
        numpadInput.setLength(0);
        binding.videoNumpadNumbers.rootFrame.setVisibility(View.GONE);
        disposables.add(Single.fromCallable(() -> SearchUtils.getFilteredChannels(this, number))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // The first entry of the filtered list is played; an empty list plays nothing.
                    if (!list.isEmpty()) {
                        playListedChannel(list.get(0));
                    }
                }, Throwable::printStackTrace));
    }

    public void showControls(boolean show, int controlsVisibility, int tabsVisibility) {
        if (show) {
            binding.controlsView.show();
        } else {
            binding.controlsView.hide();
        }
        binding.frameControlsView.setVisibility(controlsVisibility);
        binding.frameChannelTabsView.setVisibility(tabsVisibility);
    }

    public void applyWindowInsets(View view, WindowInsets insets) {
        view.setPadding(insets.getSystemWindowInsetLeft(), 0, insets.getSystemWindowInsetRight(), 0);
    }

    public boolean handleSwipeDirection(SwipeDirection direction) {
        if (direction == SwipeDirection.left || direction == SwipeDirection.right) {
            // Left opens the second tab and right the first.
            binding.channelsViewPager.setCurrentItem(direction == SwipeDirection.left ? 1 : 0, true);
        }
        return true;
    }

    public boolean handleFlingDirection(SwipeDirection direction) {
        // Up plays the next channel and down the previous one; any other direction changes the tab
        // instead.
        if (direction == SwipeDirection.up) {
            switchChannel(1);
        } else if (direction == SwipeDirection.down) {
            switchChannel(-1);
        } else {
            handleSwipeDirection(direction);
        }
        return true;
    }

    public boolean handleBackPressedInDialog() {
        // videoSwipes is never added, so with no dialog open back is not consumed here.
        if (infoDialog != null && infoDialog.isAdded()) {
            infoDialog.dismiss();
            return true;
        }
        return false;
    }

    public void handleLongPress() {
        showPopup();
    }

    public boolean handleSingleTap(MotionEvent event) {
        if (binding.controlsView.isVisible()) {
            binding.controlsView.hide();
        } else {
            binding.controlsView.show();
        }
        return true;
    }

    public void updateVolumeUi() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        binding.videoVolumeBrightness.volumeControl.setMax(max);
        binding.videoVolumeBrightness.volumeControl.setProgress(volume);
        binding.videoVolumeBrightness.textViewVolumeBrightness.setText(String.valueOf(volume));
    }

    /**
     * Shows the player's stored brightness in its control; the window's brightness is left as it
     * is (a drag on the programme bar calls this, with the bar's position).
     */
    public void updateBrightnessUi(int progress, int brightness) {
        // A negative stored brightness shows as 0.
        binding.videoVolumeBrightness.brightnessControl.setProgress(Math.max(brightness, 0));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
            switchChannel(1);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            switchChannel(-1);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showPopup();
            return true;
        }
        // Digits are taken only when the numpad overlay exists in this layout.
        if (binding.videoNumpadNumbers != null && keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // KEYCODE_0 to KEYCODE_9 are consecutive, so subtracting KEYCODE_0 gives the digit;
            // the numpad keys work the same way.
            typeNumber(keyCode - KeyEvent.KEYCODE_0);
            return true;
        }
        if (binding.videoNumpadNumbers != null && keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            typeNumber(keyCode - KeyEvent.KEYCODE_NUMPAD_0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemSelected(int id, Dialog dialog) {
        // Popup item ids: 1 search, 2 channel picker, 3 programme guide, 4 outside player, 5
        // renderer mode, 6 scaling, 7 picture-in-picture.
        Channel channel = AppSettings.getCurrentChannel();
        switch (id) {
            case 1:
                GlobalSearchDialog.newInstance(d -> dialogShowing = false).show(getSupportFragmentManager(), null);
                break;
            case 2:
                // The picker gets a copy, so its positions stay valid if channels is refilled
                // while it is open.
                final List<Channel> list = new ArrayList<>(channels);
                ChannelSelectDialog.newInstance(list, d -> dialogShowing = false,
                        (parent, view, position, rowId) -> playListedChannel(list.get(position)))
                        .show(getSupportFragmentManager(), null);
                break;
            case 3:
                // The guide is sized to the root view and added over the player; onBackPressed
                // removes it.
                guideFragment = ProgramGuideFragment.newInstance(this, binding.getRootView().getHeight(),
                        binding.getRootView().getWidth(), channel, AppSettings.getCurrentGroup(), "", "");
                getSupportFragmentManager().beginTransaction().add(R.id.channel_guide_container, guideFragment).commit();
                break;
            case 4:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Hands the live source to any app that plays video; if none can, a toast shows
                // instead.
                intent.setDataAndType(AppSettings.parseUrl(channel.getSource()), "video/*");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(this, getString(R.string.source_unexpected_error), Toast.LENGTH_SHORT);
                }
                break;
            case 5:
                RendererModeDialog.newInstance(this, d -> dialogShowing = false).show(getSupportFragmentManager(), null);
                break;
            case 6:
                VideoScalingDialog.newInstance(binding.videoView, d -> dialogShowing = false).show(getSupportFragmentManager(), null);
                break;
            case 7:
                // Picture-in-picture is entered only where it is supported.
                if (AppUtils.isPipSupported(this)) {
                    enterPictureInPictureMode();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Back closes the guide first when it is shown over the player.
     */
    @Override
    public void onBackPressed() {
        if (guideFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(guideFragment).commit();
            // Cleared so the next back press reaches the default handling.
            guideFragment = null;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onChannelRemoved(Channel channel) {
        // The list may contain the removed channel, so it is loaded again.
        loadChannelList();
    }

    /**
     * Leaving the screen with background play on hands the player to PlayerService, whose
     * notification shows the channel; otherwise playback pauses.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The one-second updates stop while the screen is not visible.
        progressHandler.removeCallbacks(progressRunnable);
        // In picture-in-picture the video stays on screen, so playback continues unchanged; the
        // API-level check guards a call that exists only from N onward.
        if (PlayerManager.getPlayer() == null
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode())) {
            return;
        }
        if (AppFlags.isBackgroundPlayEnabled(this)) {
            // PlayerService takes over the running player, and onStart stops it again.
            startService(new Intent(this, PlayerService.class));
        } else {
            PlayerManager.getPlayer().pause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the one-second loop, which the removal in onStop ends, so it runs once per start.
        progressHandler.post(progressRunnable);
        // Stops any background service so that this screen owns playback again.
        stopService(new Intent(this, PlayerService.class));
        // Resumes only a player that has a source and no error.
        if (PlayerManager.getPlayer() != null && playerActive) {
            PlayerManager.getPlayer().play();
        }
    }

    @Override
    protected void onDestroy() {
        // A pending typed number will not play after the screen is destroyed.
        numpadHandler.removeCallbacks(numpadRunnable);
        disposables.dispose();
        PlayerManager.setPlayerInFullscreen(false);
        // Without background play the player is stopped and detached; with it, only the listener
        // and the views let go of it, so playback can go on.
        if (!AppFlags.isBackgroundPlayEnabled(this)) {
            releasePlayer(false);
        } else {
            if (PlayerManager.getPlayer() != null) {
                PlayerManager.getPlayer().removeListener(playerListener);
            }
            binding.videoView.setPlayer(null);
            binding.controlsView.setPlayer(null);
        }
        super.onDestroy();
    }
}
