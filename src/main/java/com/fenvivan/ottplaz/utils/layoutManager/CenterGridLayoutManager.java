/*
 * Keeps GridLayoutManager's span layout but uses CenterLinearLayoutManager's CenterSmoothScroller,
 * which lines up the target's center with the list's center at the shared scrollSpeed.
 */
package com.fenvivan.ottplaz.utils.layoutManager;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid whose smooth scroll brings the target row to the middle, like CenterLinearLayoutManager.
 */
public class CenterGridLayoutManager extends GridLayoutManager {

    public CenterGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is made for each call.
        RecyclerView.SmoothScroller smoothScroller =
                new CenterLinearLayoutManager.CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
