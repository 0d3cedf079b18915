/*
 * Shows a list of choices for one setting, picked by the integer "OptionsType" extra of the
 * launching intent. onCreate reads that type, sets the toolbar title through setupToolbar, creates
 * an OptionsAdapter for the type and calls populateOptions, which builds the entries and marks the
 * one whose id equals getCurrentValue. For types 17 and 18 the list comes from the EPG database
 * instead: loadEpgOptions queries it on an RxJava io thread and fills the adapter on the main
 * thread. Current values are read from ConfigStore, AppFlags and AppSettings, and from static
 * fields of SrcPlaylistActivity, XCPlaylistActivity and EpgSourceActivity, so those fields act as
 * state shared across screens.
 */
package com.fenvivan.ottplaz.settings;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenvivan.R;
import com.fenvivan.ottplaz.BaseActivity;
import com.fenvivan.ottplaz.binding.OptionsBinding;
import com.fenvivan.ottplaz.database.EpgDatabase;
import com.fenvivan.ottplaz.epg.EpgSource;
import com.fenvivan.ottplaz.epg.EpgSourceActivity;
import com.fenvivan.ottplaz.playlists.SrcPlaylistActivity;
import com.fenvivan.ottplaz.playlists.XCPlaylistActivity;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.ConfigStore;
import com.fenvivan.ottplaz.utils.Keys;
import com.fenvivan.ottplaz.utils.decoration.ListDividerDecoration;


import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Each instance serves a single option type for its whole lifetime, because optionsType is set
 * once in onCreate and never changed.
 */
public class OptionsActivity extends BaseActivity {
    /**
     * Inflated in onCreate before any other method touches views; the asynchronous EPG callbacks
     * also write to it, which is why their subscription is cancelled in onDestroy.
     */
    private OptionsBinding binding;

    /**
     * Built in onCreate with the option type, then given each entry list together with the id or
     * ids to mark as selected.
     */
    private OptionsAdapter adapter;
    /**
     * Taken from the "OptionsType" extra, or 0 when the extra is missing; populateOptions,
     * getCurrentValue and setupToolbar all switch on these same numbers, so a new type needs a
     * case in each of them.
     */
    private int optionsType;
    /**
     * Holds the EPG query subscription so that onDestroy can cancel it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Builds the entries for the current type; each entry's first argument is its id, which is the
     * value compared with the current setting, so ids need not follow display order.
     */
    private void populateOptions() {
        List<SettingsEntry> settingsOptions = new ArrayList<>();
        // Premium options are unlocked only when the premium flag is set and the stored security
        // code also equals the one from Keys; if either check fails, the locked variants below are
        // used.
        boolean isPremiumUser = AppFlags.isPremium() && AppFlags.getPremiumSecurityCode().equals(Keys.premiumSecurityCode());
        switch (optionsType) {
            case 0:
            case 1:
                // Types 0 and 1 share this list; "tiny" has id 6 but is shown first, so reordering
                // rows must keep the ids as they are.
                settingsOptions.add(new SettingsEntry(6, getString(R.string.settings_app_density_tiny), 0));
                settingsOptions.add(new SettingsEntry(0, getString(R.string.settings_app_density_small), 0));
                settingsOptions.add(new SettingsEntry(1, getString(R.string.settings_app_density_normal), 0));
                settingsOptions.add(new SettingsEntry(2, getString(R.string.settings_app_density_medium), 0));
                settingsOptions.add(new SettingsEntry(3, getString(R.string.settings_app_density_large), 0));
                settingsOptions.add(new SettingsEntry(4, getString(R.string.settings_app_density_extra_large), 0));
                settingsOptions.add(new SettingsEntry(5, getString(R.string.settings_app_density_huge), 0));
                break;
            case 2:
                // Non-premium users get the premium notice as a subtitle and 1 as the last
                // argument, while id 0 is always plain; e.g. a non-premium list is small(4,
                // locked), normal(0), medium(1, locked), large(2, locked), extra large(3, locked).
                if (isPremiumUser) {
                    settingsOptions.add(new SettingsEntry(4, getString(R.string.settings_app_density_small), 0));
                } else {
                    settingsOptions.add(new SettingsEntry(4, getString(R.string.settings_app_density_small), getString(R.string.available_only_in_premium), 1));
                }
                settingsOptions.add(new SettingsEntry(0, getString(R.string.settings_app_density_normal), 0));
                if (isPremiumUser) {
                    settingsOptions.add(new SettingsEntry(1, getString(R.string.settings_app_density_medium), 0));
                    settingsOptions.add(new SettingsEntry(2, getString(R.string.settings_app_density_large), 0));
                    settingsOptions.add(new SettingsEntry(3, getString(R.string.settings_app_density_extra_large), 0));
                } else {
                    settingsOptions.add(new SettingsEntry(1, getString(R.string.settings_app_density_medium), getString(R.string.available_only_in_premium), 1));
                    settingsOptions.add(new SettingsEntry(2, getString(R.string.settings_app_density_large), getString(R.string.available_only_in_premium), 1));
                    settingsOptions.add(new SettingsEntry(3, getString(R.string.settings_app_density_extra_large), getString(R.string.available_only_in_premium), 1));
                }
                break;
            case 3:
                // Id 0 is the automatic choice; ids 1 to 4 follow the archive types in display
                // order.
                settingsOptions.add(new SettingsEntry(0, getString(R.string.app_auto), 0));
                settingsOptions.add(new SettingsEntry(1, getString(R.string.playlist_archive_type_xc), 0));
                settingsOptions.add(new SettingsEntry(2, getString(R.string.playlist_archive_type_flussonic), 0));
                settingsOptions.add(new SettingsEntry(3, getString(R.string.playlist_archive_type_append), 0));
                settingsOptions.add(new SettingsEntry(4, getString(R.string.playlist_archive_type_default), 0));
                break;
            case 4:
                settingsOptions.add(new SettingsEntry(0, getString(R.string.app_auto), 0));
                // Ids equal the number of days, so the current archiveDays value matches directly;
                // suffix_days is indexed by i and needs at least 15 items, e.g. i = 3 gives "3 "
                // followed by suffix_days[3].
                for (int i = 1; i <= 14; i++) {
                    String valueDays = String.valueOf(i) + " " + getResources().getStringArray(R.array.suffix_days)[i];
                    settingsOptions.add(new SettingsEntry(i, valueDays, 0));
                }
                break;
            case 5:
                // Ten entries whose ids equal their index in suffix_epg_update_frequency, so that
                // array needs at least ten items.
                settingsOptions.add(new SettingsEntry(0, getResources().getStringArray(R.array.suffix_epg_update_frequency)[0], 0));
                settingsOptions.add(new SettingsEntry(1, getResources().getStringArray(R.array.suffix_epg_update_frequency)[1], 0));
                settingsOptions.add(new SettingsEntry(2, getResources().getStringArray(R.array.suffix_epg_update_frequency)[2], 0));
                settingsOptions.add(new SettingsEntry(3, getResources().getStringArray(R.array.suffix_epg_update_frequency)[3], 0));
                settingsOptions.add(new SettingsEntry(4, getResources().getStringArray(R.array.suffix_epg_update_frequency)[4], 0));
                settingsOptions.add(new SettingsEntry(5, getResources().getStringArray(R.array.suffix_epg_update_frequency)[5], 0));
                settingsOptions.add(new SettingsEntry(6, getResources().getStringArray(R.array.suffix_epg_update_frequency)[6], 0));
                settingsOptions.add(new SettingsEntry(7, getResources().getStringArray(R.array.suffix_epg_update_frequency)[7], 0));
                settingsOptions.add(new SettingsEntry(8, getResources().getStringArray(R.array.suffix_epg_update_frequency)[8], 0));
                settingsOptions.add(new SettingsEntry(9, getResources().getStringArray(R.array.suffix_epg_update_frequency)[9], 0));
                break;
            case 6:
                // Six entries whose ids equal their index in suffix_playlist_update_frequency;
                // type 16 below builds the same list for the XC playlist screen.
                settingsOptions.add(new SettingsEntry(0, getResources().getStringArray(R.array.suffix_playlist_update_frequency)[0], 0));
                settingsOptions.add(new SettingsEntry(1, getResources().getStringArray(R.array.suffix_playlist_update_frequency)[1], 0));
                settingsOptions.add(new SettingsEntry(2, getResources().getStringArray(R.array.suffix_playlist_update_frequency)[2], 0));
                settingsOptions.add(new SettingsEntry(3, getResources().getStringArray(R.array.suffix_playlist_update_frequency)[3], 0));
                settingsOptions.add(new SettingsEntry(4, getResources().getStringArray(R.array.suffix_playlist_update_frequency)[4], 0));
                settingsOptions.add(new SettingsEntry(5, getResources().getStringArray(R.array.suffix_playlist_update_frequency)[5], 0));
                break;
            case 16:
                settingsOptions.add(new SettingsEntry(0, getResources().getStringArray(R.array.suffix_playlist_update_frequency)[0], 0));
                settingsOptions.add(new SettingsEntry(1, getResources().getStringArray(R.array.suffix_playlist_update_frequency)[1], 0));
                settingsOptions.add(new SettingsEntry(2, getResources().getStringArray(R.array.suffix_playlist_update_frequency)[2], 0));
                settingsOptions.add(new SettingsEntry(3, getResources().getStringArray(R.array.suffix_playlist_update_frequency)[3], 0));
                settingsOptions.add(new SettingsEntry(4, getResources().getStringArray(R.array.suffix_playlist_update_frequency)[4], 0));
                settingsOptions.add(new SettingsEntry(5, getResources().getStringArray(R.array.suffix_playlist_update_frequency)[5], 0));
                break;
            case 7:
                // Display order is 0, 3, 1, 2; ids stay fixed so stored values keep their meaning.
                settingsOptions.add(new SettingsEntry(0, getString(R.string.filtering_by_name), 0));
                settingsOptions.add(new SettingsEntry(3, getString(R.string.filtering_by_name_group), 0));
                settingsOptions.add(new SettingsEntry(1, getString(R.string.filtering_by_url), 0));
                settingsOptions.add(new SettingsEntry(2, getString(R.string.filtering_by_name_url), 0));
                break;
            case 8:
            case 9:
                // Types 8 and 9 share these entries; ids 1 and 2 are not used and the rest appear
                // out of numeric order.
                settingsOptions.add(new SettingsEntry(0, getString(R.string.resize_mode_fit), 0));
                settingsOptions.add(new SettingsEntry(3, getString(R.string.resize_mode_fill), 0));
                settingsOptions.add(new SettingsEntry(4, getString(R.string.resize_mode_zoom), 0));
                settingsOptions.add(new SettingsEntry(7, getString(R.string.resize_mode_original), 0));
                settingsOptions.add(new SettingsEntry(5, getString(R.string.resize_mode_16_9), 0));
                settingsOptions.add(new SettingsEntry(6, getString(R.string.resize_mode_4_3), 0));
                break;
            case 10:
                settingsOptions.add(new SettingsEntry(0, getString(R.string.renderer_mode_hardware), 0));
                settingsOptions.add(new SettingsEntry(1, getString(R.string.renderer_mode_prefer_hardware), 0));
                settingsOptions.add(new SettingsEntry(2, getString(R.string.renderer_mode_prefer_software), 0));
                break;
            case 11:
                settingsOptions.add(new SettingsEntry(0, getString(R.string.app_auto), 0));
                // These ids are the keys of languageCodes, where each one maps to its locale tag;
                // the rows follow a display order unrelated to the ids.
                settingsOptions.add(new SettingsEntry(9, getString(R.string.item_app_language_german), 0));
                settingsOptions.add(new SettingsEntry(1, getString(R.string.item_app_language_english), 0));
                settingsOptions.add(new SettingsEntry(2, getString(R.string.item_app_language_spanish), 0));
                settingsOptions.add(new SettingsEntry(3, getString(R.string.item_app_language_french), 0));
                settingsOptions.add(new SettingsEntry(15, getString(R.string.item_app_language_indonesian), 0));
                settingsOptions.add(new SettingsEntry(20, getString(R.string.item_app_language_italian), 0));
                settingsOptions.add(new SettingsEntry(23, getString(R.string.item_app_language_latvian), 0));
                settingsOptions.add(new SettingsEntry(13, getString(R.string.item_app_language_lithuanian), 0));
                settingsOptions.add(new SettingsEntry(19, getString(R.string.item_app_language_dutch), 0));
                settingsOptions.add(new SettingsEntry(4, getString(R.string.item_app_language_polish), 0));
                settingsOptions.add(new SettingsEntry(5, getString(R.string.item_app_language_portuguese), 0));
                settingsOptions.add(new SettingsEntry(11, getString(R.string.item_app_language_serbian), 0));
                settingsOptions.add(new SettingsEntry(24, getString(R.string.item_app_language_swedish), 0));
                settingsOptions.add(new SettingsEntry(10, getString(R.string.item_app_language_turkish), 0));
                settingsOptions.add(new SettingsEntry(8, getString(R.string.item_app_language_belarusian), 0));
                settingsOptions.add(new SettingsEntry(6, getString(R.string.item_app_language_russian), 0));
                settingsOptions.add(new SettingsEntry(7, getString(R.string.item_app_language_ukrainian), 0));
                settingsOptions.add(new SettingsEntry(26, getString(R.string.item_app_language_armenian), 0));
                settingsOptions.add(new SettingsEntry(25, getString(R.string.item_app_language_georgian), 0));
                settingsOptions.add(new SettingsEntry(22, getString(R.string.item_app_language_hebrew), 0));
                settingsOptions.add(new SettingsEntry(17, getString(R.string.item_app_language_arabic), 0));
                settingsOptions.add(new SettingsEntry(12, getString(R.string.item_app_language_hindi), 0));
                settingsOptions.add(new SettingsEntry(16, getString(R.string.item_app_language_bengali), 0));
                settingsOptions.add(new SettingsEntry(21, getString(R.string.item_app_language_korean), 0));
                settingsOptions.add(new SettingsEntry(18, getString(R.string.item_app_language_japanese), 0));
                settingsOptions.add(new SettingsEntry(14, getString(R.string.item_app_language_simplified_chinese), 0));
                break;
            case 12:
                if (isPremiumUser) {
                    // Ids are the step in seconds, so the stored rewind step matches directly; 60
                    // seconds is added after this branch and is never locked.
                    settingsOptions.add(new SettingsEntry(10, getString(R.string.settings_video_rewind_step_10_sec), 0));
                    settingsOptions.add(new SettingsEntry(20, getString(R.string.settings_video_rewind_step_20_sec), 0));
                    settingsOptions.add(new SettingsEntry(30, getString(R.string.settings_video_rewind_step_30_sec), 0));
                    settingsOptions.add(new SettingsEntry(45, getString(R.string.settings_video_rewind_step_45_sec), 0));
                } else {
                    settingsOptions.add(new SettingsEntry(10, getString(R.string.settings_video_rewind_step_10_sec), getString(R.string.available_only_in_premium), 1));
                    settingsOptions.add(new SettingsEntry(20, getString(R.string.settings_video_rewind_step_20_sec), getString(R.string.available_only_in_premium), 1));
                    settingsOptions.add(new SettingsEntry(30, getString(R.string.settings_video_rewind_step_30_sec), getString(R.string.available_only_in_premium), 1));
                    settingsOptions.add(new SettingsEntry(45, getString(R.string.settings_video_rewind_step_45_sec), getString(R.string.available_only_in_premium), 1));
                }
                settingsOptions.add(new SettingsEntry(60, getString(R.string.settings_video_rewind_step_60_sec), 0));
                break;
            case 13:
                // Makes 25 entries, ids -12 through 12; the suffix is looked up by absolute value,
                // so -5 and 5 both use suffix_hours[5], and the array needs at least 13 items.
                for (int j = -12; j <= 12; j++) {
                    String valueHours = String.valueOf(j) + " " + getResources().getStringArray(R.array.suffix_hours)[Math.abs(j)];
                    settingsOptions.add(new SettingsEntry(j, valueHours, 0));
                }
                break;
            case 14:
                settingsOptions.add(new SettingsEntry(0, getString(R.string.settings_clock_position_left), 0));
                settingsOptions.add(new SettingsEntry(1, getString(R.string.settings_clock_position_right), 0));
                settingsOptions.add(new SettingsEntry(2, getString(R.string.settings_clock_position_center), 0));
                break;
            case 15:
                settingsOptions.add(new SettingsEntry(0, getString(R.string.playlist_xc_stream_type_mpegts), 0));
                settingsOptions.add(new SettingsEntry(1, getString(R.string.playlist_xc_stream_type_hls), 0));
                break;
            case 17:
            case 18:
                // EPG selection lists are loaded asynchronously from the database
                loadEpgOptions();
                break;
            case 19:
                // This list uses 3 as the last argument, and 4 for the locked form of the first
                // entry shown to non-premium users.
                if (isPremiumUser) {
                    settingsOptions.add(new SettingsEntry(0, getString(R.string.settings_display_channel_numbers), 3));
                } else {
                    settingsOptions.add(new SettingsEntry(0, getString(R.string.settings_display_channel_numbers),
                       getString(R.string.available_only_in_premium), 4));
                }
                settingsOptions.add(new SettingsEntry(1, getString(R.string.settings_channel_numbers_only_in_favourites), 3));
                settingsOptions.add(new SettingsEntry(2, getString(R.string.settings_channel_numbers_start_from_one), 3));
                break;
            case 20:
                settingsOptions.add(new SettingsEntry(0, getString(R.string.view_list), 0));
                settingsOptions.add(new SettingsEntry(1, getString(R.string.view_grid), 0));
                settingsOptions.add(new SettingsEntry(2, getString(R.string.view_tile), 0));
                settingsOptions.add(new SettingsEntry(3, getString(R.string.view_poster), 0));
                break;
        }
        // For types 17 and 18 the list built here is empty; the database callback sets the items
        // and selection itself, so nothing is passed on here.
        if (optionsType != 17 && optionsType != 18) {
            // Marks the entry whose id equals the current value and scrolls to it; e.g. type 13
            // with a time offset of 3 selects id 3, found at position 15 because the list starts
            // at -12.
            adapter.setItemsWithSelectedId(settingsOptions, getCurrentValue());
            binding.recyclerView.scrollToPosition(adapter.findSelectedIndex());
        }
    }

    /**
     * Returns the stored value for the current type, to be matched against entry ids.
     */
    private int getCurrentValue() {
        if (optionsType == 0) {
            return ConfigStore.getDensityTextType();
        } else if (optionsType == 1) {
            return ConfigStore.getDensityScaleType();
        } else if (optionsType == 2) {
            return ConfigStore.getBufferSize();
        } else if (optionsType == 14) {
            return AppFlags.getClockPosition();
        } else if (optionsType == 3) {
            // These static fields hold whatever the playlist or EPG screen last put in them, so
            // the value shown reflects that screen's state rather than a saved preference.
            return SrcPlaylistActivity.archiveTypeIndex;
        } else if (optionsType == 4) {
            return SrcPlaylistActivity.archiveDays;
        } else if (optionsType == 5) {
            return EpgSourceActivity.updateFrequency;
        } else if (optionsType == 6) {
            return SrcPlaylistActivity.frequencyIndex;
        } else if (optionsType == 7) {
            return AppFlags.getChannelFiltering();
        } else if (optionsType == 8) {
            // The argument 2 is passed to AppFlags as it stands.
            return AppFlags.getFullModeResizeMode(2);
        } else if (optionsType == 9) {
            return AppFlags.getWindowModeResizeMode();
        } else if (optionsType == 10) {
            return AppFlags.getRendererMode();
        } else if (optionsType == 11) {
            return AppFlags.getAppLanguage();
        } else if (optionsType == 12) {
            return AppFlags.getRewindStep();
        } else if (optionsType == 15) {
            return XCPlaylistActivity.xcStreamType;
        } else if (optionsType == 16) {
            return XCPlaylistActivity.updateFrequency;
        } else if (optionsType == 13) {
            return EpgSourceActivity.timeOffset;
        } else if (optionsType == 20) {
            return AppSettings.getChannelViewMode(this);
        }
        // Types 17, 18, 19 and any type not listed above fall through to 0.
        return 0;
    }

    private void loadEpgOptions() {
        // The query runs on the io scheduler and the result is delivered on the main thread, where
        // the views and the adapter may be touched.
        Single.create(this::fetchEpgs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<EpgSource>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Registering the subscription here lets onDestroy cancel it before the
                        // callbacks run.
                        disposables.add(disposable);
                    }

                    @Override
                    public void onSuccess(List<EpgSource> epgs) {
                        // An empty database shows the "not available" message and leaves the
                        // adapter without items.
                        if (epgs.isEmpty()) {
                            binding.emptyTextView.setText(getString(R.string.epg_not_available));
                            binding.emptyTextView.setVisibility(View.VISIBLE);
                        } else {
                            binding.emptyTextView.setVisibility(View.GONE);
                            List<SettingsEntry> settingsOptions = new ArrayList<>();
                            for (EpgSource epg : epgs) {
                                // Each EPG source becomes an entry keyed by its id, with its URL
                                // as the subtitle and 2 as the last argument.
                                settingsOptions.add(new SettingsEntry(epg.getId(),
                                        epg.getEpgName(), epg.getEpgUrl(), 2));
                            }

                            List<Long> selectedItems;
                            // Type 17 reads the selection of the playlist source screen and type
                            // 18 that of the XC playlist screen; both are static lists of EPG ids.
                            if (optionsType == 17) {
                                selectedItems = SrcPlaylistActivity.selectedEpgIds;
                            } else {
                                selectedItems = XCPlaylistActivity.selectedEpgs;
                            }

                            // The first selected id is used as the primary selection and scroll
                            // target; e.g. selected ids [7, 12] mark both sources and scroll to
                            // the row for 7.
                            if (selectedItems.size() > 0) {
                                adapter.setItemsWithSelections(settingsOptions, selectedItems.get(0), selectedItems);
                                binding.recyclerView.scrollToPosition(adapter.findSelectedIndex());
                            } else {
                                // With nothing selected, 0L is passed as the primary id and no
                                // scroll is made, so the list opens at the top.
                                adapter.setItemsWithSelections(settingsOptions, 0L, selectedItems);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failed query shows the same message as an empty result and prints the
                        // stack trace; the list stays unset.
                        binding.emptyTextView.setText(getString(R.string.epg_not_available));
                        binding.emptyTextView.setVisibility(View.VISIBLE);
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Sets the title for the current type and a back arrow; types not listed keep the toolbar's
     * default title.
     */
    private void setupToolbar() {
        switch (optionsType) {
            case 0:
                binding.toolbar.setTitle(getString(R.string.settings_app_density));
                break;
            case 1:
                binding.toolbar.setTitle(getString(R.string.settings_app_scale_density));
                break;
            case 2:
                binding.toolbar.setTitle(getString(R.string.settings_buffer_size_title));
                break;
            case 4:
                binding.toolbar.setTitle(getString(R.string.playlist_archive_days));
                break;
            case 5:
            // All three update frequency screens, for EPG, playlist and XC playlist, share one
            // title.
            case 6:
            case 16:
                binding.toolbar.setTitle(getString(R.string.settings_app_update_frequency));
                break;
            case 3:
                binding.toolbar.setTitle(getString(R.string.playlist_archive_type));
                break;
            case 17:
            case 18:
                binding.toolbar.setTitle(getString(R.string.playlist_use_selected_epgs));
                break;
            case 7:
                binding.toolbar.setTitle(getString(R.string.settings_channel_filtering));
                break;
            case 8:
                binding.toolbar.setTitle(getString(R.string.settings_video_scaling_full_mode_by_default));
                break;
            case 9:
                binding.toolbar.setTitle(getString(R.string.settings_video_scaling_window_mode_by_default));
                break;
            case 10:
                binding.toolbar.setTitle(getString(R.string.settings_video_rendering_mode_by_default));
                break;
            case 11:
                binding.toolbar.setTitle(getString(R.string.item_app_language));
                break;
            case 12:
                binding.toolbar.setTitle(getString(R.string.settings_video_rewind_step));
                break;
            case 13:
                binding.toolbar.setTitle(getString(R.string.settings_epg_time_offset));
                break;
            case 15:
                binding.toolbar.setTitle(getString(R.string.playlist_xc_stream_type));
                break;
            case 14:
                binding.toolbar.setTitle(getString(R.string.settings_clock_position));
                break;
            case 19:
                binding.toolbar.setTitle(getString(R.string.settings_channel_numbers));
                break;
            case 20:
                binding.toolbar.setTitle(getString(R.string.channel_view_mode_by_default));
                break;
        }
        binding.toolbar.setNavigationIcon(R.drawable.ic_24_arrow_back);
        // The arrow calls onNavigateBack, which behaves like the system back action.
        binding.toolbar.setNavigationOnClickListener(this::onNavigateBack);
    }

    /**
     * Runs on the io thread as the body of the Single; if the subscription has already been
     * disposed, the database is not queried at all.
     */
    private void fetchEpgs(SingleEmitter<List<EpgSource>> emitter) {
        if (!emitter.isDisposed()) {
            List<EpgSource> result = EpgDatabase.getInstance(this).getEpgSourceDao().getAllSources();
            // A null DAO result becomes an empty list, so onSuccess always receives a non-null
            // list from here; an exception thrown by the query is routed by Single.create to
            // onError.
            emitter.onSuccess(result != null ? result : new ArrayList<>());
        }
    }

    /**
     * Has the signature of a click listener so it can be used as a method reference on the
     * toolbar.
     */
    private void onNavigateBack(View view) {
        onBackPressed();
    }

    /**
     * Maps the language entry ids from type 11 to locale tags, with 0 meaning the system language;
     * it is wrapped as unmodifiable, so any put after initialisation throws
     * UnsupportedOperationException.
     */
    public static final Map<Integer, String> languageCodes =
            Collections.unmodifiableMap(new HashMap<Integer, String>() {
        {
            put(0, "system");
            put(1, "en");
            put(2, "es");
            put(3, "fr");
            put(4, "pl");
            put(5, "pt");
            put(6, "ru");
            put(7, "uk");
            put(8, "be");
            put(9, "de");
            put(10, "tr");
            put(11, "sr");
            put(12, "hi");
            put(13, "lt");
            put(14, "zh");
            // Indonesian uses "in" and Hebrew (22) uses "iw", the older tags that java.util.Locale
            // has historically used for these languages.
            put(15, "in");
            put(16, "bn");
            put(17, "ar");
            put(18, "ja");
            put(19, "nl");
            put(20, "it");
            put(21, "ko");
            put(22, "iw");
            put(23, "lv");
            put(24, "sv");
            put(25, "ka");
            put(26, "hy");
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the binding must exist before setupToolbar, and the adapter must be
        // attached before populateOptions hands it items.
        super.onCreate(savedInstanceState);
        binding = OptionsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // A missing extra gives 0, which opens the density text list.
        optionsType = getIntent().getIntExtra("OptionsType", 0);
        setupToolbar();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.addItemDecoration(new ListDividerDecoration(this,
                layoutManager.getOrientation(), false));
        // The adapter is told the option type; for types 17 and 18 it later receives several
        // selected ids.
        adapter = new OptionsAdapter(this, optionsType);
        binding.recyclerView.setAdapter(adapter);
        // Hidden at start; only the EPG callbacks make it visible, for an empty or failed query.
        binding.emptyTextView.setVisibility(View.GONE);
        populateOptions();
    }

    @Override
    protected void onDestroy() {
        // Disposing cancels any EPG query still in flight, so its callbacks no longer reach views
        // after the activity is gone, and any subscription added later is disposed at once.
        super.onDestroy();
        if (disposables != null && !disposables.isDisposed()){
            disposables.dispose();
        }
    }
}
