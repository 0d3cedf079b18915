/*
 * Shows a full-screen password dialog that creates the parental-control password or, once one
 * exists, asks for it before acting. The constructor used sets the mode flags. onActivityCreated
 * reads them to choose the visible fields and the button label, and onConfirmClicked reads them
 * again in the same order (block, turn-off, toggle, then default) to act. onCreateDialog must run
 * first because it creates the binding that every later callback uses, and onDestroyView drops it.
 * Callers learn the outcome through the dismiss listener, or through flags the dialog writes to
 * AppSettings, such as the one-time permission BackupActivity reads.
 */
package com.fenvivan.ottplaz;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.fenvivan.R;
import com.fenvivan.ottplaz.binding.PopupParentalControlBinding;
import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.groups.Group;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.ConfigStore;
import com.fenvivan.ottplaz.utils.PlayerManager;
import com.fenvivan.ottplaz.utils.SystemUiUtils;

// Parental control
public class AppLockDialog extends BaseFragment {

    private PopupParentalControlBinding binding;
    /**
     * The Dialog built in onCreateDialog. The close button and a finished confirm dismiss through
     * it directly.
     */
    private Dialog dialog;

    /**
     * The if-chains test isBlockMode first, then isTurnOffMode, then isToggleMode, and fall back
     * to the default flow when all are false. isWatchMode is read only inside block mode.
     */
    private boolean isWatchMode = false;
    private boolean isBlockMode = false;
    private boolean isTurnOffMode = false;
    private boolean isToggleMode = false;
    /**
     * Read only in toggle mode, where its name keys the stored value in the default playlist.
     */
    private Group group;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Channel whose blocked flag block mode reads and flips. Only the block-mode constructor sets
     * it.
     */
    private Channel appConfig;

    /**
     * The framework can recreate the fragment through this constructor. Such an instance has every
     * mode flag false and no group, channel or listener, so it runs the default flow.
     */
    public AppLockDialog() {

    }

    /**
     * Turn-off mode: a correct password grants the one-time permission that BackupActivity reads
     * once the dialog's view is destroyed.
     */
    public AppLockDialog(boolean isTurnOffMode) {
        super();
        this.isTurnOffMode = isTurnOffMode;
    }

    /**
     * Flips the stored state of one group in the default playlist. group must be non-null, because
     * both toggleGroupAccess and onActivityCreated read its name.
     */
    public AppLockDialog(boolean isToggleMode, Group group, DialogInterface.OnDismissListener dismissListener) {
        super();
        this.isToggleMode = isToggleMode;
        this.group = group;
        this.dismissListener = dismissListener;
    }

    /**
     * Block mode when isBlockMode is true. isWatchMode then makes a confirm set the temporary
     * unlock instead of changing the block state. With isBlockMode false the default flow runs.
     */
    public AppLockDialog(boolean isBlockMode, boolean isWatchMode, Channel appConfig, DialogInterface.OnDismissListener dismissListener) {
        super();
        this.isBlockMode = isBlockMode;
        this.isWatchMode = isWatchMode;
        this.appConfig = appConfig;
        this.dismissListener = dismissListener;
    }

    /**
     * Inverts appConfig's blocked flag after AppFlags.clearStore(). Unblocking also clears the
     * channel positions stored under the channel's playlist source; blocking leaves them.
     */
    private void applyBlockState() {
        AppFlags.clearStore();

        if (isAppBlocked()) {
            AppFlags.setChannelBlocked(appConfig, false);
            ConfigStore.clearChannelPositions(appConfig.getPlaylistSource(), appConfig);
        } else {
            AppFlags.setChannelBlocked(appConfig, true);
        }
    }

    /**
     * A stored value of 1 becomes 2. Any other value, including one never set, becomes 1.
     * onActivityCreated shows the unblock label only for 1, so the label matches what a confirm
     * will do.
     */
    private void toggleGroupAccess() {
        if (ConfigStore.getChannelPosition(AppSettings.getDefaultPlaylist().getSource(), group.getName()) == 1) {
            ConfigStore.setChannelPosition(AppSettings.getDefaultPlaylist().getSource(), group.getName(), 2);
        } else {
            ConfigStore.setChannelPosition(AppSettings.getDefaultPlaylist().getSource(), group.getName(), 1);
        }
    }

    private void bindListeners() {
        // A tap on the root that no child handles dismisses the fragment.
        binding.getRoot().setOnClickListener(this::onCloseClicked);
        binding.closeButton.setOnClickListener(this::onDismissClicked);

        // Hides the soft keyboard whenever this field loses focus.
        binding.repeatPassword.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                AppUtils.hideKeyboard(v.getContext(), v);
            }
        });
        binding.oldPassword.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                AppUtils.hideKeyboard(v.getContext(), v);
            }
        });

        binding.activateButton.setOnClickListener(this::onConfirmClicked);
    }

    private boolean isAppBlocked() {
        return AppFlags.isBlocked(appConfig);
    }

    /**
     * Uses the fragment's dismiss(), while the close button dismisses the Dialog itself. Both
     * paths reach onDismiss and the listener.
     */
    private void onCloseClicked(View v) {
        dismiss();
    }

    private void onDismissClicked(View v) {
        dialog.dismiss();
    }

    /**
     * Every failed check returns early, so the dialog stays open with the error on the field. When
     * getActivity() returns null, nothing is saved and the dialog still closes.
     */
    private void onConfirmClicked(View v) {

        // Save password and close dialog

        if (getActivity() != null) {

            // With a password set, every mode needs the old-password field to pass validation and
            // match the stored password before it acts.
            if (AppFlags.hasPassword()) {
                if (validatePasswordFields()) {
                    if (AppFlags.checkPassword(binding.oldPassword.getText().toString())) {

                        if (isBlockMode) {

                            // Watch mode leaves the blocked flag alone and only sets the temporary
                            // unlock.
                            if (isWatchMode) {
                                AppSettings.setChannelTemporarilyUnlocked(true);
                            } else {
                                applyBlockState();
                            }

                            // Stores the inverse of the checkbox. Checked leaves the session
                            // unsaved, so BackupActivity, which prompts while hasPassword() &&
                            // !isParentalControlPasswordSessionSaved(), asks again next time.
                            // Unchecked saves the session and skips later prompts.
                            AppSettings.setParentalControlPasswordSessionSaved(!binding.passwordFrequency.isChecked());

                        } else if (isTurnOffMode) {

                            AppSettings.setParentalControlPasswordSessionSaved(!binding.passwordFrequency.isChecked());

                            // Grant one-time permission
                            AppSettings.setParentalControlOneTimePermissionEnabled(true);

                        } else if (isToggleMode) {
                            toggleGroupAccess();

                            AppSettings.setParentalControlPasswordSessionSaved(!binding.passwordFrequency.isChecked());

                        } else {
                            // Default flow with a password, shown with the turn-off label: the
                            // session flag is cleared before the stored password is overwritten.
                            AppSettings.setParentalControlPasswordSessionSaved(false);

                            AppFlags.setPassword("");
                        }
                    } else {
                        // Wrong password: the error goes on the old-password field, and the early
                        // return keeps the dialog open for another try.
                        binding.oldPassword.setError(getString(R.string.error_incorrect_password));
                        return;
                    }
                } else {
                    return;
                }
            } else {
                // With no password yet, only the new and repeat fields are visible (see onActivityCreated).
                // Validation therefore checks their length and that they match.
                if (validatePasswordFields()) {
                    // First-time setup stores the new-password text. Validation has already
                    // checked that the repeat matches it after trimming.
                    String newPass = binding.newPassword.getText().toString();

                    AppFlags.setPassword(newPass);
                } else {
                    return;
                }
            }
        }
        // Reached only when the chosen action ran or getActivity() was null.
        dialog.dismiss();
    }

    /**
     * Tests visible fields only, in the order new length, repeat length, match, old, and stops at
     * the first failure, so one field shows an error at a time. Lengths are measured after trim: "
     * 12 " trims to "12", length 2, and fails; "1234" passes. The old password is only tested for
     * emptiness here, and onConfirmClicked checks its value.
     */
    private boolean validatePasswordFields() {
        // Validate password fields
        if (binding.newPassword.getVisibility() == View.VISIBLE && (binding.newPassword.getText().toString().trim().isEmpty() || binding.newPassword.getText().toString().trim().length() < 4)) {
            binding.newPassword.setError(getString(R.string.error_small_password));

            return false;
        } else if (binding.repeatPassword.getVisibility() == View.VISIBLE && (binding.repeatPassword.getText().toString().trim().isEmpty() || binding.repeatPassword.getText().toString().trim().length() < 4)) {
            binding.repeatPassword.setError(getString(R.string.error_small_password));

            return false;
        } else if (binding.newPassword.getVisibility() == View.VISIBLE && binding.repeatPassword.getVisibility() == View.VISIBLE && !(binding.newPassword.getText().toString().trim().equals(binding.repeatPassword.getText().toString().trim()))) {
            binding.repeatPassword.setError(getString(R.string.error_not_match_password));

            return false;
        } else if (binding.oldPassword.getVisibility() == View.VISIBLE && binding.oldPassword.getText().toString().isEmpty()) {
            binding.oldPassword.setError(getString(R.string.error_incorrect_password));

            return false;
        }

        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released with the view, so any later use of binding would see null.
        binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing closes the dialog, so nothing is applied without a confirm, and the dismiss
        // listener still runs.
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An anonymous subclass lets every regain of window focus hide the system bars again while
        // the player is fullscreen.
        dialog = new Dialog(getContext(), R.style.PopupDialogStyle) {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                super.onWindowFocusChanged(hasFocus);

                if (hasFocus) {
                    if (PlayerManager.isPlayerInFullscreen()) {
                        SystemUiUtils.hideSystemBars(dialog);
                    }
                }
            }
        };

        // Setup standard dialog view
        SystemUiUtils.setupCancelableDialog(getActivity(), dialog);

        // Inflating with the dialog's context applies PopupDialogStyle to the views. The binding
        // exists from here until onDestroyView.
        binding = PopupParentalControlBinding.inflate(LayoutInflater.from(dialog.getContext()));

        // Adjust Window
        dialog.setContentView(binding.getRoot());

        // Set to fullscreen
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Reapplies padding for the new orientation. onActivityCreated does the same for the
        // starting one.
        AppUtils.applyPadding(binding.getRoot(), newConfig.orientation);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Forwards after the framework's handling, so callers hear of the dismissal whichever path
        // caused it.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppUtils.applyPadding(binding.getRoot(), getResources().getConfiguration().orientation);

        binding.newPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        binding.repeatPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        binding.oldPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // Starts from the enter-password layout with only the old-password field shown. The
        // default flow with no password changes this below.
        binding.newPassword.setVisibility(View.GONE);
        binding.repeatPassword.setVisibility(View.GONE);

        binding.oldPassword.setHint(R.string.enter_password);

        // Labels follow the current state: block when the channel is not blocked, otherwise watch
        // or unblock, depending on isWatchMode.
        if (isBlockMode) {
            if (!isAppBlocked()) {
                binding.activateButton.setText(R.string.app_block_button);
            } else {
                if (isWatchMode) {
                    binding.activateButton.setText(R.string.app_watch);
                } else {
                    binding.activateButton.setText(R.string.app_unblock_button);
                }
            }

        } else if (isTurnOffMode) {
            binding.activateButton.setText(R.string.app_unblock_button);

        } else if (isToggleMode) {
            if (ConfigStore.getChannelPosition(AppSettings.getDefaultPlaylist().getSource(), group.getName()) == 1) {
                binding.activateButton.setText(R.string.app_unblock_button);
            } else {
                binding.activateButton.setText(R.string.app_block_button);
            }

        } else {

            // Default flow with a password: the remember checkbox and its hint are hidden because
            // onConfirmClicked clears the session flag whatever they say.
            if (AppFlags.hasPassword()) {

                binding.passwordFrequency.setVisibility(View.GONE);
                binding.passwordFrequencyHint.setVisibility(View.GONE);
                binding.separator.setVisibility(View.GONE);

                binding.activateButton.setText(R.string.app_turn_off_button);
            } else {
                // No password yet: the new and repeat fields are shown so validation checks their
                // length and match, and the old field is hidden so it is skipped.
                binding.newPassword.setVisibility(View.VISIBLE);
                binding.repeatPassword.setVisibility(View.VISIBLE);
                binding.oldPassword.setVisibility(View.GONE);

                binding.passwordFrequency.setVisibility(View.GONE);
                binding.passwordFrequencyHint.setVisibility(View.GONE);
                binding.separator.setVisibility(View.GONE);

                binding.activateButton.setText(R.string.app_turn_on_button);
            }
        }

        // Listeners are attached after visibility and labels are final.
        bindListeners();
    }
}
