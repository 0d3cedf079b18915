/*
 * Supplies channel rows to an AbsListView in one of several layouts picked by layoutMode, and
 * filters them by name. setChannels stores the full list and makes it the visible list;
 * ChannelFilter narrows channels into filteredChannels, which getCount, getItem and getView read.
 * Each getView binds the row's text at once through ChannelViewHolder, then fetches current
 * programme data off the main thread and finishes the row on the main thread. The pending fetches
 * share disposables, which callers can empty with cancelPendingLoads or end with
 * releasePendingLoads.
 */
package com.fenvivan.ottplaz.channel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvivan.R;
import com.fenvivan.ottplaz.channelDetails.ChannelDetailsActivity;
import com.fenvivan.ottplaz.m3u.PlaylistLoader;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AppUtils;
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
import java.util.concurrent.TimeUnit;

public class ChannelListAdapter extends ArrayAdapter<Channel> implements Filterable {

	private final Activity activity;
	/**
	 * One Intent instance is reused for every channel_item_loaded broadcast, both from an empty
	 * setChannels and from the first row that finishes loading.
	 */
	private final Intent channelLoadedIntent = new Intent("channel_item_loaded");
	/**
	 * channels is the full list and filteredChannels the part shown; after setChannels or an empty
	 * filter both fields point to the same list object.
	 */
	private List<Channel> channels = new ArrayList<>();
	private List<Channel> filteredChannels = new ArrayList<>();
	/**
	 * Holds the in-flight detail loads of all rows so they can be cancelled together; each load
	 * removes itself when it ends.
	 */
	private final CompositeDisposable disposables = new CompositeDisposable();
	/**
	 * Set when the first row finishes loading details, so that row path broadcasts only once per
	 * adapter; an empty setChannels sends its broadcast without setting this.
	 */
	private boolean broadcastSent;

	/**
	 * Picks the row layout in createItemView (1, 2 and 3 are grid layouts, any other value the
	 * list layout) and which parts bindTexts and onDetailsLoaded fill.
	 */
	private final int layoutMode;
	private final String listName;
	/**
	 * These flags are read once from AppFlags in the constructor, so a settings change reaches the
	 * rows only through a new adapter; showNumber, showLogo and showArchive are only handed on to
	 * AppSettings.buildChannelTitle.
	 */
	private final boolean hideAdult;
	private final boolean showTranslation;
	private final boolean showNumber;
	private final boolean showLogo;
	private final boolean showArchive;
	private final AbsListView listView;

	private ChannelFilter filter;
	/**
	 * Set by markAsFavorites and never cleared; it makes bindTexts append the playlist name and
	 * swap the probe's group for favourite rows.
	 */
	private boolean favoritesMode;

	public ChannelListAdapter(Activity activity, String listName, int layoutMode, AbsListView listView) {
		super(activity, 0);
		this.activity = activity;
		this.layoutMode = layoutMode;
		this.listName = listName;
		this.hideAdult = AppFlags.hasPassword();
		this.showTranslation = AppFlags.isFavouritesFromAllPlaylists();
		this.showNumber = AppFlags.isDisplayChannelNumbers(activity);
		this.showLogo = AppFlags.isStartNumbersFromOne(activity);
		this.showArchive = AppFlags.isShowNumbersOnlyInFavourites(activity);
		this.listView = listView;

		this.favoritesMode = false;
		this.broadcastSent = false;
		// Layout mode 3 is the poster grid
		listView.setDrawSelectorOnTop(layoutMode == 3);
		// Builds the ChannelFilter now; getFilter returns this same instance from then on.
		getFilter();
	}

	/**
	 * Called from publishResults on the main thread; it jumps back to the first row because old
	 * scroll positions do not match the new list.
	 */
	private void setFilteredItems(List<Channel> channels) {
		this.filteredChannels = channels;
		notifyDataSetChanged();

		listView.setSelectionFromTop(0, 0);
	}

	private View createItemView(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view;

		switch (getLayoutMode()) {
			case 1:
				view = inflater.inflate(R.layout.content_channel_grid_item_large, parent, false);
				break;
			case 2:
				view = inflater.inflate(R.layout.content_channel_grid_item_small, parent, false);
				break;
			case 3:
				view = inflater.inflate(R.layout.content_channel_grid_item_poster, parent, false);
				break;
			default:
				view = inflater.inflate(R.layout.content_channel_list_item, parent, false);
				break;
		}

		// Each new row view carries its holder as tag, so getView can reuse the holder when the
		// view is recycled.
		view.setTag(new ChannelViewHolder(view));
		return view;
	}

	/**
	 * Finds the current channel's index in the visible list, first by id and, if no id matches, by
	 * source URL; it returns 0 when nothing matches or the current channel's source is empty.
	 * Example: visible ids [7, 9, 4] with current id 9 give 1; if the id is absent but the source
	 * equals the third item's, the result is 2.
	 */
	private int findSelectedPosition() {
		final long currentChannelId = AppSettings.getCurrentChannel().getId();
		final String currentChannelUrl = AppSettings.getCurrentChannel().getSource();
		int selectedPosition = 0;

		if (currentChannelUrl.isEmpty()) return selectedPosition;

		for (Channel channel : getChannels()) {
			if (channel.getId() == currentChannelId) {
				return selectedPosition;
			}
			selectedPosition++;
		}
		// The second pass by source finds the channel when the same stream is listed under a
		// different id.
		selectedPosition = 0;
		for (Channel channel : getChannels()) {
			if (channel.getSource().equals(currentChannelUrl)) {
				return selectedPosition;
			}
			selectedPosition++;
		}
		return 0;
	}

	private void restorePosition(int selectedPosition, Parcelable savedState) {
		// The saved list state is used only when one was given and
		// AppSettings.isCurrentChannelLayoutPosition() is true; otherwise the list scrolls to the
		// computed index.
		if (savedState != null && AppSettings.isCurrentChannelLayoutPosition()) {
			listView.onRestoreInstanceState(savedState);
		} else {
			listView.setSelection(selectedPosition);
		}
	}

	public void markAsFavorites() {
		// Only rows bound after this call see it.
		this.favoritesMode = true;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public void clear() {
		channels = new ArrayList<>();
		filteredChannels = new ArrayList<>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Counts only the visible channels; ArrayAdapter's own item storage is not read.
		return getChannels().size();
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ChannelFilter();
		}
		return filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DensityScaler.applyDensity(parent.getContext());

		if (convertView == null) {
			convertView = createItemView(parent);
		}

		// The holder was stored as tag in createItemView, so recycled views skip the view lookups.
		ChannelViewHolder holder = (ChannelViewHolder) convertView.getTag();
		Channel channel = getItem(position);
		// getItem throws for an out-of-range position rather than returning null, so this check
		// only skips null entries in the list.
		if (channel != null) {
			holder.bind(channel);
		}

		return convertView;
	}

	public void cancelPendingLoads() {
		if (!disposables.isDisposed()) {
			// clear disposes the pending loads but leaves the container usable for later binds.
			disposables.clear();
		}
	}

	public void releasePendingLoads() {
		if (!disposables.isDisposed()) {
			// After dispose, every load added later is disposed as soon as it subscribes, so rows
			// bound afterwards never complete; this is meant for when the adapter is finished.
			disposables.dispose();
		}
	}

	public List<Channel> getChannels() {
		// A null visible list yields a fresh empty list each time, so changes made to the returned
		// list are then lost.
		if (filteredChannels == null) {
			return new ArrayList<>();
		}
		return filteredChannels;
	}

	@Override
	public Channel getItem(int position) {
		return getChannels().get(position);
	}

	public int getLayoutMode() {
		return this.layoutMode;
	}

	public void removeChannel(Channel channel) {
		// Removing from both lists keeps the channel gone after the filter changes.
		channels.remove(channel);
		filteredChannels.remove(channel);
		notifyDataSetChanged();
	}

	public void restoreScroll(Parcelable savedState) {
		// The current channel's index is computed first so restorePosition has a fallback when no
		// saved state applies.
		int selectedPosition = findSelectedPosition();
		restorePosition(selectedPosition, savedState);
	}

	public void setChannels(List<Channel> channels) {
		// Drops any filter result: both fields now point to the given list. An empty list sends
		// channel_item_loaded here because no row will bind to send it; a null list throws at
		// isEmpty.
		this.channels = channels;
		this.filteredChannels = channels;
		if (channels.isEmpty()) {
			LocalBroadcastManager.getInstance(activity).sendBroadcast(channelLoadedIntent);
		}
		notifyDataSetChanged();
	}

	private class ChannelFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Runs on the Filter worker thread. Matching is a case-insensitive substring test on
			// the name, so "news" keeps "World NEWS"; an empty constraint returns the full list
			// object itself.
			String filterString = constraint.toString();
			List<Channel> filteredChannels;
			if (filterString.isEmpty()) {
				filteredChannels = channels;
			} else {
				filteredChannels = new ArrayList<>();
				for (Channel channel : channels) {
					if (channel.getName().toLowerCase().contains(filterString.toLowerCase())) {
						filteredChannels.add(channel);
					}
				}
			}

			FilterResults filterResults = new FilterResults();
			filterResults.values = filteredChannels;
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the main thread; the cast holds because performFiltering always stores a
			// List<Channel>.
			setFilteredItems((List<Channel>) results.values);
		}
	}

	/**
	 * Lives in a row view's tag and is rebound as the view is recycled; boundChannelId records
	 * which channel the row shows now, so late results for an earlier channel are dropped.
	 */
	private class ChannelViewHolder {
		private LinearLayout loaderLayout;
		private TextView nameView;
		private ImageView logoView;
		private ImageView archiveBadge;
		private TextView epgView;
		private View progressView;
		private ProgressBar loaderProgress;
		private FrameLayout backgroundLayout;
		private View itemView;
		private long boundChannelId = -1;

		/**
		 * One Runnable per holder, so removeCallbacks in onDetailsLoaded cancels exactly the task
		 * posted in bindTexts.
		 */
		Runnable showLoaderTask = this::showLoader;

		private ChannelViewHolder(View itemView) {
			this.itemView = itemView;
			loaderLayout = itemView.findViewById(R.id.channel_item_loader);
			nameView = itemView.findViewById(R.id.channel_name_channel_list);
			logoView = itemView.findViewById(R.id.channel_image_channel_list);
			archiveBadge = itemView.findViewById(R.id.archive_badge_channel_list);
			epgView = itemView.findViewById(R.id.translation_name_channel_list);
			progressView = itemView.findViewById(R.id.progress_channel_list);
			loaderProgress = itemView.findViewById(R.id.channel_item_loader_progress);
			backgroundLayout = itemView.findViewById(R.id.channel_item_background_view);
		}

		private void showLoader() {
			if (loaderProgress != null) {
				loaderProgress.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Runs on a computation thread and emits whatever PlaylistLoader.applyCurrentProgram
		 * returns for the channel, unless the load was already cancelled.
		 */
		private void loadLogo(Channel channel, SingleEmitter<Channel> emitter) {
			if (!emitter.isDisposed()) {
				emitter.onSuccess(PlaylistLoader.applyCurrentProgram(this.itemView.getContext(), channel));
			}
		}

		/**
		 * Turns the elapsed share of the programme into a pixel width of the row: the percent is
		 * integer-divided first, then scaled by the row width. Example: started 900 s ago, 3600 s
		 * long, row 480 px wide gives 900*100/3600 = 25, then 25*480/100 = 120 px. Not yet
		 * started, zero duration or a zero-width row give 0, which is raised to 1 px.
		 */
		int calcProgressWidth(long startBroadcast, long durationBroadcastInSeconds) {
			int progressWidthPercent;
			long broadcastProgress = AppUtils.nowSeconds() - startBroadcast;
			if (broadcastProgress > 0 && durationBroadcastInSeconds > 0) {
				progressWidthPercent = (int) ((broadcastProgress * 100 / durationBroadcastInSeconds) * this.itemView.getWidth() / 100);
			} else {
				progressWidthPercent = 0;
			}
			if (progressWidthPercent <= 0) {
				progressWidthPercent = 1;
			}
			return progressWidthPercent;
		}

		void bindTexts(Channel channel) {
			// The spinner stays hidden and only appears after 500 ms unless onDetailsLoaded
			// cancels it first, so fast loads never flash it.
			loaderProgress.setVisibility(View.INVISIBLE);
			loaderProgress.postDelayed(showLoaderTask, 500L);
			loaderLayout.setVisibility(View.VISIBLE);

			String channelTitle = AppSettings.buildChannelTitle(channel, listName, showNumber, showLogo, showArchive);

			CharSequence nameText = channelTitle;
			// Appends " (playlist)" and tints that part. Example: title "News" (length 4) becomes
			// "News (Main)", and the span runs from index 5 to 11, covering "(Main)".
			if (showTranslation && (listName.equals("televizo-fav") || favoritesMode)) {
				String titleWithPlaylist = channelTitle.concat(" (").concat(channel.getPlaylistName().concat(")"));
				int start = channelTitle.length() + 1;
				int end = titleWithPlaylist.length();
				nameText = AppUtils.buildColoredSpan(titleWithPlaylist, start, end, itemView.getResources().getColor(R.color.colorWhiteHalf));
			}
			nameView.setText(nameText);
			// Every layout except the plain list (mode 0)
			if (getLayoutMode() != 0) {
				if (showTranslation && listName.equals("televizo-fav")) {
					nameView.setLines(3);
				} else {
					nameView.setLines(2);
				}
			}

			if (!listName.equals("televizo-fav")) {
				// Favourite status is asked about a Channel built with only these four fields of
				// this row's channel.
				Channel favoriteProbe = Channel
						.builder()
						.playlistSource(channel.getPlaylistSource())
						.name(channel.getName())
						.groupName(channel.getGroupName())
						.source(channel.getSource())
						.build();

				// For a row whose group is that list name, the probe takes the first name from
				// getGroupNamesFoundForChannel() when there is one.
				if (favoritesMode && channel.getGroupName().equals("televizo-fav")) {
					if (!channel.getGroupNamesFoundForChannel().isEmpty()) {
						favoriteProbe.setGroupName(channel.getGroupNamesFoundForChannel().get(0));
					}
				}

				if (AppFlags.isFavourite(favoriteProbe)) {
					nameView.setTextColor(itemView.getResources().getColor(R.color.colorAccent));
				} else {
					nameView.setTextColor(Color.WHITE);
				}
			} else {
				// Rows of that list are always drawn in white.
				nameView.setTextColor(Color.WHITE);
			}

			// Small grid (mode 2) and poster (mode 3) layouts show no programme line
			if (!(getLayoutMode() == 2 || getLayoutMode() == 3)) {
				if (!channel.getBroadcastName().isEmpty()) {
					epgView.setText(channel.getBroadcastName());
				} else {
					epgView.setText(R.string.epg_not_available);
				}
				// The bar stays hidden until onDetailsLoaded has the programme times, so a
				// recycled view does not keep the previous channel's bar.
				progressView.setVisibility(View.INVISIBLE);
			}
			if (layoutMode == 3) backgroundLayout.setForeground(null);

			// Background priority: the channel playing in ChannelDetailsActivity (same name and
			// source as the current channel), then a blocked channel when a password is set, then
			// the default cell.
			if (activity instanceof ChannelDetailsActivity
					&& AppSettings.getCurrentChannel().getName().equals(channel.getName())
					&& AppSettings.getCurrentChannel().getSource().equals(channel.getSource())) {
				backgroundLayout.setBackground(ContextCompat.getDrawable(this.itemView.getContext(), R.drawable.cell_background_playing));
			} else if (hideAdult && AppFlags.isBlocked(channel)) {
				backgroundLayout.setBackground(ContextCompat.getDrawable(this.itemView.getContext(), R.drawable.cell_background_red));
			} else {
				backgroundLayout.setBackground(ContextCompat.getDrawable(this.itemView.getContext(), R.drawable.cell_background));
			}

			if (channel.getCatchupDays() > 0) {
				archiveBadge.setVisibility(View.VISIBLE);
			} else {
				archiveBadge.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Records the channel before the load starts, then runs loadLogo on a computation thread
		 * after a 16 ms delay and delivers the result on the main thread. Each subscription sits
		 * in disposables until it ends, so cancelPendingLoads can drop every pending load.
		 */
		void loadDetails(Channel channel) {
			this.boundChannelId = channel.getId();

			Single.<Channel>create(emitter -> loadLogo(channel, emitter))
					.delay(16, TimeUnit.MILLISECONDS)
					.subscribeOn(Schedulers.computation())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new SingleObserver<Channel>() {
						private Disposable disposable;

						@Override
						public void onSubscribe(Disposable d) {
							disposable = d;
							disposables.add(d);
						}

						@Override
						public void onSuccess(Channel channelLogo) {
							// delete removes the finished subscription without disposing it again.
							disposables.delete(disposable);
							// The view may have been recycled for another channel meanwhile
							if (ChannelViewHolder.this.boundChannelId == channel.getId()) {
								// Copies the programme data onto the list's own Channel object, so
								// a later bindTexts of it shows the programme name at once; an
								// image the channel already has is kept.
								channel.setEpgChannelId(channelLogo.getEpgChannelId());
								channel.setEpgTimeOffset(channelLogo.getEpgTimeOffset());
								channel.setBroadcastName(channelLogo.getBroadcastName());
								channel.setBroadcastDescription(channelLogo.getBroadcastDescription());
								channel.setBroadcastStart(channelLogo.getBroadcastStart());
								channel.setBroadcastEnd(channelLogo.getBroadcastEnd());
								channel.setBroadcastDurationInSeconds(channelLogo.getBroadcastDurationInSeconds());
								if (channel.getImage().isEmpty()) {
									channel.setImage(channelLogo.getImage());
								}
								onDetailsLoaded(channel);
							}
						}

						@Override
						public void onError(Throwable e) {
							disposables.delete(disposable);
							if (ChannelViewHolder.this.boundChannelId == channel.getId()) {
								onDetailsLoaded(channel);
							}
						}
					});
		}

		void bind(Channel channel) {
			// bindTexts must run first: it resets the row and posts the spinner task that
			// loadDetails' completion removes.
			bindTexts(channel);
			loadDetails(channel);
		}

		void onDetailsLoaded(Channel channel) {
			// The adapter's layout mode is passed on with the target view.
			AppSettings.loadChannelLogo(activity, layoutMode, logoView, channel);

			if (!(getLayoutMode() == 2 || getLayoutMode() == 3)) {
				if (!channel.getBroadcastName().isEmpty()) {
					epgView.setTextColor(itemView.getContext().getResources().getColor(R.color.colorAccent));
					epgView.setText(channel.getBroadcastName());
				} else {
					epgView.setTextColor(itemView.getContext().getResources().getColor(R.color.colorWhite80NoAlpha));
				}

				long startBroadcast = channel.getBroadcastStart();
				long durationBroadcastInSeconds = channel.getBroadcastDurationInSeconds();
				// Either a start time or a duration shows the bar; missing values end up as
				// calcProgressWidth's 1 px minimum.
				if (startBroadcast > 0 || durationBroadcastInSeconds > 0) {
					progressView.setVisibility(View.VISIBLE);
					int progressWidth = calcProgressWidth(startBroadcast, durationBroadcastInSeconds);
					ConstraintLayout.LayoutParams progressViewParams = (ConstraintLayout.LayoutParams) progressView.getLayoutParams();
					progressViewParams.width = progressWidth;
					progressView.setLayoutParams(progressViewParams);
				}
			}

			loaderProgress.removeCallbacks(showLoaderTask);
			loaderLayout.setVisibility(View.INVISIBLE);

			// Only the first row to finish in this adapter's lifetime sends the broadcast.
			if (!broadcastSent) {
				LocalBroadcastManager.getInstance(itemView.getContext()).sendBroadcast(channelLoadedIntent);
				broadcastSent = true;
			}
		}
	}
}
