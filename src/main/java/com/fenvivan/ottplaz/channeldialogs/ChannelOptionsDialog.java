/*
 * Shows a full-screen dialog of actions for one channel: toggle favourite, block or unblock it
 * under parental control, open broadcast details, or remove it. newInstance stores the host
 * activity, group id, channel, list adapter and empty view in fields. onAttach requires the host
 * context to implement ChannelRemovalListener. onCreateDialog builds the dialog and view binding,
 * and onActivityCreated then sets up the toolbar, listeners and buttons. Each action writes its
 * change through AppFlags, updates the shared adapter, refreshes a hosting ChannelDetailsActivity
 * where needed, and closes the dialog.
 */
package com.fenvivan.ottplaz.channeldialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvivan.R;
import com.fenvivan.ottplaz.AppLockDialog;
import com.fenvivan.ottplaz.BaseFragment;
import com.fenvivan.ottplaz.binding.ChannelOptionsBinding;
import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.channel.ChannelListAdapter;
import com.fenvivan.ottplaz.channelDetails.ChannelDetailsActivity;
import com.fenvivan.ottplaz.dialogs.ProgramDetailsDialog;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.ConfigStore;
import com.fenvivan.ottplaz.utils.DimensionUtils;
import com.fenvivan.ottplaz.utils.PlayerManager;
import com.fenvivan.ottplaz.utils.SystemUiUtils;

public class ChannelOptionsDialog extends BaseFragment {

    /**
     * Created in onCreateDialog and set to null in onDestroyView, so no setup or click code may
     * touch it after the view is destroyed.
     */
    private ChannelOptionsBinding binding;
    /**
     * Set in onAttach and used for dp conversion, TV device detection and layout direction.
     */
    private Context context;
    private String groupId;
    private Channel channel;
    private ChannelListAdapter adapter;
    private TextView emptyView;
    /**
     * The Dialog built in onCreateDialog; the actions hide or dismiss this window directly.
     */
    private Dialog dialog;
    private Activity activity;
    private ChannelRemovalListener removalListener;
    /**
     * True while a details dialog opened here is showing, so repeated clicks cannot open a second
     * one; onEditorDismissed resets it.
     */
    private boolean editorShowing;

    /**
     * Only a ChannelDetailsActivity host is updated; with any other host this does nothing.
     */
    private void refreshActivity() {
        // refresh activity if we come from it
        if (activity instanceof ChannelDetailsActivity) {
            ((ChannelDetailsActivity) activity).updateFavouriteIcon();
        }
    }

    /**
     * Runs after the channel's block state changes.
     */
    private void updateViews() {
        // reload channel list in current group
        if (AppFlags.hasPassword()) {
            // A channel that is now blocked while blocked channels are hidden leaves the list; in
            // every other case the list is redrawn so it shows the new state.
            if (AppFlags.isBlocked(channel) && ConfigStore.isHideBlockedChannels()) {
                adapter.removeChannel(channel);
            } else {
                adapter.refresh();
            }
        }

        // refresh current channel infos
        if (activity instanceof ChannelDetailsActivity) {
            ChannelDetailsActivity cda = (ChannelDetailsActivity) activity;
            // The open channel must match on both name and source, so a same-named channel from
            // another source does not trigger a rebuilt menu or a source reload.
            if (AppSettings.getCurrentChannel().getName().equals(channel.getName())
                && AppSettings.getCurrentChannel().getSource().equals(channel.getSource())) {
                cda.invalidateOptionsMenu();
                cda.reloadChannelSource(false);
            }
        }
    }

    private void setupButtons() {
        updateFavouriteButton();
        binding.channelOptionsFavouritesButton.setOnClickListener(
            this::onFavouriteButtonClicked);

        // The parental button appears only when a parental password exists; otherwise the button,
        // its hint text and the separator above it are hidden.
        if (AppFlags.hasPassword()) {
            setupParentalControl();
            binding.channelOptionsParentalButton.setOnClickListener(
                this::onParentalButtonClicked);
        } else {
            binding.channelOptionsSeparatorThree.setVisibility(View.GONE);
            binding.channelOptionsParentalButton.setVisibility(View.GONE);
            binding.channelOptionsParentalTextView.setVisibility(View.GONE);
        }

        binding.channelOptionsDescriptionButton.setOnClickListener(this::onEditClicked);
        // The button bound as channelOptionsEpgButton runs the removal action, and
        // onActivityCreated gives it the initial focus.
        binding.channelOptionsEpgButton.setOnClickListener(this::onRemoveClicked);
    }

    /**
     * With a password set, the button gets 16dp padding top and bottom, full opacity and no hint.
     * Without one, the bottom padding is removed, the button is drawn at half opacity and the hint
     * text is shown. In both cases the label is chosen from the current block state.
     */
    private void setupParentalControl() {
        if (AppFlags.hasPassword()) {
            binding.channelOptionsParentalButton.setPaddingRelative(
                0, DimensionUtils.dpToPx(context, 16.0F), 0, DimensionUtils.dpToPx(context, 16.0F));
            binding.channelOptionsParentalButton.setAlpha(1f);
            binding.channelOptionsParentalTextView.setVisibility(View.GONE);
        } else {
            binding.channelOptionsParentalButton.setPaddingRelative(
                0, DimensionUtils.dpToPx(context, 16.0F), 0, 0);
            binding.channelOptionsParentalButton.setAlpha(.5f);
            binding.channelOptionsParentalTextView.setText(R.string.app_turn_on_before_use);
            binding.channelOptionsParentalTextView.setVisibility(View.VISIBLE);
        }
        binding.channelOptionsParentalButton.setText(getString(
            isParentalBlocked() ? R.string.parental_control_unblock
                : R.string.parental_control_block));
    }

    private void toggleFavourite() {
        if (isFavourite()) {
            AppFlags.setFavourite(channel, false);
            // In the favourites group, un-favouriting removes the row directly and shows the empty
            // view once the last row is gone. In any other group the list is only redrawn.
            if (groupId.equals("televizo-fav")) {
                adapter.removeChannel(channel);
                if (adapter.getChannels().isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                adapter.refresh();
            }
        } else {
            AppFlags.setFavourite(channel, true);
            adapter.refresh();
        }
        refreshActivity();
        // Every toggle closes the dialog right away.
        dismiss();
    }

    private void toggleParentalControl() {
        if (!AppFlags.hasPassword()) return;

        // With a saved password session, the block flag flips at once without asking for the
        // password.
        if (AppSettings.isParentalControlPasswordSessionSaved()) {
            AppFlags.clearStore();
            if (isParentalBlocked()) {
                AppFlags.setChannelBlocked(channel, false);
                // reset channel positions in parental control
                ConfigStore.clearChannelPositions(channel.getPlaylistSource(), channel);
            } else {
                AppFlags.setChannelBlocked(channel, true);
            }
            updateViews();
            dialog.dismiss();
        } else {
            // Without a saved session, the old block state is recorded and this dialog is hidden
            // rather than dismissed, so it can still be dismissed from the AppLockDialog callback.
            // The list and the host are updated only if the lock dialog actually changed the block
            // state.
            boolean blocked = AppFlags.isBlocked(channel);
            dialog.hide();
            new AppLockDialog(true, false, channel, dialogInterface -> {
                if (blocked != AppFlags.isBlocked(channel)) {
                    updateViews();
                }
                dialog.dismiss();
            }).show(getParentFragmentManager(), null);
        }
    }

    /**
     * Creates the fragment and passes the values to initialize, which keeps them in plain fields
     * rather than in fragment arguments.
     */
    public static ChannelOptionsDialog newInstance(
        Activity activity,
        String groupId,
        Channel channel,
        ChannelListAdapter adapter,
        TextView emptyView) {
        ChannelOptionsDialog channelOptionsDialog = new ChannelOptionsDialog();
        channelOptionsDialog.initialize(activity, groupId, channel, adapter, emptyView);
        return channelOptionsDialog;
    }

    private void initialize(
        Activity activity,
        String groupId,
        Channel channel,
        ChannelListAdapter adapter,
        TextView emptyView) {
        // If the channel is null or the activity is null or finishing, the fields stay unset and
        // the dialog is dismissed. The error toast is shown only when the activity still exists
        // and is not finishing.
        if (channel == null || activity == null || activity.isFinishing()) {
            if (activity != null && !activity.isFinishing()) {
                AppUtils.showToast(
                    activity, getString(R.string.error_something_went_wrong), Toast.LENGTH_SHORT);
            }
            dismiss();
            return;
        }

        this.groupId = groupId;
        this.channel = channel;
        this.activity = activity;
        this.adapter = adapter;
        this.emptyView = emptyView;
    }

    private void setupListeners() {
        // A tap on the root view, outside any button, closes the dialog.
        binding.getRoot().setOnClickListener(this::onDoneClicked);
        binding.channelOptionsToolbar.setNavigationOnClickListener(this::onNavigationClicked);
    }

    private void setupToolbar() {
        binding.channelOptionsToolbar.setTitle(channel.getName());

        // TV devices get no close icon in the toolbar; other devices get the close drawable.
        if (AppUtils.isTvDevice(context)) {
            binding.channelOptionsToolbar.setNavigationIcon(null);
        } else {
            binding.channelOptionsToolbar.setNavigationIcon(R.drawable.ic_24_close);
        }

        // The popup theme is picked to match right-to-left or left-to-right layout.
        binding.channelOptionsToolbar.setPopupTheme(AppUtils.isRtl(context)
            ? R.style.AppTheme_PopupOverlay_RTL
            : R.style.AppTheme_PopupOverlay_LTR);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog never survives a pause of the fragment; it closes as soon as onPause runs.
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each time the dialog window regains focus while the player is in fullscreen, the system
        // bars are hidden again.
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
        binding = ChannelOptionsBinding.inflate(LayoutInflater.from(dialog.getContext()));
        dialog.setContentView(binding.getRoot());
        // Makes the dialog window fill the screen in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change, the padding is reapplied for the new orientation and the
        // toolbar height is recomputed.
        AppUtils.applyPadding(binding.getRoot(), newConfig.orientation);
        int height = AppUtils.toolbarHeight(dialog.getContext());
        ((LinearLayout.LayoutParams) binding.channelOptionsToolbar.getLayoutParams()).height = height;
        binding.channelOptionsToolbar.setMinimumHeight(height);
    }

    @Override
    public void onActivityCreated(Bundle balloon) {
        super.onActivityCreated(balloon);
        // onCreateDialog has already created the binding by this point, so setup can use it; the
        // same padding as on a configuration change is applied first.
        AppUtils.applyPadding(binding.getRoot(), getResources().getConfiguration().orientation);
        setupToolbar();
        setupListeners();
        setupButtons();
        binding.channelOptionsEpgButton.requestFocus();
    }

    private void onRemoveClicked(View view) {
        // Removal is left to the host context captured in onAttach; this dialog only passes the
        // channel along and closes.
        removalListener.onChannelRemoved(channel);
        dialog.dismiss();
    }

    private boolean isParentalBlocked() {
        return AppFlags.isBlocked(channel);
    }

    private boolean isFavourite() {
        return AppFlags.isFavourite(channel);
    }

    private void updateFavouriteButton() {
        binding.channelOptionsFavouritesButton.setText(getString(
            isFavourite() ? R.string.favourites_remove : R.string.favourites_add));
    }

    private void onDoneClicked(View v) {
        dismiss();
    }

    private void onNavigationClicked(View v) {
        // The navigation icon acts like the back key, which cancels the dialog.
        dialog.onBackPressed();
    }

    private void onEditorDismissed(DialogInterface dialog) {
        editorShowing = false;
    }

    private void onFavouriteButtonClicked(View view) {
        toggleFavourite();
    }

    private void onParentalButtonClicked(View view) {
        toggleParentalControl();
    }

    private void onEditClicked(View view) {
        if (editorShowing) return;

        editorShowing = true;
        // Passes this channel's broadcast name, description and start, then the same three fields
        // of the channel currently playing, two false flags, and a dismiss callback that clears
        // editorShowing.
        ProgramDetailsDialog.newInstance(
            PlayerManager.getPlayer(),
            channel.getBroadcastName(),
            channel.getBroadcastDescription(),
            channel.getBroadcastStart(),
            AppSettings.getCurrentChannel().getBroadcastName(),
            AppSettings.getCurrentChannel().getBroadcastDescription(),
            AppSettings.getCurrentChannel().getBroadcastStart(),
            false,
            false,
            this::onEditorDismissed).show(getParentFragmentManager(), null);

        // This options dialog closes straight away; the details dialog is shown through the parent
        // fragment manager.
        dialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            // The host context must implement ChannelRemovalListener; otherwise attaching fails
            // with a ClassCastException whose message names the context.
            removalListener = (ChannelRemovalListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                + " must implement NoticeDialogListener");
        }
    }

    /**
     * Implemented by the hosting context; receives the channel chosen for removal from this
     * dialog.
     */
    public interface ChannelRemovalListener {
        void onChannelRemoved(Channel channel);
    }
}
