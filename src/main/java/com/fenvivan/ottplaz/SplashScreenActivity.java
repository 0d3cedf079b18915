/*
 * Splash screen that resets per-session state, then opens MainActivity after a 1.5 s delay. If
 * BackupManager reports the backup already restored, it may preview the last channel's name while
 * waiting; otherwise it first reloads every enabled playlist on an IO thread when the channel
 * table is empty, showing a restoring message. The default playlist is saved before that reload
 * and put back on completion, error or destruction. Both the delayed navigation and the Rx
 * subscription are cancelled in onDestroy.
 */
package com.fenvivan.ottplaz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.fenvivan.R;
import com.fenvivan.ottplaz.backup.BackupManager;
import com.fenvivan.ottplaz.binding.SplashScreenBinding;
import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.database.PlaylistDatabase;
import com.fenvivan.ottplaz.m3u.PlaylistLoader;
import com.fenvivan.ottplaz.playlists.Playlist;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.EpgUtils;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.PlayerManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class SplashScreenActivity extends BaseActivity {

    private SplashScreenBinding binding;
    /**
     * Default playlist saved before a restore; non-null only while a restore has not reached its
     * callbacks, which is how onDestroy knows to put it back.
     */
    private Playlist playlist;
    /**
     * Holds the restore subscription so onDestroy can cancel it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one field so removeCallbacks in onDestroy cancels exactly the instance that was
     * posted.
     */
    private final Runnable openMainRunnable = () -> navigateToMain();

    @SuppressWarnings("EmptyMethod")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = SplashScreenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Let the window extend outside the screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Reset state values
        AppSettings.setStartAppFromFavouritesCompleted(false);
        AppSettings.setStartAppFromLastChannelCompleted(false);
        AppSettings.clearCurrentGroup();
        AppSettings.clearCurrentGroupLayoutPosition();
        AppSettings.clearUpdatingPlaylists();
        AppSettings.clearPlaylistsUpdatedOnAppStart();
        AppSettings.setParentalControlPasswordSessionSaved(false);
        AppSettings.setParentalControlOneTimePermissionEnabled(false);
        PlayerManager.setBrightness(-1);
        EpgUtils.setUpdatingEpg(false);
        EpgUtils.setHasNotUpdatedEpg(false);

        EpgUpdater.release();

        // Calling the backup restore
        if (BackupManager.isBackupRestored(this)) {
            // Already restored: no reload, just the optional last-channel preview and the delayed
            // move to MainActivity.
            showLoadingIfNeeded();
            scheduleMainNavigation();
        } else {
            // Not yet restored: the reload runs first, and navigation is scheduled from its
            // completion or error callback.
            runRestoreTask();
        }

    }

    // Call the backup restore in a separate thread (optional loading indicator)
    private void runRestoreTask() {
        // Saved first because restoreBackup makes each reloaded playlist the default. The
        // completion path, the error path and onDestroy all put this one back; the first two
        // then drop it, so onDestroy does not undo the main screen's choice made after them.
        playlist = AppSettings.getDefaultPlaylist();
        // restoreBackup runs on an IO thread; the callbacks run on the main thread so they can
        // touch views.
        Completable.create(this::restoreBackup)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onComplete() {
                        // Both outcomes end alike: hide the overlay, put back the saved default,
                        // clear the last opened channel and group, then schedule navigation; only
                        // the error path adds a toast.
                        binding.splashScreenLayout.setVisibility(View.GONE);
                        AppSettings.setDefaultPlaylist(playlist);
                        playlist = null;
                        AppSettings.clearLastOpenedChannel();
                        AppSettings.clearLastOpenedGroup();
                        scheduleMainNavigation();
                    }

                    @Override public void onSubscribe(Disposable d) { disposables.add(d); }

                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        binding.splashScreenLayout.setVisibility(View.GONE);
                        AppUtils.showToast(SplashScreenActivity.this, getString(R.string.error_something_went_wrong), Toast.LENGTH_SHORT);
                        AppSettings.setDefaultPlaylist(playlist);
                        playlist = null;
                        AppSettings.clearLastOpenedChannel();
                        AppSettings.clearLastOpenedGroup();
                        scheduleMainNavigation();
                    }
                });
    }

    // Restoring backup file
    private void restoreBackup(CompletableEmitter emitter) {
        // If the subscription was disposed before the IO thread began, nothing runs and no
        // completion is emitted.
        if (!emitter.isDisposed()) {
            // The flag is stored before any reload, so it stays set even if a reload throws;
            // Completable.create turns such an exception into onError.
            BackupManager.setBackupRestored(this, true);
            PlaylistDatabase database = PlaylistDatabase.getInstance(this);
            // Playlists are reloaded only when the channel table is empty; if any channels exist,
            // the restore completes at once.
            if (database.getChannelDao().isEmpty()) {
                // Reload saved playlists (if any)
                List<Playlist> playlistList = database.getPlaylistDao().getAllEnabled();
                if (playlistList != null && !playlistList.isEmpty()) {
                    for (Playlist loadingPlaylist : playlistList) {
                        // Checking isDisposed on each pass stops the loop between playlists once
                        // onDestroy disposes; a refresh already running still finishes.
                        if (loadingPlaylist.isEnabled() && !emitter.isDisposed()) {
                            // Posted to the UI thread because this loop runs on the IO thread; it
                            // is reposted for each playlist.
                            runOnUiThread(this::showRestoringMessage);
                            // The last playlist reloaded stays default until the callbacks put
                            // back the saved one.
                            AppSettings.setDefaultPlaylist(loadingPlaylist);
                            PlaylistLoader.refreshPlaylist(this, loadingPlaylist);
                            // Records 0 as this playlist's last-updated time after its refresh.
                            database.getPlaylistDao().updateLastUpdated(loadingPlaylist.getId(), 0L);
                        }
                    }
                }
            }

            emitter.onComplete();
        }
    }

    private void showRestoringMessage() {
        binding.splashScreenLayout.setVisibility(View.VISIBLE);
        binding.splashScreenProgressBar.setVisibility(View.VISIBLE);
        binding.splashScreenTitle.setText(getString(R.string.settings_backup_is_restoring));
        binding.splashScreenSecondTitle.setText(getString(R.string.please_wait));
    }

    private void showLoadingIfNeeded() {
        if (AppSettings.isStartAppFromLastChannel()) {
            Channel channel = AppSettings.getLastOpenedChannel();
            // The source must not be null here; an empty source leaves the layout as inflated and
            // shows no preview.
            if (!channel.getSource().isEmpty()) {
                binding.splashScreenLayout.setVisibility(View.VISIBLE);
                // The preview has no spinner: only the channel name and a loading caption are
                // shown until navigation.
                binding.splashScreenProgressBar.setVisibility(View.GONE);
                binding.splashScreenTitle.setText(channel.getName());
                binding.splashScreenSecondTitle.setText(getString(R.string.loading));
            }
        } else {
            binding.splashScreenLayout.setVisibility(View.GONE);
        }
    }

    private void navigateToMain() {
        // The delayed call can fire after the screen started finishing; in that case MainActivity
        // is not started.
        if (isFinishing()) {
            return;
        }

        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task, clearing what sits
        // above it, instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing takes the splash off the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }

    private void scheduleMainNavigation() {
        // E.g. if the restore completes at time t, MainActivity starts about t + 1.5 s later
        // unless onDestroy removes the runnable first.
        handler.postDelayed(openMainRunnable, 1500L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A non-null playlist means the restore never reached its callbacks, so the saved default
        // is put back and the updating-playlist state cleared.
        if (playlist != null) {
            AppSettings.setDefaultPlaylist(playlist);
            AppSettings.clearUpdatingPlaylists();
        }

        handler.removeCallbacks(openMainRunnable);
        // Disposing stops the restore loop at its next check and keeps the callbacks from touching
        // views after destruction.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

}
