/*
 * Binds the parental-control block of an inflated FrameLayout root: its item container, message
 * text and unblock image button. bind checks the three ids in that order and throws
 * NullPointerException with the resource name of the first one that is missing. Only when all
 * three are found does it cast the root, storing it as the private rootView, which getRoot
 * returns, and as the public rootFrame.
 */
package com.fenvivan.ottplaz.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvivan.R;

public final class ViewParentalControlBinding {
    private final FrameLayout rootView;

    public final LinearLayout parentalControlItems;

    public final TextView parentalControlText;

    public final ImageButton parentalControlUnblockButton;

    public final FrameLayout rootFrame;

    private ViewParentalControlBinding(
            FrameLayout rootView,
            LinearLayout parentalControlItems,
            TextView parentalControlText,
            ImageButton parentalControlUnblockButton,
            FrameLayout rootFrame
    ) {
        this.rootView = rootView;
        this.parentalControlItems = parentalControlItems;
        this.parentalControlText = parentalControlText;
        this.parentalControlUnblockButton = parentalControlUnblockButton;
        this.rootFrame = rootFrame;
    }

    /**
     * The check order sets the reported id: if parental_control_text and
     * parental_control_unblock_button are both missing, the exception names parental_control_text.
     */
    public static ViewParentalControlBinding bind(View rootView) {
        // Leaving the block early keeps in id the first view that was not found.
        int id;
        missingId:
        {
            id = R.id.parental_control_items;
            LinearLayout parentalControlItems = rootView.findViewById(id);
            if (parentalControlItems == null) {
                break missingId;
            }

            id = R.id.parental_control_text;
            TextView parentalControlText = rootView.findViewById(id);
            if (parentalControlText == null) {
                break missingId;
            }

            id = R.id.parental_control_unblock_button;
            ImageButton parentalControlUnblockButton = rootView.findViewById(id);
            if (parentalControlUnblockButton == null) {
                break missingId;
            }

            // Reached only when all three children exist, so a root that is not a FrameLayout
            // throws ClassCastException here instead of the missing-view error.
            FrameLayout rootFrame = (FrameLayout) rootView;

            return new ViewParentalControlBinding((FrameLayout) rootView, parentalControlItems,
                    parentalControlText, parentalControlUnblockButton, rootFrame);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Returns the same FrameLayout object that rootFrame holds.
     */
    public FrameLayout getRoot() {
        return rootView;
    }
}
