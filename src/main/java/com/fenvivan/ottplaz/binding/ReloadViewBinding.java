/*
 * Exposes the item container, reload image button and reload text of an inflated FrameLayout root
 * as final fields. bind looks them up in that order and reports the first absent id as a
 * NullPointerException carrying its resource name. Only then does it cast the root, which it
 * stores both as the private rootView returned by getRoot and as the public rootFrame.
 */
package com.fenvivan.ottplaz.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvivan.R;

public final class ReloadViewBinding {
    private final FrameLayout rootView;

    public final LinearLayout reloadViewItems;

    public final ImageButton sourceReloadButton;

    public final TextView sourceReloadText;

    public final FrameLayout rootFrame;

    private ReloadViewBinding(
            FrameLayout rootView,
            LinearLayout reloadViewItems,
            ImageButton sourceReloadButton,
            TextView sourceReloadText,
            FrameLayout rootFrame
    ) {
        this.rootView = rootView;
        this.reloadViewItems = reloadViewItems;
        this.sourceReloadButton = sourceReloadButton;
        this.sourceReloadText = sourceReloadText;
        this.rootFrame = rootFrame;
    }

    /**
     * Example: if source_reload_button and source_reload_text are both absent, the message names
     * source_reload_button, the earlier of the two checks.
     */
    public static ReloadViewBinding bind(View rootView) {
        // Leaving the block early keeps in id the first view that was not found.
        int id;
        missingId:
        {
            id = R.id.reload_view_items;
            LinearLayout reloadViewItems = rootView.findViewById(id);
            if (reloadViewItems == null) {
                break missingId;
            }

            id = R.id.source_reload_button;
            ImageButton sourceReloadButton = rootView.findViewById(id);
            if (sourceReloadButton == null) {
                break missingId;
            }

            id = R.id.source_reload_text;
            TextView sourceReloadText = rootView.findViewById(id);
            if (sourceReloadText == null) {
                break missingId;
            }

            // Casting after the three lookups means a root of the wrong type throws
            // ClassCastException, never the missing-view error.
            FrameLayout rootFrame = (FrameLayout) rootView;

            return new ReloadViewBinding((FrameLayout) rootView, reloadViewItems, sourceReloadButton,
                    sourceReloadText, rootFrame);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
