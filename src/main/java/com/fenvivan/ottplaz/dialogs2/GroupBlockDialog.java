/*
 * Shows a full-screen dialog for one group that flips its stored parental-control value between 1
 * and 2 in ConfigStore, keyed by the default playlist's source and the group name. onCreateDialog
 * builds the dialog and binding first; onActivityCreated then applies padding, sets up the
 * toolbar, wires the listeners and labels the button. A toggle acts only when a password exists.
 * Without a saved password session it hides itself behind an AppLockDialog and closes when that
 * one closes; otherwise it writes the flipped value and closes. Each dismissal is passed on to the
 * caller's listener when one was given.
 */
package com.fenvivan.ottplaz.dialogs2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvivan.R;
import com.fenvivan.ottplaz.AppLockDialog;
import com.fenvivan.ottplaz.BaseFragment;
import com.fenvivan.ottplaz.binding.GroupOptionsBinding;
import com.fenvivan.ottplaz.groups.Group;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.ConfigStore;
import com.fenvivan.ottplaz.utils.DimensionUtils;
import com.fenvivan.ottplaz.utils.SystemUiUtils;

/**
 * Full-screen dialog that blocks or unblocks one group in the default playlist through the value
 * ConfigStore keeps per playlist source and group name.
 */
public class GroupBlockDialog extends BaseFragment {
    /**
     * View binding created in onCreateDialog and cleared in onDestroyView; every UI method here
     * assumes it is non-null in between.
     */
    private GroupOptionsBinding binding;
    private Group group;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * The dialog built in onCreateDialog; hide, dismiss and back presses all go through this
     * reference.
     */
    private Dialog dialog;

    public static GroupBlockDialog newInstance(Group group, DialogInterface.OnDismissListener listener) {
        GroupBlockDialog newFragment = new GroupBlockDialog();
        newFragment.initialize(group, listener);
        return newFragment;
    }

    private void initialize(Group group, DialogInterface.OnDismissListener listener) {
        this.group = group;
        dismissListener = listener;
    }

    private void bindListeners() {
        // A click on the root view closes the dialog, and the toolbar's navigation icon routes
        // through the dialog's back-press handling.
        binding.getRootView().setOnClickListener(this::onCloseClicked);
        binding.groupOptionsToolbar.setNavigationOnClickListener(this::onNavigateUpClicked);
        binding.groupOptionsParentalButton.setOnClickListener(this::onToggleClicked);
    }

    private void setupToolbar() {
        binding.groupOptionsToolbar.setTitle(AppUtils.trimOrEmpty(group.getName()));
        // TV devices get no navigation icon, so the close icon appears only on other devices.
        if (AppUtils.isTvDevice(dialog.getContext())) {
            binding.groupOptionsToolbar.setNavigationIcon(null);
        } else {
            binding.groupOptionsToolbar.setNavigationIcon(R.drawable.ic_24_close);
        }
        if (AppUtils.isRtl(dialog.getContext())) {
            binding.groupOptionsToolbar.setPopupTheme(R.style.AppTheme_PopupOverlay_RTL);
        } else {
            binding.groupOptionsToolbar.setPopupTheme(R.style.AppTheme_PopupOverlay_LTR);
        }
    }

    /**
     * Runs when the PIN dialog closes and dismisses this dialog, which was only hidden while the
     * PIN was asked, so the caller's listener still fires.
     */
    private void onPinDismissed(DialogInterface dialogInterface) {
        dialog.dismiss();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onNavigateUpClicked(View view) {
        dialog.onBackPressed();
    }

    private void onToggleClicked(View view) {
        toggleBlocked();
    }

    private void refreshButtonLabel() {
        updateLockState(getContext());
        // A stored value of 1 labels the button as unblock; any other value labels it as block.
        if (ConfigStore.getChannelPosition(AppSettings.getDefaultPlaylist().getSource(),
                group.getName()) == 1) {
            binding.groupOptionsParentalButton.setText(R.string.parental_control_unblock_group);
        } else {
            binding.groupOptionsParentalButton.setText(R.string.parental_control_block_group);
        }
    }

    private void toggleBlocked() {
        // Without a password nothing happens; updateLockState has already dimmed the button and
        // shown the hint for this case.
        if (AppFlags.hasPassword()) {
            if (!AppSettings.isParentalControlPasswordSessionSaved()) {
                // Hidden rather than dismissed so it stays alive until onPinDismissed closes it.
                dialog.hide();
                new AppLockDialog(true, group, this::onPinDismissed)
                        .show(getParentFragmentManager(), null);
            } else {
                // Flips 1 to 2 and any other value to 1, so 2 becomes 1 and 1 becomes 2.
                if (ConfigStore.getChannelPosition(AppSettings.getDefaultPlaylist().getSource(),
                        group.getName()) == 1) {
                    ConfigStore.setChannelPosition(AppSettings.getDefaultPlaylist().getSource(),
                            group.getName(), 2);
                } else {
                    ConfigStore.setChannelPosition(AppSettings.getDefaultPlaylist().getSource(),
                            group.getName(), 1);
                }
                // Closing here also reaches dismissListener through onDismiss, so the caller can
                // react to the new value.
                dialog.dismiss();
            }
        }
    }

    /** Shows special text in case if parental control is inactive. */
    private void updateLockState(Context context) {
        if (AppFlags.hasPassword()) {
            binding.groupOptionsParentalButton.setPaddingRelative(0,
                    DimensionUtils.dpToPx(context, 16.0f), 0,
                    DimensionUtils.dpToPx(context, 16.0f));
            binding.groupOptionsParentalButton.setAlpha(1.0f);
            binding.groupOptionsParentalTextView.setVisibility(View.GONE);
        } else {
            // Half alpha, no bottom padding and a visible hint mark the button as unusable until a
            // password is set.
            binding.groupOptionsParentalButton.setPaddingRelative(0,
                    DimensionUtils.dpToPx(context, 16.0f), 0, 0);
            binding.groupOptionsParentalButton.setAlpha(0.5f);
            binding.groupOptionsParentalTextView.setText(R.string.app_turn_on_parental_control_before_use);
            binding.groupOptionsParentalTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Pausing always closes the dialog, which also runs onDismiss and the caller's listener.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getContext(), R.style.PopupDialogStyle);
        SystemUiUtils.setupCancelableDialog(getActivity(), dialog);
        // Inflating with the dialog's context applies PopupDialogStyle to the views; the window is
        // then stretched to MATCH_PARENT in both directions.
        binding = GroupOptionsBinding.inflate(LayoutInflater.from(dialog.getContext()));
        dialog.setContentView(binding.getRootView());
        // Editing window size
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Update container padding
        AppUtils.applyPadding(binding.getRootView(), newConfig.orientation);
    }

    /**
     * Forwards each dismissal, whatever closed the dialog, to the listener given at creation when
     * it is not null.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every step below uses binding and dialog, both set in onCreateDialog.
        AppUtils.applyPadding(binding.getRootView(),
                getResources().getConfiguration().orientation);
        setupToolbar();
        bindListeners();
        refreshButtonLabel();
        // Focus starts on the button so a remote or keyboard can act on it at once.
        binding.groupOptionsParentalButton.requestFocus();
    }
}
