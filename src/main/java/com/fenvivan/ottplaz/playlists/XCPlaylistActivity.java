/*
 * Screen for creating or editing a playlist that stores a server address, login and password,
 * along with update frequency, stream type, EPG choice and movie and series switches. A playlist
 * passed as JSON in the intent puts the screen in edit mode; without one it creates a new
 * playlist. onCreate sets up each row, then populateFields fills the rows and snapshots their
 * values, and onBackPressed compares against that snapshot to decide whether to ask about unsaved
 * changes. savePlaylist validates the input and passes an insert or update to saveAsync, and the
 * delete button passes a delete; saveAsync runs performSave on an IO thread and finishes the
 * activity on success.
 */
package com.fenvivan.ottplaz.playlists;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.fenvivan.R;
import com.fenvivan.ottplaz.BaseActivity;
import com.fenvivan.ottplaz.binding.XcPlaylistBinding;
import com.fenvivan.ottplaz.database.PlaylistDatabase;
import com.fenvivan.ottplaz.database.dao.GroupDao;
import com.fenvivan.ottplaz.database.dao.PlaylistDao;
import com.fenvivan.ottplaz.database.dao.ProgramDao;
import com.fenvivan.ottplaz.dialogs.NoticeDialog;
import com.fenvivan.ottplaz.settings.OptionsActivity;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the three-button listener so NoticeDialog reports Yes, No and view binding back here,
 * with each dialog identified by its fragment tag.
 */
public class XCPlaylistActivity extends BaseActivity implements NoticeDialog.ThreeButtonListener {

    private XcPlaylistBinding binding;

    /**
     * Null means create mode; non-null means edit mode, and after a successful insert build it
     * holds the new, not yet stored playlist.
     */
    private Playlist playlist;
    private Intent intent;
    /**
     * Public and static, like updateFrequency and xcStreamType, so the value can be reached from
     * outside this instance; all three are re-read when the activity resumes and when it saves.
     */
    public static List<Long> selectedEpgs;
    /**
     * Copy of the EPG ids taken when the form was filled, compared element by element and in order
     * with selectedEpgs on back press.
     */
    private List<Long> initialSelectedEpgs;
    /**
     * Maps the stream type code to its display label; only codes 0 and 1 have labels.
     */
    private Map<Integer, String> streamTypeLabels;

    /**
     * The initial values below are captured at the end of populateFields and are used only to
     * detect unsaved edits.
     */
    private String initialName;
    private String initialSource;
    private String initialLogin;
    private String initialPassword;
    private boolean initialStatus;
    private boolean initialShowMovies;
    private boolean initialShowSeries;
    private boolean initialUseAllEpgs;
    public static int updateFrequency;
    public static int xcStreamType;
    private int initialUpdateFrequency;
    private int initialXcStreamType;

    // Subscriptions of the running database tasks
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Main-looper handler so the delayed progress callback runs on the UI thread and can touch
     * views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Despite its name, this shows the progress view with a please-wait title and moves focus to
     * it; saveAsync posts it with a delay and removes it when the task ends.
     */
    private final Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // The binding check keeps a late callback from touching views if the binding is
            // missing.
            if (binding != null) {
                binding.xcPlaylistProgressView.progressViewTitle.setText(R.string.please_wait);
                binding.xcPlaylistProgressView.getRoot().setVisibility(View.VISIBLE);
                binding.xcPlaylistProgressView.getRoot().requestFocus();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = XcPlaylistBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        intent = getIntent();

        Gson gson = new Gson();
        // With no "playlist_data" extra the string is null, Gson returns null for it, and the
        // screen opens in create mode.
        String playlistData = intent.getStringExtra("playlist_data");
        playlist = gson.fromJson(playlistData, Playlist.class);

        // Keeps multi-line text input on the source field while the keyboard still shows a Done
        // action, which onEditorAction handles.
        binding.xcPlaylistSource.setImeOptions(EditorInfo.IME_ACTION_DONE);
        binding.xcPlaylistSource.setRawInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        binding.xcPlaylistSource.setOnEditorActionListener(this::onEditorAction);

        // Order matters: setupUpdateFrequency and setupStreamType set the defaults 3 and 0, and
        // setupEpgSwitches creates both EPG lists; populateFields must run last because it
        // overwrites those defaults and calls clear and addAll on the lists.
        setupToolbar();
        setupDeleteButton();
        setupStatusSwitch();
        setupUpdateFrequency();
        setupStreamType();
        setupShowMovies();
        setupShowSeries();
        setupEpgSwitches();
        populateFields();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.save_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.save) {
            savePlaylist();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * onResume runs after onCreate, so streamTypeLabels exists here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Labels are refreshed on every resume, so values changed while another screen was in
        // front are shown on return.
        refreshStreamTypeLabels();
    }

    @Override
    protected void onStop() {
        // clear disposes the current tasks but keeps the container usable, so a save started after
        // the activity returns can still be tracked.
        super.onStop();
        // Cancel the running database tasks
        if (disposables != null && !disposables.isDisposed()) disposables.clear();
    }

    @Override
    protected void onDestroy() {
        // After dispose, RxJava disposes anything later added to the container straight away.
        super.onDestroy();
        // Release the running database tasks
        if (disposables != null && !disposables.isDisposed()) disposables.dispose();
    }

    @Override
    public void onBackPressed() {
        // Opened with a URI: leave without checking for changes
        if (intent.getScheme() != null) {
            super.onBackPressed();
            return;
        }
        // The activity closes without a prompt only when every field, switch, static value and the
        // EPG list still matches the snapshot; any difference opens the unsaved-changes dialog.
        if (initialSource.equals(binding.xcPlaylistSource.getText().toString())
                && initialName.equals(binding.xcPlaylistName.getText().toString())
                && initialLogin.equals(binding.xcPlaylistLogin.getText().toString())
                && initialPassword.equals(binding.xcPlaylistPassword.getText().toString())
                && initialUpdateFrequency == updateFrequency
                && initialXcStreamType == xcStreamType
                && initialSelectedEpgs.equals(selectedEpgs)
                && initialUseAllEpgs == binding.xcPlaylistUseAllEpgs.listSwitchItem.isChecked()
                && initialStatus == binding.xcPlaylistStatus.listSwitchItem.isChecked()
                && initialShowMovies == binding.xcPlaylistShowMovies.listSwitchItem.isChecked()
                && initialShowSeries == binding.xcPlaylistShowSeries.listSwitchItem.isChecked()) {
            super.onBackPressed();
        } else {
            // Data has been changed show dialog
            NoticeDialog noticeDialog = new NoticeDialog(true, 2, true);
            // The tag selects the behaviour in the listener callbacks below: this one saves or
            // discards, and any other tag, such as the delete dialog's, deletes.
            noticeDialog.show(getSupportFragmentManager(), "playlist_insert_update");
        }
    }

    @Override
    public void onPositive(DialogFragment dialogFragment) {
        dialogFragment.dismiss();

        // A dialog shown without a tag does nothing beyond closing.
        if (dialogFragment.getTag() == null) return;

        if (dialogFragment.getTag().equals("playlist_insert_update")) {
            savePlaylist();
        } else {
            // Any tag other than the unsaved-changes one is treated as a delete confirmation and
            // runs action 2 on the current playlist.
            saveAsync(2, playlist);
        }
    }

    @Override
    public void onNegative(DialogFragment dialogFragment) {
        dialogFragment.dismiss();

        if (dialogFragment.getTag() == null) return;

        // Choosing No on the unsaved-changes prompt discards edits and closes; No on the delete
        // prompt only closes the dialog.
        if (dialogFragment.getTag().equals("playlist_insert_update")) {
            finish();
        }
    }

    @Override
    public void onViewsBound(DialogFragment dialogFragment, TextView tvTitle, Button btnYes, Button btnNo) {
        btnYes.setText(R.string.title_yes);
        btnNo.setText(R.string.title_no);

        if (dialogFragment.getTag() == null) return;

        // Yes gets default focus for the save prompt, while No gets it for the delete
        // confirmation, so a stray confirm press does not delete.
        if (dialogFragment.getTag().equals("playlist_insert_update")) {
            tvTitle.setText(R.string.data_has_been_changed);
            btnYes.requestFocus();
        } else {
            tvTitle.setText(R.string.app_are_you_sure);
            btnNo.requestFocus();
        }
    }

    /**
     * Posted after a visibility change so it runs once layout has placed the newly shown or hidden
     * row at the bottom.
     */
    private void scrollAndFocusSelectedEpgs() {
        binding.xcPlaylistScrollView.fullScroll(View.FOCUS_DOWN);
        binding.xcPlaylistUseSelectedEpgs.getRoot().requestFocus();
    }

    private void scrollAndFocusAllEpgs() {
        binding.xcPlaylistScrollView.fullScroll(View.FOCUS_DOWN);
        binding.xcPlaylistUseAllEpgs.getRoot().requestFocus();
    }

    /**
     * Only on TV devices, Done moves focus to the status row and hides the keyboard and consumes
     * the event; returning false elsewhere lets the default editor handling run.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE && AppUtils.isTvDevice(v.getContext())) {
            // Move the focus on and hide the keyboard
            binding.xcPlaylistStatus.getRoot().requestFocus();
            AppUtils.hideKeyboard(v.getContext(), v);
            return true;
    }
        return false;
    }



    /**
     * Runs on the IO thread. The action code is 0 for insert, 1 for update and 2 for delete, and
     * the emitter signals the result back to saveAsync.
     */
    private void performSave(int action, PlaylistDao playlistDao,
                             Playlist playlist, GroupDao groupDao,
                             ProgramDao programDao,
                             CompletableEmitter emitter) {
        // Skips all database work if the subscription was already disposed, for example after
        // onStop cleared it.
        if (emitter.isDisposed()) return;

        switch (action) {
            case 0:
                // A result of 0 means no stored playlist has this source, so only a new source is
                // inserted; a duplicate source reports an error whose message saveAsync matches
                // exactly.
                long result = playlistDao.getIdBySource(playlist.getSource());

                if (result == 0) {
                    playlistDao.insert(playlist);
                } else {
                    // RxJava ignores the later onComplete once onError has been signalled, so this
                    // path ends as an error.
                    emitter.onError(new Throwable(getString(R.string.playlist_already_exists)));
                }
                break;

            case 1:
                playlistDao.update(playlist);

                // Reset the current playlist
                if (AppSettings.getDefaultPlaylist().getId() == playlist.getId() && !playlist.isEnabled()) {
                    AppSettings.clearDefaultPlaylist();
                }
                break;

            case 2:
                // The check uses the field, not the parameter, so deletion happens only in edit
                // mode.
                if (this.playlist != null) {
                    // Groups and programs of the playlist are deleted before the playlist row
                    // itself.
                    groupDao.deleteByPlaylistId(playlist.getId());
                    programDao.deleteByPlaylistId(playlist.getId());
                    playlistDao.delete(playlist);

                    // Reset the current playlist
                    if (AppSettings.getDefaultPlaylist().getId() == playlist.getId()) {
                        AppSettings.clearDefaultPlaylist();
                    }
                }
                break;
        }

        // Finish task
        emitter.onComplete();
    }

    /**
     * Edit mode copies the playlist into the form; create mode sets defaults of enabled, no
     * movies, no series and all EPGs. Both modes then record the snapshot used by onBackPressed.
     */
    private void populateFields() {
        if (playlist != null) {
            binding.xcPlaylistToolbar.setTitle(getString(R.string.edit_playlist));
            binding.xcPlaylistName.setText(playlist.getName());
            binding.xcPlaylistSource.setText(playlist.getSource());
            binding.xcPlaylistLogin.setText(playlist.getXcLogin());
            binding.xcPlaylistPassword.setText(playlist.getXcPassword());
            updateFrequency = playlist.getUpdateFrequency();
            xcStreamType = playlist.getXcStreamType();
            binding.xcPlaylistStatus.listSwitchItem.setChecked(playlist.isEnabled());
            binding.xcPlaylistShowMovies.listSwitchItem.setChecked(playlist.isXcShowMovies());
            binding.xcPlaylistShowSeries.listSwitchItem.setChecked(playlist.isXcShowSeries());

            if (playlist.isUseAllEpgs()) {
                binding.xcPlaylistUseAllEpgs.listSwitchItem.setChecked(true);
                binding.xcPlaylistUseSelectedEpgs.getRoot().setVisibility(View.GONE);
                // With all EPGs in use, the selection list is kept empty and the selected-EPG row
                // is hidden.
                selectedEpgs.clear();
            } else {
                binding.xcPlaylistUseAllEpgs.listSwitchItem.setChecked(false);
                binding.xcPlaylistUseSelectedEpgs.getRoot().setVisibility(View.VISIBLE);
                // This replaces the list reference with the playlist's own list rather than
                // copying its elements.
                selectedEpgs = playlist.getSelectedEpgs();
            }
            // When editing, the keyboard stays hidden; in create mode it is shown with the name
            // field focused.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            binding.xcPlaylistToolbar.setTitle(getString(R.string.playlist_create_xc));
            binding.xcPlaylistStatus.listSwitchItem.setChecked(true);
            binding.xcPlaylistShowMovies.listSwitchItem.setChecked(false);
            binding.xcPlaylistShowSeries.listSwitchItem.setChecked(false);
            binding.xcPlaylistUseAllEpgs.listSwitchItem.setChecked(true);
            binding.xcPlaylistUseSelectedEpgs.getRoot().setVisibility(View.GONE);
            selectedEpgs.clear();

            binding.xcPlaylistName.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // The snapshot is read back from the views after they are filled, so it matches exactly
        // what the user sees.
        initialName = binding.xcPlaylistName.getText().toString();
        initialSource = binding.xcPlaylistSource.getText().toString();
        initialLogin = binding.xcPlaylistLogin.getText().toString();
        initialPassword = binding.xcPlaylistPassword.getText().toString();
        initialStatus = binding.xcPlaylistStatus.listSwitchItem.isChecked();
        initialShowMovies = binding.xcPlaylistShowMovies.listSwitchItem.isChecked();
        initialShowSeries = binding.xcPlaylistShowSeries.listSwitchItem.isChecked();
        initialUpdateFrequency = updateFrequency;
        initialXcStreamType = xcStreamType;
        // addAll copies the elements, so clearing or changing selectedEpgs later does not alter
        // the snapshot.
        initialSelectedEpgs.addAll(selectedEpgs);
        initialUseAllEpgs = binding.xcPlaylistUseAllEpgs.listSwitchItem.isChecked();
    }

    /**
     * Shows the current stream type label and update frequency suffix in their rows.
     */
    private void refreshStreamTypeLabels() {
        // A code without an entry in the map (neither 0 nor 1) gets a null label.
        binding.xcPlaylistStreamType.listMore.setText(streamTypeLabels.get(xcStreamType));

        String[] updateFrequencies = getResources().getStringArray(R.array.suffix_playlist_update_frequency);
        String updateFrequency;
        try {
            // updateFrequency is an index into the suffix array; for example the default 3 picks
            // the fourth entry, and an index outside the array leaves the text empty.
            updateFrequency = updateFrequencies[XCPlaylistActivity.updateFrequency];
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            updateFrequency = "";
        }
        binding.xcPlaylistUpdateFrequency.listMore.setText(updateFrequency);
    }

    /**
     * Every field is checked and marked before returning, so all blank fields show their error at
     * the same time rather than one per save attempt.
     */
    private void savePlaylist() {
        String name = binding.xcPlaylistName.getText().toString().trim();
        String url = binding.xcPlaylistSource.getText().toString().trim();
        String login = binding.xcPlaylistLogin.getText().toString().trim();
        String password = binding.xcPlaylistPassword.getText().toString().trim();

        if (name.isEmpty()) {
            binding.xcPlaylistName.setError(getString(R.string.error_field_blank));
        }
        if (url.isEmpty()) {
            binding.xcPlaylistSource.setError(getString(R.string.error_field_blank));
        } else if (!AppSettings.isValidUrl(XCPlaylistActivity.this, url)) {
            binding.xcPlaylistSource.setError(getString(R.string.error_must_have_url_prefix));
        }
        if (login.isEmpty()) {
            binding.xcPlaylistLogin.setError(getString(R.string.error_field_blank));
        }
        if (password.isEmpty()) {
            binding.xcPlaylistPassword.setError(getString(R.string.error_field_blank));
        }
        // Returns if any field is blank, after all errors have been set.
        if (name.isEmpty() || url.isEmpty() || login.isEmpty() || password.isEmpty()) return;

        // URL validity is checked separately because the earlier error marking does not stop the
        // method.
        if (!AppSettings.isValidUrl(XCPlaylistActivity.this, url)) return;

        if (playlist != null) {
            playlist.setName(name);
            playlist.setSource(url);
            playlist.setXcLogin(login);
            playlist.setXcPassword(password);
            playlist.setUpdateFrequency(updateFrequency);
            playlist.setXcStreamType(xcStreamType);
            playlist.setSelectedEpgs(selectedEpgs);
            playlist.setUseAllEpgs(binding.xcPlaylistUseAllEpgs.listSwitchItem.isChecked());
            // On an edit, the last-updated time is reset to 0 along with the new settings.
            playlist.setLastUpdated(0L);
            playlist.setEnabled(binding.xcPlaylistStatus.listSwitchItem.isChecked());
            playlist.setXcShowMovies(binding.xcPlaylistShowMovies.listSwitchItem.isChecked());
            playlist.setXcShowSeries(binding.xcPlaylistShowSeries.listSwitchItem.isChecked());
            // Action 1 updates the existing row; the default playlist may be cleared in
            // performSave if this playlist is now disabled.
            saveAsync(1, playlist);
        } else {
            Playlist.PlaylistBuilder builder = Playlist.builder();
            builder.name(name);
            builder.source(url);
            builder.xcLogin(login);
            builder.xcPassword(password);
            builder.updateFrequency(updateFrequency);
            builder.xcStreamType(xcStreamType);
            builder.selectedEpgs(selectedEpgs);
            builder.useAllEpgs(binding.xcPlaylistUseAllEpgs.listSwitchItem.isChecked());
            builder.isEnabled(binding.xcPlaylistStatus.listSwitchItem.isChecked());
            builder.xcShowMovies(binding.xcPlaylistShowMovies.listSwitchItem.isChecked());
            builder.xcShowSeries(binding.xcPlaylistShowSeries.listSwitchItem.isChecked());
            // The built playlist is stored in the field before the insert; if the source turns out
            // to be a duplicate, onError resets the field to null.
            playlist = builder.build();
            saveAsync(0, playlist);
        }
    }

    /**
     * Schedules the delayed progress view, then runs performSave on the IO scheduler and handles
     * the result on the main thread.
     */
    private void saveAsync(int action, Playlist playlist) {
        // The progress is shown only if the task takes longer than half a second
        handler.postDelayed(hideProgressRunnable, 500L);

        PlaylistDatabase db = PlaylistDatabase.getInstance(this);
        PlaylistDao playlistDao = db.getPlaylistDao();
        GroupDao groupDao = db.getProviderDao();
        ProgramDao programDao = db.getChannelDao();

        // Completable.create defers the work until subscription, so performSave starts only after
        // subscribe is called below.
        Completable.create(emitter -> performSave(action, playlistDao, playlist, groupDao, programDao, emitter))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                // Added to the container so that onStop and onDestroy can cancel the task.
                disposables.add(d);
            }

            @Override
            public void onComplete() {
                // The pending progress callback is removed and the view hidden before the activity
                // finishes.
                handler.removeCallbacks(hideProgressRunnable);
                binding.xcPlaylistProgressView.getRoot().setVisibility(View.GONE);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                handler.removeCallbacks(hideProgressRunnable);
                binding.xcPlaylistProgressView.getRoot().setVisibility(View.GONE);

                e.printStackTrace();
                String msg = AppUtils.trimOrEmpty(e.getLocalizedMessage());

                // The error is recognised only by its localized message text, which must match the
                // string performSave used.
                if (msg.equals(getString(R.string.playlist_already_exists))) {
                    // Resetting the field returns the screen to create mode; without this, the
                    // next save would take the update branch with a playlist that was never
                    // inserted.
                    XCPlaylistActivity.this.playlist = null;
                    AppUtils.showToast(XCPlaylistActivity.this, getString(R.string.playlist_already_exists), Toast.LENGTH_LONG);
                } else {
                    AppUtils.showToast(XCPlaylistActivity.this, getString(R.string.error_something_went_wrong), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * The delete button is shown only in edit mode, and the scroll view stretches to fill the
     * screen only in that mode.
     */
    private void setupDeleteButton() {
        int visibility;

        if (this.playlist == null) {
            binding.xcPlaylistScrollView.setFillViewport(false);
            visibility = View.GONE;
        } else {
            binding.xcPlaylistScrollView.setFillViewport(true);
            visibility = View.VISIBLE;
        }
        binding.xcPlaylistDelete.setVisibility(visibility);
        binding.xcPlaylistDelete.setOnClickListener(this::onDeleteClick);
    }

    /**
     * Creates both EPG lists; populateFields and onUseAllEpgsClick require them to exist before
     * they run.
     */
    private void setupEpgSwitches() {
        selectedEpgs = new ArrayList<>();
        initialSelectedEpgs = new ArrayList<>();

        binding.xcPlaylistUseAllEpgs.listTextTitle.setText(getString(R.string.playlist_use_all_epgs));
        binding.xcPlaylistUseSelectedEpgs.listName.setText(getString(R.string.playlist_use_selected_epgs));
        binding.xcPlaylistUseAllEpgs.listBackground.setFocusable(true);
        binding.xcPlaylistUseAllEpgs.listBackground.setClickable(true);
        binding.xcPlaylistUseSelectedEpgs.listBackground.setFocusable(true);
        binding.xcPlaylistUseSelectedEpgs.listBackground.setClickable(true);

        binding.xcPlaylistUseAllEpgs.listBackground.setOnClickListener(this::onUseAllEpgsClick);
        binding.xcPlaylistUseSelectedEpgs.listBackground.setOnClickListener(this::onSelectEpgsClick);
    }

    private void setupStatusSwitch() {
        binding.xcPlaylistStatus.listTextTitle.setText(getString(R.string.playlist_status));
        binding.xcPlaylistStatus.listBackground.setFocusable(true);
        binding.xcPlaylistStatus.listBackground.setClickable(true);

        binding.xcPlaylistStatus.listBackground.setOnClickListener(this::onStatusClick);
    }

    private void setupShowMovies() {
        binding.xcPlaylistShowMovies.listTextTitle.setText(getString(R.string.playlist_xc_show_movies));
        binding.xcPlaylistShowMovies.listBackground.setFocusable(true);
        binding.xcPlaylistShowMovies.listBackground.setClickable(true);

        binding.xcPlaylistShowMovies.listBackground.setOnClickListener(this::onShowMoviesClick);
    }

    private void setupShowSeries() {
        // The series row is always hidden, but its switch value is still set by populateFields and
        // saved with the playlist.
        binding.xcPlaylistShowSeries.getRoot().setVisibility(View.GONE);
        binding.xcPlaylistShowSeries.listTextTitle.setText(getString(R.string.playlist_xc_show_series));
        binding.xcPlaylistShowSeries.listBackground.setFocusable(true);
        binding.xcPlaylistShowSeries.listBackground.setClickable(true);

        binding.xcPlaylistShowSeries.listBackground.setOnClickListener(this::onShowSeriesClick);
    }

    /**
     * Sets the default stream type to 0 and builds the fixed two-entry label map read by
     * refreshStreamTypeLabels.
     */
    private void setupStreamType() {
        xcStreamType = 0;
        // The anonymous subclass fills the map in its initialiser block before the map is wrapped
        // as unmodifiable.
        streamTypeLabels = Collections.unmodifiableMap(new HashMap<Integer, String>() {{
            put(0, getString(R.string.playlist_xc_stream_type_mpegts));
            put(1, getString(R.string.playlist_xc_stream_type_hls));
        }});

        binding.xcPlaylistStreamType.listName.setText(getString(R.string.playlist_xc_stream_type));
        binding.xcPlaylistStreamType.listBackground.setFocusable(true);
        binding.xcPlaylistStreamType.listBackground.setClickable(true);

        binding.xcPlaylistStreamType.listBackground.setOnClickListener(this::onStreamTypeClick);
    }

    private void setupToolbar() {
        setSupportActionBar(binding.xcPlaylistToolbar);
        // A launch with a data URI shows a close icon instead of the back arrow; either one leads
        // to onBackPressed.
        if (intent.getScheme() == null) {
            binding.xcPlaylistToolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_arrow_back));
        } else {
            binding.xcPlaylistToolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_24_close));
        }
        binding.xcPlaylistToolbar.setNavigationOnClickListener(this::onNavigateBackClick);
    }

    private void setupUpdateFrequency() {
        // Default index for a new playlist; populateFields replaces it when editing.
        XCPlaylistActivity.updateFrequency = 3;

        binding.xcPlaylistUpdateFrequency.listName.setText(getString(R.string.settings_app_update_frequency));
        binding.xcPlaylistUpdateFrequency.listBackground.setFocusable(true);
        binding.xcPlaylistUpdateFrequency.listBackground.setClickable(true);

        binding.xcPlaylistUpdateFrequency.listBackground.setOnClickListener(this::onUpdateFrequencyClick);
    }

    private void onDeleteClick(View v) {
        // The "playlist_delete" tag routes Yes to saveAsync with action 2 in onPositive.
        NoticeDialog noticeDialog = new NoticeDialog(true, 2, true);
        noticeDialog.show(getSupportFragmentManager(), "playlist_delete");
    }

    /**
     * Toggles all EPGs on or off and shows the selected-EPG row only while all EPGs is off.
     */
    private void onUseAllEpgsClick(View v) {
        if (binding.xcPlaylistUseAllEpgs.listSwitchItem.isChecked()) {
            binding.xcPlaylistUseAllEpgs.listSwitchItem.setChecked(false);
            binding.xcPlaylistUseSelectedEpgs.getRoot().setVisibility(View.VISIBLE);
            // Scrolling is posted so it runs after the visibility change has been laid out.
            binding.xcPlaylistScrollView.post(this::scrollAndFocusSelectedEpgs);
        } else {
            binding.xcPlaylistUseAllEpgs.listSwitchItem.setChecked(true);
            binding.xcPlaylistUseSelectedEpgs.getRoot().setVisibility(View.GONE);
            binding.xcPlaylistScrollView.post(this::scrollAndFocusAllEpgs);
        }
        // The selection is cleared in both directions, so switching all EPGs off starts with no
        // EPGs chosen.
        selectedEpgs.clear();
    }

    /**
     * Opens the shared options screen with type value 18; the chosen EPGs appear in selectedEpgs.
     */
    private void onSelectEpgsClick(View v) {
        Intent intent = new Intent(this, OptionsActivity.class);
        intent.putExtra("OptionsType", 18);
        startActivity(intent);
    }

    private void onStatusClick(View v) {
        binding.xcPlaylistStatus.listSwitchItem.setChecked(!binding.xcPlaylistStatus.listSwitchItem.isChecked());
    }

    private void onShowMoviesClick(View v) {
        binding.xcPlaylistShowMovies.listSwitchItem.setChecked(!binding.xcPlaylistShowMovies.listSwitchItem.isChecked());
    }

    private void onShowSeriesClick(View v) {
        binding.xcPlaylistShowSeries.listSwitchItem.setChecked(!binding.xcPlaylistShowSeries.listSwitchItem.isChecked());
    }

    /**
     * Opens the options screen with type value 15; the new label is shown in onResume.
     */
    private void onStreamTypeClick(View v) {
        Intent intent = new Intent(this, OptionsActivity.class);
        intent.putExtra("OptionsType", 15);
        startActivity(intent);
    }

    private void onNavigateBackClick(View v) {
        onBackPressed();
    }

    /**
     * Opens the options screen with type value 16; the new suffix is shown in onResume.
     */
    private void onUpdateFrequencyClick(View v) {
        Intent intent = new Intent(this, OptionsActivity.class);
        intent.putExtra("OptionsType", 16);
        startActivity(intent);
    }
}
