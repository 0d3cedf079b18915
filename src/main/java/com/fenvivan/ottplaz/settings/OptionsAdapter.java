/*
 * Feeds a RecyclerView of settings options in which each entry's type chooses the row:
 * single-choice rows, dimmed read-only option rows, multi-select rows, and switch rows. A caller
 * first hands over the entries and the preselected id through setItemsWithSelectedId or
 * setItemsWithSelections, and binding then turns that pending id into a highlighted adapter
 * position. Clicks write the chosen value straight to flags, stored config or static fields of the
 * playlist and EPG screens, and the target depends on the mode given at construction. All holders
 * share the adapter's selection fields, so a click in one row changes how other rows draw on their
 * next bind.
 */
package com.fenvivan.ottplaz.settings;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.fenvivan.R;
import com.fenvivan.ottplaz.epg.EpgSourceActivity;
import com.fenvivan.ottplaz.playlists.SrcPlaylistActivity;
import com.fenvivan.ottplaz.playlists.XCPlaylistActivity;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.ConfigStore;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.rxjava3.core.Single;

public class OptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Items settings variables
    private final Context context;
    /**
     * Replaced by reference in the setters, not copied. It starts empty, so the item count is 0
     * before any setter runs.
     */
    private List<SettingsEntry> items = new ArrayList<>();
    /**
     * Fixed for the adapter's lifetime. In single-choice rows an unmatched code stores nothing. In
     * multi-select rows, any code other than 17 publishes to XCPlaylistActivity.
     */
    private final int mode;

    // Single selection settings variables
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Pending preselected id set by the setters. The first bind of the matching entry turns it
     * into selectedPosition and then sets it to Integer.MIN_VALUE. After that, rebinding that
     * entry cannot pull the highlight back once the user has picked another row.
     */
    private long selectedId;

    // Multi selection settings variables
    private List<Long> selectedIds = new ArrayList<>();

    // Mode decides where a chosen value is stored
    OptionsAdapter(final Context context, final int mode) {
        this.context = context;
        this.mode = mode;
    }

    // Add an item to the list with the item description
    class OneRowOptionViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView descriptionView;
        private final ImageView selectedImage;

        OneRowOptionViewHolder(@NonNull final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.options_title);
            descriptionView = itemView.findViewById(R.id.options_description);
            selectedImage = itemView.findViewById(R.id.options_selected_image);
        }

        // Bind elements through item settings
        void bind(final SettingsEntry item) {
            // Highlight pre-selected value in list
            if (item.getId() == selectedId) {
                // Example: with selectedId 5 and the entry with id 5 bound at position 3,
                // selectedPosition becomes 3 and selectedId becomes Integer.MIN_VALUE.
                selectedPosition = getAdapterPosition();
                selectedId = Integer.MIN_VALUE;
            }

            // Show selected item as selected
            if (selectedPosition == RecyclerView.NO_POSITION || selectedPosition != getAdapterPosition()) {
                // Visibility is set on every bind because holders are recycled and may still show
                // a previous row's check mark.
                selectedImage.setVisibility(View.GONE);
            } else {
                selectedImage.setVisibility(View.VISIBLE);
            }
            titleView.setText(item.getTitle());
            descriptionView.setText(item.getSubtitle());
            // No click listener is set in this holder and both texts are always half transparent,
            // so these rows only show the preselection.
            titleView.setAlpha(0.5f);
            descriptionView.setAlpha(0.5f);
        }
    }

    // Add a disabled switch with title and description to the list
    static class TwoRowSwitchViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView descriptionView;
        private final SwitchMaterial switchView;

        TwoRowSwitchViewHolder(@NonNull final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.list_text_title);
            descriptionView = itemView.findViewById(R.id.list_text_description);
            switchView = itemView.findViewById(R.id.list_switch_item);
        }

        // Bind elements through item settings
        void bind(final SettingsEntry item) {
            // Always shows the switch off, disabled and dimmed whatever the entry holds, so this
            // row type is display-only.
            titleView.setText(item.getTitle());
            titleView.setAlpha(0.5f);
            descriptionView.setText(item.getSubtitle());
            descriptionView.setTextColor(Color.WHITE);
            descriptionView.setAlpha(0.5f);
            switchView.setChecked(false);
            switchView.setEnabled(false);
        }
    }

    // Add an item to the list with item description for multi selection
    class MultiSelectViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView descriptionView;
        private final ImageView selectedImage;

        MultiSelectViewHolder(@NonNull final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.options_title);
            descriptionView = itemView.findViewById(R.id.options_description);
            selectedImage = itemView.findViewById(R.id.options_selected_image);
        }

        // Bind elements through item settings
        void bind(final SettingsEntry item) {
            // Unselected pre-selected value in list
            if (item.getId() == selectedId) {
                // Consumes the pending single-choice id without highlighting anything, since the
                // check mark in these rows depends only on selectedIds.
                selectedId = Integer.MIN_VALUE;
            }
            titleView.setText(item.getTitle());
            descriptionView.setText(item.getSubtitle());
            if (selectedIds.contains(item.getId())) {
                selectedImage.setVisibility(View.VISIBLE);
            } else {
                selectedImage.setVisibility(View.GONE);
            }
            // Set listener for click
            itemView.setOnClickListener(v -> {
                // The check mark's visibility serves as the selection state, so it must stay in
                // step with selectedIds. Each branch updates both together.
                if(selectedImage.getVisibility() == View.VISIBLE) {
                    selectedIds.remove(item.getId());
                    selectedImage.setVisibility(View.GONE);
                } else {
                    selectedIds.add(item.getId());
                    selectedImage.setVisibility(View.VISIBLE);
                }
                // Rebinding this row recomputes the check mark from selectedIds.
                notifyItemChanged(getAdapterPosition());
                // The static field receives the same list object the adapter mutates, so later
                // toggles show up there even without this reassignment. Mode 17 targets
                // SrcPlaylistActivity and every other mode targets XCPlaylistActivity.
                if (mode == 17) {
                    SrcPlaylistActivity.selectedEpgIds = selectedIds;
                } else {
                    XCPlaylistActivity.selectedEpgs = selectedIds;
                }
            });
        }
    }

    // Add a switch (with title only) to the list
    class OneRowSwitchViewHolder  extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final SwitchMaterial switchView;

        OneRowSwitchViewHolder(@NonNull final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.list_text_title);
            switchView = itemView.findViewById(R.id.list_switch_item);
        }

        void bind(final SettingsEntry item) {
            titleView.setText(item.getTitle());
            // Alpha and enabled state are reset first because a recycled holder may have been
            // dimmed and disabled for another row.
            titleView.setAlpha(1.0f);
            switchView.setEnabled(true);

            // In mode 19, entry id 0 is the display-channel-numbers switch and ids 1 and 2 depend
            // on it. For other modes or ids, the checked state is not set here.
            if (mode == 19 && item.getId() == 0) {
                switchView.setChecked(AppFlags.isDisplayChannelNumbers(context));
            }

            // Displaying of channel numbers is enabled
            if (mode == 19 && AppFlags.isDisplayChannelNumbers(context)
                    && (item.getId() == 1 || item.getId() == 2)) {
                // Id 1 reflects the favourites-only flag and id 2 the start-from-one flag.
                switchView.setChecked(item.getId() == 1
                        ? AppFlags.isShowNumbersOnlyInFavourites(context)
                        : AppFlags.isStartNumbersFromOne(context));
            }

            // Displaying of channel numbers is disabled
            else if (mode == 19
                    && !AppFlags.isDisplayChannelNumbers(context)
                    && (item.getId() == 1 || item.getId() == 2)) {
                // With numbering off, ids 1 and 2 are shown unchecked and disabled, but their
                // stored flags are left unchanged.
                titleView.setAlpha(0.5f);
                switchView.setChecked(false);
                switchView.setEnabled(false);
            }

            // Set OnClickListener for entire item
            itemView.setOnClickListener(view -> toggleSwitch(item, view));
        }

        /**
         * Only mode 19 reacts to clicks. The switch is flipped on screen first, and its new
         * checked state is then written to the matching flag.
         */
        private void toggleSwitch(final SettingsEntry item, final View view) {
            // Set action for click on item
            if (mode == 19) {
                if(item.getId() == 0) {
                    // Switch item is display channel numbers
                    switchView.setChecked(!switchView.isChecked());
                    // The flag is written before notifying, so the rebind of the next two rows
                    // reads the new value. This assumes ids 1 and 2 sit directly after id 0 in the
                    // list.
                    AppFlags.setDisplayChannelNumbers(switchView.isChecked());
                    // Notify View Holder of next two items changed
                    notifyItemRangeChanged(getAdapterPosition() + 1, 2);
                } else {
                    // Toggle switch only if Channel Numbering enabled
                    if (AppFlags.isDisplayChannelNumbers(context)) {
                        // Clicks on ids 1 and 2 are ignored while numbering is off, matching their
                        // disabled look.
                        switchView.setChecked(!switchView.isChecked());
                        // Check the enabled switch and set its value as flag
                        if (item.getId() == 1) {
                            AppFlags.setShowNumbersOnlyInFavourites(switchView.isChecked());
                        } else if (item.getId() == 2) {
                            AppFlags.setStartNumbersFromOne(switchView.isChecked());
                        }
                    }
                }
            }
        }
    }

    // Add an item to the list with only one option selectable (automatically on click)
    class OptionViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final ImageView selectedImage;

        OptionViewHolder(@NonNull final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.options_title);
            selectedImage = itemView.findViewById(R.id.options_selected_image);
        }

        // Bind elements through item settings
        void bind(final SettingsEntry item) {

            // Highlight pre-selected value in list
            if (item.getId() == selectedId) {
                selectedPosition = getAdapterPosition();
                selectedId = Integer.MIN_VALUE;
            }

            // Show selected item as selected
            if (selectedPosition == RecyclerView.NO_POSITION || selectedPosition != getAdapterPosition()) {
                selectedImage.setVisibility(View.GONE);
            } else {
                selectedImage.setVisibility(View.VISIBLE);
            }

            // Set item title as-is
            titleView.setText(item.getTitle());

            // Set OnClickListener for entire item
            itemView.setOnClickListener(this::applySelection);
        }

        /**
         * Clicking the row that is already selected only re-shows its check mark. Otherwise the
         * old row is notified, and the new position is stored before that deferred rebind runs, so
         * the rebind hides the old check mark.
         */
        private void applySelection(final View view) {
            selectedImage.setVisibility(View.VISIBLE);
            if (selectedPosition != getAdapterPosition()) {
                notifyItemChanged(selectedPosition);
                selectedPosition = getAdapterPosition();
                // Clears any pending preselection so a rebind of the originally preselected entry
                // cannot move the highlight back.
                selectedId = Integer.MIN_VALUE;

                if (getSelectedItem() != null) {
                    // The entry id is narrowed to int and stored as the value itself. For example,
                    // picking the entry with id 2 in mode 0 passes 2 to
                    // ConfigStore.setDensityTextType.
                    int value = (int) getSelectedItem().getId();

                    // Select and save value depending on mode type, only some modes ask for a restart
                    if (mode == 0) {
                        ConfigStore.setDensityTextType(value);
                    } else if (mode == 1) {
                        ConfigStore.setDensityScaleType(value);
                    } else if (mode == 2) {
                        ConfigStore.setBufferSize(value);
                        return;
                    } else if (mode == 14) {
                        AppFlags.setClockPosition(value);
                        return;
                    } else if (mode == 3) {
                        SrcPlaylistActivity.archiveTypeIndex = value;
                        return;
                    } else if (mode == 4) {
                        SrcPlaylistActivity.archiveDays = value;
                        return;
                    } else if (mode == 5) {
                        EpgSourceActivity.updateFrequency = value;
                        return;
                    } else if (mode == 6) {
                        SrcPlaylistActivity.frequencyIndex = value;
                        return;
                    } else if (mode == 7) {
                        AppFlags.setChannelOptionsFilteringType(value);
                        return;
                    } else if (mode == 8) {
                        AppFlags.setVideoScalingFullModeByDefault(value);
                        return;
                    } else if (mode == 9) {
                        AppFlags.setVideoScalingWindowModeByDefault(value);
                        return;
                    } else if (mode == 10) {
                        AppFlags.setVideoRenderingMode(value);
                        return;
                    } else if (mode == 11) {
                        AppFlags.setAppLanguage(value);
                        // Mode 11 also reapplies the theme mode at once, before the toast is
                        // shown.
                        AppUtils.applyThemeMode(context);
                    } else if (mode == 12) {
                        AppFlags.setVideoRewindStep(value);
                        return;
                    } else if (mode == 15) {
                        XCPlaylistActivity.xcStreamType = value;
                        return;
                    } else if (mode == 16) {
                        XCPlaylistActivity.updateFrequency = value;
                        return;
                    } else if (mode == 13) {
                        EpgSourceActivity.timeOffset = value;
                        return;
                    } else if (mode == 20) {
                        AppSettings.setChannelViewModeByDefault(value);
                        return;
                    } else {
                        return;
                    }

                    AppUtils.showToast(context, context.getString(R.string.app_restart), Toast.LENGTH_LONG);
                }
            }
        }
    }

    // Get item child type for different layouts (View Holders)
    @Override
    public int getItemViewType(int position) {
        // The entry's type picks the holder: 0 single choice, 1 dimmed option with description, 2
        // multi-select, 3 one-row switch, 4 disabled two-row switch.
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Types 1 and 2 inflate the same two-row layout and differ only in the holder. Any other
        // type throws, so every entry must carry a type from 0 to 4.
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0: {
                final View view = inflater.inflate(R.layout.content_options_list_item_one_row, parent, false);
                return new OptionViewHolder(view);
            }
            case 1: {
                final View view = inflater.inflate(R.layout.content_options_list_item_two_rows, parent, false);
                return new OneRowOptionViewHolder(view);
            }
            case 2: {
                final View view = inflater.inflate(R.layout.content_options_list_item_two_rows, parent, false);
                return new MultiSelectViewHolder(view);
            }
            case 3: {
                final View view = inflater.inflate(R.layout.content_options_switch_item_one_row, parent, false);
                return new OneRowSwitchViewHolder(view);
            }
            case 4: {
                final View view = inflater.inflate(R.layout.content_options_switch_item_two_rows, parent, false);
                return new TwoRowSwitchViewHolder(view);
            }
            default:
                throw new IllegalStateException("Type not provided!");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Each cast relies on onCreateViewHolder having built the matching holder for the same
        // type.
        final int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                ((OptionViewHolder) holder).bind(items.get(position));
                return;
            case 1:
                ((OneRowOptionViewHolder) holder).bind(items.get(position));
                return;
            case 2:
                ((MultiSelectViewHolder) holder).bind(items.get(position));
                return;
            case 3:
                ((OneRowSwitchViewHolder) holder).bind(items.get(position));
                return;
            case 4:
                ((TwoRowSwitchViewHolder) holder).bind(items.get(position));
                return;
            default:
                throw new IllegalStateException("Type not provided!");
        }
    }

    @Override
    public int getItemCount() {
        // Covers a null list passed to a setter by reporting zero rows.
        return items != null ? items.size() : 0;
    }

    /**
     * This method returns position of preselected option in list
     * @return Preselected option position
     */
    public int findSelectedIndex() {
        // Finds the preselected entry by comparing ids with the pending selectedId; for example,
        // ids 3, 7, 9 with selectedId 7 give 1. It returns 0 when nothing matches or the list is
        // null. Once binding has consumed selectedId, it usually returns 0, so call it before rows
        // are bound.
        if (items != null) {
            int index = 0;
            for (final SettingsEntry item : items) {
                if (item.getId() == selectedId) {
                    return index;
                }
                index++;
            }
        }
        return 0;
    }

    private SettingsEntry getSelectedItem() {
        // Any position of 0 or more counts as a selection, since NO_POSITION is -1.
        if (selectedPosition > RecyclerView.NO_POSITION) {
            return items.get(selectedPosition);
        } else {
            return null;
        }
    }

    /**
     * This method set item in adapter list and preselected item
     * @param itemList Options items list
     * @param checkedValue Id of the initially selected option
     */
    void setItemsWithSelectedId(List<SettingsEntry> itemList, int checkedValue) {
        // The list is kept by reference. selectedPosition is not reset here, so it keeps its old
        // value until the entry matching checkedValue is bound.
        items = itemList;
        selectedId = checkedValue;
        notifyDataSetChanged();
    }

    /**
     * This method set item in adapter list and preselected item
     * @param itemList Options items list
     * @param checkedValue Value of selected item
     * @param selectedIds List of multi-selected elements id
     */
    void setItemsWithSelections(List<SettingsEntry> itemList, long checkedValue, List<Long> selectedIds) {
        items = itemList;
        selectedId = checkedValue;
        // The adapter keeps the caller's list object, so multi-select toggles change that list
        // directly.
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }
}
