/*
 * Binds the single progress title text of an inflated view whose root is a ConstraintLayout. bind
 * finds progress_view_title and throws NullPointerException with its resource name when it is
 * absent. Otherwise it casts the root and keeps it for getRoot.
 */
package com.fenvivan.ottplaz.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvivan.R;

public final class ProgressViewBinding {
    private final ConstraintLayout rootView;

    public final TextView progressViewTitle;

    private ProgressViewBinding(
            ConstraintLayout rootView,
            TextView progressViewTitle
    ) {
        this.rootView = rootView;
        this.progressViewTitle = progressViewTitle;
    }

    public static ProgressViewBinding bind(View rootView) {
        // Leaving the block early keeps in id the first view that was not found.
        int id;
        missingId:
        {
            id = R.id.progress_view_title;
            TextView progressViewTitle = rootView.findViewById(id);
            if (progressViewTitle == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout throws ClassCastException here, after the
            // title lookup has already passed.
            return new ProgressViewBinding((ConstraintLayout) rootView, progressViewTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
