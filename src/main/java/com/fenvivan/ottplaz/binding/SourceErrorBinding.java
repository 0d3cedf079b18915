/*
 * Gives typed access to the source error text and its item container inside an inflated
 * FrameLayout root. bind looks up source_error, then source_view_items, and throws
 * NullPointerException with the resource name of the first one that is absent. When both exist, it
 * casts the root and keeps it as both rootView, for getRoot, and rootFrame.
 */
package com.fenvivan.ottplaz.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvivan.R;

public final class SourceErrorBinding {
    private final FrameLayout rootView;

    public final TextView sourceError;

    public final LinearLayout sourceViewItems;

    public final FrameLayout rootFrame;

    private SourceErrorBinding(
            FrameLayout rootView,
            TextView sourceError,
            LinearLayout sourceViewItems,
            FrameLayout rootFrame
    ) {
        this.rootView = rootView;
        this.sourceError = sourceError;
        this.sourceViewItems = sourceViewItems;
        this.rootFrame = rootFrame;
    }

    /**
     * With both children missing, the message names source_error, because it is checked first.
     */
    public static SourceErrorBinding bind(View rootView) {
        // Leaving the block early keeps in id the first view that was not found.
        int id;
        missingId:
        {
            id = R.id.source_error;
            TextView sourceError = rootView.findViewById(id);
            if (sourceError == null) {
                break missingId;
            }

            id = R.id.source_view_items;
            LinearLayout sourceViewItems = rootView.findViewById(id);
            if (sourceViewItems == null) {
                break missingId;
            }

            // The cast comes after both lookups, so a wrong root type throws ClassCastException
            // only once the children are found.
            FrameLayout rootFrame = (FrameLayout) rootView;

            return new SourceErrorBinding((FrameLayout) rootView, sourceError, sourceViewItems,
                    rootFrame);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
