/*
 * Reserves room for the divider in getItemOffsets and paints it into that room in onDraw. Both use
 * hasDivider, so the space reserved and the dividers drawn always match. The one bounds Rect is
 * reused for each child while drawing.
 */
package com.fenvivan.ottplaz.utils.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider between the rows of a RecyclerView, below each row for a vertical
 * list (orientation 1) and to the right of each column for a horizontal one (orientation 0). The
 * last row gets a divider only when drawLast is true.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int orientation;
    private final boolean drawLast;
    private final Rect bounds = new Rect();

    public ListDividerDecoration(Context context, int orientation, boolean drawLast) {
        // Reads the divider from the context's theme; if the theme gives none, divider is null, so
        // no space is reserved and nothing is drawn.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        this.divider = attributes.getDrawable(0);
        attributes.recycle();
        this.orientation = orientation;
        this.drawLast = drawLast;
    }

    /**
     * Leaves out views with no adapter position, and the last item unless drawLast is set; with 5
     * items and drawLast false, positions 0 to 3 get a divider and 4 does not.
     */
    private boolean hasDivider(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        return divider != null && position != RecyclerView.NO_POSITION
                && (drawLast || position < state.getItemCount() - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent, state)) {
            outRect.setEmpty();
        } else if (orientation == 1) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null || parent.getLayoutManager() == null) return;

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent, state)) continue;

            // These bounds include the offsets set in getItemOffsets, so their bottom (or right)
            // edge is the far side of the reserved strip, and the divider is placed inside that
            // strip.
            parent.getDecoratedBoundsWithMargins(child, bounds);
            if (orientation == 1) {
                // Adding the child's translation keeps the divider with its item while the item is
                // moved by an animation.
                int bottom = bounds.bottom + Math.round(child.getTranslationY());
                divider.setBounds(parent.getPaddingLeft(), bottom - divider.getIntrinsicHeight(),
                        parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                int right = bounds.right + Math.round(child.getTranslationX());
                divider.setBounds(right - divider.getIntrinsicWidth(), parent.getPaddingTop(),
                        right, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(canvas);
        }
    }
}
