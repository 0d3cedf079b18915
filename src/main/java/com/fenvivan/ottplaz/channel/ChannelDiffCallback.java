/*
 * Tells DiffUtil how two channel lists differ: two rows are the same item when their channel ids
 * match, and their contents are unchanged when the Channel objects are equal.
 * ChannelRecyclerAdapter.setChannels builds one of these from its current list and the incoming
 * list.
 */
package com.fenvivan.ottplaz.channel;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class ChannelDiffCallback extends DiffUtil.Callback {
	private final List<Channel> oldItems;
	private final List<Channel> newItems;

	public ChannelDiffCallback(List<Channel> oldItems, List<Channel> newItems) {
		this.oldItems = oldItems;
		this.newItems = newItems;
	}

	@Override
	public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
		Channel oldProduct = oldItems.get(oldItemPosition);
		Channel newProduct = newItems.get(newItemPosition);
		return oldProduct.equals(newProduct);
	}

	@Override
	public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
		Channel oldProduct = oldItems.get(oldItemPosition);
		Channel newProduct = newItems.get(newItemPosition);
		// Identity rests only on the id, so a renamed channel with the same id is reported as
		// changed rather than removed and re-added.
		return oldProduct.getId() == newProduct.getId();
	}

	// Optional method
	@Override
	public Object getChangePayload(int oldItemPosition, int newItemPosition) {
		return super.getChangePayload(oldItemPosition, newItemPosition);
	}

	/**
	 * A null list counts as empty, here and in getOldListSize().
	 */
	@Override
	public int getNewListSize() {
		return newItems == null ? 0 : newItems.size();
	}

	@Override
	public int getOldListSize() {
		return oldItems == null ? 0 : oldItems.size();
	}
}
