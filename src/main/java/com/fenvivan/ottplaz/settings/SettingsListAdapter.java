/*
 * Backs a ListView of settings rows, where each item's type chooses one of six layouts and a
 * matching bind method. getView inflates a layout only when no recycled view is passed in, then
 * binds the item. Because views are recycled, each bind method resets the text, alpha, colour and
 * visibility it may change. Switch rows find their stored preference by comparing the item name
 * with localized strings, and read their state from AppFlags, AppSettings, ConfigStore or
 * PlayerManager. Some switches stay disabled and dimmed unless the premium check passes, and the
 * hide-blocked ones also need a password.
 */
package com.fenvivan.ottplaz.settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.fenvivan.R;
import com.fenvivan.ottplaz.GroupNames;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.ConfigStore;
import com.fenvivan.ottplaz.utils.DensityScaler;
import com.fenvivan.ottplaz.utils.EpgUtils;
import com.fenvivan.ottplaz.utils.Keys;
import com.fenvivan.ottplaz.utils.PlayerManager;

import java.util.List;

// Settings list adapter with several item layouts chosen by item type
public class SettingsListAdapter extends ArrayAdapter<SettingsItem> {

    private final Context context;
    /**
     * This is the same list object passed to the superclass, so getItem and getItemViewType read
     * the rows that ArrayAdapter counts.
     */
    private final List<SettingsItem> items;
    /**
     * Used for every string lookup, so item names must equal these resolved strings exactly for
     * the name matching to work.
     */
    private final Resources resources;

    public SettingsListAdapter(final Context context, final List<SettingsItem> items) {
        // No default layout resource, views are inflated in getView
        super(context, 0, items);
        this.items = items;
        this.context = context;
        this.resources = context.getResources();
    }

    // Switch item with title and optional description
    private void bindSwitchItem(@NonNull final View item, final SettingsItem settingsItem, final boolean hasDescription) {
        final TextView titleView = item.findViewById(R.id.list_text_title);
        titleView.setText(settingsItem.getName());

        // View for the description
        final TextView descriptionView = hasDescription
                ? item.findViewById(R.id.list_text_description) : null;
        // Only the two-row switch layout has a description view. One-row calls pass false, so the
        // null view is never touched.
        if(hasDescription) {
            descriptionView.setText(settingsItem.getDescription());
        }

        final SwitchMaterial switchView = item.findViewById(R.id.list_switch_item);
        // Enabled state, alpha and description colour are reset first because a recycled row may
        // have been dimmed for another item.
        switchView.setEnabled(true);
        titleView.setAlpha(1.0f);

        if(hasDescription) {
            descriptionView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite80NoAlpha));
            descriptionView.setAlpha(1.0f);
        }

        // Rows in the first group only set isChecked and rely on the single setChecked call at the
        // end.
        boolean isChecked = false;
        if (settingsItem.getName().equals(resources.getString(R.string.settings_restart_player_on_change_mode_title))) {
            isChecked = PlayerManager.isRebootVideoPlayer();
        } else if(settingsItem.getName().equals(resources.getString(R.string.settings_show_clock_in_fullscreen))
                || settingsItem.getName().equals(resources.getString(R.string.settings_show_clock_always))) {
            // Both clock titles reflect the same PlayerManager flag.
            isChecked = PlayerManager.isShowClock();
        } else if(settingsItem.getName().equals(resources.getString(R.string.settings_hide_playlist_url))) {
            isChecked = AppSettings.isHidePlaylistUrlOnMainScreen();
        } else if (settingsItem.getName().equals(resources.getString(R.string.settings_app_force_landscape_in_fullscreen_title))) {
            isChecked = ConfigStore.isForceLandscapeInFullscreen();
        } else if (settingsItem.getName().equals(resources.getString(R.string.settings_app_start_from_favourites, GroupNames.getFavoritesName(context)))) {
            isChecked = AppSettings.isStartAppFromFavourites();
        } else if (settingsItem.getName().equals(resources.getString(R.string.settings_allow_insecure_connections_title))) {
            isChecked = AppFlags.isTrustInvalidSSL();
        } else if (settingsItem.getName().equals(resources.getString(R.string.settings_multimedia_tunneling))) {
            isChecked = AppFlags.isMultimediaTunneling();
        } else if (settingsItem.getName().equals(resources.getString(R.string.settings_ui_optimization_title))) {
            isChecked = AppFlags.isHardwareAccelerationForChannelDetails();
        }

        // Disable switch if it is used only for premium
        else if (settingsItem.getName().equals(resources.getString(R.string.settings_enable_parental_control))
                || settingsItem.getName().equals(resources.getString(R.string.item_fullscreen_at_start))
                || settingsItem.getName().equals(resources.getString(R.string.settings_app_start_from_last_channel))
                || settingsItem.getName().equals(resources.getString(R.string.settings_favourites_from_all_playlists))
                || settingsItem.getName().equals(resources.getString(R.string.settings_hide_blocked_groups))
                || settingsItem.getName().equals(resources.getString(R.string.settings_hide_blocked_channels))
                || settingsItem.getName().equals(resources.getString(R.string.settings_hide_all_channels_count_title, GroupNames.getAllChannelsName(context)))
                || settingsItem.getName().equals(resources.getString(R.string.notification_launch_on_boot_title))
                || settingsItem.getName().equals(resources.getString(R.string.settings_display_channel_numbers))
                || settingsItem.getName().equals(resources.getString(R.string.notification_background_play_title))) {

            // Skip code if application is not Premium
            if (!AppFlags.isPremium() || !AppFlags.getPremiumSecurityCode().equals(Keys.premiumSecurityCode())) {
                // If the premium flag is off or the stored code differs from
                // Keys.premiumSecurityCode(), every switch in this group is shown off, disabled
                // and dimmed, and no stored value is read.
                switchView.setChecked(false);
                switchView.setEnabled(false);
                titleView.setAlpha(0.5f);
                if(hasDescription) {
                    descriptionView.setTextColor(Color.WHITE);
                    descriptionView.setAlpha(0.5f);
                }
                return;
            }

            // The rest of this group sets the checked state directly instead of through isChecked,
            // each if testing one title.
            if (settingsItem.getName().equals(resources.getString(R.string.settings_enable_parental_control))) {
                switchView.setChecked(AppFlags.hasPassword());
            }
            // Set switch.isChecked()
            if (settingsItem.getName().equals(resources.getString(R.string.item_fullscreen_at_start))) {
                switchView.setChecked(PlayerManager.isFullScreenAtStart());
            }

            if (settingsItem.getName().equals(resources.getString(R.string.settings_app_start_from_last_channel))) {
                switchView.setChecked(AppSettings.isStartAppFromLastChannel());
            }

            if (settingsItem.getName().equals(resources.getString(R.string.settings_favourites_from_all_playlists))) {
                switchView.setChecked(AppFlags.isFavouritesFromAllPlaylists());
            }

            if (settingsItem.getName().equals(resources.getString(R.string.notification_launch_on_boot_title))) {
                // From Android 10 (API level Q), the launch-on-boot switch shows the stored flag
                // only when the app may draw overlays; otherwise it shows off.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (Settings.canDrawOverlays(context)) {
                        switchView.setChecked(AppFlags.isLaunchOnSystemStartup(context));
                    } else {
                        switchView.setChecked(false);
                    }
                } else {
                    switchView.setChecked(AppFlags.isLaunchOnSystemStartup(context));
                }
            }

            if (settingsItem.getName().equals(resources.getString(R.string.settings_display_channel_numbers))) {
                switchView.setChecked(AppFlags.isDisplayChannelNumbers(context));
            }

            if (settingsItem.getName().equals(resources.getString(R.string.notification_background_play_title))) {
                switchView.setChecked(AppFlags.isBackgroundPlayEnabled(context));
            }

            // Skip code if password is not set
            if (!AppFlags.hasPassword()) {
                // Without a password, the three hide switches are disabled and shown off. The
                // method then returns for every switch in the group, so the checks below run only
                // when a password exists.
                if (settingsItem.getName().equals(resources.getString(R.string.settings_hide_blocked_groups))
                        || settingsItem.getName().equals(resources.getString(R.string.settings_hide_blocked_channels))
                        || settingsItem.getName().equals(resources.getString(R.string.settings_hide_all_channels_count_title, GroupNames.getAllChannelsName(context)))) {
                    switchView.setChecked(false);
                    switchView.setEnabled(false);
                    titleView.setAlpha(0.5f);
                    if(hasDescription) {
                        descriptionView.setTextColor(Color.WHITE);
                        descriptionView.setAlpha(0.5f);
                    }
                }
                return;
            }

            // Set switch.isChecked()
            if (settingsItem.getName().equals(resources.getString(R.string.settings_hide_blocked_groups))) {
                switchView.setChecked(ConfigStore.isHideBlockedGroups());
            }
            if (settingsItem.getName().equals(resources.getString(R.string.settings_hide_blocked_channels))) {
                switchView.setChecked(ConfigStore.isHideBlockedChannels());
            }
            // Only the all-channels-count switch continues past here, setting isChecked for the
            // final setChecked call. The other hide switches have already set their state.
            if (!settingsItem.getName().equals(resources.getString(R.string.settings_hide_all_channels_count_title, GroupNames.getAllChannelsName(context)))) {
                return;
            }
            isChecked = ConfigStore.isHideAllChannelsCount();
        } else {
            // Unknown switch keeps its state
            return;
        }

        switchView.setChecked(isChecked);
    }

    // One row item with title and image
    private void bindNameWithImage(@NonNull final View item, final SettingsItem settingsItem) {
        // View for the item name
        final TextView nameView = item.findViewById(R.id.list_name);

        // View for the image
        final ImageView imageView = item.findViewById(R.id.list_image);

        // View for the ProgressBar
        final ProgressBar progressBar = item.findViewById(R.id.list_progress);

        nameView.setText(settingsItem.getName());
        // The progress bar is hidden on every bind of this row type.
        progressBar.setVisibility(View.GONE);

        // For the listed action items the image is hidden. The purchase item is drawn in the
        // accent colour and the rest in white. Every branch sets the colour, so a recycled row
        // loses any earlier accent.
        if(nameView.getText().equals(resources.getString(2131952336))
                || nameView.getText().equals(resources.getString(R.string.item_purchase_app))
                || nameView.getText().equals(resources.getString(R.string.item_our_website))
                || nameView.getText().equals(resources.getString(R.string.item_support_us))
                || nameView.getText().equals(resources.getString(R.string.settings_backup_load))
                || nameView.getText().equals(resources.getString(R.string.settings_backup_save))) {
            imageView.setVisibility(View.GONE);
            if(nameView.getText().equals(resources.getString(R.string.item_purchase_app))) {
                nameView.setTextColor(resources.getColor(R.color.colorAccent));
            } else {
                nameView.setTextColor(Color.WHITE);
            }
        } else {
            nameView.setTextColor(Color.WHITE);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    // One item with title and description
    private void bindTitleAndDescription(@NonNull final View item, SettingsItem settingsItem) {
        // View for the item name
        final TextView titleView = item.findViewById(R.id.list_title);

        // View for the description
        final TextView descriptionView = item.findViewById(R.id.list_description);

        titleView.setText(settingsItem.getName());
        // The title's alpha is set on each bind, not only for the update item, so a recycled row
        // returns to full opacity.
        descriptionView.setText(settingsItem.getDescription());

        // Dim EPG update item while EPG is updating
        titleView.setAlpha(titleView.getText().equals(resources.getString(R.string.item_update_epg_database))
                && EpgUtils.isUpdatingEpg() ? 0.5f : 1.0f);
    }

    // One row item with title only
    private void bindNameOnly(@NonNull final View item, SettingsItem settingsItem) {
        // View for the item name
        final TextView nameView = item.findViewById(R.id.list_name);
        // The alpha below is set on every bind, so a row that was dimmed returns to full opacity
        // once EPG updating ends or the name differs.
        nameView.setText(settingsItem.getName());

        // Dim EPG delete item while EPG is updating
        nameView.setAlpha(nameView.getText().equals(resources.getString(R.string.item_delete_epg_database))
                && EpgUtils.isUpdatingEpg() ? 0.5f : 1.0f);
    }

    // Two rows item with title, description and image
    private void bindPremiumItem(@NonNull final View item, final SettingsItem settingsItem) {
        // View for the item name
        final TextView titleView = item.findViewById(R.id.list_title);

        // View for the image
        final ImageView imageView = item.findViewById(R.id.list_image);

        // View for the description
        final TextView descriptionView = item.findViewById(R.id.list_description);

        titleView.setText(settingsItem.getName());
        descriptionView.setText(settingsItem.getDescription());

        // Set text color as default
        titleView.setAlpha(1.0f);
        // Defaults are restored before the check below because the row may be recycled from a
        // dimmed item.
        imageView.setVisibility(View.VISIBLE);
        descriptionView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite80NoAlpha));
        descriptionView.setAlpha(1.0f);

        // Dim items not available in this version
        if (descriptionView.getText().equals(resources.getString(R.string.available_only_in_premium))
                || descriptionView.getText().equals(resources.getString(R.string.not_available_in_demo))) {
            // The match is on the description text, so an item is dimmed only when its description
            // equals one of these two strings exactly.
            titleView.setAlpha(0.5f);
            imageView.setVisibility(View.GONE);
            descriptionView.setTextColor(Color.WHITE);
            descriptionView.setAlpha(0.5f);
        }
    }

    @Override
    public SettingsItem getItem(int position) {
        // Reads from the same list handed to the superclass, so results agree with ArrayAdapter's
        // count.
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The item type doubles as the ListView view type, so it must stay within 0 to 5 to fit
        // getViewTypeCount.
        return items.get(position).getType();
    }

    /**
     * Must cover the six layouts, types 0 to 5, because ListView keeps recycled views per type and
     * expects every view type to be below this count.
     */
    @Override
    public int getViewTypeCount() {
        // Count of different views
        return 6;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull final ViewGroup parent) {
        DensityScaler.applyDensity(context);

        // Get current List Element
        final SettingsItem settingsItem = getItem(position);

        final int viewType = getItemViewType(position);

        // ListView hands back only a recycled view of the same view type, so a non-null
        // convertView already has the right layout and just needs rebinding.
        if (convertView == null) {
            switch (viewType) {
                case 0: {
                    convertView = LayoutInflater.from(context).inflate(R.layout.content_group_list_item_one_row, parent, false);
                    break;
                }
                case 1: {
                    convertView = LayoutInflater.from(context).inflate(R.layout.content_group_list_item_two_rows, parent, false);
                    break;
                }
                case 2: {
                    convertView = LayoutInflater.from(context).inflate(R.layout.content_list_switch_item_one_row, parent, false);
                    break;
                }
                case 3: {
                    convertView = LayoutInflater.from(context).inflate(R.layout.content_list_switch_item_two_rows, parent, false);
                    break;
                }
                case 4: {
                    convertView = LayoutInflater.from(context).inflate(R.layout.content_light_list_item_one_row, parent, false);
                    break;
                }
                case 5: {
                    convertView = LayoutInflater.from(context).inflate(R.layout.content_light_list_item_two_rows, parent, false);
                    break;
                }
            }
        }

        // A type outside 0 to 5 leaves convertView null when nothing was recycled, which ends in
        // the exception below, as does a null item.
        if (convertView != null && settingsItem != null) {
            switch (viewType) {
                case 0: {
                    bindNameWithImage(convertView, settingsItem);
                    break;
                }
                case 1: {
                    bindPremiumItem(convertView, settingsItem);
                    break;
                }
                case 2: {
                    bindSwitchItem(convertView, settingsItem, false);
                    break;
                }
                case 3: {
                    bindSwitchItem(convertView, settingsItem, true);
                    break;
                }
                case 4: {
                    bindNameOnly(convertView, settingsItem);
                    break;
                }
                case 5: {
                    bindTitleAndDescription(convertView, settingsItem);
                    break;
                }
            }
        } else {
            throw new IllegalStateException("Item type not provided!");
        }

        return convertView;
    }
}
