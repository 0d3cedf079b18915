/*
 * Forwards gestures on the video view, through the owning PlainTouchListener, to
 * ChannelDetailsActivity: flings to handleFlingDirection, double taps to
 * handleBackPressedInDialog, long presses to handleLongPress, confirmed single taps to
 * handleSingleTap. It sets no seek flag on scroll.
 */
package com.fenvivan.ottplaz.channelDetails;

import android.view.MotionEvent;
import android.view.View;

import com.fenvivan.ottplaz.SwipeGestureListener;

class PlainGestureListener extends SwipeGestureListener {
    final PlainTouchListener touchListener;

    PlainGestureListener(PlainTouchListener touchListener, View guestureView, float deadZoneSize, boolean strictAxis) {
        super(guestureView, deadZoneSize, strictAxis);
        this.touchListener = touchListener;
    }

    @Override
    public boolean onFlingDirection(SwipeDirection direction) {
        return touchListener.activity.handleFlingDirection(direction);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Stops the held second tap from also scheduling a long press.
        touchListener.gestureDetector.setIsLongpressEnabled(false);
        return touchListener.activity.handleBackPressedInDialog();
    }

    @Override
    public void onLongPress(MotionEvent e) {
        touchListener.activity.handleLongPress();
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return touchListener.activity.handleSingleTap(e);
    }
}
