/*
 * Screen for adding, editing or deleting an EPG source. Intent extras decide the mode: none means
 * add, while extras carrying id, name, url, update_frequency, time_offset and is_active mean edit
 * and show a delete button. Saving or deleting goes through saveEpg, which runs
 * performDatabaseOperation on an io thread, shows a spinner only if the work lasts over 500 ms,
 * finishes the activity on success and shows a toast on failure. Back navigation compares the
 * fields with the snapshot taken by loadInitialValues and asks for confirmation before discarding
 * changes; NoticeDialog tags route both dialogs through the shared listener methods.
 */
package com.fenvivan.ottplaz.epg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenvivan.R;
import com.fenvivan.ottplaz.BaseActivity;
import com.fenvivan.ottplaz.EpgUpdater;
import com.fenvivan.ottplaz.MainActivity;
import com.fenvivan.ottplaz.binding.EpgSourceBinding;
import com.fenvivan.ottplaz.database.EpgDatabase;
import com.fenvivan.ottplaz.database.dao.ChannelIdentifierDao;
import com.fenvivan.ottplaz.database.dao.EpgSourceDao;
import com.fenvivan.ottplaz.dialogs.NoticeDialog;
import com.fenvivan.ottplaz.settings.OptionsActivity;
import com.fenvivan.ottplaz.utils.AppUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class EpgSourceActivity extends BaseActivity
        implements NoticeDialog.ThreeButtonListener {

    /**
     * Assigned in onCreate; its extras and flags are checked throughout to tell add mode from edit
     * mode and to decide how to leave.
     */
    private Intent intent;
    private EpgSourceBinding binding;
    /**
     * Cleared in onStop and disposed in onDestroy, which cancels any running database operation.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * initialName and initialUrl form the snapshot used by onBackPressed; deleteStatusText is
     * written on the io thread and read on the main thread by showDeletingMessage.
     */
    private String initialName, initialUrl, deleteStatusText;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted with a delay by saveEpg and removed again when the operation ends, so quick
     * operations never show the spinner; the binding check guards against a run after the view is
     * gone.
     */
    private final Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {

            if (binding != null) {
                // Show updating text and progress spinner
                binding.progress.progressViewTitle.setText(R.string.please_wait);
                binding.progress.getRoot().setVisibility(View.VISIBLE);
                binding.progress.getRoot().requestFocus();
            }
        }
    };
    private long epgId;
    private int initialUpdateFrequency;
    private boolean hasValidationError;
    /**
     * Volatile because the io thread reads it inside the batch delete loop while onDestroy and the
     * completion callbacks clear it on the main thread; clearing it stops the loop and skips
     * deleting the source row.
     */
    private volatile boolean deleting;
    private int initialTimeOffset;
    private boolean wasActive;
    /**
     * Static and reset to 0 by setupUpdateFrequencyRow and setupTimeOffsetRow, then overwritten
     * from the extras in edit mode; updateSummaryTexts reads them on each resume.
     */
    public static int updateFrequency;
    public static int timeOffset;

    private void showDeleteDialog(View view) {

        // The "epg_delete" tag matches no case label, so onViewsBound and onPositive handle this
        // dialog in their default branches.
        new NoticeDialog(true, 2, true)
                .show(getSupportFragmentManager(), "epg_delete");

    }

    private boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

        // On TV devices the Done action moves focus to the status row and hides the keyboard,
        // consuming the event; elsewhere false lets the default handling run.
        if (i == EditorInfo.IME_ACTION_DONE)   {

            if (AppUtils.isTvDevice(textView.getContext())) {
                binding.status.getRoot().requestFocus();
                AppUtils.hideKeyboard(textView.getContext(), textView);
                return true;
            }

        }

        return false;
    }

    private void onNavigateUp(View view) { onBackPressed(); }

    private void toggleActiveSwitch(View view) {

        // Lets the whole row, not only the switch, flip the active state.
        binding.status.listSwitchItem.setChecked(!binding.status.listSwitchItem.isChecked());
    }

    private void openUpdateFrequencyOptions(View view) {

        // After OptionsActivity closes, onResume calls updateSummaryTexts so the row summaries are
        // redrawn.
        Intent intent = new Intent(this, OptionsActivity.class);
        intent.putExtra("OptionsType", 5);
        startActivity(intent);

    }

    private void openTimeOffsetOptions(View view) {

        Intent intent = new Intent(this, OptionsActivity.class);
        intent.putExtra("OptionsType", 13);
        startActivity(intent);

    }

    private void setupToolbar() {

        setSupportActionBar(binding.toolbar);
        binding.toolbar.setNavigationOnClickListener(this::onNavigateUp);
    }

    private void setupExtrasView() {

        // Add mode has nothing to delete, so the delete button is hidden.
        if (intent.getExtras() == null) {

            binding.scrollView.setFillViewport(false);
            binding.deleteButton.setVisibility(View.GONE);

        } else {

            binding.scrollView.setFillViewport(true);
            binding.deleteButton.setVisibility(View.VISIBLE);
        }

        binding.deleteButton.setOnClickListener(this::showDeleteDialog);
    }

    private void setupStatusRow() {

        binding.status.listTextTitle.setText(
                getString(R.string.epg_status_name));
        binding.status.listBackground.setFocusable(true);
        binding.status.listBackground.setClickable(true);
        binding.status.listBackground.setOnClickListener(this::toggleActiveSwitch);
    }

    private void setupUpdateFrequencyRow() {

        // Must run before loadInitialValues, which replaces this 0 with the extra in edit mode;
        // onCreate keeps that order.
        updateFrequency = 0;
        binding.days.listName.setText(
                getString(R.string.settings_app_update_frequency));
        binding.days.listBackground.setFocusable(true);
        binding.days.listBackground.setClickable(true);
        binding.days.listBackground.setOnClickListener(this::openUpdateFrequencyOptions);
    }

    private void setupTimeOffsetRow() {

        timeOffset = 0;
        binding.timeOffset.listName.setText(
                getString(R.string.settings_epg_time_offset));
        binding.timeOffset.listBackground.setFocusable(true);
        binding.timeOffset.listBackground.setClickable(true);
        binding.timeOffset.listBackground.setOnClickListener(this::openTimeOffsetOptions);
    }

    /**
     * Runs on the io thread; mode 0 inserts, 1 updates and 2 deletes, and any other mode just
     * completes. Error branches call onError and break, after which the final onComplete is
     * ignored by the emitter, so the observer sees only the error.
     */
    private void performDatabaseOperation(
            int mode, String sourceName, String sourceUrl, Integer updateFrequency,
            Integer timeOffset, Boolean isActive, EpgSourceDao sourceDao,
            Long sourceId, ChannelIdentifierDao channelIdentifierDao, CompletableEmitter emitter) {

        // Exit if the observable has disposed
        if (emitter.isDisposed()) { return; }

        long sourceIdInDb;
        Throwable error;

        switch (mode) {

            // Insert new source
            case 0:

                if (sourceName == null || sourceUrl == null || updateFrequency == null ||
                        timeOffset == null || isActive == null) {

                    emitter.onError(new Throwable("Insert error!"));
                    break;
                }

                // Check whether the source already exists
                sourceIdInDb = sourceDao.getIdByUrl(sourceUrl);
                // A nonzero id means a source with this URL is already stored, so the insert is
                // refused.
                if (sourceIdInDb != 0) {

                    // Uses the localized string as the message so onError can match it and show
                    // the specific toast instead of the generic one.
                    error = new Throwable(getString(R.string.epg_already_exists));
                    emitter.onError(error);
                    break;
                }

                // Insert new epg source in db
                EpgSource newSource = new EpgSource(
                        sourceName, sourceUrl, updateFrequency, isActive, timeOffset);

                EpgDatabase db = EpgDatabase.getInstance(this);
                EpgSourceDao newSourceDao = db.getEpgSourceDao();
                newSourceDao.insert(newSource);

                break;

            // Update existing source
            case 1:

                if (sourceId == null || sourceName == null || sourceUrl == null ||
                        updateFrequency == null || timeOffset == null || isActive == null) {

                    emitter.onError(new Throwable("Update error!"));
                    break;
                }

                // Check whether the source already exists
                sourceIdInDb = sourceDao.getIdByUrl(sourceUrl);
                // The update goes ahead when no source uses the URL or the one that does is this
                // source; editing source 7 while keeping its URL yields 7 == epgId, while a URL
                // owned by source 9 raises the already-exists error.
                if (sourceIdInDb == epgId || sourceIdInDb == 0) {

                    sourceDao.updateSource(
                            sourceId, sourceName, sourceUrl, updateFrequency, timeOffset, isActive);

                } else {

                    error = new Throwable(getString(R.string.epg_already_exists));
                    emitter.onError(error);

                }

                break;

            // Delete existing source
            case 2:

                if (sourceId == null) {

                    error = new Throwable("Delete error!");

                    emitter.onError(error);
                    break;
                }

                // Get total identifiers count
                long totalReferences = channelIdentifierDao.getCount(sourceId);

                // If has identifiers, delete them first in batch
                if (totalReferences > 0) {

                    // From here on, clearing this flag from the main thread stops the loop at its
                    // next pass.
                    deleting = true;

                    // Declare the deleted identifiers count and the status text
                    int deletedReferences = channelIdentifierDao.deleteBatch(sourceId);
                    // The first batch is deleted before the loop, so the counter starts at that
                    // batch's size.
                    int deletedReferencesCounter = deletedReferences;
                    String percentage;

                    // While there are deleted identifiers
                    while (deletedReferences > 0) {

                        // If should stop, exit
                        if (!deleting) { break; }

                        // Delete another batch
                        deletedReferences = channelIdentifierDao.deleteBatch(sourceId);

                        // Stop if no more identifiers are left (deleted batch is empty)
                        if (deletedReferences <= 0) { break; }

                        // Add the deleted identifiers to the counter, and calculate the percentage
                        deletedReferencesCounter += deletedReferences;
                        long total = totalReferences;
                        long current = deletedReferencesCounter;

                        // A batch of fewer than 100 rows fixes the text at 100 percent; otherwise
                        // AppUtils.percent(current, total) is used. Right-to-left layouts put the
                        // sign first, so a batch of 40 rows shows "%100" there and "100%"
                        // elsewhere.
                        if (deletedReferences < 100) {

                            if (AppUtils.isRtl(this)) {
                                percentage = "%100";
                            } else {
                                percentage = "100%";
                            }

                        } else {

                            if (AppUtils.isRtl(this)) {
                                percentage = "%" + AppUtils.percent(current, total);
                            } else {
                                percentage = AppUtils.percent(current, total) + "%";
                            }

                        }

                        // Update the status text and show the message
                        deleteStatusText = percentage;
                        // The text is stored first, then showDeletingMessage reads it on the UI
                        // thread, since views may only be touched there.
                        runOnUiThread(this::showDeletingMessage);
                    }

                    // Delete the source if it has not been interrupted
                    if (deleting) {
                        // Skipped when the loop was stopped by clearing deleting, so an
                        // interrupted delete keeps the source row and any identifiers not yet
                        // removed, yet still completes normally.
                        sourceDao.deleteById(sourceId);
                    }

                } else {

                    // If no identifiers, then simply delete the source
                    sourceDao.deleteById(sourceId);
                }

                break;

        }

        emitter.onComplete();

    }

    private void showDeletingMessage() {

        // Called only through runOnUiThread from the delete loop, reading the latest
        // deleteStatusText.
        binding.progress.progressViewTitle.setText(
                getString(R.string.epg_message_is_deleting, deleteStatusText));

    }

    private void saveEpg(
            int mode, Long sourceId, String sourceName, String sourceUrl, Integer updateFrequency,
            Integer timeOffset, Boolean isActive) {

        // Start a delayed handler to show the progress spinner after 0.5 seconds
        mainHandler.postDelayed(showProgressRunnable, 500);

        // Get a new DAO object
        EpgDatabase db = EpgDatabase.getInstance(this);
        // These DAOs are fetched on the main thread and then used inside performDatabaseOperation
        // on the io thread.
        EpgSourceDao sourceDao = db.getEpgSourceDao();
        ChannelIdentifierDao channelIdentifierDao = db.getChannelIdentifierDao();

        // subscribeOn moves the database work to the io scheduler, while observeOn brings
        // onComplete and onError back to the main thread where views can change.
        Completable.create(emitter -> performDatabaseOperation(
                mode, sourceName, sourceUrl, updateFrequency, timeOffset, isActive, sourceDao,
                sourceId, channelIdentifierDao, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {

                    @Override
                    public void onComplete() {

                        // Cancel the progress callback and update the views
                        mainHandler.removeCallbacks(showProgressRunnable);
                        // Hides the spinner in case the 500 ms callback already ran, then clears
                        // deleting.
                        binding.progress.getRoot().setVisibility(View.GONE);
                        deleting = false;

                        // If should not stay on the screen, exit
                        if (mode == 0 && !hasValidationError) {

                            if (intent.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
                                navigateUpTo(new Intent(getBaseContext(), MainActivity.class));
                            }

                            finish();

                        } else {

                            finish();

                        }

                    }

                    // Registering the disposable lets onStop and onDestroy cancel the operation.
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Add the disposable to disposables handle
                        disposables.add(d);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                        // Cancel the progress callback and update the views
                        mainHandler.removeCallbacks(showProgressRunnable);
                        binding.progress.getRoot().setVisibility(View.GONE);
                        deleting = false;

                        e.printStackTrace();

                        // Any error except the already-exists message ends in the generic
                        // "something went wrong" text.
                        int errorTextId = R.string.error_something_went_wrong;
                        String errorMessage = AppUtils.trimOrEmpty(e.getLocalizedMessage());

                        if (errorMessage.equals(getString(R.string.epg_already_exists))) {
                            errorTextId = R.string.epg_already_exists;
                        }

                        AppUtils.showToast(
                                EpgSourceActivity.this, getString(errorTextId), 1);

                    }

                });

    }

    private void loadInitialValues() {

        Window window;

        // Add mode starts with the source active and the keyboard shown on the name field; edit
        // mode fills everything from the extras and keeps the keyboard hidden.
        if (intent.getExtras() == null) {

            binding.toolbar.setTitle(getString(R.string.add_epg));
            binding.status.listSwitchItem.setChecked(true);
            binding.nameInput.requestFocus();

            window = this.getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        } else {

            binding.toolbar.setTitle(getString(R.string.edit_epg));
            // A missing id gives -1, which fails the epgId > 0 checks, so saving then inserts and
            // deleting does nothing.
            epgId = intent.getLongExtra("id", -1);
            binding.nameInput.setText(intent.getStringExtra("name"));
            binding.sourceInput.setText(intent.getStringExtra("url"));
            updateFrequency = intent.getIntExtra("update_frequency", 0);
            timeOffset = intent.getIntExtra("time_offset", 0);
            boolean isActive = intent.getBooleanExtra("is_active", true);
            binding.status.listSwitchItem.setChecked(isActive);


            window = this.getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        // Save initial initial values
        initialName = binding.nameInput.getText().toString();
        initialUrl = binding.sourceInput.getText().toString();
        initialUpdateFrequency = updateFrequency;
        initialTimeOffset = timeOffset;
        wasActive = binding.status.listSwitchItem.isChecked();

    }

    private void updateSummaryTexts() {

        // Update the update frequency and time offset summaries
        String updateFrequencyText = "";
        String timeOffsetText = "";

        try {

            // Both values are used as array indexes, with the offset made positive first; a time
            // offset of -3 reads suffix_hours[3] and shows "-3 " plus that suffix.
            updateFrequencyText = getResources().getStringArray(
                    R.array.suffix_epg_update_frequency)[updateFrequency];

            String offsetHours = getResources().getStringArray(
                    R.array.suffix_hours)[Math.abs(timeOffset)];
            timeOffsetText = String.valueOf(timeOffset) + " " + offsetHours;

        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        binding.days.listMore.setText(updateFrequencyText);
        binding.timeOffset.listMore.setText(timeOffsetText);
    }

    private void saveChanges() {

        int mode = 0;
        Long sourceId = null;

        // Get nameInput and sourceInput fields' values
        String sourceName = binding.nameInput.getText().toString().trim();
        String sourceUrl = binding.sourceInput.getText().toString().trim();

        // Validate input fields if they are not both blank (if not adding a new empty source)
        hasValidationError = false;
        // && binds tighter than ||, so validation runs when editing a stored source or when either
        // field has text; in add mode a name "News" with a blank URL marks the URL field and
        // stops.
        if (intent.getExtras() != null && epgId > 0
                || sourceName.length() > 0 || sourceUrl.length() > 0) {

            if (sourceName.isEmpty()) {
                binding.nameInput.setError(getString(R.string.error_field_blank));
                hasValidationError = true;
                return;
            }

            if (sourceUrl.isEmpty()) {
                binding.sourceInput.setError(getString(R.string.error_field_blank));
                hasValidationError = true;
                return;
            }

        }

        // If both fields are blank, exit
        if (sourceName.length() == 0 && sourceUrl.length() == 0) { return; }

        // Determine the action to be performed
        if (intent.getExtras() != null && epgId > 0) {

            mode = 1;
            sourceId = epgId;
        }

        saveEpg(
                mode, sourceId, sourceName, sourceUrl, updateFrequency, timeOffset,
                binding.status.listSwitchItem.isChecked());

        // Reset the epg sources last update
        EpgUpdater.getInstance(this.getApplicationContext()).resetLastUpdate();
    }

    /* NoticeDialog.ThreeButtonListener */

    @Override
    public void onViewsBound(DialogFragment dialog, TextView dialogText, Button positiveButton,
                             Button negativeButton) {

        positiveButton.setText(R.string.title_yes);
        negativeButton.setText(R.string.title_no);

        // With no tag only the button texts are set.
        if (dialog.getTag() == null) { return; }

        switch (dialog.getTag()) {

            case "epg_insert_update":

                dialogText.setText(R.string.data_has_been_changed);
                positiveButton.requestFocus();

                break;

            // Handles the delete dialog; focus starts on No.
            default:

                dialogText.setText(R.string.app_are_you_sure);
                negativeButton.requestFocus();

                break;

        }

    }

    @Override
    public void onPositive(DialogFragment dialog) {

        dialog.dismiss();

        if (dialog.getTag() == null) { return; }

        switch (dialog.getTag()) {

            case "epg_insert_update":

                saveChanges();

                break;

            default:

                // If the input is not a new one
                if (intent.getExtras() != null && epgId > 0) {

                    saveEpg(2, epgId, null,
                            null, null, null, null);
                }

                break;

        }

    }

    @Override
    public void onNegative(DialogFragment dialog) {

        dialog.dismiss();

        // Runs before the tag check, so either dialog's No navigates up when the flags equal
        // exactly FLAG_ACTIVITY_CLEAR_TOP.
        if (intent.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
            navigateUpTo(new Intent(getBaseContext(), MainActivity.class));
        }

        if (dialog.getTag() == null) { return; }

        switch (dialog.getTag()) {

            // No on the unsaved-changes dialog discards the edits and closes the screen.
            case "epg_insert_update":    finish();

                break;
        }
    }

    @Override
    public void onBackPressed() {

        // If adding a new input
        if (intent.getExtras() == null) {

            // Get nameInput and sourceInput fields' values
            String sourceName = binding.nameInput.getText().toString().trim();
            String sourceUrl = binding.sourceInput.getText().toString().trim();

            // If both fields are blank
            if (sourceName.length() == 0 && sourceUrl.length() == 0) {

                // If the screen is in clean state, just finish
                if (intent.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
                    navigateUpTo(new Intent(getBaseContext(), MainActivity.class));

                } else {

                    super.onBackPressed();
                }

                return;
            }

        }

        // If nothing has changed, finish
        if (initialUrl.equals(binding.sourceInput.getText().toString())
                && initialName.equals(binding.nameInput.getText().toString())
                && initialUpdateFrequency == updateFrequency
                && initialTimeOffset == timeOffset
                && wasActive == binding.status.listSwitchItem.isChecked()) {

            if (intent.getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
                navigateUpTo(new Intent(getBaseContext(), MainActivity.class));

            } else {

                super.onBackPressed();
            }

        } else {

            // If data has been changed, ask for confirmation
            new NoticeDialog(true, 2, true)
                    .show(getSupportFragmentManager(), "epg_insert_update");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleared before disposing so a running delete loop stops at its next check and leaves the
        // source row in place.
        deleting = false;

        // Dispose of observable and data source
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Update ui views with the latest options' values
        updateSummaryTexts();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Dispose of observable and data source
        if (disposables != null && !disposables.isDisposed()) {
            // clear cancels current work but keeps the container usable for later subscriptions,
            // whereas dispose in onDestroy makes it reject any further ones.
            disposables.clear();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = EpgSourceBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        intent = getIntent();

        // Setup custom input action
        binding.sourceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Multi-line flag with a Done action: the field can wrap a long URL while the key still
        // sends IME_ACTION_DONE to onEditorAction.
        binding.sourceInput.setRawInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        binding.sourceInput.setOnEditorActionListener(this::onEditorAction);

        // The row setups reset the static frequency and offset to 0 before loadInitialValues reads
        // the extras, so this order must stay.
        setupToolbar();
        setupExtrasView();
        setupStatusRow();
        setupUpdateFrequencyRow();
        setupTimeOffsetRow();

        // Load initial values or fetch them in case of editing
        loadInitialValues();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {

            case R.id.save:

                // The save menu item takes the same validation and save path as Yes on the
                // unsaved-changes dialog.
                saveChanges();

                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_item, menu);
        return true;
    }
}
