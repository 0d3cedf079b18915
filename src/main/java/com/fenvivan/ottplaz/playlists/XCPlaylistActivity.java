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

import f.b.d.f_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for creating or editing an XC playlist. When playlist is null a new playlist is built on
 * save (action 0); otherwise the existing one is updated (1) or deleted (2).
 */
public class XCPlaylistActivity extends BaseActivity implements NoticeDialog.ThreeButtonListener {

    private XcPlaylistBinding binding;

    private Playlist playlist;
    private Intent intent;
    /**
     * These are static, so a value written from outside this class while the screen is stopped is
     * picked up again in onResume. They are reset in setup methods on every onCreate.
     */
    public static List<Long> selectedEpgs;
    private List<Long> initialSelectedEpgs;
    private Map<Integer, String> streamTypeLabels;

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
    private final g.a.a.c.a disposables = new g.a.a.c.a();

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs on the main looper after a delay. It shows the progress overlay and takes focus so
     * remote navigation cannot reach the form while a task runs.
     */
    private final Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (binding != null) {
                binding.progressLayout.progressText.setText(R.string.please_wait);
                binding.progressLayout.getRoot().setVisibility(View.VISIBLE);
                binding.progressLayout.getRoot().requestFocus();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = XcPlaylistBinding.inflate(getLayoutInflater());
        View view = binding.getRootView();
        setContentView(view);

        intent = getIntent();

        f_2 gson = new f_2();
        String playlistData = intent.getStringExtra("playlist_data");
        playlist = gson.i(playlistData, Playlist.class);

        binding.sourceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Raw input type lets a long source URL wrap over several lines while the keyboard still
        // offers a Done key.
        binding.sourceInput.setRawInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        binding.sourceInput.setOnEditorActionListener(this::onEditorAction);

        // Order matters. setupUpdateFrequency and setupStreamType set the defaults (3 and 0) and
        // setupEpgSwitches creates both EPG lists. populateFields must run after them, because it
        // overwrites the defaults for an existing playlist and calls clear() on selectedEpgs.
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

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the static values again so a choice made on the options screen shows on return.
        refreshStreamTypeLabels();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancel the running database tasks
        if (disposables != null && !disposables.d()) disposables.e();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release the running database tasks
        if (disposables != null && !disposables.d()) disposables.g();
    }

    @Override
    public void onBackPressed() {
        // Opened with a URI: leave without checking for changes
        if (intent.getScheme() != null) {
            super.onBackPressed();
            return;
        }
        // Compares raw widget text, while savePlaylist trims. Adding only whitespace therefore
        // still counts as a change.
        if (initialSource.equals(binding.sourceInput.getText().toString())
                && initialName.equals(binding.nameInput.getText().toString())
                && initialLogin.equals(binding.xcLoginInput.getText().toString())
                && initialPassword.equals(binding.xcPasswordInput.getText().toString())
                && initialUpdateFrequency == updateFrequency
                && initialXcStreamType == xcStreamType
                && initialSelectedEpgs.equals(selectedEpgs)
                && initialUseAllEpgs == binding.allEpgsLayout.itemSwitch.isChecked()
                && initialStatus == binding.statusLayout.itemSwitch.isChecked()
                && initialShowMovies == binding.showMoviesLayout.itemSwitch.isChecked()
                && initialShowSeries == binding.showSeriesLayout.itemSwitch.isChecked()) {
            super.onBackPressed();
        } else {
            // Data has been changed show dialog
            NoticeDialog noticeDialog = new NoticeDialog(true, 2, true);
            // The tag routes the dialog callbacks. "playlist_insert_update" means save or discard,
            // and any other tag is treated as the delete confirmation.
            noticeDialog.c2(C(), "playlist_insert_update");
        }
    }

    @Override
    public void onPositive(androidx.fragment.app.b dialogFragment) {
        dialogFragment.S1();

        if (dialogFragment.b0() == null) return;

        if (dialogFragment.b0().equals("playlist_insert_update")) {
            savePlaylist();
        } else {
            // Only the delete dialog reaches this branch. It runs action 2 on the playlist being
            // edited.
            saveAsync(2, playlist);
        }
    }

    @Override
    public void onNegative(androidx.fragment.app.b dialogFragment) {
        dialogFragment.S1();

        if (dialogFragment.b0() == null) return;

        if (dialogFragment.b0().equals("playlist_insert_update")) {
            // Discards the edits. A negative answer on the delete dialog only dismisses it.
            finish();
        }
    }

    @Override
    public void onViewsBound(androidx.fragment.app.b dialogFragment, TextView tvTitle, Button btnYes, Button btnNo) {
        btnYes.setText(R.string.title_yes);
        btnNo.setText(R.string.title_no);

        if (dialogFragment.b0() == null) return;

        if (dialogFragment.b0().equals("playlist_insert_update")) {
            tvTitle.setText(R.string.data_has_been_changed);
            // Save prompt defaults to Yes. Delete prompt defaults to No, so a confirm press
            // straight away keeps the playlist.
            btnYes.requestFocus();
        } else {
            tvTitle.setText(R.string.app_are_you_sure);
            btnNo.requestFocus();
        }
    }

    private void scrollAndFocusSelectedEpgs() {
        binding.scrollView.fullScroll(View.FOCUS_DOWN);
        binding.selectedEpgsLayout.getRoot().requestFocus();
    }

    private void scrollAndFocusAllEpgs() {
        binding.scrollView.fullScroll(View.FOCUS_DOWN);
        binding.allEpgsLayout.getRoot().requestFocus();
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only TV devices take over Done. Elsewhere false lets the default editor action run.
        if (actionId == EditorInfo.IME_ACTION_DONE && AppUtils.isTvDevice(v.getContext())) {
            // Move the focus on and hide the keyboard
            binding.statusLayout.getRoot().requestFocus();
            AppUtils.hideKeyboard(v.getContext(), v);
            return true;
    }
        return false;
    }



    private void performSave(int action, PlaylistDao playlistDao,
                             Playlist playlist, GroupDao groupDao,
                             ProgramDao programDao,
                             g.a.a.b.b emitter) {
        if (emitter.d()) return;

        switch (action) {
            case 0:
                // A new playlist is inserted only when no stored playlist has the same source. The
                // error message text is what the error callback matches to recognise a duplicate.
                long result = playlistDao.countBySource(playlist.getSource());

                if (result == 0) {
                    playlistDao.insert(playlist);
                } else {
                    emitter.e(new Throwable(getString(R.string.playlist_already_exists)));
                }
                break;

            case 1:
                playlistDao.update(playlist);

                // Reset the current playlist
                if (AppSettings.getCurrentPlaylist().getId() == playlist.getId() && !playlist.isActive()) {
                    AppSettings.resetCurrentPlaylist();
                }
                break;

            case 2:
                if (this.playlist != null) {
                    // Groups and programs keyed by this playlist id are removed before the
                    // playlist row itself.
                    groupDao.deleteByPlaylistId(playlist.getId());
                    programDao.deleteByPlaylistId(playlist.getId());
                    playlistDao.delete(playlist);

                    // Reset the current playlist
                    if (AppSettings.getCurrentPlaylist().getId() == playlist.getId()) {
                        AppSettings.resetCurrentPlaylist();
                    }
                }
                break;
        }

        // Finish task
        emitter.a();
    }

    private void populateFields() {
        if (playlist != null) {
            binding.toolbar.setTitle(getString(R.string.edit_playlist));
            binding.nameInput.setText(playlist.getName());
            binding.sourceInput.setText(playlist.getSource());
            binding.xcLoginInput.setText(playlist.getXcLogin());
            binding.xcPasswordInput.setText(playlist.getXcPassword());
            updateFrequency = playlist.getUpdateFrequency();
            xcStreamType = playlist.getXcStreamType();
            binding.statusLayout.itemSwitch.setChecked(playlist.isActive());
            binding.showMoviesLayout.itemSwitch.setChecked(playlist.isXcShowMovies());
            binding.showSeriesLayout.itemSwitch.setChecked(playlist.isXcShowSeries());

            // Using all EPGs hides the picker and empties the selection. Otherwise the playlist's
            // own id list becomes the selection.
            if (playlist.isUseAllEpgs()) {
                binding.allEpgsLayout.itemSwitch.setChecked(true);
                binding.selectedEpgsLayout.getRoot().setVisibility(View.GONE);
                selectedEpgs.clear();
            } else {
                binding.allEpgsLayout.itemSwitch.setChecked(false);
                binding.selectedEpgsLayout.getRoot().setVisibility(View.VISIBLE);
                selectedEpgs = playlist.getEpgIds();
            }
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            binding.toolbar.setTitle(getString(R.string.playlist_create_xc));
            binding.statusLayout.itemSwitch.setChecked(true);
            binding.showMoviesLayout.itemSwitch.setChecked(false);
            binding.showSeriesLayout.itemSwitch.setChecked(false);
            binding.allEpgsLayout.itemSwitch.setChecked(true);
            binding.selectedEpgsLayout.getRoot().setVisibility(View.GONE);
            selectedEpgs.clear();

            binding.nameInput.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // The snapshot is read back from the widgets so it has the same form onBackPressed
        // compares against.
        initialName = binding.nameInput.getText().toString();
        initialSource = binding.sourceInput.getText().toString();
        initialLogin = binding.xcLoginInput.getText().toString();
        initialPassword = binding.xcPasswordInput.getText().toString();
        initialStatus = binding.statusLayout.itemSwitch.isChecked();
        initialShowMovies = binding.showMoviesLayout.itemSwitch.isChecked();
        initialShowSeries = binding.showSeriesLayout.itemSwitch.isChecked();
        initialUpdateFrequency = updateFrequency;
        initialXcStreamType = xcStreamType;
        // Copies the elements, so a later clear() on selectedEpgs does not change the snapshot.
        initialSelectedEpgs.addAll(selectedEpgs);
        initialUseAllEpgs = binding.allEpgsLayout.itemSwitch.isChecked();
    }

    private void refreshStreamTypeLabels() {
        // Only 0 and 1 have labels.
        binding.streamTypeLayout.itemValue.setText(streamTypeLabels.get(xcStreamType));

        String[] updateFrequencies = getResources().getStringArray(R.array.suffix_playlist_update_frequency);
        // This local shadows the static field, which is reached through the class name below.
        String updateFrequency;
        try {
            updateFrequency = updateFrequencies[XCPlaylistActivity.updateFrequency];
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            // An index outside the array shows an empty label instead of crashing the screen.
            updateFrequency = "";
        }
        binding.updateFrequencyLayout.itemValue.setText(updateFrequency);
    }

    private void savePlaylist() {
        String name = binding.nameInput.getText().toString().trim();
        String url = binding.sourceInput.getText().toString().trim();
        String login = binding.xcLoginInput.getText().toString().trim();
        String password = binding.xcPasswordInput.getText().toString().trim();

        // Every field is checked before returning, so all blank fields show their error at once.
        if (name.isEmpty()) {
            binding.nameInput.setError(getString(R.string.error_field_blank));
        }
        if (url.isEmpty()) {
            binding.sourceInput.setError(getString(R.string.error_field_blank));
        } else if (!AppSettings.isValidUrl(XCPlaylistActivity.this, url)) {
            binding.sourceInput.setError(getString(R.string.error_must_have_url_prefix));
        }
        if (login.isEmpty()) {
            binding.xcLoginInput.setError(getString(R.string.error_field_blank));
        }
        if (password.isEmpty()) {
            binding.xcPasswordInput.setError(getString(R.string.error_field_blank));
        }
        if (name.isEmpty() || url.isEmpty() || login.isEmpty() || password.isEmpty()) return;

        // Checked again because the message above is only set for a non-blank URL.
        if (!AppSettings.isValidUrl(XCPlaylistActivity.this, url)) return;

        if (playlist != null) {
            playlist.setName(name);
            playlist.setSource(url);
            playlist.setXcLogin(login);
            playlist.setXcPassword(password);
            playlist.setUpdateFrequency(updateFrequency);
            playlist.setXcStreamType(xcStreamType);
            playlist.setEpgIds(selectedEpgs);
            playlist.setUseAllEpgs(binding.allEpgsLayout.itemSwitch.isChecked());
            // Every save of an existing playlist sets the last update time back to 0, even when
            // nothing changed.
            playlist.setLastUpdate(0L);
            playlist.setActive(binding.statusLayout.itemSwitch.isChecked());
            playlist.setXcShowMovies(binding.showMoviesLayout.itemSwitch.isChecked());
            playlist.setXcShowSeries(binding.showSeriesLayout.itemSwitch.isChecked());
            saveAsync(1, playlist);
        } else {
            Playlist.PlaylistBuilder builder = Playlist.builder();
            builder.name(name);
            builder.source(url);
            builder.xcLogin(login);
            builder.xcPassword(password);
            builder.updateFrequency(updateFrequency);
            builder.xcStreamType(xcStreamType);
            builder.epgIds(selectedEpgs);
            builder.useAllEpgs(binding.allEpgsLayout.itemSwitch.isChecked());
            builder.active(binding.statusLayout.itemSwitch.isChecked());
            builder.xcShowMovies(binding.showMoviesLayout.itemSwitch.isChecked());
            builder.xcShowSeries(binding.showSeriesLayout.itemSwitch.isChecked());
            playlist = builder.build();
            saveAsync(0, playlist);
        }
    }

    private void saveAsync(int action, Playlist playlist) {
        // The progress is shown only if the task takes longer than half a second
        handler.postDelayed(hideProgressRunnable, 500L);

        PlaylistDatabase db = PlaylistDatabase.getInstance(this);
        PlaylistDao playlistDao = db.playlistDao();
        GroupDao groupDao = db.groupDao();
        ProgramDao programDao = db.programDao();

        g.a.a.b.a.c(emitter -> performSave(action, playlistDao, playlist, groupDao, programDao, emitter))
        .i(g.a.a.h.a.b())
        .f(g.a.a.a.b.b.b())
        .a(new g.a.a.b.c() {
            @Override
            public void b(g.a.a.c.c d) {
                disposables.b(d);
            }

            @Override
            public void a() {
                handler.removeCallbacks(hideProgressRunnable);
                binding.progressLayout.getRoot().setVisibility(View.GONE);
                // The screen closes only after the database task has finished.
                finish();
            }

            @Override
            public void e(Throwable e) {
                handler.removeCallbacks(hideProgressRunnable);
                binding.progressLayout.getRoot().setVisibility(View.GONE);

                e.printStackTrace();
                String msg = AppUtils.toSafeString(e.getLocalizedMessage());

                if (msg.equals(getString(R.string.playlist_already_exists))) {
                    // Clears the built playlist so the next save takes the create branch again
                    // instead of updating a playlist that was never stored.
                    XCPlaylistActivity.this.playlist = null;
                    AppUtils.showToast(XCPlaylistActivity.this, getString(R.string.playlist_already_exists), 1);
                } else {
                    AppUtils.showToast(XCPlaylistActivity.this, getString(R.string.error_something_went_wrong), 1);
                }
            }
        });
    }

    private void setupDeleteButton() {
        int visibility;

        // Delete exists only for an existing playlist.
        if (this.playlist == null) {
            binding.scrollView.setFillViewport(false);
            visibility = View.GONE;
        } else {
            binding.scrollView.setFillViewport(true);
            visibility = View.VISIBLE;
        }
        binding.deleteButton.setVisibility(visibility);
        binding.deleteButton.setOnClickListener(this::onDeleteClick);
    }

    private void setupEpgSwitches() {
        selectedEpgs = new ArrayList<>();
        initialSelectedEpgs = new ArrayList<>();

        binding.allEpgsLayout.itemTitle.setText(getString(R.string.playlist_use_all_epgs));
        binding.selectedEpgsLayout.itemTitle.setText(getString(R.string.playlist_use_selected_epgs));
        binding.allEpgsLayout.itemLayout.setFocusable(true);
        binding.allEpgsLayout.itemLayout.setClickable(true);
        binding.selectedEpgsLayout.itemLayout.setFocusable(true);
        binding.selectedEpgsLayout.itemLayout.setClickable(true);

        binding.allEpgsLayout.itemLayout.setOnClickListener(this::onUseAllEpgsClick);
        binding.selectedEpgsLayout.itemLayout.setOnClickListener(this::onSelectEpgsClick);
    }

    private void setupStatusSwitch() {
        binding.statusLayout.itemTitle.setText(getString(R.string.playlist_status));
        binding.statusLayout.itemLayout.setFocusable(true);
        binding.statusLayout.itemLayout.setClickable(true);

        binding.statusLayout.itemLayout.setOnClickListener(this::onStatusClick);
    }

    private void setupShowMovies() {
        binding.showMoviesLayout.itemTitle.setText(getString(R.string.playlist_xc_show_movies));
        binding.showMoviesLayout.itemLayout.setFocusable(true);
        binding.showMoviesLayout.itemLayout.setClickable(true);

        binding.showMoviesLayout.itemLayout.setOnClickListener(this::onShowMoviesClick);
    }

    private void setupShowSeries() {
        // The row is always hidden, so the series flag saved is whatever populateFields set.
        binding.showSeriesLayout.getRoot().setVisibility(View.GONE);
        binding.showSeriesLayout.itemTitle.setText(getString(R.string.playlist_xc_show_series));
        binding.showSeriesLayout.itemLayout.setFocusable(true);
        binding.showSeriesLayout.itemLayout.setClickable(true);

        binding.showSeriesLayout.itemLayout.setOnClickListener(this::onShowSeriesClick);
    }

    private void setupStreamType() {
        // Default for a new playlist; populateFields replaces it when editing.
        xcStreamType = 0;
        streamTypeLabels = Collections.unmodifiableMap(new HashMap<Integer, String>() {{
            put(0, getString(R.string.playlist_xc_stream_type_mpegts));
            put(1, getString(R.string.playlist_xc_stream_type_hls));
        }});

        binding.streamTypeLayout.itemTitle.setText(getString(R.string.playlist_xc_stream_type));
        binding.streamTypeLayout.itemLayout.setFocusable(true);
        binding.streamTypeLayout.itemLayout.setClickable(true);

        binding.streamTypeLayout.itemLayout.setOnClickListener(this::onStreamTypeClick);
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        // A close icon is shown when opened with a URI, matching onBackPressed, which then leaves
        // without the change check.
        if (intent.getScheme() == null) {
            binding.toolbar.setNavigationIcon(e.i.h.a.e(this, R.drawable.ic_24_arrow_back));
        } else {
            binding.toolbar.setNavigationIcon(e.i.h.a.e(this, R.drawable.ic_24_close));
        }
        binding.toolbar.setNavigationOnClickListener(this::onNavigateBackClick);
    }

    private void setupUpdateFrequency() {
        // Default index into the update frequency array for a new playlist.
        XCPlaylistActivity.updateFrequency = 3;

        binding.updateFrequencyLayout.itemTitle.setText(getString(R.string.settings_app_update_frequency));
        binding.updateFrequencyLayout.itemLayout.setFocusable(true);
        binding.updateFrequencyLayout.itemLayout.setClickable(true);

        binding.updateFrequencyLayout.itemLayout.setOnClickListener(this::onUpdateFrequencyClick);
    }

    private void onDeleteClick(View v) {
        NoticeDialog noticeDialog = new NoticeDialog(true, 2, true);
        noticeDialog.c2(C(), "playlist_delete");
    }

    private void onUseAllEpgsClick(View v) {
        if (binding.allEpgsLayout.itemSwitch.isChecked()) {
            binding.allEpgsLayout.itemSwitch.setChecked(false);
            binding.selectedEpgsLayout.getRoot().setVisibility(View.VISIBLE);
            // Posted so the scroll and focus run after the visibility change has been laid out.
            binding.scrollView.post(this::scrollAndFocusSelectedEpgs);
        } else {
            binding.allEpgsLayout.itemSwitch.setChecked(true);
            binding.selectedEpgsLayout.getRoot().setVisibility(View.GONE);
            binding.scrollView.post(this::scrollAndFocusAllEpgs);
        }
        // Switching mode in either direction discards any EPGs already picked.
        selectedEpgs.clear();
    }

    private void onSelectEpgsClick(View v) {
        Intent intent = new Intent(this, OptionsActivity.class);
        // 18, 15 and 16 select which option list the options screen shows. The choice comes back
        // through the static fields.
        intent.putExtra("OptionsType", 18);
        startActivity(intent);
    }

    private void onStatusClick(View v) {
        binding.statusLayout.itemSwitch.setChecked(!binding.statusLayout.itemSwitch.isChecked());
    }

    private void onShowMoviesClick(View v) {
        binding.showMoviesLayout.itemSwitch.setChecked(!binding.showMoviesLayout.itemSwitch.isChecked());
    }

    private void onShowSeriesClick(View v) {
        binding.showSeriesLayout.itemSwitch.setChecked(!binding.showSeriesLayout.itemSwitch.isChecked());
    }

    private void onStreamTypeClick(View v) {
        Intent intent = new Intent(this, OptionsActivity.class);
        intent.putExtra("OptionsType", 15);
        startActivity(intent);
    }

    private void onNavigateBackClick(View v) {
        onBackPressed();
    }

    private void onUpdateFrequencyClick(View v) {
        Intent intent = new Intent(this, OptionsActivity.class);
        intent.putExtra("OptionsType", 16);
        startActivity(intent);
    }
}
