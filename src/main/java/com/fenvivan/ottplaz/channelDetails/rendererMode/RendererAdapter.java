/*
 * Lists renderer modes in a RecyclerView and marks the mode stored for the current channel. On a
 * click it saves the new mode and restarts playback. setRenderers supplies the rows and fixes
 * which channel is used, and both bind and getSelectedPosition compare each row's id with
 * AppFlags.getRendererMode for that channel. All view holders share selectedPosition, which tracks
 * the adapter position of the marked row.
 */
package com.fenvivan.ottplaz.channelDetails.rendererMode;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvivan.R;
import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.channelDetails.ChannelDetailsActivity;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;

import java.util.List;

public class RendererAdapter extends RecyclerView.Adapter<RendererAdapter.RendererViewHolder> {

    private final Activity activity;
    private List<Renderer> renderers;
    private Channel currentChannel;
    /**
     * -1 means no row is marked yet. bind sets it when a row's id matches the stored mode.
     */
    private int selectedPosition = -1;

    RendererAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // setRenderers must supply the list before the RecyclerView asks for the count, or this
        // throws NullPointerException.
        return renderers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RendererViewHolder holder, int position) {

        Renderer item = renderers.get(position);
        holder.bind(item);
    }

    @NonNull
    @Override
    public RendererViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_options_list_item_one_row, parent, false);

        return new RendererViewHolder(view);
    }

    /**
     * Returns the index of the first row whose id equals the stored mode. For example, it returns
     * 2 for ids 0, 1, 2 when mode 2 is stored. It returns 0 when no row matches or no list is set.
     */
    public int getSelectedPosition() {

        if(renderers == null) {
            return 0;
        }

        int position = 0;
        for (Renderer r : renderers) {
            if (r.getRendererId() != null && r.getRendererId().intValue() == AppFlags.getRendererMode(currentChannel)) {
                return position;
            }
            position++;
        }
        return 0;
    }

    public void setRenderers(List<Renderer> renderers) {
        this.renderers = renderers;
        // Fixes the channel that bind and getSelectedPosition look up. It is not refreshed until
        // setRenderers runs again.
        this.currentChannel = AppSettings.getCurrentChannel();
        notifyDataSetChanged();
    }

    public class RendererViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final ImageView selectedImage;

        RendererViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.options_title);
            selectedImage = view.findViewById(R.id.options_selected_image);
        }

        private void onItemClicked(Renderer renderer, View view) {

            // The check mark appears at once on the clicked row. A click on the row that is
            // already marked does nothing more.
            selectedImage.setVisibility(View.VISIBLE);
            if(selectedPosition != getAdapterPosition()) {
                // The old row rebinds on a later layout pass, after the mode below has been saved,
                // so its id no longer matches and bind hides its mark.
                notifyItemChanged(selectedPosition);
                selectedPosition = getAdapterPosition();

                // The mode is saved against a Channel rebuilt from the renderer's four identity
                // fields, which were copied from the current channel.
                Channel channel = Channel.builder()
                        .playlistSource(renderer.getPlaylistSource())
                        .name(renderer.getChannelName())
                        .source(renderer.getChannelSource())
                        .groupName(renderer.getGroupName())
                        .build();

                AppFlags.saveRendererMode(channel, renderer.getRendererId());

                // Restart playback so the new renderer mode takes effect
                if(activity instanceof ChannelDetailsActivity) {
                    ChannelDetailsActivity detailsActivity = (ChannelDetailsActivity)activity;
                    if(!detailsActivity.isFinishing()) {
                        detailsActivity.releasePlayer(true);
                        detailsActivity.initPlayer();
                        detailsActivity.reloadChannelSource(false);
                    }
                }
            }
        }

        void bind(Renderer renderer) {

            // Unboxing throws if rendererId is null. Ids other than 0, 1 and 2 leave the title
            // text unchanged.
            switch (renderer.getRendererId()) {
                case 0:
                    titleView
                            .setText(itemView.getContext().getResources().getString(R.string.renderer_mode_hardware));
                    break;
                case 1:
                    titleView
                            .setText(itemView.getContext().getResources().getString(R.string.renderer_mode_prefer_hardware));
                    break;
                case 2:
                    titleView
                            .setText(itemView.getContext().getResources().getString(R.string.renderer_mode_prefer_software));
                    break;
            }

            if(renderer.getRendererId().intValue() == AppFlags.getRendererMode(currentChannel)) {
                selectedPosition = getAdapterPosition();
            }

            // The marked row takes focus so that key navigation starts on it.
            if (selectedPosition == getAdapterPosition()) {
                selectedImage.setVisibility(View.VISIBLE);
                itemView.requestFocus();
            } else {
                selectedImage.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(v -> onItemClicked(renderer, v));
        }
    }
}
