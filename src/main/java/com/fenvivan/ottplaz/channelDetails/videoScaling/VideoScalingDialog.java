/*
 * Presents a full-screen dialog that lists video scaling modes for the player and closes itself on
 * pause, on a configuration change or on a tap on its background. newInstance stores the player
 * view and the dismiss callback, onCreateDialog builds the dialog window and the layout binding,
 * and onActivityCreated then fills the toolbar, click handling and option list from them. The list
 * adapter applies and saves a picked mode on the player directly, so the dialog only shows choices
 * and forwards its own dismissal.
 */
package com.fenvivan.ottplaz.channelDetails.videoScaling;

import static com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FILL;
import static com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT;
import static com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_ZOOM;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.exoplayer2.ui.PlayerView;
import com.fenvivan.R;
import com.fenvivan.ottplaz.BaseFragment;
import com.fenvivan.ottplaz.binding.MediaTrackBinding;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.PlayerManager;
import com.fenvivan.ottplaz.utils.SystemUiUtils;
import com.fenvivan.ottplaz.utils.decoration.ListDividerDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows the user to choose a video scaling mode.
 */
public class VideoScalingDialog extends BaseFragment {
    /**
     * Set in onCreateDialog and cleared in onDestroyView; every setup method reads it, so they
     * need onCreateDialog to have run first.
     */
    private MediaTrackBinding binding; // Layout binding
    /**
     * Kept so the setup methods can use its themed context and the overridden focus handler can
     * pass it to hideSystemBars.
     */
    private Dialog dialog; // Dialog
    /**
     * Checked for null in onDismiss, since only newInstance sets it.
     */
    private DialogInterface.OnDismissListener dismissListener; // Callback invoked when the dialog is dismissed
    /**
     * Handed to the adapter, which reads and changes its resize mode.
     */
    private PlayerView playerView; // Player view

    /**
     * References go into fields through init, so an instance built with the no-argument
     * constructor has neither a player view nor a callback.
     */
    @NonNull
    public static VideoScalingDialog newInstance(
            @NonNull PlayerView playerView,
            @NonNull DialogInterface.OnDismissListener dismissListener
    ) {
        VideoScalingDialog fragment = new VideoScalingDialog();
        fragment.init(playerView, dismissListener);
        return fragment;
    }

    private void init(@NonNull PlayerView playerView, @NonNull DialogInterface.OnDismissListener dismissListener) {
        this.playerView = playerView;
        this.dismissListener = dismissListener;
    }

    /**
     * The root fills the whole window, so a tap on the background dismisses the dialog.
     */
    private void setupClickListeners() {
        binding.getRoot().setOnClickListener(this::onCloseClicked);
    }

    /**
     * The navigation listener is attached in both cases; on TV devices there is just no icon to
     * tap.
     */
    private void setupToolbar() {
        binding.toolbar.setTitle(getResources().getString(R.string.settings_video_scaling));
        // If TV device, hide the Navigation Icon.
        if (AppUtils.isTvDevice(dialog.getContext())) {
            binding.toolbar.setNavigationIcon(null);
        } else {
            binding.toolbar.setNavigationIcon(R.drawable.ic_24_close);
        }
        if (AppUtils.isRtl(dialog.getContext())) {
            binding.toolbar.setPopupTheme(R.style.AppTheme_PopupOverlay_RTL);
        } else {
            binding.toolbar.setPopupTheme(R.style.AppTheme_PopupOverlay_LTR);
        }
        binding.toolbar.setNavigationOnClickListener(this::onNavigationClicked);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * Routes the close icon through the dialog's own back handling, so it acts like the back key.
     */
    private void onNavigationClicked(View view) {
        dialog.onBackPressed();
    }

    /**
     * Populate the video scaling list with names of video scaling variants.
     */
    private void setupOptionsList() {
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(dialog.getContext()));
        ListDividerDecoration itemDecoration = new ListDividerDecoration(dialog.getContext(), DividerItemDecoration.VERTICAL, false );
        binding.recyclerView.addItemDecoration(itemDecoration);

        // Attached before the options are set; setOptions then notifies the data change so the
        // rows bind.
        ScalingOptionsAdapter adapter = new ScalingOptionsAdapter(playerView);
        binding.recyclerView.setAdapter(adapter);

        // List order fixes each row's index, which findSelectedIndex returns.
        List<VideoScalingMode> options = new ArrayList<>();
        options.add(VideoScalingMode.builder()
                .mode(RESIZE_MODE_FIT)
                .name(getString(R.string.resize_mode_fit))
                .build());
        options.add(VideoScalingMode.builder()
                .mode(RESIZE_MODE_FILL)
                .name(getString(R.string.resize_mode_fill))
                .build());
        options.add(VideoScalingMode.builder()
                .mode(RESIZE_MODE_ZOOM)
                .name(getString(R.string.resize_mode_zoom))
                .build());
        options.add(VideoScalingMode.builder()
                .mode(7)
                .name(getString(R.string.resize_mode_original))
                .build());
        options.add(VideoScalingMode.builder()
                .mode(5)
                .name(getString(R.string.resize_mode_16_9))
                .build());
        options.add(VideoScalingMode.builder()
                .mode(6)
                .name(getString(R.string.resize_mode_4_3))
                .build());

        adapter.setOptions(options);

        // The cast holds because a LinearLayoutManager was set above; the null check only guards
        // the getter.
        LinearLayoutManager manager = (LinearLayoutManager) binding.recyclerView.getLayoutManager();
        if (manager != null) {
            // Puts the row matching the player's current mode at the top; with the player in fill
            // mode, index 1 is shown first, and with no match, row 0.
            manager.scrollToPositionWithOffset(adapter.findSelectedIndex(), 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops view references once the view is gone, so later code must not touch binding.
        binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing on pause keeps the dialog from outliving the screen it controls.
        dismiss();
    }

    @NonNull
    @Override
    @SuppressWarnings("ConstantConditions")
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Re-hides the system bars each time the dialog window regains focus while the player is
        // fullscreen.
        dialog = new Dialog(requireContext(), R.style.PopupDialogStyle) {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                super.onWindowFocusChanged(hasFocus);

                if (hasFocus && PlayerManager.isPlayerInFullscreen()) {
                    SystemUiUtils.hideSystemBars(dialog);
                }
            }
        };

        SystemUiUtils.setupCancelableDialog(getActivity(), dialog);

        // Inflating with the dialog's context applies PopupDialogStyle to the layout.
        binding = MediaTrackBinding.inflate(LayoutInflater.from(dialog.getContext()));
        dialog.setContentView(binding.getRoot());
        dialog.getWindow()
                .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Padding and the saved scaling both depend on orientation read when the dialog opened, so
        // it closes instead of keeping stale values.
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Padding depends on the orientation at creation time, which is one reason a configuration
        // change dismisses.
        AppUtils.applyPadding(binding.getRoot(), getResources().getConfiguration().orientation);
        // The toolbar, then click handling, then the list, all using the dialog and binding made
        // in onCreateDialog.
        setupToolbar();
        setupClickListeners();
        setupOptionsList();
    }
}
