/*
 * Offers loading and saving a backup, gated by full premium status and, when a parental-control
 * password exists and the session is not saved, by AppLockDialog in turn-off mode. Saving asks the
 * system to create a document (request 701) or, on a TV or with no document app, writes directly
 * once write permission is held. Loading opens a picker (700), after a notice on TV, or starts
 * from a file or web URI the activity was launched with, after a confirmation. Each path ends in
 * runBackupTask, which runs BackupManager off the main thread, then shows a message after a save
 * or restarts through SplashScreenActivity after a restore. NoticeDialog callbacks are routed by
 * fragment tag.
 */
package com.fenvivan.ottplaz.backup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvivan.R;
import com.fenvivan.ottplaz.AppLockDialog;
import com.fenvivan.ottplaz.BaseActivity;
import com.fenvivan.ottplaz.SplashScreenActivity;
import com.fenvivan.ottplaz.binding.BackupBinding;
import com.fenvivan.ottplaz.dialogs.NoticeDialog;
import com.fenvivan.ottplaz.settings.SettingsItem;
import com.fenvivan.ottplaz.settings.SettingsListAdapter;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.ConfigStore;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.Keys;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class BackupActivity extends BaseActivity implements NoticeDialog.TwoButtonListener, NoticeDialog.ThreeButtonListener {

    private BackupBinding binding;

    /**
     * Menu rows in adapter order. onItemClick maps a clicked position back to its name.
     */
    private List<SettingsItem> entries;

    /**
     * Holds each runBackupTask subscription so onDestroy can cancel pending work.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Matches the row's visible label, so the names must equal the strings setupMenuItems used. On
     * a TV device, loading first shows the file-manager notice, whose positive button calls
     * openFilePicker.
     */
    private void performMenuAction(String name) {
        // Import backup
        if (name.equals(getString(R.string.settings_backup_load))) {
            if (AppUtils.isTvDevice(this)) {
                // Show alert about missing file manager app
                new NoticeDialog(true, 2, true)
                        .show(getSupportFragmentManager(), "FileManagerAlertTag");
            } else {
                openFilePicker();
            }
        }
        // Save backup
        if (name.equals(getString(R.string.settings_backup_save))) {
            createBackupFile();
        }
    }

    /**
     * Expects a non-null scheme, which handleLaunchIntent checks before calling. File and content
     * URIs need read permission. Without it the request uses 702, and onRequestPermissionsResult
     * calls back here once it is granted. Web schemes only need a data string. Either way the
     * restore waits for the user to confirm, handled in onPositive.
     */
    private void handleIncomingIntent(Intent intent) {
        String scheme = intent.getScheme();

        // File manager
        if (scheme.equals("file") || scheme.equals("content")) {
            // Check permissions
            if (AppUtils.hasReadStoragePermission(this)) {
                // A finishing activity cannot show the dialog, so a toast reports the failure
                // instead.
                if (!this.isFinishing()) {
                    new NoticeDialog(true, 2, true)
                            .show(getSupportFragmentManager(), "RestoreBackupDataConfirmationTag");
                } else {
                    AppUtils.showToast(this, getString(R.string.error_something_went_wrong), Toast.LENGTH_SHORT);
                }
            } else {
                AppUtils.requestReadStoragePermission(this, 702);
            }
        }

        // Web
        if (scheme.equals("http")
                || scheme.equals("https")
                || scheme.equals("ftp")) {
            if (intent.getDataString() != null) {
                if (!this.isFinishing()) {
                    new NoticeDialog(true, 2, true)
                            .show(getSupportFragmentManager(), "RestoreBackupDataStringConfirmationTag");
                } else {
                    AppUtils.showToast(this, getString(R.string.error_something_went_wrong), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    private void setupToolbar() {
        // Toolbar
        binding.backupToolbar.setTitle(R.string.settings_backup);

        binding.backupToolbar.setNavigationIcon(R.drawable.ic_24_arrow_back);

        binding.backupToolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    /**
     * For a backup, premium and sharing flags are reset just before createBackup. runBackupTask
     * captured them beforehand and restores them afterwards. Nothing runs when emitter.isDisposed() returns
     * true.
     */
    private void writeBackup(boolean isBackup, Uri uri, CompletableEmitter emitter) {
        if (!emitter.isDisposed()) {

            if (isBackup) {
                // Reset premium
                AppFlags.setPremium(false);
                AppFlags.setPremiumSecurityCode("");

                // Reset sharing
                ConfigStore.setSupportOneFeature(false);
                ConfigStore.setSupportTwoFeature(false);
                ConfigStore.setSupportThreeFeature(false);

                BackupManager.createBackup(this, uri);

            } else {
                BackupManager.restoreBackup(this, uri);
            }
            emitter.onComplete();
        }
    }

    /**
     * Acts only for full premium, meaning the flag is set and the security code equals
     * Keys.premiumSecurityCode(), and never in the rewarded demo. For the note-labelled rows a
     * click does nothing.
     */
    private void onItemClick(AdapterView<?> p, View v, int i, long id) {
        String itemName = entries.get(i).getName();

        final boolean appKeys = AppFlags.isPremium() && AppFlags.getPremiumSecurityCode().equals(Keys.premiumSecurityCode());
        if (itemName != null && appKeys && !AppFlags.isRewardedPremiumActive()) {

            // Asks for the password unless the session was saved. The action then runs only if the
            // dialog granted the one-time permission, which AppLockDialog sets when the correct
            // password is entered in turn-off mode.
            if (AppFlags.hasPassword() && !AppSettings.isParentalControlPasswordSessionSaved()) {
                final FragmentManager fragmentManager = getSupportFragmentManager();
                // Parental control
                new AppLockDialog(true)
                        .show(fragmentManager, null);
                // One-shot callback, not applied to child managers: the first fragment view
                // destroyed on this manager triggers the check, then the callback removes itself.
                fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
                        super.onFragmentViewDestroyed(fm, f);

                        // Clearing the permission right after use limits it to a single action.
                        if (AppSettings.isParentalControlOneTimePermissionEnabled()) {
                            performMenuAction(itemName);

                            // Turn off one-time permission
                            AppSettings.setParentalControlOneTimePermissionEnabled(false);
                        }

                        fragmentManager.unregisterFragmentLifecycleCallbacks(this);
                    }
                }, false);
            } else {
                performMenuAction(itemName);
            }
        }
    }

    /**
     * Called from onCreate. It handles a launch intent that carries a scheme, behind the same
     * premium, demo and password gates as onItemClick.
     */
    private void handleLaunchIntent() {
        // Handle extra data when app launched from file manager
        if (getIntent() != null && getIntent().getScheme() != null) {

            // Skipping launch activity
            if (this.isTaskRoot()) {
                // As the task root there is no earlier screen, so the back icon becomes a close
                // icon. Stored session and one-time permissions are cleared, so the prompt appears
                // whenever a password exists.
                binding.backupToolbar.setNavigationIcon(R.drawable.ic_24_close);

                // Reset permissions when opened from outside
                AppSettings.setParentalControlPasswordSessionSaved(false);
                AppSettings.setParentalControlOneTimePermissionEnabled(false);
            }

            final boolean appKeys = AppFlags.isPremium() && AppFlags.getPremiumSecurityCode().equals(Keys.premiumSecurityCode());
            if (appKeys) {

                // Rewarded premium is a demo. The restore is refused with the premium notice,
                // whose text onViewsBound picks from isRewardedPremiumActive().
                if (!AppFlags.isRewardedPremiumActive()) {

                    if (AppFlags.hasPassword() && !AppSettings.isParentalControlPasswordSessionSaved()) {
                        final FragmentManager fragmentManager = getSupportFragmentManager();
                        // Parental control
                        new AppLockDialog(true)
                                .show(fragmentManager, null);
                        fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                            @Override
                            public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
                                super.onFragmentViewDestroyed(fm, f);

                                if (AppSettings.isParentalControlOneTimePermissionEnabled()) {
                                    handleIncomingIntent(getIntent());

                                    // Turn off one-time permission
                                    AppSettings.setParentalControlOneTimePermissionEnabled(false);
                                }

                                fragmentManager.unregisterFragmentLifecycleCallbacks(this);
                            }
                        }, false);
                    } else {
                        handleIncomingIntent(getIntent());
                    }

                } else {
                    // Demo mode for premium user
                    new NoticeDialog(true,
                            1,
                            false)
                            .show(getSupportFragmentManager(), "AvailableInPremiumTag");
                }
            } else {
                // Premium required
                new NoticeDialog(true,
                        1,
                        false)
                        .show(getSupportFragmentManager(), "AvailableInPremiumTag");
            }
        }
    }

    // Read
    private void openFilePicker() {
        // With read permission, asks any app for an openable file of any type, and the result
        // returns to onActivityResult with 700. Without permission the request reuses 700, and
        // onRequestPermissionsResult calls this method again once it is granted.
        if (AppUtils.hasReadStoragePermission(this)) {
            try {
                Intent openDocumentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                openDocumentIntent.addCategory(Intent.CATEGORY_OPENABLE);
                openDocumentIntent.setType("*/*");
                startActivityForResult(openDocumentIntent, 700);

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();

                AppUtils.showToast(this, getString(R.string.file_manager_not_available), Toast.LENGTH_SHORT);
            }
        } else {
            AppUtils.requestReadStoragePermission(this, 700);
        }
    }

    // Write
    private void createBackupFile() {
        // Off TV, the system document creator picks the location, suggesting
        // BackupManager.createBackupFileName(), and its result returns with 701. On TV, or when no
        // app handles that intent, the backup is written with a null URI once write permission is
        // held. A missing permission is requested with 701, so onRequestPermissionsResult retries
        // this method.
        if (!AppUtils.isTvDevice(this)) {
            // Create document
            try {
                Intent createDocumentIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                createDocumentIntent.addCategory(Intent.CATEGORY_OPENABLE);
                createDocumentIntent.setType("*/*");
                createDocumentIntent.putExtra(Intent.EXTRA_TITLE, BackupManager.createBackupFileName());
                startActivityForResult(createDocumentIntent, 701);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();

                // Write data directly to file
                if (!AppUtils.hasWriteStoragePermission(this)) {
                    AppUtils.requestWriteStoragePermission(this, 701);
                } else {
                    runBackupTask(true, null);
                }
            }
        } else {
            // Write data directly to file
            if (AppUtils.hasWriteStoragePermission(this)) {
                runBackupTask(true, null);
            } else {
                AppUtils.requestWriteStoragePermission(this, 701);
            }
        }
    }

    /**
     * Builds the same two names for every access level, so performMenuAction can always match
     * them. Full premium gets plain rows; the rewarded demo and non-premium users get rows
     * carrying a note explaining why they are unavailable.
     */
    private void setupMenuItems() {
        entries = new ArrayList<>();

        final boolean appKeys = AppFlags.isPremium() && AppFlags.getPremiumSecurityCode().equals(Keys.premiumSecurityCode());
        if (appKeys) {

            if (!AppFlags.isRewardedPremiumActive()) {

                entries.add(new SettingsItem(getString(R.string.settings_backup_load), 0));
                entries.add(new SettingsItem(getString(R.string.settings_backup_save), 0));

            } else {

                entries.add(new SettingsItem(getString(R.string.settings_backup_load), getString(R.string.not_available_in_demo), 1));
                entries.add(new SettingsItem(getString(R.string.settings_backup_save), getString(R.string.not_available_in_demo), 1));

            }
        } else {

            entries.add(new SettingsItem(getString(R.string.settings_backup_load), getString(R.string.available_only_in_premium), 1));
            entries.add(new SettingsItem(getString(R.string.settings_backup_save), getString(R.string.available_only_in_premium), 1));

        }

        binding.backupList.setAdapter(new SettingsListAdapter(this, entries));
    }

    /**
     * Premium and sharing flags are captured before writeBackup resets them. For a backup, both
     * onComplete and onError put them back, so they survive a failed write too.
     */
    private void runBackupTask(boolean isBackup, Uri uri) {
        // Start loading indication
        binding.backupProgressView.progressViewTitle.setText(R.string.please_wait);
        binding.backupProgressView.getRoot().setVisibility(View.VISIBLE);
        binding.backupProgressView.getRoot().requestFocus();

        boolean mode = AppFlags.isPremium();
        String code = AppFlags.getPremiumSecurityCode();
        boolean sharingOne = ConfigStore.isSupportOneFeature();
        boolean sharingTwo = ConfigStore.isSupportTwoFeature();
        boolean sharingThree = ConfigStore.isSupportThreeFeature();

        // writeBackup runs on the io thread, and its completion is delayed by 3 seconds.
        Completable.create(emitter -> writeBackup(isBackup, uri, emitter))
                .delay(3L, TimeUnit.SECONDS, Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    // Runs on the main thread because of observeOn, so views can be updated here.
                    @Override
                    public void onComplete() {
                        binding.backupProgressView.getRoot().setVisibility(View.GONE);

                        if (isBackup) {
                            // Restore user keys
                            AppFlags.setPremium(mode);
                            AppFlags.setPremiumSecurityCode(code);

                            // Restore sharing
                            ConfigStore.setSupportOneFeature(sharingOne);
                            ConfigStore.setSupportTwoFeature(sharingTwo);
                            ConfigStore.setSupportThreeFeature(sharingThree);

                            // Show message
                            if (uri == null) {
                                // A null URI marks the direct write, so the notice names the
                                // Downloads folder. A picked document only needs a toast.
                                new NoticeDialog(true,
                                        1,
                                        false)
                                        .show(getSupportFragmentManager(), "SuccessfullySavedTag");
                            } else {
                                AppUtils.showToast(BackupActivity.this, getString(R.string.settings_backup_save_complete), Toast.LENGTH_SHORT);
                            }

                        } else {
                            // After a restore, files are cleaned through AppUtils.cleanOldFiles
                            // and the app restarts at the splash screen. If the restart throws
                            // SecurityException, a toast asks the user to restart.
                            AppUtils.cleanOldFiles(BackupActivity.this, 0L, 102);

                            try {
                                AppUtils.restartActivity(BackupActivity.this, SplashScreenActivity.class);
                            } catch (SecurityException e) {
                                e.printStackTrace();

                                AppUtils.showToast(BackupActivity.this, getString(R.string.app_restart), Toast.LENGTH_LONG);
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Adding the Disposable here lets onDestroy cancel the delay or the work
                        // if the screen closes first.
                        disposables.add(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed backup restores the captured flags as onComplete does. A failed
                        // restore shows a toast with an error code, then cleans files and restarts
                        // like a successful one.
                        e.printStackTrace();

                        binding.backupProgressView.getRoot().setVisibility(View.GONE);

                        if (isBackup) {
                            // Recover user key
                            AppFlags.setPremium(mode);
                            AppFlags.setPremiumSecurityCode(code);

                            // Recover sharing
                            ConfigStore.setSupportOneFeature(sharingOne);
                            ConfigStore.setSupportTwoFeature(sharingTwo);
                            ConfigStore.setSupportThreeFeature(sharingThree);

                            AppUtils.showToast(BackupActivity.this, getString(R.string.error_something_went_wrong), Toast.LENGTH_SHORT);

                        } else {
                            AppUtils.showToast(BackupActivity.this, getString(R.string.error_something_went_wrong_code, "12006"), Toast.LENGTH_LONG);

                            AppUtils.cleanOldFiles(BackupActivity.this, 0L, 102);

                            // Reload activity
                            try {
                                AppUtils.restartActivity(BackupActivity.this, SplashScreenActivity.class);
                            } catch (SecurityException e1) {
                                e1.printStackTrace();

                                AppUtils.showToast(BackupActivity.this, getString(R.string.app_restart), Toast.LENGTH_LONG);
                            }
                        }
                    }
                });
    }

    private void setupListeners() {
        binding.backupList.setOnItemClickListener(this::onItemClick);
    }

    @Override
    public void onNegative(DialogFragment dialogFragment) {
        // The negative button of each two-button notice here only closes it.
        dialogFragment.dismiss();
    }

    @Override
    public void onPositive2(DialogFragment dialogFragment) {
        dialogFragment.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Only RESULT_OK with a data URI proceeds. A cancelled picker does nothing, while
        // RESULT_OK without a URI shows a toast.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri;
            if (resultData != null) {
                uri = resultData.getData();
                if (uri != null) {
                    // 701 came from createBackupFile's document creator and 700 from
                    // openFilePicker, so the code alone decides between backup and restore.
                    if (requestCode == 701) {
                        // Backup app data
                        runBackupTask(true, uri);
                    }

                    if (requestCode == 700) {
                        // Restore data from backup
                        runBackupTask(false, uri);
                    }
                } else {
                    AppUtils.showToast(this, getString(R.string.error_something_went_wrong), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Toolbar
        int toolbarHeight = ((ConstraintLayout.LayoutParams) binding.backupToolbar.getLayoutParams()).height = AppUtils.toolbarHeight(this);
        binding.backupToolbar.setMinimumHeight(toolbarHeight);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {

        super.onCreate(savedInstance);

        // Binding
        binding = BackupBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());

        setupToolbar();
        setupMenuItems();
        setupListeners();
        // Runs last: it may change the toolbar icon that setupToolbar set and show dialogs, so the
        // views and the list must already exist.
        handleLaunchIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dispose tasks
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        // Only the first grant result is checked, and a denial does nothing. Each code re-enters
        // the step that asked: 701 createBackupFile, 700 openFilePicker, 702 handleIncomingIntent
        // with the launch intent.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 701) {
                // Backup app data
                createBackupFile();
            }
            if (requestCode == 700) {
                // Restore data from backup
                openFilePicker();
            }
            if (requestCode == 702) {
                // Restore data from backup
                handleIncomingIntent(getIntent());
            }
        }
    }

    @Override
    public void onPositive(DialogFragment dialogFragment) {

        // Tags come from the show calls in this class. Dialogs shown without a tag, such as
        // AppLockDialog, are ignored.
        if (dialogFragment.getTag() != null) {

            // Dismissed before acting, so the dialog is gone before a picker or the progress view
            // appears.
            dialogFragment.dismiss();

            switch (dialogFragment.getTag()) {
                case "FileManagerAlertTag":
                    openFilePicker();
                    break;
                case "RestoreBackupDataConfirmationTag":
                    // The file or content URI from the launch intent goes straight to the restore.
                    Uri uri = getIntent().getData();
                    runBackupTask(false, uri);
                    break;
                case "RestoreBackupDataStringConfirmationTag":
                    // Web launches restore from the parsed data string, which handleIncomingIntent
                    // checked for null.
                    runBackupTask(false, Uri.parse(getIntent().getDataString()));
                    break;
            }
        }
    }

    @Override
    public void onViewsBound(DialogFragment dialogFragment, TextView dialogTitle, Button positiveButton, Button negativeButton) {

        // Untagged dialogs keep their own texts.
        if (dialogFragment.getTag() == null) {
            return;
        }

        // Default focus goes to the negative button in every tagged two-button dialog here.
        negativeButton.requestFocus();

        switch (dialogFragment.getTag()) {
            case "FileManagerAlertTag":
                dialogTitle.setText(getString(R.string.settings_backup_load_only_from_file_manager));
                negativeButton.setText(R.string.app_close_button);
                positiveButton.setText(R.string.app_open_file_manager);
                break;
            case "RestoreBackupDataConfirmationTag":
            case "RestoreBackupDataStringConfirmationTag":
                dialogTitle.setText(getString(R.string.settings_backup_load_confirmation));
                negativeButton.setText(R.string.title_no);
                positiveButton.setText(R.string.title_yes);
                break;
        }
    }

    @Override
    public void onViewsBound(DialogFragment dialogFragment, TextView dialogTitle, Button positiveButton) {

        if (dialogFragment.getTag() == null) {
            return;
        }

        switch (dialogFragment.getTag()) {
            case "SuccessfullySavedTag":
                dialogTitle.setText(getString(R.string.settings_backup_save_complete_to_folder,
                        Environment.DIRECTORY_DOWNLOADS));
                break;
            case "AvailableInPremiumTag":
                // One tag serves both non-premium and demo users, so the title is chosen when the
                // views are bound.
                dialogTitle.setText(AppFlags.isRewardedPremiumActive() ?
                        getString(R.string.not_available_in_demo) :
                        getString(R.string.available_only_in_premium));
                break;
        }

        // Runs for any tagged one-button dialog, including tags not matched above.
        positiveButton.setText(R.string.app_close_button);
    }
}
