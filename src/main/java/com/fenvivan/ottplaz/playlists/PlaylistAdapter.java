/*
 * Binds Playlist objects to RecyclerView rows in one of two modes fixed at construction. In mode
 * 0, rows show enabled/playable state and last update time, and a click opens a playlist activity
 * with the playlist as JSON. Any other mode gives main-menu rows that mark the default playlist,
 * and a click makes that playlist the default and refreshes MainActivity. onCreateViewHolder and
 * onBindViewHolder branch on the same listMode, so the view ids looked up during binding exist in
 * the inflated layout. The caller's list is held and refilled in place by replacePlaylists.
 */
package com.fenvivan.ottplaz.playlists;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvivan.R;
import com.fenvivan.ottplaz.MainActivity;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.DimensionUtils;
import com.google.gson.Gson;

import java.util.List;

/**
 * PlaylistAdapter is responsible for displaying playlists, either as the editable list of
 * available playlists (list mode 0) or as the playlist list in the App main menu.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {

    /**
     * ViewHolder is responsible for storing the root view of a playlist item.
     */
    static class PlaylistViewHolder extends RecyclerView.ViewHolder {

        /**
         * Same view as itemView, kept so binding can look up child views by id.
         */
        View rootView;

        PlaylistViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }
    }

    private final Activity activity;

    /**
     * The caller's own list: replacePlaylists clears and refills it, so the caller sees those
     * changes. If it is null, no rows are shown.
     */
    private final List<Playlist> playlists;

    /**
     * 0 selects the editable-list layout and click behaviour; every other value selects the
     * main-menu layout and behaviour.
     */
    private final int listMode;

    public PlaylistAdapter(Activity activity, List<Playlist> playlists, int listMode) {
        this.playlists = playlists;
        this.activity = activity;
        this.listMode = listMode;
    }

    /**
     * This method is responsible for opening the saved playlists when user clicks.
     *
     * @param currentPlaylist current clicked playlist
     * @param view            clicked view
     */
    private void openPlaylist(Playlist currentPlaylist, View view) {
        Intent i;
        // The login field picks the activity: an empty xcLogin opens SrcPlaylistActivity, and any
        // other value opens XCPlaylistActivity.
        if (currentPlaylist.getXcLogin().isEmpty()) {
            i = new Intent(activity, SrcPlaylistActivity.class);
        } else {
            i = new Intent(activity, XCPlaylistActivity.class);
        }
        // The whole playlist, id included, travels as a Gson JSON string under "playlist_data", so
        // the receiving activity must parse it with the same field names.
        i.putExtra("playlist_data", new Gson().toJson(currentPlaylist, Playlist.class));
        activity.startActivity(i);
    }

    /**
     * Handle clicks on the playlist cell.
     *
     * @param currentPlaylist current clicked playlist
     * @param view            clicked view
     */
    private void onPlaylistClicked(Playlist currentPlaylist, View view) {
        applyPlaylist(currentPlaylist);
    }

    /**
     * Load contents for the selected playlist.
     *
     * @param currentPlaylist current selected playlist
     */
    private void applyPlaylist(Playlist currentPlaylist) {
        // This only schedules a rebind, which runs on a later layout pass after setDefaultPlaylist
        // below, so the default marker moves to this playlist.
        notifyDataSetChanged();
        // Playlists are told apart by source alone here. Switching to a different source drops
        // state tied to the old one: the AppFlags store (only when a password is set) and the last
        // opened group and channel. Reapplying the same source keeps them.
        if (!AppSettings.getDefaultPlaylist().getSource().equals(currentPlaylist.getSource())) {
            if (AppFlags.hasPassword()) {
                AppFlags.clearStore();
            }
            AppSettings.clearLastOpenedGroup();
            AppSettings.clearLastOpenedChannel();
        }
        AppSettings.setDefaultPlaylist(currentPlaylist);
        // The current group and its layout position are cleared on every apply, even when the
        // source is unchanged.
        AppSettings.clearCurrentGroup();
        AppSettings.clearCurrentGroupLayoutPosition();

        // Only inside MainActivity, this clears its disposables, runs the playlist popup button's
        // click handler and then reloads the content.
        if (activity instanceof MainActivity) {
            MainActivity ma = (MainActivity) activity;
            // The clear is skipped when disposables is null or already disposed.
            if (ma.disposables != null && !ma.disposables.isDisposed()) {
                ma.disposables.clear();
            }
            ma.binding.playlistPopupButton.callOnClick();
            ma.refreshContent();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return playlists == null ? 0 : playlists.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistViewHolder holder, int position) {
        final Playlist currentPlaylist = playlists.get(position);
        TextView name;
        TextView src;
        if (listMode == 0) {
            name = holder.rootView.findViewById(R.id.available_list_name);
            src = holder.rootView.findViewById(R.id.available_list_src);
            TextView lastUpdated = holder.rootView.findViewById(R.id.available_list_last_updated);

            // The red background marks a playlist that is disabled or whose source
            // AppSettings.isPlayable rejects. Both checks must pass for the normal background.
            if (currentPlaylist.isEnabled() && AppSettings.isPlayable(activity, currentPlaylist.getSource())) {
                holder.rootView.setBackground(ContextCompat.getDrawable(activity, R.drawable.cell_background));
            } else {
                holder.rootView.setBackground(ContextCompat.getDrawable(activity, R.drawable.cell_background_red));
            }

            long lastUpdatedInt = currentPlaylist.getLastUpdated();
            // A value of 0 or less means never updated, so the label is hidden and src gets 8dp
            // bottom padding instead. Both branches set the padding because recycled rows would
            // otherwise keep the previous row's value.
            if (lastUpdatedInt > 0) {
                String lastUpdatedStr = AppUtils.formatDateTime(activity, lastUpdatedInt);
                lastUpdated.setVisibility(View.VISIBLE);
                lastUpdated.setText(activity.getString(R.string.app_last_updated, lastUpdatedStr));
                src.setPaddingRelative(0, 0, 0, 0);
            } else {
                lastUpdated.setVisibility(View.GONE);
                src.setPaddingRelative(0, 0, 0, DimensionUtils.dpToPx(activity, 8.0F));
            }

            holder.rootView.setOnClickListener(view -> openPlaylist(currentPlaylist, view));
        } else {
            name = holder.rootView.findViewById(R.id.playlist_list_name);
            src = holder.rootView.findViewById(R.id.playlist_list_src);
            ImageView image = holder.rootView.findViewById(R.id.playlist_list_image);

            // Hiding src moves the 8dp gap onto the name's bottom margin. Both branches set
            // visibility and margin because holders are reused.
            if (AppSettings.isHidePlaylistUrlOnMainScreen()) {
                src.setVisibility(View.GONE);
                ConstraintLayout.LayoutParams nameParams = (ConstraintLayout.LayoutParams) name.getLayoutParams();
                nameParams.bottomMargin = DimensionUtils.dpToPx(activity, 8.0F);
            } else {
                src.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams nameParams = (ConstraintLayout.LayoutParams) name.getLayoutParams();
                nameParams.bottomMargin = 0;
            }

            // A row is marked as default only when both name and source match the stored default.
            // applyPlaylist, by contrast, compares source alone.
            if (AppSettings.getDefaultPlaylist().getName().equals(currentPlaylist.getName()) && AppSettings.getDefaultPlaylist().getSource().equals(currentPlaylist.getSource())) {
                image.setVisibility(View.VISIBLE);
                image.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_20_default));
            } else {
                image.setVisibility(View.GONE);
            }

            // In menu mode a click applies the playlist instead of opening it for editing.
            holder.rootView.setOnClickListener(view -> onPlaylistClicked(currentPlaylist, view));
        }
        // name and src point to the current mode's own views, so these two lines serve both
        // layouts.
        name.setText(currentPlaylist.getName());
        src.setText(currentPlaylist.getSource());
    }

    @NonNull
    @Override
    public PlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // The layout must match the mode, since onBindViewHolder looks up ids that exist only in
        // the corresponding layout.
        if (listMode == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_playlist_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_playlist_list_item, parent, false);
        }
        return new PlaylistViewHolder(view);
    }

    /**
     * Refills the held list in place, because the field is final and shared with the caller. A
     * null newPlaylists leaves it empty. If the adapter was built with a null list, nothing is
     * stored and only the refresh happens.
     */
    public void replacePlaylists(List<Playlist> newPlaylists) {
        if (playlists != null) {
            playlists.clear();
            if (newPlaylists != null) {
                playlists.addAll(newPlaylists);
            }
        }
        notifyDataSetChanged();
    }

}
