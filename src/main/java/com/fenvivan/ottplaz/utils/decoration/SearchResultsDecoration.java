/*
 * Keeps one group header drawn at the top of the list. onDrawOver maps the first child's position
 * to its header through the listener, gets that header's view from getHeader, and draws it over
 * the items, shifted up when the next header comes close. getHeader inflates, binds, measures and
 * lays out the view only when the header position changes. The cache lives in static fields, so
 * every instance shares it and reset() clears it for all of them.
 */
package com.fenvivan.ottplaz.utils.decoration;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the header of the topmost visible group over the list, pushed up by the next header as it
 * arrives. The header view is built once per header position and kept until reset().
 */
public class SearchResultsDecoration extends RecyclerView.ItemDecoration {

    public interface StickyHeaderListener {
        boolean isHeader(int itemPosition);
        int getHeaderLayoutId(int itemPosition);
        void bindHeader(View headerView, int itemPosition);
        int getHeaderPositionForItem(int itemPosition);
    }

    private static View headerView;
    private static int headerPosition = RecyclerView.NO_POSITION;
    private final StickyHeaderListener listener;

    public SearchResultsDecoration(StickyHeaderListener listener) {
        this.listener = listener;
    }

    // Drops the cached header, so the next draw builds it from the new items.
    public static void reset() {
        headerView = null;
        headerPosition = RecyclerView.NO_POSITION;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        // The first attached child is taken as the top one.
        View topChild = parent.getChildAt(0);
        if (topChild == null) return;
        int topChildPosition = parent.getChildAdapterPosition(topChild);
        if (topChildPosition == RecyclerView.NO_POSITION) return;

        int position = listener.getHeaderPositionForItem(topChildPosition);
        // When the mapped position is not a header, no sticky header is drawn.
        if (!listener.isHeader(position)) return;

        View header = getHeader(parent, position);
        int offset = 0;
        // The next header pushes this one up once it reaches its bottom edge.
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            // Children below the header's height cannot touch it, so the search stops there. With
            // a header 48 px high and the next header's top at 30, offset is -18 and the header is
            // drawn 18 px higher.
            if (child.getTop() >= header.getHeight()) break;
            if (childPosition != RecyclerView.NO_POSITION && listener.isHeader(childPosition)) {
                offset = child.getTop() - header.getHeight();
                break;
            }
        }

        // save and restore keep the translation from affecting anything drawn later on this
        // canvas.
        canvas.save();
        canvas.translate(0, offset);
        header.draw(canvas);
        canvas.restore();
    }

    private View getHeader(RecyclerView parent, int position) {
        // With the same position the cached view is reused and bindHeader is not called again, so
        // changed data shows only after reset().
        if (headerView == null || headerPosition != position) {
            headerView = LayoutInflater.from(parent.getContext())
                    .inflate(listener.getHeaderLayoutId(position), parent, false);
            listener.bindHeader(headerView, position);
            headerPosition = position;

            // The width is exactly the list's width and the height is unspecified, so the header
            // takes its own height. getChildMeasureSpec takes off the padding: a MATCH_PARENT
            // header in a 1080 px list padded 16 px on each side is measured 1048 px wide.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            ViewGroup.LayoutParams params = headerView.getLayoutParams();
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(), params.width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(), params.height);
            headerView.measure(childWidth, childHeight);
            // The view is never attached, so it is laid out at 0,0 by hand; its place on screen
            // comes from the canvas translation.
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
        }
        return headerView;
    }
}
