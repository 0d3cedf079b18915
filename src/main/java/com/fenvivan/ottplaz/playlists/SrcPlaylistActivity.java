/*
 * Shows a form for creating a new playlist, or for editing one passed in as JSON under the
 * "playlist_data" extra, and writes the result to the playlist database. onCreate wires each row.
 * restoreFormState then fills the fields and snapshots them, and applyIncomingIntent applies a
 * file, content, http, https or ftp URI the activity was launched with. Choices made on
 * OptionsActivity screens live in public static fields, which onResume redisplays. Saving,
 * updating and deleting run on an RxJava io thread through runSaveOperation, which finishes the
 * activity on success, while back navigation compares the form with the snapshot and asks before
 * discarding changes.
 */
package com.fenvivan.ottplaz.playlists;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.gson.Gson;
import com.fenvivan.R;
import com.fenvivan.ottplaz.BaseActivity;
import com.fenvivan.ottplaz.binding.SrcPlaylistBinding;
import com.fenvivan.ottplaz.database.PlaylistDatabase;
import com.fenvivan.ottplaz.database.dao.GroupDao;
import com.fenvivan.ottplaz.database.dao.PlaylistDao;
import com.fenvivan.ottplaz.database.dao.ProgramDao;
import com.fenvivan.ottplaz.dialogs.NoticeDialog;
import com.fenvivan.ottplaz.settings.OptionsActivity;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AppUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Work with playlist information
 * Edit or create a new playlist
 */
public class SrcPlaylistActivity extends BaseActivity implements NoticeDialog.ThreeButtonListener {

    /**
     * Form values kept as class-level state rather than instance fields. The setup methods reset
     * them, restoreFormState loads them from an edited playlist, savePlaylist reads them, and
     * showCurrentOptions redraws them on every onResume, including after returning from an options
     * screen started here.
     */
    public static int archiveDays;
    public static int archiveTypeIndex;
    public static int frequencyIndex;
    /**
     * EPG ids used when "use all EPGs" is off. setupEpgOptions creates a fresh list on each
     * onCreate, and the list is emptied whenever the all-EPGs switch is toggled or found on.
     */
    public static List<Long> selectedEpgIds;

    /**
     * Disposables for rx-operations
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Handler for delay before show wait progress
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runnable for delay showing wait progress bar
     */
    private final Runnable showWaitRunnable = new Runnable() {
        @Override
        public void run() {
            // This fires only when a save takes longer than the 500 ms delay posted by
            // runSaveOperation. Both completion paths remove the callback, so a fast save never
            // shows the overlay.
            if (binding != null) {
                binding.playlistProgressView.progressViewTitle.setText(R.string.please_wait);
                binding.playlistProgressView.getRoot().setVisibility(View.VISIBLE);
                binding.playlistProgressView.getRoot().requestFocus();
            }
        }
    };

    /**
     * Views binding (reference to all views)
     */
    private SrcPlaylistBinding binding;

    /**
     * Local playlist data class object
     */
    private Playlist playlist;

    /**
     * Original playlist data for compare at closing
     */
    private String savedName;

    /**
     * Original playlist data for compare at closing
     */
    private String savedSource;

    /**
     * Original playlist data for compare at closing
     */
    private String savedFilter;

    /**
     * Original playlist data for compare at closing
     */
    private int savedArchiveType;

    /**
     * Original playlist data for compare at closing
     */
    private int savedArchiveDays;

    /**
     * Original playlist data for compare at closing
     */
    private int savedFrequency;

    /**
     * Original playlist data for compare at closing
     */
    private List<Long> savedEpgIds;

    /**
     * Original playlist data for compare at closing
     */
    private boolean savedUseAllEpgs;

    /**
     * Original playlist data for compare at closing
     */
    private boolean savedStatus;

    /**
     * Original playlist data for compare at closing
     */
    private boolean savedLoadEpgFromPlaylist;

    /**
     * Archive type names by archive type index
     */
    private Map<Integer, String> archiveTypeNames;

    /**
     * Intent that opened this activity
     */
    private Intent launchIntent;

    /**
     * Stream of the picked playlist file
     */
    private InputStream pickedStream;

    /**
     * Local file the picked playlist is copied to
     */
    private File pickedFile;

    /**
     * Clicking anywhere on the status row flips its switch, so the whole row acts as the switch's
     * click and focus target.
     */
    private void toggleStatusSwitch(View view) {
        SwitchMaterial control = binding.playlistSrcEnabled.listSwitchItem;
        control.setChecked(!control.isChecked());
    }

    /**
     * The toolbar navigation icon goes through onBackPressed, so it gets the same unsaved-changes
     * check as the back key.
     */
    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * No result is requested from the options screen; the row text is redrawn from frequencyIndex
     * when this activity resumes.
     */
    private void openFrequencyOptions(View view) {
        Intent intent = new Intent(SrcPlaylistActivity.this, OptionsActivity.class);
        intent.putExtra("OptionsType", 6);
        startActivity(intent);
    }

    /**
     * Checked means no custom user agent: the text is cleared and the field hidden, so
     * savePlaylist stores an empty user agent, which restoreFormState maps back to a checked box.
     * Unchecking shows and focuses the field. Either way the focus links are rebuilt so D-pad
     * navigation skips a hidden field.
     */
    private void onAutoNameToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            binding.playlistSrcUserAgent.setText("");
            binding.playlistSrcUserAgent.setVisibility(View.GONE);
        } else {
            binding.playlistSrcUserAgent.setVisibility(View.VISIBLE);
            binding.playlistSrcUserAgent.requestFocus();
        }
        updateFocusChain();
    }

    /**
     * Both scroll helpers run through View.post from toggleUseAllEpgs, so the scroll happens after
     * the visibility change is applied; focus then lands on the row that stays visible.
     */
    private void scrollToEpgSelector() {
        binding.urlPlaylistScrollView.fullScroll(View.FOCUS_DOWN);
        binding.playlistSrcUseSelectedEpgs.getRoot().requestFocus();
    }

    private void scrollToEpgAll() {
        binding.urlPlaylistScrollView.fullScroll(View.FOCUS_DOWN);
        binding.playlistSrcUseAllEpgs.getRoot().requestFocus();
    }

    /**
     * On a TV device, the IME Done action moves focus on to the file button and hides the
     * keyboard, and returning true consumes the action. Elsewhere it returns false and the default
     * IME handling applies.
     */
    private boolean onUrlEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE && AppUtils.isTvDevice(v.getContext())) {
            binding.urlPlaylistFile.requestFocus();
            AppUtils.hideKeyboard(v.getContext(), v);
            return true;
        }
        return false;
    }

    /**
     * Same pattern as onUrlEditorAction, but Done in the user agent field moves focus to the
     * status row.
     */
    private boolean onFilterEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE && AppUtils.isTvDevice(v.getContext())) {
            binding.playlistSrcEnabled.getRoot().requestFocus();
            AppUtils.hideKeyboard(v.getContext(), v);
            return true;
        }
        return false;
    }

    /**
     * Operation types: 0 - insert, 1 - update, 2 - delete
     */
    @SuppressWarnings({"ResultOfMethodCallIgnored", "ResultOfObjectAllocationIgnored"})
    private void savePlaylistInBackground(int operationType, PlaylistDao dao, Playlist playlistEntity,
                                          GroupDao groupDao, ProgramDao programDao, CompletableEmitter emitter) throws IOException {
        // A save disposed before the io thread reaches it does nothing and signals neither
        // completion nor error.
        if (emitter.isDisposed()) {
            return;
        }
        if (operationType == 0) {
            // Inserts only when no playlist with the same source exists, where 0 from the DAO
            // means none, and copies the picked file only after the row is inserted. A duplicate
            // reports an error whose message runSaveOperation matches against the same string; the
            // onComplete reached afterwards has no effect because an RxJava emitter ignores
            // signals after termination.
            if (dao.getIdBySource(playlistEntity.getSource()) == 0) {
                dao.insert(playlistEntity);
                if (pickedStream != null && pickedFile != null) {
                    FileUtils.copyInputStreamToFile(pickedStream, pickedFile);
                }
            } else {
                emitter.onError(new Throwable(getString(R.string.playlist_already_exists)));
            }
        }
        if (operationType == 1) {
            dao.update(playlistEntity);
            // A playlist that is the default and has just been disabled stops being the default.
            if (AppSettings.getDefaultPlaylist().getId() == playlistEntity.getId() && !playlistEntity.isEnabled()) {
                AppSettings.clearDefaultPlaylist();
            }
            if (pickedStream != null && pickedFile != null) {
                FileUtils.copyInputStreamToFile(pickedStream, pickedFile);
            }
            // When the source text differs from the snapshot, the local file named by the old
            // source is removed. For example, replacing a file source "a.m3u" with "b.m3u" copies
            // b.m3u above and deletes a.m3u here.
            if (!savedSource.equals(binding.urlPlaylistSrc.getText().toString())) {
                if (AppUtils.getFilesDirFile(savedSource, this, false).exists()) {
                    File file = new File(AppUtils.getFilesDirFile(savedSource, this, false).getPath());
                    file.delete();
                }
            }
        }
        // Delete removes the playlist's groups and programs before the playlist row, clears the
        // default playlist if it was this one, and deletes the local file named by the original
        // source if one exists.
        if (operationType == 2 && playlist != null) {
            groupDao.deleteByPlaylistId(playlistEntity.getId());
            programDao.deleteByPlaylistId(playlistEntity.getId());
            dao.delete(playlistEntity);
            if (AppSettings.getDefaultPlaylist().getId() == playlistEntity.getId()) {
                AppSettings.clearDefaultPlaylist();
            }
            if (AppUtils.getFilesDirFile(savedSource, this, false).exists()) {
                File file = new File(AppUtils.getFilesDirFile(savedSource, this, false).getPath());
                file.delete();
            }
        }
        emitter.onComplete();
    }

    @SuppressWarnings("ConstantConditions")
    private void applyIncomingIntent() {
        // Nothing to apply when the activity was started without a data URI.
        if (launchIntent == null || launchIntent.getScheme() == null) {
            return;
        }
        // File and content URIs are handled as if picked, with request code 702. Without read
        // permission, the request goes out first, and onRequestPermissionsResult replays the
        // launch intent once permission is granted.
        if (launchIntent.getScheme().equals("file") || launchIntent.getScheme().equals("content")) {
            if (AppUtils.hasReadStoragePermission(this)) {
                handleFilePicked(702, RESULT_OK, launchIntent);
            } else {
                AppUtils.requestReadStoragePermission(this, 702);
            }
        }
        // Web and ftp URIs only prefill the source field. Because this runs after
        // restoreFormState, the prefilled value is not part of the snapshot, and onBackPressed
        // skips the change check for any launch with a scheme.
        if (launchIntent.getScheme().equals("http") || launchIntent.getScheme().equals("https") || launchIntent.getScheme().equals("ftp")) {
            if (launchIntent.getDataString() != null) {
                binding.urlPlaylistSrc.setText(launchIntent.getDataString().trim());
            }
        }
    }

    /**
     * Set text of fields, snapshot original values
     */
    private void restoreFormState() {
        // The notice starts hidden and is shown below only when an edited playlist points at a
        // local file that can't be read.
        binding.urlPlaylistNotFound.setVisibility(View.GONE);
        if (playlist != null) {
            binding.urlPlaylistToolbar.setTitle(getString(R.string.edit_playlist));
            binding.urlPlaylistName.setText(playlist.getName());
            binding.urlPlaylistSrc.setText(playlist.getSource());
            // These overwrite the defaults that the setup methods, called first by onCreate, have
            // just set.
            frequencyIndex = playlist.getUpdateFrequency();
            archiveTypeIndex = playlist.getCatchupType();
            archiveDays = playlist.getCatchupDaysManualMax();
            // An empty user agent maps to the checked box. The listener is already installed, so a
            // change of checked state runs onAutoNameToggled and adjusts visibility and focus.
            if (playlist.getUserAgent().isEmpty()) {
                binding.playlistSrcUserAgentCheckbox.setChecked(true);
            } else {
                binding.playlistSrcUserAgentCheckbox.setChecked(false);
                binding.playlistSrcUserAgent.setText(playlist.getUserAgent());
            }
            binding.playlistSrcEnabled.listSwitchItem.setChecked(playlist.isEnabled());
            binding.playlistSrcLoadEpgFromPlaylist.listSwitchItem.setChecked(playlist.isLoadEpg());
            // With all EPGs on, the selected-EPG row is hidden and the selection emptied;
            // otherwise the row shows and the playlist's own list becomes the selection.
            if (playlist.isUseAllEpgs()) {
                binding.playlistSrcUseAllEpgs.listSwitchItem.setChecked(true);
                binding.playlistSrcUseSelectedEpgs.getRoot().setVisibility(View.GONE);
                selectedEpgIds.clear();
            } else {
                binding.playlistSrcUseAllEpgs.listSwitchItem.setChecked(false);
                binding.playlistSrcUseSelectedEpgs.getRoot().setVisibility(View.VISIBLE);
                selectedEpgIds = playlist.getSelectedEpgs();
            }
            if (!binding.urlPlaylistSrc.getText().toString().contains("http://") &&
                    !binding.urlPlaylistSrc.getText().toString().contains("https://") &&
                    !binding.urlPlaylistSrc.getText().toString().contains("ftp://")) {
                binding.urlPlaylistSrc.setEnabled(false);
                binding.urlPlaylistSrc.setTextColor(getResources().getColor(R.color.colorAccentHalf));
                binding.urlPlaylistName.setImeOptions(EditorInfo.IME_ACTION_DONE);
                binding.urlPlaylistFile.setText(R.string.playlist_attach_another_file);
                // The not-found notice appears when the file that getFilesDirFile resolves for
                // that name can't be read.
                if (!AppUtils.getFilesDirFile(binding.urlPlaylistSrc.getText().toString(), this, false).canRead()) {
                    binding.urlPlaylistNotFound.setVisibility(View.VISIBLE);
                }
            }
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            binding.urlPlaylistToolbar.setTitle(getString(R.string.playlist_create_m3u8));
            binding.playlistSrcUserAgentCheckbox.setChecked(true);
            binding.playlistSrcEnabled.listSwitchItem.setChecked(true);
            binding.playlistSrcLoadEpgFromPlaylist.listSwitchItem.setChecked(true);
            binding.playlistSrcUseAllEpgs.listSwitchItem.setChecked(true);
            binding.playlistSrcUseSelectedEpgs.getRoot().setVisibility(View.GONE);
            selectedEpgIds.clear();
            binding.urlPlaylistName.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // The snapshot is taken after every field is set, so onBackPressed compares the user's
        // edits with the values shown at start. The ids are added into savedEpgIds' own list, so
        // emptying selectedEpgIds later leaves the snapshot as it was.
        savedName = binding.urlPlaylistName.getText().toString();
        savedSource = binding.urlPlaylistSrc.getText().toString();
        savedFilter = binding.playlistSrcUserAgent.getText().toString();
        savedStatus = binding.playlistSrcEnabled.listSwitchItem.isChecked();
        savedLoadEpgFromPlaylist = binding.playlistSrcLoadEpgFromPlaylist.listSwitchItem.isChecked();
        savedFrequency = frequencyIndex;
        savedArchiveType = archiveTypeIndex;
        savedArchiveDays = archiveDays;
        savedEpgIds.addAll(selectedEpgIds);
        savedUseAllEpgs = binding.playlistSrcUseAllEpgs.listSwitchItem.isChecked();
    }

    /**
     * Redraws the three option rows from the static indices. A frequency index outside the string
     * array leaves the frequency text empty, and archive type indices 0 to 4 map to names built in
     * setupArchiveType.
     */
    private void showCurrentOptions() {
        String frequency = "";
        try {
            frequency = getResources().getStringArray(R.array.suffix_playlist_update_frequency)[frequencyIndex];
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        binding.playlistSrcUpdateFrequency.listMore.setText(frequency);
        binding.playlistSrcArchiveType.listMore.setText(archiveTypeNames.get(archiveTypeIndex));
        // Zero days means automatic. Otherwise the number is followed by the suffix at the same
        // index, for example 3 gives "3 " plus suffix_days[3], so archiveDays must stay within
        // that array.
        if (archiveDays == 0) {
            binding.playlistSrcArchiveDays.listMore.setText(getString(R.string.app_auto));
        } else {
            String daysText = archiveDays + " " + getResources().getStringArray(R.array.suffix_days)[archiveDays];
            binding.playlistSrcArchiveDays.listMore.setText(daysText);
        }
    }

    /**
     * Values are trimmed before checking and saving, so whitespace alone counts as blank. Both
     * blank fields get their error mark before the method returns, so every error shows at once.
     */
    private void savePlaylist() {
        String nameText = binding.urlPlaylistName.getText().toString().trim();
        String sourceText = binding.urlPlaylistSrc.getText().toString().trim();
        String filterText = binding.playlistSrcUserAgent.getText().toString().trim();

        if (nameText.isEmpty()) {
            binding.urlPlaylistName.setError(getString(R.string.error_field_blank));
        }
        if (sourceText.isEmpty()) {
            binding.urlPlaylistSrc.setError(getString(R.string.error_field_blank));
        }
        if (nameText.isEmpty() || sourceText.isEmpty()) {
            return;
        }
        // Editing changes the passed-in object in place and resets its last-updated time to 0
        // before running the update.
        if (playlist != null) {
            playlist.setName(nameText);
            playlist.setSource(sourceText);
            playlist.setUserAgent(filterText);
            playlist.setUpdateFrequency(frequencyIndex);
            playlist.setCatchupType(archiveTypeIndex);
            playlist.setCatchupDaysManualMax(archiveDays);
            playlist.setSelectedEpgs(selectedEpgIds);
            playlist.setUseAllEpgs(binding.playlistSrcUseAllEpgs.listSwitchItem.isChecked());
            playlist.setLastUpdated(0L);
            playlist.setEnabled(binding.playlistSrcEnabled.listSwitchItem.isChecked());
            playlist.setLoadEpg(binding.playlistSrcLoadEpgFromPlaylist.listSwitchItem.isChecked());
            runSaveOperation(1, playlist);
        } else {
            // The new playlist is stored in the field before the insert runs. If the insert fails
            // as a duplicate, onError sets the field back to null, so the next save builds and
            // inserts again instead of updating.
            Playlist.PlaylistBuilder builder = Playlist.builder();
            builder.name(nameText);
            builder.source(sourceText);
            builder.userAgent(filterText);
            builder.updateFrequency(frequencyIndex);
            builder.catchupType(archiveTypeIndex);
            builder.catchupDaysManualMax(archiveDays);
            builder.selectedEpgs(selectedEpgIds);
            builder.useAllEpgs(binding.playlistSrcUseAllEpgs.listSwitchItem.isChecked());
            builder.isEnabled(binding.playlistSrcEnabled.listSwitchItem.isChecked());
            builder.isLoadEpg(binding.playlistSrcLoadEpgFromPlaylist.listSwitchItem.isChecked());
            playlist = builder.build();
            runSaveOperation(0, playlist);
        }
    }

    /**
     * Posts the wait overlay with a 500 ms delay, then runs savePlaylistInBackground on the io
     * scheduler and delivers the result on the main thread.
     */
    private void runSaveOperation(int operationType, Playlist playlist) {
        mainHandler.postDelayed(showWaitRunnable, 500);
        PlaylistDatabase db = PlaylistDatabase.getInstance(this);
        PlaylistDao dao = db.getPlaylistDao();
        GroupDao groupDao = db.getProviderDao();
        ProgramDao programDao = db.getChannelDao();
        Completable.create(emitter -> {
            savePlaylistInBackground(operationType, dao, playlist, groupDao, programDao, emitter);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onComplete() {
                // Success closes the form. The pending overlay is cancelled first, so it can't
                // appear after finishing.
                mainHandler.removeCallbacks(showWaitRunnable);
                binding.playlistProgressView.getRoot().setVisibility(View.GONE);
                finish();
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Registered so that onStop can cancel a save still in progress and onDestroy can
                // dispose it.
                disposables.add(d);
            }

            @Override
            public void onError(Throwable e) {
                mainHandler.removeCallbacks(showWaitRunnable);
                binding.playlistProgressView.getRoot().setVisibility(View.GONE);
                e.printStackTrace();
                // The duplicate case is told apart only by comparing the error message with the
                // same localized string that savePlaylistInBackground used.
                if (AppUtils.trimOrEmpty(e.getLocalizedMessage()).equals(getString(R.string.playlist_already_exists))) {
                    SrcPlaylistActivity.this.playlist = null;
                    AppUtils.showToast(SrcPlaylistActivity.this, getString(R.string.playlist_already_exists), Toast.LENGTH_LONG);
                } else {
                    AppUtils.showToast(SrcPlaylistActivity.this, getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Exclude unnecessary field when changing its visibility
     */
    private void updateFocusChain() {
        // Keeps D-pad focus off the hidden user agent field. When the box is checked, down from
        // the box goes straight to the status row and up from the status row comes back to the
        // box; otherwise both go through the field.
        if (binding.playlistSrcUserAgentCheckbox.isChecked()) {
            binding.playlistSrcUserAgentCheckbox.setNextFocusDownId(binding.playlistSrcEnabled.listBackground.getId());
            binding.playlistSrcEnabled.listBackground.setNextFocusUpId(binding.playlistSrcUserAgentCheckbox.getId());
        } else {
            binding.playlistSrcUserAgentCheckbox.setNextFocusDownId(binding.playlistSrcUserAgent.getId());
            binding.playlistSrcEnabled.listBackground.setNextFocusUpId(binding.playlistSrcUserAgent.getId());
        }
    }

    /**
     * Returns the bare file name of a URI: the display name for content URIs, the last path
     * segment for file URIs, and otherwise the path. Anything up to the last slash is dropped, and
     * "." or ".." gives null. For example, a file URI with path /sdcard/tv/list.m3u gives
     * list.m3u.
     */
    @SuppressWarnings({"ConstantConditions", "deprecation"})
    private String getFileName(Uri uri) {
        String result = null;
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        // Only a content URI reads the query result. A failure there is logged and falls through
        // to the path-based fallbacks.
        if (uri.getScheme() != null && uri.getScheme().equals("content")) {
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        if (result == null && uri.getScheme() != null && uri.getScheme().equals("file")) {
            result = uri.getLastPathSegment();
        }
        if (result == null) {
            result = uri.getPath();
        }
        if (result != null) {
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
            if (result.equals(".") || result.equals("..")) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Handles both the picker result (700) and a file or content launch intent (702). Other codes,
     * a cancelled result or a missing URI change nothing.
     */
    @SuppressWarnings("ConstantConditions")
    private void handleFilePicked(int requestCode, int resultCode, Intent data) {
        if (requestCode != 700 && requestCode != 702) {
            return;
        }
        if (resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri == null) {
                return;
            }
            // A file source is not typed, so the keyboard is kept hidden.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                // The picked stream stays open and is copied into this file only when the playlist
                // is saved. Picking another file replaces both fields and closes the previous stream.
                this.pickedFile = AppUtils.getFilesDirFile(getFileName(uri), this, false);
                // The new stream is opened before the old one is closed, so if opening throws, the
                // previous stream stays in place.
                InputStream stream = this.getContentResolver().openInputStream(uri);
                closePickedStream();
                this.pickedStream = stream;
                // The form switches to file mode: the source shows the local file name and is
                // locked, matching restoreFormState's handling of an edited file source.
                binding.urlPlaylistSrc.setText(pickedFile.getName());
                binding.urlPlaylistSrc.setEnabled(false);
                binding.urlPlaylistSrc.setTextColor(SrcPlaylistActivity.this.getResources().getColor(R.color.colorAccentHalf));
                binding.urlPlaylistSrc.setError(null);
                binding.urlPlaylistSrc.clearFocus();
                binding.urlPlaylistName.setImeOptions(EditorInfo.IME_ACTION_DONE);
                binding.urlPlaylistFile.setText(R.string.playlist_attach_another_file);
                binding.urlPlaylistNotFound.setVisibility(View.GONE);
            } catch (SecurityException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.playlist_file_error, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                binding.urlPlaylistSrc.setText("");
                binding.urlPlaylistSrc.setEnabled(true);
                binding.urlPlaylistSrc.setTextColor(SrcPlaylistActivity.this.getResources().getColor(R.color.colorAccent));
                binding.urlPlaylistSrc.setError(null);
                binding.urlPlaylistName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                binding.urlPlaylistFile.setText(R.string.playlist_attach_file);
                e.printStackTrace();
                Toast.makeText(this, R.string.playlist_file_not_found, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * closeQuietly ignores a null stream and close errors. Clearing the field makes
     * savePlaylistInBackground skip the copy, since it checks for a non-null stream.
     */
    private void closePickedStream() {
        IOUtils.closeQuietly(pickedStream);
        pickedStream = null;
    }

    private void setupArchiveDays() {
        // Defaults to 0, which is shown as automatic; restoreFormState replaces it when editing.
        archiveDays = 0;
        binding.playlistSrcArchiveDays.listName.setText(getString(R.string.playlist_archive_days));
        binding.playlistSrcArchiveDays.listBackground.setFocusable(true);
        binding.playlistSrcArchiveDays.listBackground.setClickable(true);
        binding.playlistSrcArchiveDays.listBackground.setOnClickListener(v -> {
            openArchiveDaysOptions(v);
        });
    }

    private void setupArchiveType() {
        archiveTypeIndex = 0;
        // A read-only map of names for archive type indices 0 to 4. showCurrentOptions looks up
        // archiveTypeIndex here, so the map must be built before the first onResume.
        this.archiveTypeNames = Collections.unmodifiableMap(new HashMap<Integer, String>() {{
            put(0, getString(R.string.app_auto));
            put(1, getString(R.string.playlist_archive_type_xc));
            put(2, getString(R.string.playlist_archive_type_flussonic));
            put(3, getString(R.string.playlist_archive_type_append));
            put(4, getString(R.string.playlist_archive_type_default));
        }});
        binding.playlistSrcArchiveType.listName.setText(getString(R.string.playlist_archive_type));
        binding.playlistSrcArchiveType.listBackground.setFocusable(true);
        binding.playlistSrcArchiveType.listBackground.setClickable(true);
        binding.playlistSrcArchiveType.listBackground.setOnClickListener(v -> {
            openArchiveTypeOptions(v);
        });
    }

    private void setupFillViewport() {
        // Only an existing playlist can be deleted, so the delete button shows, and fill-viewport
        // is turned on, only when editing.
        if (playlist == null) {
            binding.urlPlaylistScrollView.setFillViewport(false);
            binding.urlPlaylistDelete.setVisibility(View.GONE);
        } else {
            binding.urlPlaylistScrollView.setFillViewport(true);
            binding.urlPlaylistDelete.setVisibility(View.VISIBLE);
        }
        binding.urlPlaylistDelete.setOnClickListener(v -> {
            confirmDelete(v);
        });
    }

    private void setupEpgOptions() {
        // Both lists are created here, before restoreFormState empties or fills selectedEpgIds and
        // copies it into savedEpgIds.
        selectedEpgIds = new ArrayList<>();
        savedEpgIds = new ArrayList<>();
        binding.playlistSrcUseAllEpgs.listTextTitle.setText(getString(R.string.playlist_use_all_epgs));
        binding.playlistSrcUseSelectedEpgs.listName.setText(getString(R.string.playlist_use_selected_epgs));
        binding.playlistSrcUseAllEpgs.listBackground.setFocusable(true);
        binding.playlistSrcUseAllEpgs.listBackground.setClickable(true);
        binding.playlistSrcUseSelectedEpgs.listBackground.setFocusable(true);
        binding.playlistSrcUseSelectedEpgs.listBackground.setClickable(true);
        binding.playlistSrcUseAllEpgs.listBackground.setOnClickListener(v -> {
            toggleUseAllEpgs(v);
        });
        binding.playlistSrcUseSelectedEpgs.listBackground.setOnClickListener(v -> {
            openEpgOptions(v);
        });
    }

    private void setupFilePickerButton() {
        binding.urlPlaylistFile.setOnClickListener(v -> {
            onFilePickerClicked(v);
        });
    }

    private void setupLoadEpgFromPlaylist() {
        binding.playlistSrcLoadEpgFromPlaylist.listTextTitle.setText(getString(R.string.playlist_load_epg_from_playlist));
        binding.playlistSrcLoadEpgFromPlaylist.listBackground.setFocusable(true);
        binding.playlistSrcLoadEpgFromPlaylist.listBackground.setClickable(true);
        binding.playlistSrcLoadEpgFromPlaylist.listBackground.setOnClickListener(v -> {
            toggleLoadEpgFromPlaylist(v);
        });
    }

    private void setupStatusRow() {
        binding.playlistSrcEnabled.listTextTitle.setText(getString(R.string.playlist_status));
        binding.playlistSrcEnabled.listBackground.setFocusable(true);
        binding.playlistSrcEnabled.listBackground.setClickable(true);
        binding.playlistSrcEnabled.listBackground.setOnClickListener(v -> {
            toggleStatusSwitch(v);
        });
    }

    private void setupToolbar() {
        setSupportActionBar(binding.urlPlaylistToolbar);
        Toolbar toolbar = binding.urlPlaylistToolbar;
        // Shows a close icon when this activity is the root of its task, and a back arrow
        // otherwise.
        toolbar.setNavigationIcon(isTaskRoot() ? ContextCompat.getDrawable(this, R.drawable.ic_24_close) : ContextCompat.getDrawable(this, R.drawable.ic_24_arrow_back));
        binding.urlPlaylistToolbar.setNavigationOnClickListener(v -> {
            onNavigationClick(v);
        });
    }

    private void setupUpdateFrequency() {
        // New playlists start at frequency index 3; restoreFormState overrides it when editing.
        frequencyIndex = 3;
        binding.playlistSrcUpdateFrequency.listName.setText(getString(R.string.settings_app_update_frequency));
        binding.playlistSrcUpdateFrequency.listBackground.setFocusable(true);
        binding.playlistSrcUpdateFrequency.listBackground.setClickable(true);
        binding.playlistSrcUpdateFrequency.listBackground.setOnClickListener(v -> {
            openFrequencyOptions(v);
        });
    }

    private void setupAutoNameSwitch() {
        // The listener is installed before restoreFormState sets the checkbox, so that initial
        // state already adjusts field visibility. The focus links are also set for the current
        // state.
        binding.playlistSrcUserAgentCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onAutoNameToggled(buttonView, isChecked);
        });
        updateFocusChain();
    }

    /**
     * The archive day and type rows open OptionsActivity with types 4 and 3 and, like frequency,
     * show their values on resume.
     */
    private void openArchiveDaysOptions(View view) {
        Intent intent = new Intent(this, OptionsActivity.class);
        intent.putExtra("OptionsType", 4);
        startActivity(intent);
    }

    private void openArchiveTypeOptions(View view) {
        Intent intent = new Intent(this, OptionsActivity.class);
        intent.putExtra("OptionsType", 3);
        startActivity(intent);
    }

    private void confirmDelete(View view) {
        // A positive answer reaches onPositive with tag "PlaylistDelete" and runs operation 2.
        new NoticeDialog(true, 2, true).show(this.getSupportFragmentManager(), "PlaylistDelete");
    }

    private void openEpgOptions(View view) {
        Intent intent = new Intent(this, OptionsActivity.class);
        intent.putExtra("OptionsType", 17);
        startActivity(intent);
    }

    private void toggleUseAllEpgs(View view) {
        // Switching either way empties the selected ids, so turning all EPGs off starts with an
        // empty selection and turning it on discards the selection.
        if (binding.playlistSrcUseAllEpgs.listSwitchItem.isChecked()) {
            binding.playlistSrcUseAllEpgs.listSwitchItem.setChecked(false);
            binding.playlistSrcUseSelectedEpgs.getRoot().setVisibility(View.VISIBLE);
            binding.urlPlaylistScrollView.post(() -> {
                scrollToEpgSelector();
            });
        } else {
            binding.playlistSrcUseAllEpgs.listSwitchItem.setChecked(true);
            binding.playlistSrcUseSelectedEpgs.getRoot().setVisibility(View.GONE);
            binding.urlPlaylistScrollView.post(() -> {
                scrollToEpgAll();
            });
        }
        selectedEpgIds.clear();
    }

    private void onFilePickerClicked(View v) {
        // On TV devices a notice is shown first, and its positive button opens the picker through
        // onPositive.
        if (AppUtils.isTvDevice(this)) {
            new NoticeDialog(true, 2, true)
                    .show(SrcPlaylistActivity.this.getSupportFragmentManager(), "FileManagerAlertTag");
        } else {
            openFilePicker();
        }
    }

    /**
     * Same row-as-switch behavior as the status row.
     */
    private void toggleLoadEpgFromPlaylist(View view) {
        SwitchMaterial control = binding.playlistSrcLoadEpgFromPlaylist.listSwitchItem;
        control.setChecked(!control.isChecked());
    }

    /**
     * Asks for any openable file of any type with request code 700, whose result arrives in
     * onActivityResult. Without read permission, it requests permission under the same code, so
     * onRequestPermissionsResult calls back here once it is granted.
     */
    public void openFilePicker() {
        if (AppUtils.hasReadStoragePermission(this)) {
            try {
                Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
                chooseFile.setType("*/*");
                startActivityForResult(chooseFile, 700);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(SrcPlaylistActivity.this,
                        R.string.file_manager_not_available, Toast.LENGTH_SHORT).show();
            }
        } else {
            AppUtils.requestReadStoragePermission(SrcPlaylistActivity.this, 700);
        }
    }

    @Override
    public void onNegative(DialogFragment dialog) {
        dialog.dismiss();
        if (dialog.getTag() != null && dialog.getTag().equals("PlaylistInsertUpdate")) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        handleFilePicked(requestCode, resultCode, resultData);
    }

    @Override
    public void onBackPressed() {
        // Launches carrying a data URI leave without the change check.
        if (launchIntent.getScheme() != null) {
            super.onBackPressed();
            return;
        }
        // Every field is compared with the snapshot from restoreFormState. For example, only
        // flipping the status switch makes savedStatus differ and raises the prompt, whose Yes
        // saves and whose No finishes.
        if (savedSource.equals(binding.urlPlaylistSrc.getText().toString()) &&
                savedName.equals(binding.urlPlaylistName.getText().toString()) &&
                savedFilter.equals(binding.playlistSrcUserAgent.getText().toString()) &&
                savedArchiveType == archiveTypeIndex &&
                savedArchiveDays == archiveDays &&
                savedFrequency == frequencyIndex &&
                savedEpgIds.equals(selectedEpgIds) &&
                savedUseAllEpgs == binding.playlistSrcUseAllEpgs.listSwitchItem.isChecked() &&
                savedStatus == binding.playlistSrcEnabled.listSwitchItem.isChecked() &&
                savedLoadEpgFromPlaylist == binding.playlistSrcLoadEpgFromPlaylist.listSwitchItem.isChecked()) {
            super.onBackPressed();
        } else {
            new NoticeDialog(true, 2, true).show(SrcPlaylistActivity.this.getSupportFragmentManager(), "PlaylistInsertUpdate");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SrcPlaylistBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        this.launchIntent = getIntent();

        // Without the "playlist_data" extra, Gson receives null and returns null, so the form
        // opens in create mode.
        this.playlist = new Gson().fromJson(
                this.launchIntent.getStringExtra("playlist_data"), Playlist.class);

        // Both text fields show the Done action and request input without suggestions.
        binding.urlPlaylistSrc.setImeOptions(EditorInfo.IME_ACTION_DONE);
        binding.urlPlaylistSrc.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
        binding.playlistSrcUserAgent.setImeOptions(EditorInfo.IME_ACTION_DONE);
        binding.playlistSrcUserAgent.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE | InputType.TYPE_CLASS_TEXT);

        binding.urlPlaylistSrc.setOnEditorActionListener((v, actionId, event) -> {
            return onUrlEditorAction(v, actionId, event);
        });
        binding.playlistSrcUserAgent.setOnEditorActionListener((v, actionId, event) -> {
            return onFilterEditorAction(v, actionId, event);
        });

        // The order matters. The setup methods reset the static defaults and create the EPG lists
        // and archive names, restoreFormState then fills and snapshots the form, and
        // applyIncomingIntent comes last so its values are left out of the snapshot.
        setupToolbar();
        setupFillViewport();
        setupFilePickerButton();
        setupStatusRow();
        setupLoadEpgFromPlaylist();
        setupAutoNameSwitch();
        setupUpdateFrequency();
        setupArchiveType();
        setupArchiveDays();
        setupEpgOptions();
        restoreFormState();
        applyIncomingIntent();
    }

    /**
     * Integrate top right view menu to activity
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_item, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels any save still running, and the picked stream is closed whether or not
        // it was copied.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
        closePickedStream();
    }

    /**
     * Handling click on "Save" top menu button
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.save) {
            savePlaylist();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 700 retries opening the picker, and 702 processes the launch intent as a picked
        // file. A denied request does nothing.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 700) {
            openFilePicker();
        }
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 702) {
            handleFilePicked(702, RESULT_OK, this.launchIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so values changed while an options screen was on top show up on
        // return.
        showCurrentOptions();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // clear disposes a running save but keeps the container usable, so a save started after a
        // restart still registers.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.clear();
        }
    }

    @Override
    public void onPositive(DialogFragment dialog) {
        // Untagged dialogs are ignored and not dismissed here.
        if (dialog.getTag() == null) {
            return;
        }
        dialog.dismiss();
        switch (dialog.getTag()) {
            case "PlaylistDelete":
                runSaveOperation(2, playlist);
                break;
            case "PlaylistInsertUpdate":
                savePlaylist();
                break;
            case "FileManagerAlertTag":
                openFilePicker();
                break;
        }
    }

    @Override
    public void onViewsBound(DialogFragment dialog, TextView message, Button positive, Button negative) {
        // Sets the dialog texts by tag. Focus starts on No for delete and the file notice, and on
        // Yes for the unsaved-changes prompt.
        if (dialog.getTag() == null) {
            return;
        }
        positive.setText(R.string.title_yes);
        negative.setText(R.string.title_no);
        switch (dialog.getTag()) {
            case "PlaylistDelete":
                message.setText(R.string.app_are_you_sure);
                negative.requestFocus();
                break;
            case "PlaylistInsertUpdate":
                message.setText(R.string.data_has_been_changed);
                positive.requestFocus();
                break;
            case "FileManagerAlertTag":
                message.setText(R.string.playlist_load_only_from_file_manager);
                negative.requestFocus();
                negative.setText(R.string.app_close_button);
                positive.setText(R.string.app_open_file_manager);
                break;
        }
    }
}
