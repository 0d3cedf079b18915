/*
 * Shows a full-screen dialog that lists actions for the current channel and reports the chosen
 * item's id, with the dialog, through Callback. newInstance stores the callback, dismiss listener
 * and ActivityManager. onCreateDialog builds the dialog and binding, and onActivityCreated then
 * pads the layout, wires listeners and fills the menu. A configuration change refills the menu,
 * because which items appear depends on orientation. The dialog closes on pause, on a tap on the
 * root view, or just before a selection is reported.
 */
package com.fenvivan.ottplaz.popup;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.fenvivan.R;
import com.fenvivan.ottplaz.BaseFragment;
import com.fenvivan.ottplaz.binding.ItemsDialogBinding;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.Keys;
import com.fenvivan.ottplaz.utils.PlayerManager;
import com.fenvivan.ottplaz.utils.SystemUiUtils;

import java.util.ArrayList;
import java.util.List;

// Controls the popup window Dialog to display all the functionality for the channel.
public class PopupDialogFragment extends BaseFragment {

    private ItemsDialogBinding binding;
    private Dialog dialog;
    private Callback callback;
    private ActivityManager activityManager;
    private DialogInterface.OnDismissListener dismissListener;

    // Creates new instance of the class and initializes it with data.
    public static PopupDialogFragment newInstance(Callback callback, DialogInterface.OnDismissListener dismissListener, ActivityManager activityManager) {
        // The three values go straight into fields through init, not into an arguments Bundle.
        PopupDialogFragment fragment = new PopupDialogFragment();
        fragment.init(callback, dismissListener, activityManager);
        return fragment;
    }

    // Sets values into class properties.
    private void init(Callback callback, DialogInterface.OnDismissListener dismissListener, ActivityManager activityManager) {
        this.callback = callback;
        this.dismissListener = dismissListener;
        this.activityManager = activityManager;
    }

    // Applies padding, sets listeners and populates menu.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // binding is created in onCreateDialog, so that must have run before this point.
        AppUtils.applyPadding(binding.getRoot(), getResources().getConfiguration().orientation);
        setListeners();
        populateMenu();
    }

    // Reapplies padding for the new orientation and populates menu.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppUtils.applyPadding(binding.getRoot(), newConfig.orientation);
        // The menu is rebuilt because the video scaling item depends on landscape orientation.
        populateMenu();
    }

    // Resets binding view.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause of the fragment closes the popup.
        dismiss();
    }

    // Controls the behavior of the dialog.
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The anonymous subclass reads the dialog field, which this assignment sets before any
        // focus callback can run.
        dialog = new Dialog(requireContext(), R.style.PopupDialogStyle) {
            // Hides system bars if player is in fullscreen.
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                super.onWindowFocusChanged(hasFocus);
                // System bars are hidden again only when focus is gained while the player is
                // fullscreen.
                if (hasFocus && PlayerManager.isPlayerInFullscreen()) {
                    SystemUiUtils.hideSystemBars(dialog);
                }
            }
        };
        SystemUiUtils.setupCancelableDialog(getActivity(), dialog);
        binding = ItemsDialogBinding.inflate(LayoutInflater.from(dialog.getContext()));
        dialog.setContentView(binding.getRoot());
        // The window fills the screen, so the root view covers everything around the list and its
        // click listener can close the popup.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    // Calls on dialog dismissal.
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The dismiss listener is optional and is forwarded only after super.onDismiss runs.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    // Sets listeners for dialog elements.
    private void setListeners() {
        binding.getRoot().setOnClickListener(this::onCloseClick);
        binding.popupItemsListView.setOnItemClickListener(this::onItemClick);
    }

    // Calls on root view onClick event.
    private void onCloseClick(View view) {
        dismiss();
    }

    // Calls when the user clicks on one of the menu items.
    private void onItemClick(AdapterView parent, View view, int position, long id) {
        if (binding.popupItemsListView.getAdapter() != null) {
            // The cast relies on populateMenu having set a PopupItemAdapter.
            PopupItem item = ((PopupItemAdapter) binding.popupItemsListView.getAdapter()).getItem(position);
            if (item.isDisabled()) {
                AppUtils.showToast(view.getContext(), getString(R.string.available_only_in_premium), Toast.LENGTH_SHORT);
            } else {
                // The dialog is dismissed first, then the callback receives the item id and the
                // same dialog field.
                dismiss();
                callback.onItemSelected(item.getId(), dialog);
            }
        }
    }

    // Adds menu items to the list.
    private void populateMenu() {
        // Premium needs both the flag and a matching security code; without it, items 1 and 7 are
        // shown but disabled.
        boolean isPremium = AppFlags.isPremium() && AppFlags.getPremiumSecurityCode().equals(Keys.premiumSecurityCode());

        List<PopupItem> items = new ArrayList<>();
        // Ids do not follow display order. On a portrait phone that is not fullscreen and supports
        // PIP, the list reads 1, 2, 3, 5, 7, 4.
        items.add(new PopupItem(1, getString(R.string.global_search), R.drawable.ic_24_search_global, !isPremium));
        items.add(new PopupItem(2, getString(R.string.app_channel_list), R.drawable.ic_24_playlist, false));
        items.add(new PopupItem(3, getString(R.string.item_all_epg), R.drawable.ic_24_epg, false));
        // Item 6 appears only on a TV, in landscape, or when the player is fullscreen.
        if (AppUtils.isTvDevice(dialog.getContext()) || AppUtils.isLandscape(dialog.getContext()) || PlayerManager.isPlayerInFullscreen()) {
            items.add(new PopupItem(6, getString(R.string.settings_video_scaling), R.drawable.ic_24_aspect_ratio, false));
        }
        items.add(new PopupItem(5, getString(R.string.renderer_mode_title), R.drawable.ic_24_video_stream, false));
        // Item 7 needs a non-TV device with PIP support and a non-null ActivityManager.
        if (!AppUtils.isTvDevice(dialog.getContext()) && AppUtils.isPipSupported(dialog.getContext()) && activityManager != null) {
            items.add(new PopupItem(7, getString(R.string.item_picture_in_picture), R.drawable.ic_24_pip, !isPremium));
        }
        items.add(new PopupItem(4, getString(R.string.item_external_player), R.drawable.ic_24_external_player, false));
        // Each call builds a new adapter, which replaces the previous list.
        PopupItemAdapter adapter = new PopupItemAdapter(dialog.getContext(), items);
        binding.popupItemsListView.setAdapter(adapter);
    }

    // Used for communicating elements of dialog with callback.
    public interface Callback {
        /**
         * id is the chosen PopupItem's id, for example 4 for the external player item.
         */
        void onItemSelected(int id, Dialog dialog);
    }

}
