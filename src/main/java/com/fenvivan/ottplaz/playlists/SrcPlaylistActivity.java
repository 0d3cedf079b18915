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
     * These are static, so they outlive this instance. onCreate resets them in the setup methods
     * before restoreFormState loads the playlist's values, and onResume redraws their labels.
     */
    public static int archiveDays;
    public static int archiveTypeIndex;
    public static int frequencyIndex;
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
        // The runnable fires after a delay, so it checks the binding before touching views.
        @Override
        public void run() {
            if (binding != null) {
                binding.progressView.message.setText(R.string.please_wait);
                binding.progressView.getRoot().setVisibility(View.VISIBLE);
                binding.progressView.getRoot().requestFocus();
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

    private void toggleStatusSwitch(View view) {
        SwitchMaterial control = binding.enabledSwitch.control;
        control.setChecked(!control.isChecked());
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    private void openFrequencyOptions(View view) {
        Intent intent = new Intent(SrcPlaylistActivity.this, OptionsActivity.class);
        intent.putExtra("OptionsType", 6);
        startActivity(intent);
    }

    private void onAutoNameToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            binding.userAgentEdit.setText("");
            binding.userAgentEdit.setVisibility(View.GONE);
        } else {
            binding.userAgentEdit.setVisibility(View.VISIBLE);
            binding.userAgentEdit.requestFocus();
        }
        updateFocusChain();
    }

    private void scrollToEpgSelector() {
        binding.scrollView.fullScroll(View.FOCUS_DOWN);
        binding.useSelectedEpgsView.getRoot().requestFocus();
    }

    private void scrollToEpgAll() {
        binding.scrollView.fullScroll(View.FOCUS_DOWN);
        binding.useAllEpgsSwitch.getRoot().requestFocus();
    }

    private boolean onUrlEditorAction(TextView v, int actionId, KeyEvent event) {
        // On TV devices, Done moves focus to the file button and hides the keyboard instead of
        // leaving focus in the field.
        if (actionId == EditorInfo.IME_ACTION_DONE && AppUtils.isTvDevice(v.getContext())) {
            binding.fileButton.requestFocus();
            AppUtils.hideKeyboard(v.getContext(), v);
            return true;
        }
        return false;
    }

    private boolean onFilterEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE && AppUtils.isTvDevice(v.getContext())) {
            binding.enabledSwitch.getRoot().requestFocus();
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
        // A save cancelled before it starts, for example by onStop clearing the disposables,
        // returns here without touching the database or calling either callback.
        if (emitter.isDisposed()) {
            return;
        }
        if (operationType == 0) {
            if (dao.countBySource(playlistEntity.getSource()) == 0) {
                dao.insert(playlistEntity);
                if (pickedStream != null && pickedFile != null) {
                    FileUtils.copyInputStreamToFile(pickedStream, pickedFile);
                }
            } else {
                // After onError the emitter ignores the onComplete call at the end of this method,
                // so the observer receives only the error and the activity stays open. No row is
                // inserted and no file is copied in this case.
                emitter.onError(new Throwable(getString(R.string.playlist_already_exists)));
            }
        }
        if (operationType == 1) {
            dao.update(playlistEntity);
            // A playlist that is current and has just been disabled stops being the current
            // playlist.
            if (AppSettings.getCurrentPlaylist().getId() == playlistEntity.getId() && !playlistEntity.isEnabled()) {
                AppSettings.resetCurrentPlaylist();
            }
            if (pickedStream != null && pickedFile != null) {
                FileUtils.copyInputStreamToFile(pickedStream, pickedFile);
            }
            // When the source text no longer matches the snapshot, the local copy stored under the
            // old source name is removed.
            if (!savedSource.equals(binding.sourceEdit.getText().toString())) {
                if (AppUtils.getPlaylistFile(savedSource, this, false).exists()) {
                    File file = new File(AppUtils.getPlaylistFile(savedSource, this, false).getPath());
                    file.delete();
                }
            }
        }
        // Groups and programs are removed by playlist id before the playlist row, then its local
        // file. The current playlist is reset if it was the deleted one.
        if (operationType == 2 && playlist != null) {
            groupDao.deleteByPlaylistId(playlistEntity.getId());
            programDao.deleteByPlaylistId(playlistEntity.getId());
            dao.delete(playlistEntity);
            if (AppSettings.getCurrentPlaylist().getId() == playlistEntity.getId()) {
                AppSettings.resetCurrentPlaylist();
            }
            if (AppUtils.getPlaylistFile(savedSource, this, false).exists()) {
                File file = new File(AppUtils.getPlaylistFile(savedSource, this, false).getPath());
                file.delete();
            }
        }
        emitter.onComplete();
    }

    @SuppressWarnings("ConstantConditions")
    private void applyIncomingIntent() {
        // An activity started without a data URI keeps the form as restoreFormState left it.
        if (launchIntent == null || launchIntent.getScheme() == null) {
            return;
        }
        // 702 is also the code handleFilePicked accepts, so the launch intent is processed like a
        // picked file. Without permission, onRequestPermissionsResult replays it with the same
        // intent once permission is granted.
        if (launchIntent.getScheme().equals("file") || launchIntent.getScheme().equals("content")) {
            if (AppUtils.hasStoragePermission(this)) {
                handleFilePicked(702, RESULT_OK, launchIntent);
            } else {
                AppUtils.requestStoragePermission(this, 702);
            }
        }
        // Only http, https and ftp links fill the source field. Other schemes leave the form
        // unchanged.
        if (launchIntent.getScheme().equals("http") || launchIntent.getScheme().equals("https") || launchIntent.getScheme().equals("ftp")) {
            if (launchIntent.getDataString() != null) {
                binding.sourceEdit.setText(launchIntent.getDataString().trim());
            }
        }
    }

    /**
     * Set text of fields, snapshot original values
     */
    private void restoreFormState() {
        binding.notFoundText.setVisibility(View.GONE);
        if (playlist != null) {
            binding.toolbar.setTitle(getString(R.string.edit_playlist));
            binding.nameEdit.setText(playlist.getName());
            binding.sourceEdit.setText(playlist.getSource());
            frequencyIndex = playlist.getUpdateFrequency();
            archiveTypeIndex = playlist.getArchiveType();
            archiveDays = playlist.getArchiveDays();
            // An empty user agent checks the box, and the listener from setupAutoNameSwitch then
            // hides and clears the edit field on change.
            if (playlist.getUserAgent().isEmpty()) {
                binding.userAgentCheckBox.setChecked(true);
            } else {
                binding.userAgentCheckBox.setChecked(false);
                binding.userAgentEdit.setText(playlist.getUserAgent());
            }
            binding.enabledSwitch.control.setChecked(playlist.isEnabled());
            binding.loadEpgSwitch.control.setChecked(playlist.isLoadEpgFromPlaylist());
            if (playlist.isUseAllEpgs()) {
                binding.useAllEpgsSwitch.control.setChecked(true);
                binding.useSelectedEpgsView.getRoot().setVisibility(View.GONE);
                // selectedEpgIds must already exist here. setupEpgOptions creates it before this
                // method runs.
                selectedEpgIds.clear();
            } else {
                binding.useAllEpgsSwitch.control.setChecked(false);
                binding.useSelectedEpgsView.getRoot().setVisibility(View.VISIBLE);
                selectedEpgIds = playlist.getEpgIds();
            }
            // A source without an http, https or ftp prefix is a local file name. The field is
            // locked, and the not-found note shows when the local copy cannot be read.
            if (!binding.sourceEdit.getText().toString().contains("http://") &&
                    !binding.sourceEdit.getText().toString().contains("https://") &&
                    !binding.sourceEdit.getText().toString().contains("ftp://")) {
                binding.sourceEdit.setEnabled(false);
                binding.sourceEdit.setTextColor(getResources().getColor(R.color.colorAccentHalf));
                binding.nameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                binding.fileButton.setText(R.string.playlist_attach_another_file);
                if (!AppUtils.getPlaylistFile(binding.sourceEdit.getText().toString(), this, false).canRead()) {
                    binding.notFoundText.setVisibility(View.VISIBLE);
                }
            }
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            binding.toolbar.setTitle(getString(R.string.playlist_create_m3u8));
            binding.userAgentCheckBox.setChecked(true);
            binding.enabledSwitch.control.setChecked(true);
            binding.loadEpgSwitch.control.setChecked(true);
            binding.useAllEpgsSwitch.control.setChecked(true);
            binding.useSelectedEpgsView.getRoot().setVisibility(View.GONE);
            selectedEpgIds.clear();
            binding.nameEdit.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // This snapshot is taken after every field is filled in. onBackPressed treats any
        // difference from it as an unsaved change.
        savedName = binding.nameEdit.getText().toString();
        savedSource = binding.sourceEdit.getText().toString();
        savedFilter = binding.userAgentEdit.getText().toString();
        savedStatus = binding.enabledSwitch.control.isChecked();
        savedLoadEpgFromPlaylist = binding.loadEpgSwitch.control.isChecked();
        savedFrequency = frequencyIndex;
        savedArchiveType = archiveTypeIndex;
        savedArchiveDays = archiveDays;
        // addAll copies the ids into the list created in setupEpgOptions, so later edits to
        // selectedEpgIds do not change the snapshot that onBackPressed compares against.
        savedEpgIds.addAll(selectedEpgIds);
        savedUseAllEpgs = binding.useAllEpgsSwitch.control.isChecked();
    }

    private void showCurrentOptions() {
        String frequency = "";
        try {
            // An index outside the frequency suffix array leaves the label empty instead of
            // failing.
            frequency = getResources().getStringArray(R.array.suffix_playlist_update_frequency)[frequencyIndex];
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        binding.updateFrequencyView.control.setText(frequency);
        binding.archiveTypeView.control.setText(archiveTypeNames.get(archiveTypeIndex));
        // 0 days is shown as automatic. Otherwise the suffix array is indexed by the day count, so
        // 3 gives "3 " plus entry 3 of suffix_days. The array needs an entry for every count that
        // can be chosen.
        if (archiveDays == 0) {
            binding.archiveDaysView.control.setText(getString(R.string.app_auto));
        } else {
            String daysText = archiveDays + " " + getResources().getStringArray(R.array.suffix_days)[archiveDays];
            binding.archiveDaysView.control.setText(daysText);
        }
    }

    private void savePlaylist() {
        String nameText = binding.nameEdit.getText().toString().trim();
        String sourceText = binding.sourceEdit.getText().toString().trim();
        String filterText = binding.userAgentEdit.getText().toString().trim();

        // Both errors are set before returning, so every blank field is flagged at once.
        if (nameText.isEmpty()) {
            binding.nameEdit.setError(getString(R.string.error_field_blank));
        }
        if (sourceText.isEmpty()) {
            binding.sourceEdit.setError(getString(R.string.error_field_blank));
        }
        if (nameText.isEmpty() || sourceText.isEmpty()) {
            return;
        }
        if (playlist != null) {
            playlist.setName(nameText);
            playlist.setSource(sourceText);
            playlist.setUserAgent(filterText);
            playlist.setUpdateFrequency(frequencyIndex);
            playlist.setArchiveType(archiveTypeIndex);
            playlist.setArchiveDays(archiveDays);
            playlist.setEpgIds(selectedEpgIds);
            playlist.setUseAllEpgs(binding.useAllEpgsSwitch.control.isChecked());
            playlist.setLastUpdated(0L);
            playlist.setEnabled(binding.enabledSwitch.control.isChecked());
            playlist.setLoadEpgFromPlaylist(binding.loadEpgSwitch.control.isChecked());
            runSaveOperation(1, playlist);
        } else {
            Playlist.PlaylistBuilder builder = Playlist.builder();
            builder.name(nameText);
            builder.source(sourceText);
            builder.userAgent(filterText);
            builder.updateFrequency(frequencyIndex);
            builder.archiveType(archiveTypeIndex);
            builder.archiveDays(archiveDays);
            builder.epgIds(selectedEpgIds);
            builder.useAllEpgs(binding.useAllEpgsSwitch.control.isChecked());
            builder.enabled(binding.enabledSwitch.control.isChecked());
            builder.loadEpgFromPlaylist(binding.loadEpgSwitch.control.isChecked());
            // The new entity is kept so a duplicate error can drop it again.
            playlist = builder.build();
            runSaveOperation(0, playlist);
        }
    }

    private void runSaveOperation(int operationType, Playlist playlist) {
        // The wait overlay appears only if the operation takes longer than 500 ms. Both callbacks
        // remove the pending runnable and hide the overlay.
        mainHandler.postDelayed(showWaitRunnable, 500);
        PlaylistDatabase db = PlaylistDatabase.getInstance(this);
        PlaylistDao dao = db.playlistDao();
        GroupDao groupDao = db.groupDao();
        ProgramDao programDao = db.programDao();
        // The database and file work runs on the io scheduler. The callbacks run on the main
        // thread, where they may touch views and finish the activity.
        Completable.create(emitter -> {
            savePlaylistInBackground(operationType, dao, playlist, groupDao, programDao, emitter);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onComplete() {
                mainHandler.removeCallbacks(showWaitRunnable);
                binding.progressView.getRoot().setVisibility(View.GONE);
                finish();
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Subscriptions are collected so onStop and onDestroy can cancel a save still in
                // progress.
                disposables.add(d);
            }

            @Override
            public void onError(Throwable e) {
                mainHandler.removeCallbacks(showWaitRunnable);
                binding.progressView.getRoot().setVisibility(View.GONE);
                e.printStackTrace();
                // A duplicate source is recognised only by comparing the error text with the same
                // string resource raised in savePlaylistInBackground. Both sides must keep using
                // one resource.
                if (AppUtils.safeString(e.getLocalizedMessage()).equals(getString(R.string.playlist_already_exists))) {
                    // Clearing the playlist keeps the form in create mode, so the next save builds
                    // and inserts a fresh entity instead of updating one that was never stored.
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
        // When the user agent field is hidden, focus moves straight between the check box and the
        // status row, skipping the gone field.
        if (binding.userAgentCheckBox.isChecked()) {
            binding.userAgentCheckBox.setNextFocusDownId(binding.enabledSwitch.container.getId());
            binding.enabledSwitch.container.setNextFocusUpId(binding.userAgentCheckBox.getId());
        } else {
            binding.userAgentCheckBox.setNextFocusDownId(binding.userAgentEdit.getId());
            binding.enabledSwitch.container.setNextFocusUpId(binding.userAgentEdit.getId());
        }
    }

    @SuppressWarnings({"ConstantConditions", "deprecation"})
    private String getFileName(Uri uri) {
        String result = null;
        // The display name is tried first, then the last path segment, then the whole path. Only
        // the text after the last '/' is kept, so "/storage/lists/tv.m3u" gives "tv.m3u". "." or
        // ".." gives null.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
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

    @SuppressWarnings("ConstantConditions")
    private void handleFilePicked(int requestCode, int resultCode, Intent data) {
        // 700 comes from the file picker and 702 from a file or content launch intent. Any other
        // result is ignored.
        if (requestCode != 700 && requestCode != 702) {
            return;
        }
        if (resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri == null) {
                return;
            }
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                // The picked stream stays open and is copied into this file only when the playlist
                // is saved. Picking another file replaces both fields.
                this.pickedFile = AppUtils.getPlaylistFile(getFileName(uri), this, false);
                this.pickedStream = this.getContentResolver().openInputStream(uri);
                binding.sourceEdit.setText(pickedFile.getName());
                binding.sourceEdit.setEnabled(false);
                binding.sourceEdit.setTextColor(SrcPlaylistActivity.this.getResources().getColor(R.color.colorAccentHalf));
                binding.sourceEdit.setError(null);
                binding.sourceEdit.clearFocus();
                binding.nameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                binding.fileButton.setText(R.string.playlist_attach_another_file);
                binding.notFoundText.setVisibility(View.GONE);
            } catch (SecurityException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.playlist_file_error, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                binding.sourceEdit.setText("");
                binding.sourceEdit.setEnabled(true);
                binding.sourceEdit.setTextColor(SrcPlaylistActivity.this.getResources().getColor(R.color.colorAccent));
                binding.sourceEdit.setError(null);
                binding.nameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                binding.fileButton.setText(R.string.playlist_attach_file);
                e.printStackTrace();
                Toast.makeText(this, R.string.playlist_file_not_found, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void setupArchiveDays() {
        archiveDays = 0;
        binding.archiveDaysView.title.setText(getString(R.string.playlist_archive_days));
        binding.archiveDaysView.container.setFocusable(true);
        binding.archiveDaysView.container.setClickable(true);
        binding.archiveDaysView.container.setOnClickListener(v -> {
            openArchiveDaysOptions(v);
        });
    }

    private void setupArchiveType() {
        archiveTypeIndex = 0;
        // Keys are archiveTypeIndex values. An index with no entry shows an empty label in
        // showCurrentOptions.
        this.archiveTypeNames = Collections.unmodifiableMap(new HashMap<Integer, String>() {{
            put(0, getString(R.string.app_auto));
            put(1, getString(R.string.playlist_archive_type_xc));
            put(2, getString(R.string.playlist_archive_type_flussonic));
            put(3, getString(R.string.playlist_archive_type_append));
            put(4, getString(R.string.playlist_archive_type_default));
        }});
        binding.archiveTypeView.title.setText(getString(R.string.playlist_archive_type));
        binding.archiveTypeView.container.setFocusable(true);
        binding.archiveTypeView.container.setClickable(true);
        binding.archiveTypeView.container.setOnClickListener(v -> {
            openArchiveTypeOptions(v);
        });
    }

    /**
     * Only an existing playlist can be deleted, so the button is hidden in create mode.
     */
    private void setupFillViewport() {
        if (playlist == null) {
            binding.scrollView.setFillViewport(false);
            binding.deleteButton.setVisibility(View.GONE);
        } else {
            binding.scrollView.setFillViewport(true);
            binding.deleteButton.setVisibility(View.VISIBLE);
        }
        binding.deleteButton.setOnClickListener(v -> {
            confirmDelete(v);
        });
    }

    private void setupEpgOptions() {
        selectedEpgIds = new ArrayList<>();
        savedEpgIds = new ArrayList<>();
        binding.useAllEpgsSwitch.title.setText(getString(R.string.playlist_use_all_epgs));
        binding.useSelectedEpgsView.title.setText(getString(R.string.playlist_use_selected_epgs));
        binding.useAllEpgsSwitch.container.setFocusable(true);
        binding.useAllEpgsSwitch.container.setClickable(true);
        binding.useSelectedEpgsView.container.setFocusable(true);
        binding.useSelectedEpgsView.container.setClickable(true);
        binding.useAllEpgsSwitch.container.setOnClickListener(v -> {
            toggleUseAllEpgs(v);
        });
        binding.useSelectedEpgsView.container.setOnClickListener(v -> {
            openEpgOptions(v);
        });
    }

    private void setupFilePickerButton() {
        binding.fileButton.setOnClickListener(v -> {
            onFilePickerClicked(v);
        });
    }

    private void setupLoadEpgFromPlaylist() {
        binding.loadEpgSwitch.title.setText(getString(R.string.playlist_load_epg_from_playlist));
        binding.loadEpgSwitch.container.setFocusable(true);
        binding.loadEpgSwitch.container.setClickable(true);
        binding.loadEpgSwitch.container.setOnClickListener(v -> {
            toggleLoadEpgFromPlaylist(v);
        });
    }

    private void setupStatusRow() {
        binding.enabledSwitch.title.setText(getString(R.string.playlist_status));
        binding.enabledSwitch.container.setFocusable(true);
        binding.enabledSwitch.container.setClickable(true);
        binding.enabledSwitch.container.setOnClickListener(v -> {
            toggleStatusSwitch(v);
        });
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        Toolbar toolbar = binding.toolbar;
        // A close icon is shown when this screen is the task root, otherwise a back arrow.
        toolbar.setNavigationIcon(isTaskRoot() ? ContextCompat.getDrawable(this, R.drawable.ic_24_close) : ContextCompat.getDrawable(this, R.drawable.ic_24_arrow_back));
        binding.toolbar.setNavigationOnClickListener(v -> {
            onNavigationClick(v);
        });
    }

    private void setupUpdateFrequency() {
        // New playlists start at frequency index 3. restoreFormState overwrites it for an existing
        // playlist.
        frequencyIndex = 3;
        binding.updateFrequencyView.title.setText(getString(R.string.settings_app_update_frequency));
        binding.updateFrequencyView.container.setFocusable(true);
        binding.updateFrequencyView.container.setClickable(true);
        binding.updateFrequencyView.container.setOnClickListener(v -> {
            openFrequencyOptions(v);
        });
    }

    private void setupAutoNameSwitch() {
        binding.userAgentCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onAutoNameToggled(buttonView, isChecked);
        });
        updateFocusChain();
    }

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
        new NoticeDialog(true, 2, true).show(this.getSupportFragmentManager(), "PlaylistDelete");
    }

    private void openEpgOptions(View view) {
        Intent intent = new Intent(this, OptionsActivity.class);
        intent.putExtra("OptionsType", 17);
        startActivity(intent);
    }

    /**
     * Switching in either direction empties the selected ids. The scroll is posted so it runs
     * after the visibility change has been laid out.
     */
    private void toggleUseAllEpgs(View view) {
        if (binding.useAllEpgsSwitch.control.isChecked()) {
            binding.useAllEpgsSwitch.control.setChecked(false);
            binding.useSelectedEpgsView.getRoot().setVisibility(View.VISIBLE);
            binding.scrollView.post(() -> {
                scrollToEpgSelector();
            });
        } else {
            binding.useAllEpgsSwitch.control.setChecked(true);
            binding.useSelectedEpgsView.getRoot().setVisibility(View.GONE);
            binding.scrollView.post(() -> {
                scrollToEpgAll();
            });
        }
        selectedEpgIds.clear();
    }

    private void onFilePickerClicked(View v) {
        if (AppUtils.isTvDevice(this)) {
            // On TV devices a notice dialog comes first. Its positive button opens the picker.
            new NoticeDialog(true, 2, true)
                    .show(SrcPlaylistActivity.this.getSupportFragmentManager(), "FileManagerAlertTag");
        } else {
            openFilePicker();
        }
    }

    private void toggleLoadEpgFromPlaylist(View view) {
        SwitchMaterial control = binding.loadEpgSwitch.control;
        control.setChecked(!control.isChecked());
    }

    public void openFilePicker() {
        if (AppUtils.hasStoragePermission(this)) {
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
            AppUtils.requestStoragePermission(SrcPlaylistActivity.this, 700);
        }
    }

    @Override
    public void onNegative(DialogFragment dialog) {
        dialog.dismiss();
        // Declining to save unsaved changes closes the screen. Other dialogs are only dismissed.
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
        // A screen opened with a data URI skips the change check. Its source was set after the
        // snapshot, so it would always look changed.
        if (launchIntent.getScheme() != null) {
            super.onBackPressed();
            return;
        }
        // Every editable value is compared with the snapshot. Any difference opens the
        // "PlaylistInsertUpdate" dialog, where yes saves and no closes without saving.
        if (savedSource.equals(binding.sourceEdit.getText().toString()) &&
                savedName.equals(binding.nameEdit.getText().toString()) &&
                savedFilter.equals(binding.userAgentEdit.getText().toString()) &&
                savedArchiveType == archiveTypeIndex &&
                savedArchiveDays == archiveDays &&
                savedFrequency == frequencyIndex &&
                savedEpgIds.equals(selectedEpgIds) &&
                savedUseAllEpgs == binding.useAllEpgsSwitch.control.isChecked() &&
                savedStatus == binding.enabledSwitch.control.isChecked() &&
                savedLoadEpgFromPlaylist == binding.loadEpgSwitch.control.isChecked()) {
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

        // With no "playlist_data" extra, Gson returns null and the screen works in create mode.
        this.playlist = new Gson().fromJson(
                this.launchIntent.getStringExtra("playlist_data"), Playlist.class);

        binding.sourceEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        binding.sourceEdit.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
        binding.userAgentEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        binding.userAgentEdit.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE | InputType.TYPE_CLASS_TEXT);

        binding.sourceEdit.setOnEditorActionListener((v, actionId, event) -> {
            return onUrlEditorAction(v, actionId, event);
        });
        binding.userAgentEdit.setOnEditorActionListener((v, actionId, event) -> {
            return onFilterEditorAction(v, actionId, event);
        });

        // Order matters here. The setup calls reset the static indexes and create the EPG id lists
        // before restoreFormState fills them from the playlist. The check-box listener is also
        // installed first, so restoring the user agent state shows or hides its field.
        // applyIncomingIntent runs after the snapshot, so a URL it sets is not part of the saved
        // values.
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
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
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
        // The action that asked for permission is replayed: 700 opens the picker, and 702
        // processes the launch intent.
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
        // Labels are redrawn from the static indexes each time the screen comes back to the front.
        showCurrentOptions();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // clear cancels running work but keeps the container usable for saves after the screen
        // returns. onDestroy disposes it for good.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.clear();
        }
    }

    @Override
    public void onPositive(DialogFragment dialog) {
        // Untagged dialogs are ignored and left open.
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
        if (dialog.getTag() == null) {
            return;
        }
        positive.setText(R.string.title_yes);
        negative.setText(R.string.title_no);
        switch (dialog.getTag()) {
            case "PlaylistDelete":
                message.setText(R.string.app_are_you_sure);
                // Delete defaults focus to no, so a stray confirm press keeps the playlist.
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
