/*
 * Binds a view that has already been inflated and whose root is a FrameLayout to typed final
 * fields: the time text and its item container. bind looks both up by id and, if either is absent,
 * throws NullPointerException naming the first one that is missing; otherwise it builds the
 * holder. rootFrame and the private root returned by getRoot are the same object, so callers can
 * reach the root either way.
 */
package com.fenvivan.ottplaz.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvivan.R;

public final class CurrentTimeBinding {
    private final FrameLayout rootView;

    public final TextView currentTime;

    public final LinearLayout currentTimeItems;

    public final FrameLayout rootFrame;

    private CurrentTimeBinding(
            FrameLayout rootView,
            TextView currentTime,
            LinearLayout currentTimeItems,
            FrameLayout rootFrame
    ) {
        this.rootView = rootView;
        this.currentTime = currentTime;
        this.currentTimeItems = currentTimeItems;
        this.rootFrame = rootFrame;
    }

    /**
     * The lookup order decides which id the error names: with neither child present, the message
     * names current_time, not current_time_items.
     */
    public static CurrentTimeBinding bind(View rootView) {
        // Leaving the block early keeps in id the first view that was not found.
        int id;
        missingId:
        {
            id = R.id.current_time;
            TextView currentTime = rootView.findViewById(id);
            if (currentTime == null) {
                break missingId;
            }

            id = R.id.current_time_items;
            LinearLayout currentTimeItems = rootView.findViewById(id);
            if (currentTimeItems == null) {
                break missingId;
            }

            // The cast runs only after both lookups succeed, so a root that is not a FrameLayout
            // throws ClassCastException instead of the missing-view error.
            FrameLayout rootFrame = (FrameLayout) rootView;

            return new CurrentTimeBinding((FrameLayout) rootView, currentTime, currentTimeItems,
                    rootFrame);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
