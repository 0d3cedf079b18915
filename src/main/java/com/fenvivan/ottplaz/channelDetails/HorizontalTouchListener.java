/*
 * Creates one GestureDetector whose listener watches the activity's playback controls layout with
 * a 32 dp dead zone and strict axis detection, and feeds it each touch on the view it is attached
 * to.
 */
package com.fenvivan.ottplaz.channelDetails;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.fenvivan.ottplaz.utils.DimensionUtils;

/**
 * HorizontalTouchListener forwards touch events on the player controls
 * container to a gesture detector without consuming them
 */
@SuppressLint("ClickableViewAccessibility")
class HorizontalTouchListener implements View.OnTouchListener {
    final ChannelDetailsActivity activity;
    final GestureDetector gestureDetector;

    HorizontalTouchListener(ChannelDetailsActivity activity) {
        this.activity = activity;
        // Converted from dp so the dead zone keeps the same physical size on any screen density.
        float deadZone = DimensionUtils.dpToPx(activity, 32.0F);
        this.gestureDetector = new GestureDetector(activity, new HorizontalGestureListener(this, activity.playerBinding.customPlaybackLayout, deadZone, true));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Restored after every event because the double-tap handler turns long press off.
        gestureDetector.setIsLongpressEnabled(true);
        return false;
    }
}
