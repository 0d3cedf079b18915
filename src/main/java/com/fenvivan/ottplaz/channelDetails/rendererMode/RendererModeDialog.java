/*
 * Fills a RecyclerView with three renderer mode rows built from the current channel.
 * RendererAdapter saves the chosen mode and restarts the player only when the activity given to
 * newInstance is a ChannelDetailsActivity. onCreateDialog builds the dialog and inflates the
 * shared MediaTrackBinding layout. onActivityCreated then pads the root, sets up the toolbar,
 * wires the close actions and fills the list. onDismiss passes the close on to the caller's
 * listener, and pausing the fragment dismisses it.
 */
package com.fenvivan.ottplaz.channelDetails.rendererMode;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvivan.R;
import com.fenvivan.ottplaz.BaseFragment;
import com.fenvivan.ottplaz.binding.MediaTrackBinding;
import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.PlayerManager;
import com.fenvivan.ottplaz.utils.SystemUiUtils;
import com.fenvivan.ottplaz.utils.decoration.ListDividerDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen picker for the renderer mode of the channel AppSettings reports as current.
 */
public class RendererModeDialog extends BaseFragment {

    /**
     * Held only to pass on to RendererAdapter. It is kept in a field, not a Bundle, so an instance
     * the framework recreates has it null.
     */
    private Activity activity;
    private Dialog dialog;
    private MediaTrackBinding binding;
    private DialogInterface.OnDismissListener dismissListener;

    public static RendererModeDialog newInstance(Activity activity, DialogInterface.OnDismissListener dismissListener) {
        final RendererModeDialog popupDialog = new RendererModeDialog();
        popupDialog.init(activity, dismissListener);
        return popupDialog;
    }

    private void init(Activity activity, DialogInterface.OnDismissListener dismissListener) {
        this.activity = activity;
        this.dismissListener = dismissListener;
    }

    /**
     * Root clicks dismiss directly, while the navigation icon goes through the dialog's back
     * handling.
     */
    private void setListeners() {

        binding.getRoot().setOnClickListener(this::onCloseClicked);
        binding.toolbar.setNavigationOnClickListener(this::onNavigationClicked);
    }

    /**
     * Needs the dialog from onCreateDialog. TV devices get no navigation icon and other devices
     * get a close icon, and the popup theme follows the layout direction.
     */
    private void setupToolbar() {

        binding.toolbar.setTitle(getResources().getString(R.string.renderer_mode_title));

        if(AppUtils.isTvDevice(dialog.getContext())) {
            binding.toolbar.setNavigationIcon(null);
        } else {
            binding.toolbar.setNavigationIcon(R.drawable.ic_24_close);
        }

        if (AppUtils.isRtl(dialog.getContext())) {
            binding.toolbar.setPopupTheme(R.style.AppTheme_PopupOverlay_RTL);
        } else {
            binding.toolbar.setPopupTheme(R.style.AppTheme_PopupOverlay_LTR);
        }
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onNavigationClicked(View view) {
        dialog.onBackPressed();
    }

    private void setupRendererList() {

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(dialog.getContext()));
        RecyclerView.ItemDecoration itemDecoration = new ListDividerDecoration(dialog.getContext(), DividerItemDecoration.VERTICAL, false);
        binding.recyclerView.addItemDecoration(itemDecoration);

        RendererAdapter adapter = new RendererAdapter(activity);
        // The adapter is attached before it has rows, so setRenderers below must fill it before
        // the first layout asks for the item count.
        binding.recyclerView.setAdapter(adapter);

        // The current channel must be non-null. Its playlist source, name, source and group name
        // must also be non-null, or the Renderer constructor throws.
        Channel channel = AppSettings.getCurrentChannel();

        List<Renderer> renderers = new ArrayList<>();
        // Ids 0, 1 and 2 select the hardware, prefer-hardware and prefer-software titles in
        // RendererAdapter.bind.
        renderers.add(new Renderer(0, channel.getPlaylistSource(), channel.getName(), channel.getSource(), channel.getGroupName()));
        renderers.add(new Renderer(1, channel.getPlaylistSource(), channel.getName(), channel.getSource(), channel.getGroupName()));
        renderers.add(new Renderer(2, channel.getPlaylistSource(), channel.getName(), channel.getSource(), channel.getGroupName()));

        adapter.setRenderers(renderers);

        LinearLayoutManager layoutManager = (LinearLayoutManager) binding.recyclerView.getLayoutManager();
        if (layoutManager != null) {
            // Brings the stored mode's row to the top. For example, it scrolls to row 1 when mode
            // 1 is stored, and to row 0 when no row matches.
            layoutManager.scrollToPositionWithOffset(adapter.getSelectedPosition(), 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onConfigurationChanged and onActivityCreated use binding without a null check, so they must not run
        // after this.
        binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing closes the picker instead of keeping it for resume.
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Hides the system bars again whenever the dialog window regains focus while the player is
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

        binding = MediaTrackBinding.inflate(LayoutInflater.from(dialog.getContext()));
        dialog.setContentView(binding.getRoot());
        // The window exists once the Dialog is constructed, and MATCH_PARENT makes it fill the
        // screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The cast requires the toolbar's parent to be a LinearLayout. The computed height is also
        // applied as the minimum height.
        AppUtils.applyPadding(binding.getRoot(), newConfig.orientation);
        ViewGroup.LayoutParams params = binding.toolbar.getLayoutParams();
        ((LinearLayout.LayoutParams)params).height = AppUtils.toolbarHeight(dialog.getContext());
        binding.toolbar.setMinimumHeight(((LinearLayout.LayoutParams)params).height);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The caller's listener is optional and receives the interface the framework passes,
        // because this parameter shadows the dialog field.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The initial padding uses the current orientation, and onConfigurationChanged keeps it
        // updated.
        AppUtils.applyPadding(binding.getRoot(), getResources().getConfiguration().orientation);

        setupToolbar();
        setListeners();
        setupRendererList();
    }
}
