/*
 * Owns the GestureDetector for the activity's video view, built with a 32 dp dead zone in pixels
 * and strictAxis false, and passes each touch on its view to it.
 */
package com.fenvivan.ottplaz.channelDetails;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.fenvivan.ottplaz.utils.DimensionUtils;

/**
 * PlainTouchListener forwards touch events on the touch view
 * to a gesture detector and consumes them
 */
@SuppressLint("ClickableViewAccessibility")
class PlainTouchListener implements View.OnTouchListener {
    final ChannelDetailsActivity activity;
    final GestureDetector gestureDetector;

    PlainTouchListener(ChannelDetailsActivity activity) {
        this.activity = activity;
        float deadZone = DimensionUtils.dpToPx(activity, 32.0F);
        this.gestureDetector = new GestureDetector(activity, new PlainGestureListener(this, activity.binding.videoView, deadZone, false));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Restored after every event since the double-tap handler switches long press off.
        gestureDetector.setIsLongpressEnabled(true);
        // Returning true on the down event makes the view deliver the rest of that gesture here.
        return true;
    }
}
