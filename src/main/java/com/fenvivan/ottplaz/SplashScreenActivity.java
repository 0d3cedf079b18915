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
import com.fenvivan.ottplaz.utils.PlaybackPrefs;
import com.fenvivan.ottplaz.utils.PlayerManager;

import g.a.a.b.c;

import java.util.List;

/**
 * Resets per-session state, restores the backup once, then opens MainActivity after a 1.5 s delay.
 */
public class SplashScreenActivity extends BaseActivity {

    private SplashScreenBinding binding;
    private Playlist playlist;
    private final g.a.a.c.a disposables = new g.a.a.c.a();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable openMainRunnable = () -> navigateToMain();

    @SuppressWarnings("EmptyMethod")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = SplashScreenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());

        // Let the window extend outside the screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Reset state values
        PlaybackPrefs.setStartAppFromFavouritesCompleted(false);
        PlaybackPrefs.setStartAppFromLastChannelCompleted(false);
        // These run on every splash start, so flags from the previous session never carry over.
        PlaybackPrefs.clearCurrentGroup();
        PlaybackPrefs.clearCurrentGroupLayoutPosition();
        PlaybackPrefs.clearUpdatingPlaylists();
        PlaybackPrefs.clearPlaylistsUpdatedOnAppStart();
        PlaybackPrefs.setParentalControlPasswordSessionSaved(false);
        PlaybackPrefs.setParentalControlOneTimePermissionEnabled(false);
        PlayerManager.setBrightness(-1);
        EpgUtils.setUpdatingEpg(false);
        EpgUtils.setHasNotUpdatedEpg(false);

        EpgUpdater.release();

        // Calling the backup restore
        if (BackupManager.isBackupRestored(this)) {
            showLoadingIfNeeded();
            scheduleMainNavigation();
        } else {
            runRestoreTask();
        }

    }

    // Call the backup restore in a separate thread (optional loading indicator)
    private void runRestoreTask() {
        // Saved first because restoreBackup makes each reloaded playlist the default. The
        // completion path, the error path and onDestroy all put this one back.
        playlist = PlaybackPrefs.getDefaultPlaylist();
        g.a.a.b.a.c(this::restoreBackup)
                .i(g.a.a.h.a.b())
                .f(g.a.a.a.b.b.b())
                .a(new c() {
                    @Override
                    public void a() {
                        binding.splashScreenLayout.setVisibility(View.GONE);
                        PlaybackPrefs.setDefaultPlaylist(playlist);
                        PlaybackPrefs.clearLastOpenedChannel();
                        PlaybackPrefs.clearLastOpenedGroup();
                        scheduleMainNavigation();
                    }

                    // Kept so onDestroy can dispose it if the activity goes away mid-restore.
                    @Override public void b(g.a.a.c.c d) { disposables.b(d); }

                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void e(Throwable e) {
                        e.printStackTrace();
                        binding.splashScreenLayout.setVisibility(View.GONE);
                        AppUtils.showToast(SplashScreenActivity.this, getString(R.string.error_something_went_wrong), Toast.LENGTH_SHORT);
                        PlaybackPrefs.setDefaultPlaylist(playlist);
                        PlaybackPrefs.clearLastOpenedChannel();
                        PlaybackPrefs.clearLastOpenedGroup();
                        scheduleMainNavigation();
                    }
                });
    }

    // Restoring backup file
    private void restoreBackup(g.a.a.b.b emitter) {
        if (!emitter.d()) {
            BackupManager.setBackupRestored(this, true);
            PlaylistDatabase database = PlaylistDatabase.getInstance(this);
            if (database.getChannelDao().isReloadRequired()) {
                // Reload saved playlists (if any)
                List<Playlist> playlistList = database.getPlaylistDao().getAll();
                // A null or empty list reloads nothing and still completes.
                if (playlistList != null && !playlistList.isEmpty()) {
                    for (Playlist loadingPlaylist : playlistList) {
                        // Only enabled playlists are reloaded. Each one becomes the default before
                        // its refresh.
                        if (loadingPlaylist.isEnabled() && !emitter.d()) {
                            runOnUiThread(this::showRestoringMessage);
                            PlaybackPrefs.setDefaultPlaylist(loadingPlaylist);
                            PlaylistLoader.refreshPlaylist(this, loadingPlaylist);
                            database.getPlaylistDao().setLastUpdated(loadingPlaylist.getId(), 0L);
                        }
                    }
                }
            }

            emitter.a();
        }
    }

    private void showRestoringMessage() {
        binding.splashScreenLayout.setVisibility(View.VISIBLE);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.title.setText(getString(R.string.settings_backup_is_restoring));
        binding.secondTitle.setText(getString(R.string.please_wait));
    }

    /**
     * The loading title shows only for a last channel with a non-empty source. Otherwise, in that
     * branch, the layout visibility is left as it was.
     */
    private void showLoadingIfNeeded() {
        if (PlaybackPrefs.isStartAppFromLastChannel()) {
            Channel channel = PlaybackPrefs.getLastOpenedChannel();
            if (!channel.getSource().isEmpty()) {
                binding.splashScreenLayout.setVisibility(View.VISIBLE);
                binding.progressBar.setVisibility(View.GONE);
                binding.title.setText(channel.getName());
                binding.secondTitle.setText(getString(R.string.loading));
            }
        } else {
            binding.splashScreenLayout.setVisibility(View.GONE);
        }
    }

    private void navigateToMain() {
        // Guards against the delayed runnable firing after the user has already left.
        if (isFinishing()) {
            return;
        }

        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
        // Reuses an existing MainActivity instead of stacking a second one. finish() keeps Back
        // from returning to the splash.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void scheduleMainNavigation() {
        // Removed again in onDestroy, so it never fires after destruction.
        handler.postDelayed(openMainRunnable, 1500L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Non-null only when runRestoreTask ran. This restores the user's default playlist if the
        // activity is destroyed mid-restore.
        if (playlist != null) {
            PlaybackPrefs.setDefaultPlaylist(playlist);
            PlaybackPrefs.clearUpdatingPlaylists();
        }

        handler.removeCallbacks(openMainRunnable);
        if (disposables != null && !disposables.d()) {
            disposables.g();
        }
    }

}
