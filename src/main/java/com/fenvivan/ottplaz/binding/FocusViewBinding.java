/*
 * Wraps an inflated FrameLayout root, its focus image and its focus frame in typed final fields.
 * bind checks focus_image first and focus_view second, and throws NullPointerException naming the
 * first id that is absent. Only when both exist does it cast the root and build the holder. No
 * getRoot is declared, so callers reach the root through the public rootFrame.
 */
package com.fenvivan.ottplaz.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvivan.R;

public final class FocusViewBinding {
    private final FrameLayout rootView;

    public final ImageView focusImage;

    public final FrameLayout focusView;

    public final FrameLayout rootFrame;

    private FocusViewBinding(
            FrameLayout rootView,
            ImageView focusImage,
            FrameLayout focusView,
            FrameLayout rootFrame
    ) {
        this.rootView = rootView;
        this.focusImage = focusImage;
        this.focusView = focusView;
        this.rootFrame = rootFrame;
    }

    public static FocusViewBinding bind(View rootView) {
        // Leaving the block early keeps in id the first view that was not found.
        int id;
        missingId:
        {
            id = R.id.focus_image;
            ImageView focusImage = rootView.findViewById(id);
            if (focusImage == null) {
                break missingId;
            }

            id = R.id.focus_view;
            FrameLayout focusView = rootView.findViewById(id);
            if (focusView == null) {
                break missingId;
            }

            // rootFrame is the same object as the private rootView; it is simply exposed as a
            // public field.
            FrameLayout rootFrame = (FrameLayout) rootView;

            return new FocusViewBinding((FrameLayout) rootView, focusImage, focusView, rootFrame);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
