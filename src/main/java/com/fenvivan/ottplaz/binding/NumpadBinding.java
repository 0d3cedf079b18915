/*
 * Gives typed access to the numpad number text and its item container inside an inflated
 * FrameLayout root. bind looks up each id in turn, throws NullPointerException with the resource
 * name of the first view that is absent, and otherwise casts the root. The root is stored both as
 * the private rootView and as the public rootFrame.
 */
package com.fenvivan.ottplaz.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvivan.R;

public final class NumpadBinding {
    private final FrameLayout rootView;

    public final TextView numpadNumbers;

    public final LinearLayout numpadNumbersItems;

    public final FrameLayout rootFrame;

    private NumpadBinding(
            FrameLayout rootView,
            TextView numpadNumbers,
            LinearLayout numpadNumbersItems,
            FrameLayout rootFrame
    ) {
        this.rootView = rootView;
        this.numpadNumbers = numpadNumbers;
        this.numpadNumbersItems = numpadNumbersItems;
        this.rootFrame = rootFrame;
    }

    /**
     * The search stops at the first miss: while numpad_numbers is absent, a missing
     * numpad_numbers_items is never reported.
     */
    public static NumpadBinding bind(View rootView) {
        // Leaving the block early keeps in id the first view that was not found.
        int id;
        missingId:
        {
            id = R.id.numpad_numbers;
            TextView numpadNumbers = rootView.findViewById(id);
            if (numpadNumbers == null) {
                break missingId;
            }

            id = R.id.numpad_numbers_items;
            LinearLayout numpadNumbersItems = rootView.findViewById(id);
            if (numpadNumbersItems == null) {
                break missingId;
            }

            // Reached only when both children exist, so a root of the wrong type throws
            // ClassCastException here rather than the missing-view error.
            FrameLayout rootFrame = (FrameLayout) rootView;

            return new NumpadBinding((FrameLayout) rootView, numpadNumbers, numpadNumbersItems,
                    rootFrame);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
