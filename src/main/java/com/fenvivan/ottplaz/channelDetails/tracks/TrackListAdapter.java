/*
 * RecyclerView adapter that lists MediaTrack entries of one renderer type and, when a row is
 * clicked, applies that track to the player through a DefaultTrackSelector override. Selection is
 * held in selectedPosition. selectedId is a pending id passed to setItems, which bind turns into a
 * position when the matching row is bound, then clears. A click applies the override and then
 * saves audio or subtitle preferences through ConfigStore and AppFlags. setItems must be called
 * before the list is measured, because getItemCount reads items without a null check.
 */
package com.fenvivan.ottplaz.channelDetails.tracks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.fenvivan.R;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.ConfigStore;
import com.fenvivan.ottplaz.utils.AppUtils;

import java.util.List;

public class TrackListAdapter extends RecyclerView.Adapter<TrackListAdapter.TrackViewHolder> {
    private final SimpleExoPlayer player;
    private final DefaultTrackSelector selector;
    /**
     * A C.TRACK_TYPE_* value; it decides whether a click is saved as an audio or a subtitle
     * preference and whether track index -1 means "subtitles off".
     */
    private final int rendererType;
    private List<MediaTrack> items;
    /**
     * Adapter position of the checked row, or NO_POSITION until a row is matched or clicked.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private String selectedId;

    TrackListAdapter(SimpleExoPlayer player,
                     DefaultTrackSelector selector,
                     int rendererType) {
        this.selector = selector;
        this.rendererType = rendererType;
        this.player = player;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.content_options_list_item_one_row, parent,false);
        return new TrackViewHolder(view);
    }

    /**
     * Playback is paused while the parameters change and resumed only if it was playing before. If
     * the selector has no mapped track info yet, a normal track click changes nothing.
     */
    private void applySelection(final int rendererIndex, final int groups, final int tracks) {
        if (player != null && selector != null) {
            DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(groups, tracks);

            boolean isPlaying = player.isPlaying();
            if (isPlaying) {
                player.pause();
            }

            // The turn-off entry carries track index -1, so instead of an override the whole text
            // renderer is disabled and any earlier override is removed.
            if (rendererType == C.TRACK_TYPE_TEXT && tracks == -1) {
                DefaultTrackSelector.ParametersBuilder parameters = selector.buildUponParameters()
                        .setRendererDisabled(rendererIndex, true)       // Disable all subtitles
                        .clearSelectionOverrides(rendererIndex);
                selector.setParameters(parameters);       // Apply custom subtitle selection

            } else {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = selector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    // The override indexes into this renderer's current TrackGroupArray, so group
                    // and track indices must come from the same mapped info the list was built
                    // from.
                    TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                    DefaultTrackSelector.ParametersBuilder parameters = selector.buildUponParameters()
                            .setRendererDisabled(rendererIndex, false)
                            .setSelectionOverride(rendererIndex, trackGroups, override);
                    selector.setParameters(parameters);
                }
            }

            if (isPlaying) {
                player.play();
            }
        }
    }

    private MediaTrack getSelectedTrack() {
        if  (selectedPosition != RecyclerView.NO_POSITION) {
            return items.get(selectedPosition);
        } else {
            return null;
        }
    }

    /**
     * Returns the position of the first item whose non-empty id equals
     * AppUtils.trimOrEmpty(trackId). A null list, a null id or no match all give 0, so the
     * caller's scroll falls back to the top row; items with null or empty ids never match.
     */
    public int indexOfTrack(final String trackId) {
        if (items == null) {
            return 0;
        }

        int index = 0;
        for (MediaTrack track :items) {
            if (track.getFullTrackId() != null && !track.getFullTrackId().isEmpty() &&
                    track.getFullTrackId().equals(AppUtils.trimOrEmpty(trackId))) {
                return index;
            }
            index++;
        }
        return 0;
    }

    class TrackViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final ImageView selectedImage;

        TrackViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.options_title);
            selectedImage = itemView.findViewById(R.id.options_selected_image);
        }

        /**
         * The check mark is shown at once. Clicking the row that is already selected does nothing
         * more.
         */
        private void onItemClick(View v) {
            selectedImage.setVisibility(View.VISIBLE);

            if (selectedPosition != this.getAdapterPosition()) {
                // Redraws the old row so its bind hides the check mark; selectedId is cleared so a
                // later rebind cannot move the selection back to the track that was first playing.
                TrackListAdapter.this.notifyItemChanged(selectedPosition);
                selectedPosition = this.getAdapterPosition();
                selectedId = "";

                if (getSelectedTrack() != null) {
                    applySelection(
                            getSelectedTrack().getRendererIndex(),
                            getSelectedTrack().getGroupIndex(),
                            getSelectedTrack().getTrackIndex()
                    );

                    // Save track selection as preference for automatic selection
                    if (rendererType == C.TRACK_TYPE_AUDIO) {
                        // Audio choices are stored as language, maximum channel count and codec
                        // MIME type, so that automatic selection can later pick a similar track.
                        ConfigStore.setPreferredAudioLanguage(getSelectedTrack().getTrackLanguage());
                        ConfigStore.setMaxAudioChannelCount(getSelectedTrack().getAudioChannelCount());
                        AppFlags.setPreferredAudioCodec(getSelectedTrack().getAudioCodec());
                    }
                    if (rendererType == C.TRACK_TYPE_TEXT) {
                        if (getSelectedTrack().getTrackIndex() == -1) {
                            // Choosing "off" clears both subtitle preferences.
                            // TrackSelectionDialog.forceEnableRenderer then keeps the text
                            // renderer disabled, because it acts only when both are unset.
                            AppFlags.setPreferredSubtitleLanguage(null);
                            AppFlags.setSelectUndeterminedTextLanguage(false);
                        } else {
                            // A track with a language is saved by language. A track without one is
                            // recognised by the closed-captions name that the dialog gives to
                            // language-less text tracks, and it sets the undetermined-language
                            // flag instead.
                            if (!AppUtils.trimOrEmpty(getSelectedTrack().getTrackLanguage()).isEmpty()) {
                                AppFlags.setPreferredSubtitleLanguage(getSelectedTrack().getTrackLanguage());
                            } else {
                                if (AppUtils.trimOrEmpty(getSelectedTrack().getTrackName())
                                        .equals(itemView.getContext().getString(R.string.closed_captions))) {
                                    AppFlags.setSelectUndeterminedTextLanguage(true);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Runs for every bound or recycled row, so the check mark visibility and the click
         * listener are reset each time instead of being left from a previous item.
         */
        void bind(MediaTrack item) {
            titleView.setText(item.getTrackName());

            // Select the current track if trackId is set
            if (item.getFullTrackId() != null && !item.getFullTrackId().isEmpty() &&
                    item.getFullTrackId().equals(AppUtils.trimOrEmpty(selectedId))) {
                selectedPosition = this.getAdapterPosition();
                selectedId = "";
            }

            if (selectedPosition != RecyclerView.NO_POSITION &&
                selectedPosition == this.getAdapterPosition()) {
                selectedImage.setVisibility(View.VISIBLE);
                // Requesting focus on the selected row lets D-pad navigation start from the
                // current track.
                itemView.requestFocus();
            } else {
                selectedImage.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(this::onItemClick);
        }
    }

    /**
     * Keeps the given list reference rather than a copy, stores the pending id and redraws every
     * row.
     */
    void setItems(List<MediaTrack> items, final String selectedId) {
        this.items = items;
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }
}
