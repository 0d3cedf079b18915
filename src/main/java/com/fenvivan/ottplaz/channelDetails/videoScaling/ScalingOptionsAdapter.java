package com.fenvivan.ottplaz.channelDetails.videoScaling;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.fenvivan.R;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.PlayerManager;
import com.fenvivan.ottplaz.utils.AppSettings;

import java.util.List;

/**
 * Shows list of video scaling variants.
 */
public class ScalingOptionsAdapter extends RecyclerView.Adapter<ScalingOptionsAdapter.OptionViewHolder> {
    /**
     * Null until setOptions is called, and getItemCount needs it set.
     */
    private List<VideoScalingMode> options; // List of video scaling variants
    private final PlayerView playerView; // Player view
    /**
     * Shared by all holders. It stays NO_POSITION until a bound row matches the player's mode or a
     * row is clicked.
     */
    private int selectedPosition = RecyclerView.NO_POSITION; // Index of selected item

    ScalingOptionsAdapter(@NonNull PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
        holder.bind(options.get(position));
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_options_list_item_one_row, parent, false);
        return new OptionViewHolder(view);
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView; // TextView that displays the name of video scaling variant
        private final ImageView selectedIcon; // Icon that displays whether the video scaling variant is selected

        OptionViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.options_title);
            selectedIcon = itemView.findViewById(R.id.options_selected_image);
        }

        /**
         * The icon shows at once. The old row is rebound through notifyItemChanged so its icon can
         * hide. Clicking the row that is already selected saves nothing and leaves the player
         * unchanged.
         */
        private void onOptionClicked(VideoScalingMode option, View view) {
            selectedIcon.setVisibility(View.VISIBLE);

            // If a variant other than the selected one was clicked
            if (selectedPosition != getAdapterPosition()) {
                notifyItemChanged(selectedPosition);
                selectedPosition = getAdapterPosition();

                // Save video scaling variant
                AppFlags.saveVideoScaling(AppSettings.getCurrentChannel(),
                        view.getResources().getConfiguration().orientation,
                        PlayerManager.isPlayerInFullscreen(),
                        option.getMode());

                playerView.setResizeMode(option.getMode());
            }
        }

        /**
         * Binding marks a row as selected when it matches the player's live resize mode, so the
         * mark follows the player and not only clicks.
         */
        void bind(final VideoScalingMode option) {
            titleView.setText(option.getName());

            // If the option matches the current resize mode of the player
            if (option.getMode() == playerView.getResizeMode()) {
                selectedPosition = getAdapterPosition();
            }

            if (selectedPosition == getAdapterPosition()) {
                selectedIcon.setVisibility(View.VISIBLE);
                // Focus moves to the selected row, so key navigation starts from the current
                // choice.
                itemView.requestFocus();
            } else {
                selectedIcon.setVisibility(View.GONE);
            }

            // The listener is set again on every bind because holders are recycled for other
            // options.
            itemView.setOnClickListener(view -> onOptionClicked(option,view));
        }
    }

    /**
     * Gets the index of the selected video scaling variant in the options list.
     * @return The index of the selected video scaling variant
     *         or 0 if there aren't any selected video scaling variants.
     */
    public int findSelectedIndex() {
        // If list of options isn't set
        if (options == null) {
            return 0;
        }

        // If two options share a mode, the first one wins. Index 0 also covers "no match", so it
        // cannot be told apart from a real first-row match.
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).getMode() == playerView.getResizeMode()) {
                return i;
            }
        }

        return 0;
    }

    public void setOptions(List<VideoScalingMode> options) {
        this.options = options;
        // Clears the stored index and rebinds every row; the row matching the player's mode sets
        // selectedPosition again.
        selectedPosition = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }
}
