package com.fenvivan.ottplaz.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.fenvivan.R;
import com.fenvivan.ottplaz.BaseFragment;
import com.fenvivan.ottplaz.binding.CustomDialogMultipleButtonsBinding;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.PlayerManager;
import com.fenvivan.ottplaz.utils.SystemUiUtils;

/**
 * ActionDialog fragment with two buttons
 */
public class ActionDialog extends BaseFragment {

    private Dialog dialog;
    private ActionListener listener;
    private CustomDialogMultipleButtonsBinding binding;
    /**
     * Chooses where onAttach takes the listener from: getActivity() when true, otherwise getTargetFragment().
     */
    private final boolean useParentListener;

    public ActionDialog(boolean useParentListener) {
        this.useParentListener = useParentListener;
    }

    /**
     * Set up click listener for root dialog window
     */
    private void setupCloseListener() {
        // A tap anywhere on the root calls dismiss. This is separate from the two action buttons.
        binding.getRoot().setOnClickListener(this::onCloseClicked);
    }

    /**
     * Method called on root click
     * @param view {@link View} root view
     */
    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * Method called on button one click
     * @param view {@link View} button view
     */
    private void onFirstClicked(View view) {
        // listener is assigned in onAttach; a failed cast there throws, so it is non-null here.
        listener.onFirstClick(this);
    }

    /**
     * Method called on button two click
     * @param view {@link View} button view
     */
    private void onSecondClicked(View view) {
        listener.onSecondClick(this);
    }

    /**
     * Notify callers
     */
    private void notifyViewsReady() {
        // Only the buttons are passed, not the dialog, so callers set their labels here.
        listener.onButtonsReady(binding.buttonOne, binding.buttonTwo);
    }

    /**
     * Set up button click listeners
     */
    private void setupClickListeners() {
        binding.buttonOne.setOnClickListener(this::onFirstClicked);
        binding.buttonTwo.setOnClickListener(this::onSecondClicked);
    }

    /**
     * Release the view binding
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // binding is cleared here, and onConfigurationChanged and onActivityCreated both dereference it.
        binding = null;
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
        // Re-hides the system bars whenever the dialog regains focus while the player is
        // fullscreen.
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

        // Inflating with the dialog's context applies the PopupDialogStyle theme.
        binding = CustomDialogMultipleButtonsBinding.inflate(LayoutInflater.from(dialog.getContext()));
        dialog.setContentView(binding.getRoot());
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

        AppUtils.applyPadding(binding.getRoot(), newConfig.orientation);
    }

    /**
     * Apply padding, set up listeners and notify callers
     * @param savedInstanceState {@link Bundle}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppUtils.applyPadding(binding.getRoot(), getResources().getConfiguration().orientation);
        // The handlers are set before notifyViewsReady. A caller that sets its own click listener
        // in onButtonsReady replaces the dialog's.
        setupCloseListener();
        setupClickListeners();
        notifyViewsReady();
    }


    /**
     * Assign listener
     * @param context {@link Context} context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A failed cast to ActionListener is rethrown with a message naming the context.
            listener = useParentListener ? (ActionDialog.ActionListener) getActivity()  : (ActionDialog.ActionListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement Listener");
        }
    }

    /**
     * Event listener
     */
    public interface ActionListener {
        void onFirstClick(DialogFragment dialog);
        void onSecondClick(DialogFragment dialog);
        void onButtonsReady(Button buttonOne, Button buttonTwo);
    }
}
