/*
 * Supplies channel rows in a single list layout to a RecyclerView and lets the user reorder them
 * by dragging. setChannels diffs the old and new lists with ChannelDiffCallback and makes the new
 * list visible; onMove, called during a drag, moves an entry inside that list. ChannelItemHolder
 * binds the text at once, fetches current programme data off the main thread and completes the row
 * on the main thread; its long click starts a drag through DragStarter and its key listener
 * forwards keys to OnItemKeyListener. Pending fetches share one CompositeDisposable, and the first
 * finished row or an empty setChannels sends channel_item_loaded.
 */
package com.fenvivan.ottplaz.channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;

import com.fenvivan.R;
import com.fenvivan.ottplaz.channelDetails.ChannelDetailsActivity;
import com.fenvivan.ottplaz.m3u.PlaylistLoader;
import com.fenvivan.ottplaz.touch.DragStateListener;
import com.fenvivan.ottplaz.touch.DragStarter;
import com.fenvivan.ottplaz.touch.OnItemMoveListener;
import com.fenvivan.ottplaz.utils.AppFlags;
import com.fenvivan.ottplaz.utils.AppSettings;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.DensityScaler;
import com.fenvivan.ottplaz.utils.layoutManager.CenterLinearLayoutManager;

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

public class ChannelRecyclerAdapter extends RecyclerView.Adapter<ChannelRecyclerAdapter.ChannelItemHolder> implements OnItemMoveListener {

	/**
	 * After setChannels both fields point to the same list, so moves made through getChannels also
	 * change channels.
	 */
	private List<Channel> channels = new ArrayList<>();
	private List<Channel> visibleChannels = new ArrayList<>();
	private final CompositeDisposable disposables = new CompositeDisposable();
	private final Intent channelLoadedIntent = new Intent("channel_item_loaded");
	/**
	 * Set when the first row finishes loading, so that row path broadcasts only once per adapter.
	 */
	private boolean broadcastSent;

	private final Activity activity;
	private final String listName;
	private final boolean hideAdult;
	/**
	 * Like the flags below, read once in the constructor; showNumber, showLogo and showArchive are
	 * only handed on to AppSettings.buildChannelTitle.
	 */
	private final boolean showTranslation;
	private final boolean showNumber;
	private final boolean showLogo;
	private final boolean showArchive;
	private final OnItemKeyListener keyListener;
	private final DragStarter dragListener;
	/**
	 * One Animation instance shared by the drag markers of all rows.
	 */
	private final Animation blinkAnimation;

	public ChannelRecyclerAdapter(Activity activity, String listName, OnItemKeyListener keyListener, DragStarter dragListener) {
		this.activity = activity;
		this.listName = listName;
		this.hideAdult = AppFlags.hasPassword();
		this.showTranslation = AppFlags.isFavouritesFromAllPlaylists();
		this.keyListener = keyListener;
		this.dragListener = dragListener;
		this.blinkAnimation = AnimationUtils.loadAnimation(activity, R.anim.animation_blink);
		this.broadcastSent = false;
		this.showNumber = AppFlags.isDisplayChannelNumbers(activity);
		this.showLogo = AppFlags.isStartNumbersFromOne(activity);
		this.showArchive = AppFlags.isShowNumbersOnlyInFavourites(activity);
	}

	@Override
	public boolean onMove(int fromPos, int toPos) {
		Channel item = getChannels().get(fromPos);
		getChannels().remove(fromPos);
		getChannels().add(toPos, item);
		notifyItemMoved(fromPos, toPos);
		return true;
	}

	@Override
	public int getItemCount() {
		return getChannels().size();
	}

	public void cancelPendingLoads() {
		// clear disposes pending loads but keeps the container usable for later binds.
		if (!disposables.isDisposed()) {
			disposables.clear();
		}
	}

	public void releasePendingLoads() {
		// After dispose, loads added later are disposed on subscribe, so rows bound afterwards
		// never complete.
		if (!disposables.isDisposed()) {
			disposables.dispose();
		}
	}

	public List<Channel> getChannels() {
		// A null visible list yields a fresh empty list each call, so changes made to it are lost.
		if (visibleChannels == null) {
			return new ArrayList<>();
		}
		return visibleChannels;
	}

	@Override
	public void onBindViewHolder(ChannelItemHolder holder, int position) {
		DensityScaler.applyDensity(activity);
		holder.bind(holder, position);
	}

	@Override
	public ChannelItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every row uses the list item layout; there is one view type.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_channel_list_item, parent, false);
		return new ChannelItemHolder(view);
	}

	public void setChannels(List<Channel> channels) {
		// The diff needs the current list, so it runs before the fields are replaced; it runs on
		// the calling thread and its notifications go straight to this adapter. An empty list also
		// sends channel_item_loaded, since no row will bind to send it.
		DiffUtil.calculateDiff(new ChannelDiffCallback(this.channels, channels)).dispatchUpdatesTo(this);
		this.channels = channels;
		this.visibleChannels = channels;
		if (channels.isEmpty()) {
			LocalBroadcastManager.getInstance(activity).sendBroadcast(channelLoadedIntent);
		}
	}

	public interface OnItemKeyListener {
		boolean onKey(int position, KeyEvent event, RecyclerView.ViewHolder holder);
	}

	/**
	 * Holder for one row that also reacts to drag start and end. The view tag holds the id of the
	 * channel last bound, which the load callbacks check before touching the row.
	 */
	class ChannelItemHolder extends RecyclerView.ViewHolder implements DragStateListener {
		/**
		 * Background saved by onSelected and put back by onCleared.
		 */
		private Drawable originalBackground;

		private LinearLayout loaderLayout;
		private TextView nameView;
		private ImageView logoView;
		private ImageView archiveBadge;
		private TextView epgView;
		private View progressView;
		private ProgressBar loaderProgress;
		private View dragSelection;
		private View itemView;

		Runnable showLoaderTask = this::showLoader;

		ChannelItemHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			loaderLayout = itemView.findViewById(R.id.channel_item_loader);
			nameView = itemView.findViewById(R.id.channel_name_channel_list);
			logoView = itemView.findViewById(R.id.channel_image_channel_list);
			archiveBadge = itemView.findViewById(R.id.archive_badge_channel_list);
			epgView = itemView.findViewById(R.id.translation_name_channel_list);
			progressView = itemView.findViewById(R.id.progress_channel_list);
			loaderProgress = itemView.findViewById(R.id.channel_item_loader_progress);
			dragSelection = itemView.findViewById(R.id.channel_drag_selection);
		}

		private boolean onLongClick(ChannelItemHolder holder, View view) {
			// Consumes the long press and starts dragging this holder.
			dragListener.startDrag(holder);
			return true;
		}

		private boolean onKey(ChannelItemHolder holder, View view, int keyCode, KeyEvent keyEvent) {
			// Sets the layout manager's shared scroll speed per key, 25 while the key auto-repeats
			// and 100 on a first press, then lets keyListener decide whether the key is consumed.
			CenterLinearLayoutManager.scrollSpeed = keyEvent.getRepeatCount() > 0 ? 25.0F : 100.0F;
			return keyListener.onKey(keyCode, keyEvent, holder);
		}

		private void showLoader() {
			if (loaderProgress != null) {
				loaderProgress.setVisibility(View.VISIBLE);
			}
		}

		private void loadLogo(Channel channel, SingleEmitter<Channel> emitter) {
			if (!emitter.isDisposed()) {
				emitter.onSuccess(PlaylistLoader.applyCurrentProgram(this.itemView.getContext(), channel));
			}
		}

		/**
		 * Reads the channel by position and reattaches listeners on each bind; loadDetails goes
		 * last because its completion removes the spinner task bindTexts posts.
		 */
		void bind(ChannelItemHolder holder, int position) {
			Channel channel = ChannelRecyclerAdapter.this.getChannels().get(position);
			bindTexts(channel);
			setListeners(holder);
			loadDetails(channel);
		}

		/**
		 * Same pixel computation as in ChannelListAdapter: integer percent of elapsed time scaled
		 * by the row width, never below 1 px. Example: 1200 s into a 2400 s programme on a 600 px
		 * row gives 50, then 300 px.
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

		@SuppressLint("ClickableViewAccessibility")
		void setListeners(ChannelItemHolder holder) {
			this.itemView.setOnLongClickListener(view -> onLongClick(holder, view));
			this.itemView.setOnKeyListener((view, keyCode, keyEvent) -> onKey(holder, view, keyCode, keyEvent));
		}

		void bindTexts(Channel channel) {
			loaderProgress.setVisibility(View.INVISIBLE);
			loaderProgress.postDelayed(showLoaderTask, 500L);
			loaderLayout.setVisibility(View.VISIBLE);

			// The row must be focusable to hold focus and receive the key events set up in
			// setListeners.
			itemView.setFocusable(true);
			itemView.setClickable(true);

			String channelTitle = AppSettings.buildChannelTitle(channel, listName, showNumber, showLogo, showArchive);

			// Only that list name gets the tinted " (playlist)" suffix here; this adapter has no
			// favourites mode.
			if (showTranslation && listName.equals("televizo-fav")) {
				String nameText = channelTitle.concat(" (").concat(channel.getPlaylistName().concat(")"));
				int start = channelTitle.length() + 1;
				int end = nameText.length();
				nameView.setText(AppUtils.buildColoredSpan(nameText, start, end, itemView.getResources().getColor(R.color.colorWhiteHalf)));
			} else {
				nameView.setText(channelTitle);
			}
			nameView.requestLayout();

			// The favourite check is made on the channel itself rather than on a probe.
			if (!listName.equals("televizo-fav") && AppFlags.isFavourite(channel)) {
				nameView.setTextColor(itemView.getResources().getColor(R.color.colorAccent));
			} else {
				nameView.setTextColor(Color.WHITE);
			}

			if (!channel.getBroadcastName().isEmpty()) {
				epgView.setText(channel.getBroadcastName());
			} else {
				epgView.setText(R.string.epg_not_available);
			}
			progressView.setVisibility(View.INVISIBLE);

			// Background priority: the playing channel in ChannelDetailsActivity, then a blocked
			// channel when a password is set, then the default cell.
			if (activity instanceof ChannelDetailsActivity
					&& AppSettings.getCurrentChannel().getName().equals(channel.getName())
					&& AppSettings.getCurrentChannel().getSource().equals(channel.getSource())) {
				itemView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.cell_background_playing));
			} else if (hideAdult && AppFlags.isBlocked(channel)) {
				itemView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.cell_background_red));
			} else {
				itemView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.cell_background));
			}

			if (channel.getCatchupDays() > 0) {
				archiveBadge.setVisibility(View.VISIBLE);
			} else {
				archiveBadge.setVisibility(View.INVISIBLE);
			}
		}

		void loadDetails(Channel channel) {
			// The tag holds the id as a boxed Long; the callbacks compare it with equals against
			// the id they loaded, so a recycled row ignores stale results.
			itemView.setTag(channel.getId());

			// loadLogo runs on a computation thread after a 16 ms delay; the result is delivered
			// on the main thread.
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
							disposables.delete(disposable);
							// The view may have been recycled for another channel meanwhile
							if (ChannelItemHolder.this.itemView.getTag().equals(channel.getId())) {
								// Copies programme data onto the list's own Channel, keeping any
								// image it already has, so a rebind shows the programme name at
								// once.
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
							// A failed load still finishes the row, so the spinner is cancelled
							// and the logo loads from the data present.
							e.printStackTrace();
							disposables.delete(disposable);
							if (ChannelItemHolder.this.itemView.getTag().equals(channel.getId())) {
								onDetailsLoaded(channel);
							}
						}
					});
		}

		void onDetailsLoaded(Channel channel) {
			// Always passes layout mode 0, matching the single list layout inflated here.
			AppSettings.loadChannelLogo(activity, 0, logoView, channel);

			if (!channel.getBroadcastName().isEmpty()) {
				epgView.setTextColor(itemView.getContext().getResources().getColor(R.color.colorAccent));
				epgView.setText(channel.getBroadcastName());
			} else {
				epgView.setTextColor(itemView.getContext().getResources().getColor(R.color.colorWhite80NoAlpha));
			}
			epgView.requestLayout();

			long startBroadcast = channel.getBroadcastStart();
			long durationBroadcastInSeconds = channel.getBroadcastDurationInSeconds();
			if (startBroadcast > 0 || durationBroadcastInSeconds > 0) {
				progressView.setVisibility(View.VISIBLE);
				int progressWidth = calcProgressWidth(startBroadcast, durationBroadcastInSeconds);
				ConstraintLayout.LayoutParams progressViewParams = (ConstraintLayout.LayoutParams) progressView.getLayoutParams();
				progressViewParams.width = progressWidth;
				progressView.setLayoutParams(progressViewParams);
			}

			loaderProgress.removeCallbacks(showLoaderTask);
			loaderLayout.setVisibility(View.INVISIBLE);

			// Only the first row to finish sends the broadcast.
			if (!ChannelRecyclerAdapter.this.broadcastSent) {
				LocalBroadcastManager.getInstance(itemView.getContext()).sendBroadcast(channelLoadedIntent);
				ChannelRecyclerAdapter.this.broadcastSent = true;
			}
		}

		@Override
		public void onCleared() {
			this.itemView.setBackground(originalBackground);
			this.itemView.setZ(0.0f);
			this.itemView.setSelected(false);
			progressView.setAlpha(1.0f);
			dragSelection.setVisibility(View.GONE);
			dragSelection.clearAnimation();
		}

		@Override
		public void onSelected() {
			originalBackground = this.itemView.getBackground();
			this.itemView.setBackground(ContextCompat.getDrawable(this.itemView.getContext(), R.color.colorAccentDragAndDrop));
			this.itemView.setZ(1.0f);
			this.itemView.setSelected(true);
			progressView.setAlpha(0.0f);
			dragSelection.setVisibility(View.VISIBLE);
			dragSelection.startAnimation(blinkAnimation);
		}
	}
}
