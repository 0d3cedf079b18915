/*
 * Configures ItemTouchHelper for reordering by drag only. Swipes are off, and because long press
 * is disabled a drag starts only on explicit request. Each move is forwarded to an
 * OnItemMoveListener as adapter positions. Rows implementing DragStateListener are told when they
 * are picked up and released, and the dragging flag follows those two events.
 */
package com.fenvivan.ottplaz.touch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvivan.ottplaz.utils.layoutManager.CenterGridLayoutManager;

public class DragSwipeCallback extends ItemTouchHelper.Callback {

    private OnItemMoveListener moveListener;
    private boolean dragging;

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        // Grid layouts allow drags in all four directions; any other layout manager allows only up
        // and down.
        int dragFlags = (recyclerView.getLayoutManager() instanceof CenterGridLayoutManager) ? ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : ItemTouchHelper.UP | ItemTouchHelper.DOWN;

        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (null != moveListener) {
            // Rows of different view types never swap, and without a listener no move happens at
            // all. The listener's boolean result is ignored and true is returned.
            if (source.getItemViewType() != target.getItemViewType()) {
                return false;
            }
            moveListener.onMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }
        return false;
    }


    public void setMoveListener(OnItemMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // NOOP
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // dragging is cleared only for rows implementing DragStateListener, the same rows for
        // which onSelectedChanged sets it.
        if (viewHolder instanceof DragStateListener) {
            ((DragStateListener) viewHolder).onCleared();
            dragging = false;
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle state arrives with no holder, so only real pickups reach onSelected.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof DragStateListener) {
            ((DragStateListener) viewHolder).onSelected();
            dragging = true;
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    public boolean isDragging() {
        return dragging;
    }
}
