/*
 * Shows the given channels in a full-screen dialog and passes a tapped channel to the caller's
 * item listener before closing. newInstance keeps the list and both listeners in fields.
 * onCreateDialog builds the dialog and inflates the shared MediaTrackBinding layout.
 * onActivityCreated then pads the root, sets up the toolbar, wires the close actions and fills the
 * ListView. onDismiss passes the close on to the caller's listener, and pausing the fragment also
 * dismisses it.
 */
package com.fenvivan.ottplaz.channelDetails.channelSelect;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvivan.R;
import com.fenvivan.ottplaz.BaseFragment;
import com.fenvivan.ottplaz.binding.MediaTrackBinding;
import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.channel.ChannelListAdapter;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.PlayerManager;
import com.fenvivan.ottplaz.utils.SystemUiUtils;

import java.util.List;

public class ChannelSelectDialog extends BaseFragment {

    private List<Channel> channels;
    private Dialog dialog;
    private MediaTrackBinding binding;
    private DialogInterface.OnDismissListener dismissListener;
    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * The channels and listeners live only in fields, not in a Bundle, so an instance that the
     * framework recreates through the no-argument constructor has them null.
     */
    public static ChannelSelectDialog newInstance(List<Channel> channels, DialogInterface.OnDismissListener dismissListener,
                                                  AdapterView.OnItemClickListener itemClickListener) {
        final ChannelSelectDialog popupDialog = new ChannelSelectDialog();
        popupDialog.init(channels, dismissListener, itemClickListener);
        return popupDialog;
    }

    private void init(List<Channel> channels, DialogInterface.OnDismissListener dismissListener, AdapterView.OnItemClickListener itemClickListener) {
        this.dismissListener = dismissListener;
        this.itemClickListener = itemClickListener;
        this.channels = channels;
    }

    /**
     * A click on the root view itself dismisses at once, while the toolbar's navigation icon goes
     * through the dialog's back handling instead.
     */
    private void setListeners() {

        binding.getRoot().setOnClickListener(this::onCloseClicked);
        binding.toolbar.setNavigationOnClickListener(this::onNavigationClicked);
    }

    /**
     * Reads dialog.getContext(), so onCreateDialog must already have run. TV devices get no
     * navigation icon and other devices get a close icon.
     */
    private void setupToolbar() {

        binding.toolbar.setTitle(getResources().getString(R.string.select_channel));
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

    /**
     * The caller's listener runs first and gets the same view, position and id the ListView
     * reported. dismiss() follows.
     */
    private void onChannelClicked(AdapterView<?> adapterView, View view, int position, long id) {

        // itemClickListener is called without a null check, so newInstance must be given a
        // non-null one.
        itemClickListener.onItemClick(adapterView, view, position, id);
        dismiss();
    }

    private void setupList() {

        // The shared layout holds both a RecyclerView and a ListView, and this dialog uses only
        // the ListView.
        binding.recyclerView.setVisibility(View.GONE);
        binding.listView.setVisibility(View.VISIBLE);

        binding.listView.setOnItemClickListener(this::onChannelClicked);

        // When getActivity() is null, no adapter is set and the list stays empty.
        if(getActivity() != null) {
            ChannelListAdapter adapter = new ChannelListAdapter(getActivity(), "televizo-all", 0, binding.listView);
            adapter.markAsFavorites();
            binding.listView.setAdapter(adapter);
            adapter.setChannels(channels);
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
        // Any pause closes the picker rather than keeping it for resume.
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The anonymous subclass hides the system bars again each time the dialog window regains
        // focus while the player is fullscreen.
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
        // A constructed Dialog already has its window, and MATCH_PARENT on both axes makes the
        // dialog fill the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The padding follows the new orientation, and the computed toolbar height is also set as
        // its minimum height. The cast requires the toolbar's parent to be a LinearLayout.
        AppUtils.applyPadding(binding.getRoot(), newConfig.orientation);
        ViewGroup.LayoutParams params = binding.toolbar.getLayoutParams();
        ((LinearLayout.LayoutParams)params).height = AppUtils.toolbarHeight(dialog.getContext());
        binding.toolbar.setMinimumHeight(((LinearLayout.LayoutParams)params).height);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The parameter shadows the dialog field, so the caller gets the interface the framework
        // passed. A null listener is skipped.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The initial padding uses the current orientation, and onConfigurationChanged updates it
        // later.
        AppUtils.applyPadding(binding.getRoot(), getResources().getConfiguration().orientation);

        setupToolbar();
        setListeners();
        setupList();
    }
}
