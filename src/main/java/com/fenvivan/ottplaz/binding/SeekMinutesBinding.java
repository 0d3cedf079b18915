/*
 * Binds the seek_minutes text of an inflated FrameLayout root. bind throws NullPointerException
 * naming seek_minutes if it is absent; otherwise it casts the root once and stores it as both the
 * private rootView, returned by getRoot, and the public rootFrame, which are the same object.
 */
package com.fenvivan.ottplaz.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvivan.R;

public final class SeekMinutesBinding {
    private final FrameLayout rootView;

    public final TextView seekMinutes;

    public final FrameLayout rootFrame;

    private SeekMinutesBinding(
            FrameLayout rootView,
            TextView seekMinutes,
            FrameLayout rootFrame
    ) {
        this.rootView = rootView;
        this.seekMinutes = seekMinutes;
        this.rootFrame = rootFrame;
    }

    public static SeekMinutesBinding bind(View rootView) {
        // Leaving the block early keeps in id the first view that was not found.
        int id;
        missingId:
        {
            id = R.id.seek_minutes;
            TextView seekMinutes = rootView.findViewById(id);
            if (seekMinutes == null) {
                break missingId;
            }

            // Reached only when seek_minutes exists, so a root of another type fails here with
            // ClassCastException.
            FrameLayout rootFrame = (FrameLayout) rootView;

            return new SeekMinutesBinding((FrameLayout) rootView, seekMinutes, rootFrame);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
