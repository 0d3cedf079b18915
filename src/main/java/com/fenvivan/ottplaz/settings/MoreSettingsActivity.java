package com.fenvivan.ottplaz.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.fenvivan.R;
import com.fenvivan.ottplaz.BaseActivity;
import com.fenvivan.ottplaz.ForegroundService;
import com.fenvivan.ottplaz.GroupNames;
import com.fenvivan.ottplaz.binding.ParentalControlBinding;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.PlayerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows SettingsListAdapter draws that no other screen shows: app and player switches, each
 * saved at once, and the option rows that open OptionsActivity with their type.
 */
public class MoreSettingsActivity extends BaseActivity {

    // Option rows: title and the OptionsType that OptionsActivity shows for it.
    private static final int[][] OPTION_ROWS = {
            {R.string.settings_app_density, 0},
            {R.string.settings_app_scale_density, 1},
            {R.string.settings_buffer_size_title, 2},
            {R.string.settings_channel_filtering, 7},
            {R.string.settings_video_scaling_full_mode_by_default, 8},
            {R.string.settings_video_scaling_window_mode_by_default, 9},
            {R.string.settings_video_rendering_mode_by_default, 10},
            {R.string.settings_video_rewind_step, 12},
            {R.string.settings_clock_position, 14},
            {R.string.settings_channel_numbers, 19},
            {R.string.channel_view_mode_by_default, 20},
    };

    // The request code of the overlay permission asked for by launch on boot.
    private static final int OVERLAY_REQUEST = 1;

    private final List<SettingsItem> items = new ArrayList<>();
    private SettingsListAdapter adapter;
    private ParentalControlBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ParentalControlBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.setTitle(R.string.item_more_settings);
        binding.toolbar.setNavigationIcon(R.drawable.ic_24_arrow_back);
        binding.toolbar.setNavigationOnClickListener(v -> onBackPressed());

        items.add(new SettingsItem(getString(R.string.item_fullscreen_at_start), 2));
        items.add(new SettingsItem(getString(R.string.settings_app_start_from_last_channel), 2));
        items.add(new SettingsItem(getString(R.string.settings_app_start_from_favourites, GroupNames.getFavoritesName(this)), 2));
        items.add(new SettingsItem(getString(R.string.settings_favourites_from_all_playlists), 2));
        items.add(new SettingsItem(getString(R.string.notification_launch_on_boot_title), 2));
        items.add(new SettingsItem(getString(R.string.notification_background_play_title), 2));
        items.add(new SettingsItem(getString(R.string.settings_hide_playlist_url), 2));
        items.add(new SettingsItem(getString(R.string.parental_control_title), 4));
        for (int[] row : OPTION_ROWS) {
            items.add(new SettingsItem(getString(row[0]), 4));
        }

        adapter = new SettingsListAdapter(this, items);
        binding.list.setAdapter(adapter);
        binding.list.setOnItemClickListener((parent, v, position, id) -> onRowClick(v, items.get(position).getName()));
    }

    private void onRowClick(View v, String name) {
        for (int[] row : OPTION_ROWS) {
            if (name.equals(getString(row[0]))) {
                startActivity(new Intent(this, OptionsActivity.class).putExtra("OptionsType", row[1]));
                return;
            }
        }
        if (name.equals(getString(R.string.parental_control_title))) {
            startActivity(new Intent(this, ParentalControlActivity.class));
            return;
        }

        // A switch that the adapter disabled (premium only) changes nothing.
        SwitchMaterial switchItem = v.findViewById(R.id.list_switch_item);
        if (switchItem == null || !switchItem.isEnabled()) {
            return;
        }
        boolean checked = !switchItem.isChecked();
        switchItem.setChecked(checked);

        if (name.equals(getString(R.string.item_fullscreen_at_start))) {
            PlayerManager.setFullScreenAtStart(checked);
        } else if (name.equals(getString(R.string.settings_app_start_from_last_channel))) {
            AppSettings.setStartAppFromLastChannel(checked);
        } else if (name.equals(getString(R.string.settings_app_start_from_favourites, GroupNames.getFavoritesName(this)))) {
            AppSettings.setStartAppFromFavourites(checked);
        } else if (name.equals(getString(R.string.settings_favourites_from_all_playlists))) {
            AppFlags.setFavouritesFromAllPlaylists(checked);
        } else if (name.equals(getString(R.string.notification_launch_on_boot_title))) {
            // From Android 10 a start on boot needs the overlay permission: it is asked for first.
            if (checked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(this)) {
                AppUtils.requestOverlayPermission(this, OVERLAY_REQUEST);
            } else {
                setLaunchOnBoot(checked);
            }
        } else if (name.equals(getString(R.string.notification_background_play_title))) {
            AppFlags.setBackgroundPlayEnabled(checked);
        } else if (name.equals(getString(R.string.settings_hide_playlist_url))) {
            AppSettings.setHidePlaylistUrlOnMainScreen(checked);
        }
        adapter.notifyDataSetChanged();
    }

    private void setLaunchOnBoot(boolean on) {
        AppFlags.setLaunchOnSystemStartup(on);
        if (on) {
            AppUtils.startForegroundService(this, ForegroundService.ServiceAction.ACTION_START_LAUNCH_ON_BOOT);
        } else {
            AppUtils.stopForegroundService(this, ForegroundService.ServiceAction.ACTION_STOP_LAUNCH_ON_BOOT);
        }
    }

    /**
     * Back from the overlay permission screen: launch on boot is on when it was granted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OVERLAY_REQUEST) {
            setLaunchOnBoot(Settings.canDrawOverlays(this));
            adapter.notifyDataSetChanged();
        }
    }
}
