/*
 * Adapts the channel groups of the default playlist for an AbsListView, with name filtering and
 * per-group channel counts. setItems sets the full list and the visible list. When a parental
 * password exists and blocked channels are hidden, setItems also starts loading the playlist's
 * links from the database if the AppFlags store is empty. Each row is bound through
 * GroupViewHolder, and bind decides whether a count must be computed. loadChannelCount then counts
 * unblocked channels off the main thread, caches the result in AppFlags under the group name and
 * re-renders the row. GroupsFilter swaps the visible list, and stopLoading or releaseLoading
 * cancel pending work.
 */
package com.fenvivan.ottplaz.groups;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvivan.R;
import com.fenvivan.ottplaz.GroupNames;
import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.channel.ProgramLinks;
import com.fenvivan.ottplaz.database.PlaylistDatabase;
import com.fenvivan.ottplaz.playlists.Playlist;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.ConfigStore;
import com.fenvivan.ottplaz.utils.DensityScaler;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GroupsAdapter extends ArrayAdapter<Group> implements Filterable {

    /**
     * Holds the subscriptions for the database load and the count jobs. stopLoading clears them
     * and keeps the container usable. releaseLoading disposes it, after which RxJava disposes any
     * newly added subscription at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final AbsListView listView;
    private final Resources resources;
    /**
     * Read once in the constructor; the value 1 selects the grid item layout, and any other value
     * selects the one-row list layout.
     */
    private final int viewMode;
    private Playlist playlistSelection;
    private boolean parentalEnabled;
    /**
     * Links loaded from the database; they stay null until loadGroups finishes, and
     * loadChannelCount does nothing while they are null.
     */
    private List<ProgramLinks> channels;
    /**
     * setItems points this field and visibleItems at the same list; filtering then replaces
     * visibleItems with a subset taken from this field.
     */
    private List<Group> allItems = new ArrayList<>();
    private List<Group> visibleItems = new ArrayList<>();
    private GroupsFilter filter;

    GroupsAdapter(Context context, AbsListView listView) {
        super(context, 0);
        this.listView = listView;
        this.resources = context.getResources();
        this.viewMode = AppSettings.getGroupViewMode(context);
        AppFlags.clearStore();
    }

    @Override
    public int getCount() {
        return getVisibleItems().size();
    }

    public List<Group> getVisibleItems() {
        // Falls back to an empty list so getCount and findSelectedPosition work before any items
        // are set.
        return visibleItems == null ? new ArrayList<>() : visibleItems;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new GroupsFilter();
        }
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Applies the density scaling to the parent's context on every row bind.
        DensityScaler.applyDensity(parent.getContext());

        View view = convertView;
        if (view == null) {
            view = createView(parent);
        }

        // The holder is always the tag set by createView, so recycled views carry their holder
        // with them.
        GroupViewHolder holder = (GroupViewHolder) view.getTag();
        Group item = getItem(position);
        if (item != null) {
            holder.bind(item, holder);
        }

        return view;
    }

    public void stopLoading() {
        if (!disposables.isDisposed())
            disposables.clear();
    }

    public void releaseLoading() {
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    @Override
    public Group getItem(int position) {
        return getVisibleItems().get(position);
    }

    @Override
    public void clear() {
        allItems = new ArrayList<>();
        visibleItems = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Does nothing until the links have loaded; the notifyDataSetChanged in loadGroups then
     * rebinds the rows and retries. Counting runs on the io scheduler and the result is delivered
     * on the main thread.
     */
    private void loadChannelCount(final Group item, final GroupViewHolder holder) {
        if (channels != null) {
            Single.create((SingleEmitter<Group> emitter) -> countChannels(item, emitter)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Group>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onSuccess(Group group) {
                    // The row may have been recycled for another group while counting. For
                    // example, if a holder bound to group 5 is rebound to group 9 first, the
                    // result for group 5 is dropped and not cached, so group 5 is counted again on
                    // its next bind.
                    if (holder.itemId == group.getId()) {
                        AppFlags.setInt(group.getName(), group.getChannelCount());
                        holder.render(group, false);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }
            });
        }
    }

    private View createView(ViewGroup parent) {
        int layoutId = viewMode == 1
            ? R.layout.content_group_grid_item
            : R.layout.content_group_list_item_one_row;
        View view = LayoutInflater.from(parent.getContext())
            .inflate(layoutId, parent, false);
        view.setTag(new GroupViewHolder(view));
        return view;
    }

    /**
     * If the group name already has a cached count, no counting is done and the group is emitted
     * unchanged.
     */
    private void countChannels(Group parent, SingleEmitter<Group> emitter) {
        if (!emitter.isDisposed()) {
            if (!AppFlags.hasKey(parent.getName())) {
                int count = 0;

                // A group whose stored position equals 1 is not counted, so its count is set to 0.
                if (ConfigStore.getChannelPosition(playlistSelection.getSource(), parent.getName()) != 1) {
                    // count the unblocked channels of all groups
                    if (parent.getName().equals("televizo-all")) {
                        // The all-channels group counts every link. Each link is rebuilt into a
                        // Channel so AppFlags can check its block state: logo URL as playlist
                        // source, title as name, subtitle as source, URL as group name. For
                        // example, 3 links with 1 blocked give a count of 2.
                        for (ProgramLinks links : channels) {
                            Channel channel = Channel.builder()
                                .playlistSource(links.getLogoUrl())
                                .name(links.getTitle())
                                .source(links.getSubtitle())
                                .groupName(links.getUrl())
                                .build();
                            if (!AppFlags.isBlocked(channel)) {
                                count++;
                            }
                        }
                    } else {
                        // count the unblocked channels of this group
                        for (ProgramLinks links : channels) {
                            // Other groups count only the links whose URL equals the group's name.
                            if (links.getUrl().equals(parent.getName())) {
                                Channel channel = Channel.builder()
                                    .playlistSource(links.getLogoUrl())
                                    .name(links.getTitle())
                                    .source(links.getSubtitle())
                                    .groupName(links.getUrl())
                                    .build();
                                if (!AppFlags.isBlocked(channel)) {
                                    count++;
                                }
                            }
                        }
                    }
                }

                // The count is written onto the shared Group object, which render falls back on
                // when blocked channels are not hidden.
                parent.setChannelCount(count);
            }

            emitter.onSuccess(parent);
        }
    }

    private void loadGroupsFromDb(SingleEmitter<List<ProgramLinks>> emitter) {
        if (!emitter.isDisposed()) {
            // Requires playlistSelection, which setItems assigns before it calls loadGroups.
            emitter.onSuccess(PlaylistDatabase.getInstance(getContext()).getChannelDao()
                .getProgramLinks(playlistSelection.getId()));
        }
    }

    private void loadGroups() {
        // Clears the old links so no count uses them while the new ones load.
        channels = null;
        Single.create((SingleEmitter<List<ProgramLinks>> emitter) -> loadGroupsFromDb(emitter))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<ProgramLinks>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onSuccess(List<ProgramLinks> linksList) {
                channels = linksList;
                // Rebinding the visible rows lets the rows that need a count start counting now
                // that the links are present.
                notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    private void restoreScroll(int position, Parcelable restoreInstance) {
        // Positions 0 and 1 never scroll the list; only focus is requested. A higher position
        // restores the saved list state when one is given and the setting allows it, and otherwise
        // selects the row.
        if (position > 1) {
            // try to restore the scroll position
            if (restoreInstance != null && AppSettings.isCurrentGroupLayoutPosition()) {
                listView.onRestoreInstanceState(restoreInstance);
            } else {
                // scroll to the group item
                listView.setSelection(position);
            }
        }
        listView.requestFocus();
    }

    /**
     * Searches the visible list first by the current group's id and then by its name. No match, or
     * an empty current name, returns 0, which restoreScroll treats as no scroll.
     */
    private int findSelectedPosition() {
        long groupId = AppSettings.getCurrentGroup().getId();
        String name = AppSettings.getCurrentGroup().getName();

        // no selection without a current group name
        if (name.isEmpty()) {
            return 0;
        }

        int position = 0;
        for (Group group : getVisibleItems()) {
            if (group.getId() == groupId) {
                return position;
            }
            position++;
        }

        position = 0;
        for (Group group : getVisibleItems()) {
            if (group.getName().equals(name)) {
                return position;
            }
            position++;
        }

        return 0;
    }

    public void restoreSelection(Parcelable restoreInstance) {
        restoreScroll(findSelectedPosition(), restoreInstance);
    }

    /**
     * The parental state and the default playlist are read only here, so a change to either needs
     * another call to take effect.
     */
    public void setItems(List<Group> items) {
        allItems = items;
        visibleItems = items;
        notifyDataSetChanged();
        playlistSelection = AppSettings.getDefaultPlaylist();

        parentalEnabled = AppFlags.hasPassword();
        if (parentalEnabled && ConfigStore.isHideBlockedChannels()) {
            // The links are loaded only while the AppFlags store is empty.
            if (AppFlags.isStoreEmpty()) {
                loadGroups();
            }
        }
    }

    private class GroupsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Group> filterList;

            String filterString = constraint.toString();
            // An empty constraint restores the full list itself, not a copy.
            if (filterString.isEmpty()) {
                filterList = allItems;
            } else {
                filterList = new ArrayList<>();
                for (Group of : allItems) {
                    String groupName = of.getName();
                    // The all-channels and favourites groups are matched by their localized
                    // display names rather than by their internal ids.
                    if (groupName.equals("televizo-all")) {
                        groupName = GroupNames.getAllChannelsName(getContext());
                    } else if (groupName.equals("televizo-fav")) {
                        groupName = GroupNames.getFavoritesName(getContext());
                    }

                    // Matches are case-insensitive substring tests, using the default locale's
                    // lowercasing.
                    if (groupName.toLowerCase().contains(filterString.toLowerCase()))
                        filterList.add(of);
                }
            }

            FilterResults results = new FilterResults();
            results.values = filterList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            // Filter calls this on the main thread after performFiltering has run on a worker
            // thread.
            applyFilteredList((List<Group>) filterResults.values);
        }
    }

    private void applyFilteredList(List<Group> filtered) {
        visibleItems = filtered;
        notifyDataSetChanged();
        // Every filter result resets the list to the top.
        listView.setSelectionFromTop(0, 0);
    }

    private class GroupViewHolder {

        private final TextView nameView;
        private final TextView countView;
        private final FrameLayout backgroundView;
        private final ProgressBar progressBar;

        /**
         * Id of the group this row currently shows; the count callback checks it before updating
         * the row.
         */
        long itemId;

        private GroupViewHolder(View view) {
            this.nameView = view.findViewById(R.id.list_name);
            this.countView = view.findViewById(R.id.list_more);
            this.backgroundView = view.findViewById(R.id.list_background);
            this.progressBar = view.findViewById(R.id.list_progress);
        }

        private void bind(Group group, GroupViewHolder holder) {
            holder.itemId = group.getId();

            // No count is needed when parental control is off, when blocked channels are not
            // hidden, for the all-channels group when its count is hidden, or for favourites. A
            // group that already has a cached count is also drawn directly.
            boolean dontCount = !parentalEnabled || !ConfigStore.isHideBlockedChannels()
                || (group.getName().equals("televizo-all") && ConfigStore.isHideAllChannelsCount())
                || group.getName().equals("televizo-fav");
            if (dontCount || AppFlags.hasKey(group.getName())) {
                holder.render(group, false);
            } else {
                // Shows a spinner in place of the count until loadChannelCount finishes.
                holder.render(group, true);
                loadChannelCount(group, holder);
            }
        }

        private void render(Group group, boolean loading) {
            nameView.setText(AppUtils.resolveGroupName(getContext(), group.getName()));

            nameView.setTextColor(group.getName().equals("televizo-fav") 
                ? resources.getColor(R.color.colorAccent) : -1);

            // The red cell background marks a group whose stored position equals 1, but only while
            // parental control is on.
            int bgRes = (parentalEnabled && ConfigStore.getChannelPosition(playlistSelection.getSource(), group.getName()) == 1)
                ? R.drawable.cell_background_red : R.drawable.cell_background;
            backgroundView.setBackground(ContextCompat.getDrawable(getContext(), bgRes));
            
            if (loading) {
                // While loading, the count text is set but kept invisible, and the progress bar
                // takes its place.
                countView.setText(String.valueOf(group.getChannelCount()));
                countView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                // Favourites never show a count. The all-channels group hides its count only with
                // parental control on and the hide-all-count setting enabled.
                boolean hideCount = group.getName().equals("televizo-fav")
                    || (group.getName().equals("televizo-all") && parentalEnabled && ConfigStore.isHideAllChannelsCount());
                if (hideCount) {
                    countView.setText("");
                } else {
                    // With blocked channels hidden, the count comes from the AppFlags cache filled
                    // by loadChannelCount; otherwise the group's own count is used.
                    int count = (parentalEnabled && ConfigStore.isHideBlockedChannels())
                        ? AppFlags.getInt(group.getName()) : group.getChannelCount();
                    countView.setText(String.valueOf(count));
                }
                progressBar.setVisibility(View.INVISIBLE);
                countView.setVisibility(View.VISIBLE);
            }
        }
    }
}
