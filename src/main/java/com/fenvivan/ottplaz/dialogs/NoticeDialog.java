package com.fenvivan.ottplaz.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenvivan.R;
import com.fenvivan.ottplaz.BaseFragment;
import com.fenvivan.ottplaz.binding.OneButtonDialogBinding;
import com.fenvivan.ottplaz.binding.TwoButtonsDialogBinding;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.PlayerManager;
import com.fenvivan.ottplaz.utils.SystemUiUtils;

/**
 * NoticeDialog fragment
 */
public class NoticeDialog extends BaseFragment {

    private Dialog dialog;
    private TwoButtonListener primaryListener;
    private ThreeButtonListener secondaryListener;
    private final boolean useParentListener;
    /**
     * True only when type == 1. That selects the one-button layout and TwoButtonListener; any
     * other value selects the two-button layout and ThreeButtonListener. The unused binding and
     * listener stay null.
     */
    private final boolean layoutType;
    private final boolean hasClickHandler;
    private OneButtonDialogBinding primaryBinding;
    private TwoButtonsDialogBinding secondaryBinding;

    public NoticeDialog(boolean useParentListener, int type, boolean hasClickHandler) {
        this.useParentListener = useParentListener;
        this.layoutType = type == 1;
        this.hasClickHandler  = hasClickHandler;
    }

    /**
     * Set up root click listeners that close the dialog
     */
    private void setupClickListeners() {
        // Without a click handler, the root ignores taps and only the buttons react.
        if (this.hasClickHandler) {
            if (layoutType) {
                primaryBinding.getRoot().setOnClickListener(this::onPrimaryClicked);
            } else {
                secondaryBinding.getRoot().setOnClickListener(this::onSecondaryClicked);
            }
        }
    }

    /**
     * Method called on primary root click
     * @param view {@link View} root view
     */
    private void onPrimaryClicked(View view) {
        dismiss();
    }
    /**
     * Method called on secondary root close click
     * @param view {@link View} root view
     */
    private void onSecondaryClicked(View view) {
        dismiss();
    }

    /**
     * Method called on primary button click
     * @param view {@link View} root view
     */
    private void onPrimaryAction(View view) {
        // primaryListener is set in u0 only in the one-button case, matching the buttons wired in
        // setupButtons.
        primaryListener.onPositive2(this);
    }

    /**
     * Method called on secondary button click
     * @param view {@link View} root view
     */
    private void onSecondaryAction(View view) {
        secondaryListener.onPositive(this);
    }

    /**
     * Method called on tertiary root button click
     * @param view {@link View} root view
     */
    private void onTertiaryAction(View view) {
        secondaryListener.onNegative(this);
    }

    /**
     * Notify callers
     */
    private void notifyListenerViews() {
        // Callers get the title and buttons here so they can set their text; the dialog sets none
        // itself.
        if (layoutType) {
            primaryListener.onViewsBound(this, primaryBinding.customDialogTitle, primaryBinding.customDialogPositiveButton);
        } else {
            secondaryListener.onViewsBound(this, secondaryBinding.customDialogTitle, secondaryBinding.customDialogPositiveButton, secondaryBinding.customDialogNegativeButton);
        }
    }

    /**
     * Set up buttons action
     */
    private void setupButtons() {
        // Each layout wires only its own buttons, so the listener that is null for that layout is
        // never reached.
        if (layoutType) {
            primaryBinding.customDialogPositiveButton.setOnClickListener(this::onPrimaryAction);
        } else {
            secondaryBinding.customDialogPositiveButton.setOnClickListener(this::onSecondaryAction);
            secondaryBinding.customDialogNegativeButton.setOnClickListener(this::onTertiaryAction);
        }
    }

    /**
     * Release the view bindings
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Both bindings are cleared regardless of layout; only one was ever set.
        primaryBinding = null;
        secondaryBinding = null;
    }

    /**
     * Dismiss the dialog
     */
    @Override
    public void onPause() {
        super.onPause();

        dismiss();
    }

    /**
     * Method for creating dialog
     * @param savedInstanceState {@link Bundle}
     * @return {@link Dialog}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getContext(), R.style.PopupDialogStyle) {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                super.onWindowFocusChanged(hasFocus);
                if (hasFocus && PlayerManager.isPlayerInFullscreen()) {
                    SystemUiUtils.hideSystemBars(dialog);
                }
            }
        };
        SystemUiUtils.setupCancelableDialog(getActivity(), dialog);

        // layoutType is final, so X1, r0, onConfigurationChanged and u0 all agree on which binding
        // exists.
        if (layoutType) {
            primaryBinding = OneButtonDialogBinding.inflate(LayoutInflater.from(dialog.getContext()));
            dialog.setContentView(primaryBinding.getRoot());
        } else {
            secondaryBinding = TwoButtonsDialogBinding.inflate(LayoutInflater.from(dialog.getContext()));
            dialog.setContentView(secondaryBinding.getRoot());
        }

        //noinspection ConstantConditions
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    /**
     * Method called when configuration of the dialog is changed by the system
     * @param newConfig {@link Configuration}
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        AppUtils.applyPadding(layoutType ? primaryBinding.getRoot() : secondaryBinding.getRoot(), newConfig.orientation);
    }

    /**
     * Apply padding, set up listeners and notify callers
     * @param savedInstanceState {@link Bundle}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog's handlers are set before notifyListenerViews. A caller that calls
        // setOnClickListener in onViewsBound therefore replaces the dialog's handler.
        AppUtils.applyPadding(layoutType ? primaryBinding.getRoot() : secondaryBinding.getRoot(), getResources().getConfiguration().orientation);
        setupClickListeners();
        setupButtons();
        notifyListenerViews();
    }

    /**
     * Assign listener
     * @param context {@link Context} context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The listener comes from getActivity() when useParentListener is true, otherwise from getTargetFragment(). The
            // type must match the layout: TwoButtonListener for type 1, ThreeButtonListener
            // otherwise.
            if (layoutType) {
                primaryListener = useParentListener ? (TwoButtonListener) getActivity()  : (TwoButtonListener) getTargetFragment();
            } else {
                secondaryListener = useParentListener ? (ThreeButtonListener) getActivity()  : (ThreeButtonListener) getTargetFragment();
            }
        } catch (ClassCastException e) {
            // A failed cast is rethrown as a ClassCastException with a message naming the context.
            throw new ClassCastException(context.toString() + " must implement NoticeDialogListener");
        }
    }

    /**
     * Event listener
     */
    public interface TwoButtonListener {
        void onPositive2(DialogFragment dialog);
        void onViewsBound(DialogFragment dialog, TextView title, Button primary);
    }
    /**
     * Event listener
     */
    public interface ThreeButtonListener {
        void onPositive(DialogFragment dialog);
        void onNegative(DialogFragment dialog);
        void onViewsBound(DialogFragment dialog, TextView title, Button primary, Button secondary);
    }
}
