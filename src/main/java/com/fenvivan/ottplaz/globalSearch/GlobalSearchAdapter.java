/*
 * Shows global search results in a RecyclerView as one flat list of channels, where each channel's
 * view type picks the row kind: 1 is a sticky group header, 2 a channel row, and any other value a
 * broadcast row. Types 1 and 2 share HeaderViewHolder and the channel binding, while broadcast
 * rows show a title, a status stripe and a time label. The adapter also serves
 * SearchResultsDecoration, telling it which rows are headers and binding the pinned header view.
 * Context comes from the attached RecyclerView, setItems swaps the list, and clicks, long presses
 * and keys go to the GlobalSearchListener.
 */
package com.fenvivan.ottplaz.globalSearch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvivan.R;
import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.DensityScaler;
import com.fenvivan.ottplaz.utils.decoration.SearchResultsDecoration;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SearchResultsDecoration.StickyHeaderListener {

    /**
     * Starts empty; setItems may store null, which getItems hides by returning a fresh empty list,
     * and all reads go through getItems.
     */
    private List<Channel> items = new ArrayList<>();
    /**
     * Set only in onAttachedToRecyclerView; view creation and every bind rely on the adapter being
     * attached first.
     */
    private Context context;
    /**
     * Kept so isItemFocused can look up live holders; it stays null until the adapter is attached.
     */
    private RecyclerView recyclerView;
    private final GlobalSearchListener listener;
    /**
     * AppFlags.hasPassword() is read only once, so the blocked-row highlight ignores later
     * changes until a new adapter is created.
     */
    private final boolean highlightEnabled;
    /**
     * False until the first setItems, which refreshes it from AppFlags; it decides whether channel
     * rows show their playlist name.
     */
    private boolean showPlaylistName;

    class ProgramViewHolder extends RecyclerView.ViewHolder {

        View root;
        TextView titleView;
        View statusView;
        TextView timeView;

        ProgramViewHolder(View itemView) {
            super(itemView);
            root = itemView;

            titleView = itemView.findViewById(R.id.global_search_broadcast_title);
            statusView = itemView.findViewById(R.id.global_search_broadcast_status);
            timeView = itemView.findViewById(R.id.global_search_broadcast_time);
        }

        /** Handle channel item click. */
        private void handleClick(Channel channel, View v) {
            listener.onChannelClick(channel);
        }

        /** Handle channel item long click. */
        private boolean handleLongClick(Channel channel, View v) {
            return listener.onChannelLongPress(channel);
        }

        /** Forward key events to the listener. */
        private boolean onItemKey(int position, View view, int keyCode, KeyEvent event) {
            return listener.onItemKey(keyCode, event, position);
        }

        /** Bind item. */
        void bind(int position) {
            // Reads the channel from the current list at bind time, binds content first and then
            // listeners, which are replaced on every bind because holders are reused.
            Channel channel = getItems().get(position);
            bindContent(channel);
            bindListeners(channel, position);
        }

        /** Build the time label (broadcast status, day, start and end times). */
        Spannable buildTimeText(Channel channel) {
            String timeStart;
            String timeEnd;
            String timeDay;
            Spannable timeSpannable;
            String nowPlaying = "";

            // Start, end and day strings are all built up front, although the day string is used
            // only when the broadcast is neither running nor ending today.
            timeStart = AppUtils.formatTimestamp(context, channel.getBroadcastStart());
            timeEnd = AppUtils.formatTimestamp(context, channel.getBroadcastEnd());
            timeDay = AppUtils.formatDayDate(channel.getBroadcastStart());

            // Status colour is orange once the broadcast end has passed, transparent when outside
            // the window, and green while running; the past check comes first, so orange wins if
            // both would hold.
            statusView.setVisibility(View.VISIBLE);
            if (AppSettings.isPastTime(channel.getBroadcastEnd())) {
                statusView.setBackgroundColor(context.getResources().getColor(R.color.colorOrange));
            } else if (!AppSettings.isWithinWindow(channel.getBroadcastStart(), channel.getBroadcastEnd())) {
                // Zero is a fully transparent colour, so the stripe stays visible but shows no
                // colour.
                statusView.setBackgroundColor(0);
            } else {
                statusView.setBackgroundColor(context.getResources().getColor(R.color.colorGreen));
            }

            // A running broadcast is labelled as recording when the channel keeps catch-up days
            // and as now otherwise; one ending today gets the today label, and anything else shows
            // its start day. For example, catchupDays 3 on a running show gives the recording
            // text, then " / ", then the start and end times.
            if (AppSettings.isWithinWindow(channel.getBroadcastStart(), channel.getBroadcastEnd())) {
                if (channel.getCatchupDays() > 0) {
                    nowPlaying = context.getResources().getString(R.string.translation_recording);
                } else {
                    nowPlaying = context.getResources().getString(R.string.translation_now);
                }
                // Non-breaking spaces around the dash keep it from starting or ending a wrapped
                // line.
                timeSpannable = new SpannableString(nowPlaying + " / " + timeStart + "\u00A0－\u00A0" + timeEnd);
            } else if (AppUtils.isToday(channel.getBroadcastEnd())) {
                nowPlaying = context.getResources().getString(R.string.translation_today);
                timeSpannable = new SpannableString(nowPlaying + " / " + timeStart + "\u00A0－\u00A0" + timeEnd);
            } else {
                timeSpannable = new SpannableString(timeDay + " / " + timeStart + "\u00A0－\u00A0" + timeEnd);
            }

            return timeSpannable;
        }

        /** Bind click, long click and key listeners for this row. */
        void bindListeners(final Channel channel, final int position) {
            root.setOnClickListener(v -> handleClick(channel, v));
            root.setOnLongClickListener(v -> handleLongClick(channel, v));
            // Key events report the position captured at this bind, not a fresh adapter lookup.
            itemView.setOnKeyListener((view, keyCode, event) -> onItemKey(position, view, keyCode, event));
        }

        /** Bind broadcast title, status, time and row background. */
        void bindContent(Channel channel) {
            // Bind broadcast title
            if (channel.getBroadcastName().isEmpty()) {
                // The broadcast name must be non-null; an empty one shows the not-available text
                // in a dimmer white instead.
                String epgNotAvailable = context.getResources().getString(R.string.epg_not_available);
                titleView.setTextColor(context.getResources().getColor(R.color.colorWhite80NoAlpha));
                titleView.setText(epgNotAvailable);
            } else {
                titleView.setTextColor(Color.WHITE);
                titleView.setText(channel.getBroadcastName());
            }

            // Bind time
            timeView.setText(buildTimeText(channel));

            // Bind background of all fields
            if (highlightEnabled && AppFlags.isBlocked(channel)) {
                // Blocked channels turn red only when a password existed when the adapter was
                // built; the else branch also clears a red background left on a reused holder.
                root.setBackground(ContextCompat.getDrawable(context, R.drawable.cell_background_red));
            } else {
                root.setBackground(ContextCompat.getDrawable(context, R.drawable.cell_background));
            }
        }

    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        View root;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            root = itemView;
        }

        /** Handle channel item click. */
        private void handleClick(Channel channel, View v) {
            listener.onChannelClick(channel);
        }

        /** Forward key events to the listener. */
        private boolean onItemKey(int position, View view, int keyCode, KeyEvent event) {
            return listener.onItemKey(keyCode, event, position);
        }

        /** Bind item. */
        void bind(int position) {
            Channel channel = getItems().get(position);
            // Passing false hides the bottom divider; only the pinned copy bound through
            // bindHeader shows it.
            bindChannelItem(channel, root, false);
            bindListeners(channel, position);
        }

        /** Bind click and key events for channel items. */
        void bindListeners(final Channel channel, final int position) {
            // Channel item click
            if (channel.getViewType() == 2) {
                // Only type-2 channel rows get click and key handling; type-1 headers get no
                // listeners, and since holders are pooled by view type they never inherit any.
                root.setOnClickListener(v -> handleClick(channel, v));
                itemView.setOnKeyListener((view, keyCode, event) -> onItemKey(position, view, keyCode, event));
            }
        }
    }

    public GlobalSearchAdapter(GlobalSearchListener callback) {
        listener = callback;
        highlightEnabled = AppFlags.hasPassword();
    }

    public interface GlobalSearchListener {
        boolean onItemKey(int keyCode, KeyEvent event, int position);
        void onChannelClick(Channel item);
        boolean onChannelLongPress(Channel item);
    }

    /** Bind channel item (used as sticky header and inside group). */
    private void bindChannelItem(Channel channel, View root, boolean fCrop) {
        // Find views
        TextView channelName = root.findViewById(R.id.global_search_channel_name);
        ImageView channelImage = root.findViewById(R.id.global_search_image);
        TextView playlistName = root.findViewById(R.id.global_search_playlist_name);
        View listDividerBottom = root.findViewById(R.id.global_search_divider_bottom);

        // The bottom divider shows only when bindHeader binds the decoration's header view.
        if (fCrop) {
            listDividerBottom.setVisibility(View.VISIBLE);
        } else {
            listDividerBottom.setVisibility(View.GONE);
        }
        // Bind channel logo
        AppSettings.loadChannelLogo(context, 0, channelImage, channel);

        // Bind channel title (favourite highlighted)
        channelName.setText(channel.getName());
        // Favourites get the accent colour; the else branch resets to white so a reused view does
        // not keep it.
        if (AppFlags.isFavourite(channel)) {
            channelName.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            channelName.setTextColor(Color.WHITE);
        }

        // Bind playlist name
        if (showPlaylistName) {
            // The flag is the one captured by the last setItems call.
            playlistName.setVisibility(View.VISIBLE);
            playlistName.setText(channel.getPlaylistName());
        } else {
            playlistName.setVisibility(View.GONE);
        }
    }

    /** Implementation of StickyHeaderListener. */
    @Override
    public boolean isHeader(int itemPosition) {
        // Whether the item at this position is a header
        return getItemViewType(itemPosition) == 1;
    }

    /** Implementation of StickyHeaderListener. */
    @Override
    public int getHeaderLayoutId(int itemPosition) {
        // Return sticky header layout
        return R.layout.content_global_search_list_header;
    }

    /** Implementation of StickyHeaderListener. */
    @Override
    public void bindHeader(View headerView, int itemPosition) {
        // Get channel data
        Channel channel = getItems().get(itemPosition);
        // Binds into the decoration's own header view rather than a holder, so no listeners are
        // attached here.
        bindChannelItem(channel, headerView, true);
    }

    /** Implementation of StickyHeaderListener. */
    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Loop up the possible header position backwards, starting with itemPosition
        int headerPosition = itemPosition;
        // Walks back to the nearest type-1 row: with types [1,0,2,0], position 3 steps through 3,
        // 2, 1 and stops at 0. If no header lies above, the loop reaches -1 and returns 0 even
        // when row 0 is not a header.
        while (!this.isHeader(headerPosition)) {
            if (--headerPosition < 0) {
                headerPosition = 0;
                break;
            }
        }
        return headerPosition;
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Return viewType of item for recycler view
        return getItems().get(position).getViewType();
    }

    public List<Channel> getItems() {
        // Return channels list
        return items == null ? new ArrayList<>() : items;
    }

    public void setItems(List<Channel> items) {

        // Reset the sticky header decoration
        SearchResultsDecoration.reset();

        // Reset the show playlist name settings
        showPlaylistName = AppFlags.isGSSearchInAllPlaylists();

        // Bind the item list and notify recycler view
        this.items = items;
        // The decoration is reset and the flag refreshed before this call, so every rebound row
        // sees the new list and the new showPlaylistName.
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // onCreateViewHolder inflates with this stored context, not the parent's.
        context = recyclerView.getContext();
        this.recyclerView = recyclerView;
    }

    /** Whether the row at this position is shown and holds the focus. */
    public boolean isItemFocused(int position) {
        RecyclerView.ViewHolder holder = recyclerView == null ? null
                : recyclerView.findViewHolderForAdapterPosition(position);
        // Returns false when detached, when the row has no holder because it is off screen, or
        // when focus is elsewhere; hasFocus also counts focus held by a child view.
        return holder != null && holder.itemView.hasFocus();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Update the density
        DensityScaler.applyDensity(context);

        // These casts rely on onCreateViewHolder building HeaderViewHolder for exactly types 1 and
        // 2; changing one mapping without the other throws ClassCastException.
        if (getItemViewType(position) == 1 ||
                getItemViewType(position) == 2) {
            ((HeaderViewHolder) holder).bind(position);
        } else {
            ((ProgramViewHolder) holder).bind(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflate the layout according to the viewType
        View view;
        final LayoutInflater inflater = LayoutInflater.from(context);

        // Types 1 and 2 differ only in layout; any other type, including 0, becomes a broadcast
        // row.
        if (viewType == 1) {
            // Header item
            view = inflater.inflate(R.layout.content_global_search_list_header, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == 2) {
            // Channel item
            view = inflater.inflate(R.layout.content_global_search_list_channel_item, parent, false);
            return new HeaderViewHolder(view);
        } else {
            // Program item (default)
            view = inflater.inflate(R.layout.content_global_search_list_item, parent, false);
            return new ProgramViewHolder(view);
        }
    }

}
