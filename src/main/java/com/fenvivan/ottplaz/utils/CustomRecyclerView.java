package com.fenvivan.ottplaz.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvivan.ottplaz.channel.ChannelRecyclerAdapter;
import com.fenvivan.ottplaz.utils.layoutManager.CenterGridLayoutManager;
import com.fenvivan.ottplaz.utils.layoutManager.CenterLinearLayoutManager;

/* To support key navigation in TV mode, moves the selection within the recycler view while a selected view keeps the focus */
public class CustomRecyclerView extends RecyclerView {

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gives 1 for a CenterLinearLayoutManager, getSpanCount() for a CenterGridLayoutManager, and 0 for any
     * other layout manager.
     */
    private int getColumnCount() {
        LayoutManager layoutManager = getLayoutManager();
        int columnCount = 0;

        if (layoutManager instanceof CenterLinearLayoutManager) {
            columnCount = 1;
        }

        if (layoutManager instanceof CenterGridLayoutManager) {
            columnCount = ((CenterGridLayoutManager) layoutManager).getSpanCount();
        }

        return columnCount;
    }

    private int getItemCount() {
        if (getAdapter() != null) {
            return getAdapter().getItemCount();
        } else {
            return 0;
        }
    }

    /**
     * Check if the move allowed at a particular direction
     *
     * @param position index of the focused view
     * @param direction direction of the movement
     * @return true if the requested move allowed
     */
    private boolean isMoveAllowed(int position, int direction){
        // Positions count row by row. With 4 columns, position 6 is column 2 of row 1, so left (6
        // % 4 = 2 > 0) and up (6 - 4 = 2 >= 0) are both allowed.
        switch (direction) {
            case View.FOCUS_LEFT:
                return position % getColumnCount() > 0;

            case View.FOCUS_UP:
                return position - getColumnCount() >= 0;

            case View.FOCUS_RIGHT:
                // Right also stops at the last item, so a partly filled last row never moves past
                // the end.
                return position % getColumnCount() < getColumnCount() - 1 && position < getItemCount() - 1;

            case View.FOCUS_DOWN:
                // Down needs the target item to exist. With 4 columns and 10 items, position 5 may
                // go to 9, but position 6 may not (10 > 9).
                return position + getColumnCount() <= getItemCount() - 1;

            default:
                return false;
        }
    }

    /**
     * Move the selection to the passed index and scroll it to the center
     *
     * @param position index of the currently focused view
     * @param newPosition index of the newly focused view
     * @param view focused view
     */
    private void moveSelection(int position, int newPosition, View view){
        LayoutManager layoutManager = getLayoutManager();

        // Only a ChannelRecyclerAdapter gets its selection moved; with other adapters this does
        // nothing.
        if (getAdapter() instanceof ChannelRecyclerAdapter) {
            ((ChannelRecyclerAdapter) getAdapter()).onMove(position, newPosition);

            LinearLayoutManager manager;

            if (layoutManager instanceof CenterLinearLayoutManager) {
                manager = (CenterLinearLayoutManager) layoutManager;

            } else if (layoutManager instanceof CenterGridLayoutManager){
                manager = (CenterGridLayoutManager) layoutManager;

            } else {
                return;
            }

            // The offset is half of getHeight() minus half of getDecoratedMeasuredHeight(view). For example, 1080 and 120 give
            // 480.
            manager.scrollToPositionWithOffset(newPosition, layoutManager.getHeight()/2 - layoutManager.getDecoratedMeasuredHeight(view)/2);

        }
    }

    /**
     * Move focus to the next view at a particular direction
     *
     * @param view focused view
     * @param direction direction of the movement
     * @return new focused view
     */
    private View moveFocus(View view, int direction){
        // The same view is always returned, so focus stays put and only the selection moves.
        int position = getChildAdapterPosition(view);

        boolean moveAllowed = isMoveAllowed(position, direction);

        if (moveAllowed) {
            int newPosition;

            switch (direction) {
                case View.FOCUS_LEFT:
                    newPosition = position - 1;
                    break;

                case View.FOCUS_UP:
                    newPosition = position - getColumnCount();
                    break;

                case View.FOCUS_RIGHT:
                    newPosition = position + 1;
                    break;

                case View.FOCUS_DOWN:
                    newPosition = position + getColumnCount();
                    break;

                default:
                    return view;
            }

            moveSelection(position, newPosition, view);
        }

        return view;
    }

    @Override
    public View focusSearch(View focusedView, int direction) {
        View nextFocused;

        // A selected view moves within the grid; any other view uses the default focus search.
        if (focusedView.isSelected()) {
            nextFocused = moveFocus(focusedView, direction);

        } else {
            nextFocused = super.focusSearch(focusedView, direction);
        }

        return nextFocused;
    }
}
