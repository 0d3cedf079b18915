/*
 * Shows a parental-control settings list and turns row clicks into changes of stored flags.
 * onCreate inflates the layout, sets up the toolbar and click listener, then fills the shared
 * items list that the adapter displays, so a clicked position indexes the same list. Clicks are
 * matched by the row's displayed text, not by position. Every row needs premium activation
 * (premium flag plus a matching security code), and the three hide rows also need a stored
 * password. Where a password check applies, an AppLockDialog is shown and a one-shot fragment
 * lifecycle callback applies the result once a fragment view in this manager is destroyed.
 */
package com.fenvivan.ottplaz.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.fenvivan.R;
import com.fenvivan.ottplaz.AppLockDialog;
import com.fenvivan.ottplaz.BaseActivity;
import com.fenvivan.ottplaz.GroupNames;
import com.fenvivan.ottplaz.binding.ParentalControlBinding;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.ConfigStore;
import com.fenvivan.ottplaz.utils.Keys;

import java.util.ArrayList;
import java.util.List;

public class ParentalControlActivity extends BaseActivity {

    /**
     * Filled once in onCreate and read by the click handler, so its order must stay in step with
     * the adapter's rows.
     */
    private final List<SettingsItem> items = new ArrayList<>();
    private SettingsListAdapter adapter;
    private ParentalControlBinding binding;

    private void setupListClicks() {
        binding.list.setOnItemClickListener((parent, v, position, id) -> {
            // A null name ends the click below before any branch runs.
            String name = items.get(position).getName();

            // Null when the clicked row view has no switch; each branch then returns without
            // changing anything.
            SwitchMaterial switchItem = v.findViewById(R.id.list_switch_item);

            // Recomputed on every click rather than cached from onCreate, so it reflects the
            // current flags.
            boolean premiumActivated = AppFlags.isPremium() && AppFlags.getPremiumSecurityCode().equals(Keys.premiumSecurityCode());


            if (name == null)
                return;
            // The comparison uses the same string resource as onCreate; changing one without the
            // other makes the row unreachable.
            if (name.equals(getString(R.string.settings_enable_parental_control))) {
                if (switchItem == null || !premiumActivated)
                    return;

                FragmentManager fragmentManager = getSupportFragmentManager();
                AppLockDialog appLockDialog = new AppLockDialog();
                appLockDialog.show(fragmentManager, "parentalControlFragment");
                // Sync the switch with the stored password state once the dialog is gone, then stop listening
                fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                        super.onFragmentViewDestroyed(fm, f);
                        // The switch follows whether a password now exists, not whether the dialog
                        // was confirmed, so cancelling leaves it matching the stored state.
                        switchItem.setChecked(AppFlags.hasPassword());
                        AppFlags.clearStore();
                        adapter.notifyDataSetChanged();
                        fragmentManager.unregisterFragmentLifecycleCallbacks(this);
                    }
                }, false);
            }
            // Plain if rather than else-if; the names differ, so at most one branch matches.
            if (name.equals(getString(R.string.settings_hide_blocked_groups))) {
                if (switchItem == null || !premiumActivated || !AppFlags.hasPassword())
                    return;
                // The dialog appears only when no password session is saved and hiding is
                // currently on. Turning hiding on, or any toggle with a saved session, goes
                // straight to the else branch.
                if (!AppSettings.isParentalControlPasswordSessionSaved() && ConfigStore.isHideBlockedGroups()) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    AppLockDialog appLockDialog = new AppLockDialog(true);
                    appLockDialog.show(fragmentManager, "parentalControlFragment");
                    fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                        @Override
                        public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                            super.onFragmentViewDestroyed(fm, f);

                            // The toggle is applied only if the permission flag is set; resetting
                            // it to false makes one approval allow exactly one change.
                            if (AppSettings.isParentalControlOneTimePermissionEnabled()) {
                                // Flip first, then persist the switch's new state so storage and
                                // the view agree.
                                switchItem.setChecked(!switchItem.isChecked());
                                ConfigStore.setHideBlockedGroups(switchItem.isChecked());
                                AppSettings.setParentalControlOneTimePermissionEnabled(false);
                                AppFlags.clearStore();
                            }

                            fragmentManager.unregisterFragmentLifecycleCallbacks(this);
                        }
                    }, false);

                } else {
                    // Reached when a session is saved or hiding is off, so no password prompt is
                    // needed.
                    switchItem.setChecked(!switchItem.isChecked());
                    ConfigStore.setHideBlockedGroups(switchItem.isChecked());
                    AppFlags.clearStore();
                }
            }
            // Mirrors the blocked-groups branch, but reads and writes the hide-blocked-channels
            // setting.
            if (name.equals(getString(R.string.settings_hide_blocked_channels))) {
                if (switchItem == null || !premiumActivated || !AppFlags.hasPassword())
                    return;
                // Same rule as for groups: only turning hiding off without a saved session asks
                // for the password.
                if (!AppSettings.isParentalControlPasswordSessionSaved() && ConfigStore.isHideBlockedChannels()) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    AppLockDialog appLockDialog = new AppLockDialog(true);
                    appLockDialog.show(fragmentManager, "parentalControlFragment");
                    fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                        @Override
                        public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                            super.onFragmentViewDestroyed(fm, f);

                            if (AppSettings.isParentalControlOneTimePermissionEnabled()) {
                                switchItem.setChecked(!switchItem.isChecked());
                                ConfigStore.setHideBlockedChannels(switchItem.isChecked());
                                AppSettings.setParentalControlOneTimePermissionEnabled(false);
                                AppFlags.clearStore();
                            }

                            fragmentManager.unregisterFragmentLifecycleCallbacks(this);
                        }
                    }, false);
                } else {
                    switchItem.setChecked(!switchItem.isChecked());
                    ConfigStore.setHideBlockedChannels(switchItem.isChecked());
                    AppFlags.clearStore();
                }
            }

            // The title is formatted with the all-channels name, so it must be built with the same
            // argument as in onCreate to match.
            if (name.equals(getString(R.string.settings_hide_all_channels_count_title, GroupNames.getAllChannelsName(this)))) {
                if (switchItem != null) {
                    if (!premiumActivated)
                        return;
                    if (!AppFlags.hasPassword())
                        return;
                    // No dialog here: with premium and a password, the switch toggles and saves
                    // directly.
                    switchItem.setChecked(!switchItem.isChecked());
                    ConfigStore.setHideAllChannelsCount( switchItem.isChecked());
                }
            }
        });
    }

    private void setupToolbar() {
        binding.toolbar.setTitle(R.string.parental_control_title);
        binding.toolbar.setNavigationIcon(R.drawable.ic_24_arrow_back);
        binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputed because the toolbar height can differ in the new configuration.
        int toolbarHeight = AppUtils.toolbarHeight(this);
        ((ConstraintLayout.LayoutParams) binding.toolbar.getLayoutParams()).height = toolbarHeight;
        // The list's top margin uses the same height so the list starts just below the toolbar.
        binding.toolbar.setMinimumHeight(toolbarHeight);
        ((ConstraintLayout.LayoutParams) binding.list.getLayoutParams()).topMargin = AppUtils.toolbarHeight(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ParentalControlBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupToolbar();
        // Safe before the list is filled, since the listener only reads items and adapter at click
        // time.
        setupListClicks();

        boolean premiumActivated = AppFlags.isPremium() && AppFlags.getPremiumSecurityCode().equals(Keys.premiumSecurityCode());

        if (premiumActivated) {
            // The premium and non-premium variants differ only in description and the third value
            // given to SettingsItem.
            items.add(new SettingsItem(getString(R.string.settings_enable_parental_control), "", 2));
        } else {
            items.add(new SettingsItem(getString(R.string.settings_enable_parental_control), getString(R.string.available_only_in_premium), 3));
        }
        items.add(new SettingsItem(getString(R.string.settings_hide_blocked_groups), "", 2));
        items.add(new SettingsItem(getString(R.string.settings_hide_blocked_channels), "", 2));
        items.add(new SettingsItem(getString(R.string.settings_hide_all_channels_count_title, GroupNames.getAllChannelsName(this)), getString(R.string.settings_hide_all_channels_count_description), 3));

        // The adapter is created after all rows are added, so it sees the full list on first draw.
        adapter = new SettingsListAdapter(this, items);
        binding.list.setAdapter(adapter);
    }
}
