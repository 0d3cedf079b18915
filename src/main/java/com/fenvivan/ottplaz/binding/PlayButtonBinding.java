/*
 * Gives typed access to the single play_button container inside an inflated FrameLayout root. bind
 * finds it by id and throws NullPointerException naming play_button when it is absent. Otherwise
 * it casts the root and stores it twice: as the private rootView returned by getRoot, and as the
 * public rootFrame.
 */
package com.fenvivan.ottplaz.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenvivan.R;

public final class PlayButtonBinding {
    private final FrameLayout rootView;

    public final LinearLayout playButton;

    public final FrameLayout rootFrame;

    private PlayButtonBinding(
            FrameLayout rootView,
            LinearLayout playButton,
            FrameLayout rootFrame
    ) {
        this.rootView = rootView;
        this.playButton = playButton;
        this.rootFrame = rootFrame;
    }

    public static PlayButtonBinding bind(View rootView) {
        // Leaving the block early keeps in id the first view that was not found.
        int id;
        missingId:
        {
            id = R.id.play_button;
            LinearLayout playButton = rootView.findViewById(id);
            if (playButton == null) {
                break missingId;
            }

            // Reached only after play_button is found; a root of any other type fails here with
            // ClassCastException.
            FrameLayout rootFrame = (FrameLayout) rootView;

            return new PlayButtonBinding((FrameLayout) rootView, playButton, rootFrame);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public FrameLayout getRoot() {
        return rootView;
    }
}
