/*
 * Builds the GestureDetector for the activity's progress bar with a 32 dp dead zone and strict
 * axis detection, and keeps the brightness value given at construction for the gesture listener to
 * pass to updateBrightnessUi.
 */
package com.fenvivan.ottplaz.channelDetails;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.fenvivan.ottplaz.utils.DimensionUtils;

/**
 * ProgressTouchListener forwards touch events on the progress view
 * to a gesture detector without consuming them
 */
@SuppressLint("ClickableViewAccessibility")
class ProgressTouchListener implements View.OnTouchListener  {
    final ChannelDetailsActivity activity;
    final GestureDetector gestureDetector;
    final int brightness;

    ProgressTouchListener(ChannelDetailsActivity activity, int brightness) {
        this.activity = activity;
        float deadZone = DimensionUtils.dpToPx(activity, 32.0F);
        this.brightness = brightness;
        this.gestureDetector = new GestureDetector(activity, new ProgressGestureListener(this, activity.playerBinding.channelProgressCurrent, deadZone, true));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Long press is switched back on after each event because onDoubleTap switches it off.
        gestureDetector.setIsLongpressEnabled(true);
        return false;
    }
}
