/*
 * Binds the volume and brightness overlay of an inflated FrameLayout root: two ThumbCentricSeekBar
 * controls with their frames, an icon, a text label, a ConstraintLayout and an item container.
 * bind walks eight ids in a fixed order and stops at the first one that is missing, throwing
 * NullPointerException with its resource name. When every view is found, it builds the holder. In
 * that holder, rootFrame and the root returned by getRoot are the same object.
 */
package com.fenvivan.ottplaz.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvivan.R;
import com.fenvivan.ottplaz.utils.ThumbCentricSeekBar;

public final class VolumeBrightnessBinding {
    private final FrameLayout rootView;

    public final ThumbCentricSeekBar brightnessControl;

    public final FrameLayout brightnessControlLayout;

    public final ImageView imageViewVolumeBrightness;

    public final TextView textViewVolumeBrightness;

    public final FrameLayout rootFrame;

    public final ConstraintLayout volumeBrightnessLayout;

    public final ThumbCentricSeekBar volumeControl;

    public final FrameLayout volumeControlLayout;

    private VolumeBrightnessBinding(
            FrameLayout rootView,
            ThumbCentricSeekBar brightnessControl,
            FrameLayout brightnessControlLayout,
            ImageView imageViewVolumeBrightness,
            TextView textViewVolumeBrightness,
            FrameLayout rootFrame,
            LinearLayout volumeBrightnessItems,
            ConstraintLayout volumeBrightnessLayout,
            ThumbCentricSeekBar volumeControl,
            FrameLayout volumeControlLayout
    ) {
        this.rootView = rootView;
        this.brightnessControl = brightnessControl;
        this.brightnessControlLayout = brightnessControlLayout;
        this.imageViewVolumeBrightness = imageViewVolumeBrightness;
        this.textViewVolumeBrightness = textViewVolumeBrightness;
        this.rootFrame = rootFrame;
        this.volumeBrightnessLayout = volumeBrightnessLayout;
        this.volumeControl = volumeControl;
        this.volumeControlLayout = volumeControlLayout;
    }

    /**
     * If both brightness_control and volume_control are missing, the message names
     * brightness_control, because it is checked first.
     */
    public static VolumeBrightnessBinding bind(View rootView) {
        // Leaving the block early keeps in id the first view that was not found.
        int id;
        missingId:
        {
            id = R.id.brightness_control;
            ThumbCentricSeekBar brightnessControl = rootView.findViewById(id);
            if (brightnessControl == null) {
                break missingId;
            }

            id = R.id.brightness_control_layout;
            FrameLayout brightnessControlLayout = rootView.findViewById(id);
            if (brightnessControlLayout == null) {
                break missingId;
            }

            id = R.id.image_view_volume_brightness;
            ImageView imageViewVolumeBrightness = rootView.findViewById(id);
            if (imageViewVolumeBrightness == null) {
                break missingId;
            }

            id = R.id.text_view_volume_brightness;
            TextView textViewVolumeBrightness = rootView.findViewById(id);
            if (textViewVolumeBrightness == null) {
                break missingId;
            }

            // This cast sits in the middle of the lookups: once the first four views exist, a root
            // that is not a FrameLayout throws ClassCastException here, before
            // volume_brightness_items and the later ids are checked.
            FrameLayout rootFrame = (FrameLayout) rootView;

            // volume_brightness_items is required: its absence makes bind throw even if both seek
            // bars are present.
            id = R.id.volume_brightness_items;
            LinearLayout volumeBrightnessItems = rootView.findViewById(id);
            if (volumeBrightnessItems == null) {
                break missingId;
            }

            id = R.id.volume_brightness_layout;
            ConstraintLayout volumeBrightnessLayout = rootView.findViewById(id);
            if (volumeBrightnessLayout == null) {
                break missingId;
            }

            id = R.id.volume_control;
            ThumbCentricSeekBar volumeControl = rootView.findViewById(id);
            if (volumeControl == null) {
                break missingId;
            }

            id = R.id.volume_control_layout;
            FrameLayout volumeControlLayout = rootView.findViewById(id);
            if (volumeControlLayout == null) {
                break missingId;
            }

            // The arguments follow the constructor's parameter order, which places rootFrame
            // between the text view and the item container. Three parameters are FrameLayouts, so
            // swapping any two of them would still compile but would fill the wrong fields.
            return new VolumeBrightnessBinding((FrameLayout) rootView, brightnessControl,
                    brightnessControlLayout, imageViewVolumeBrightness, textViewVolumeBrightness,
                    rootFrame, volumeBrightnessItems, volumeBrightnessLayout, volumeControl,
                    volumeControlLayout);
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
