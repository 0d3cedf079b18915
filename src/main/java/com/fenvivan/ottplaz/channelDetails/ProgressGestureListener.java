/*
 * Handles gestures on the channel progress bar for ChannelDetailsActivity through the owning
 * ProgressTouchListener. A left or right scroll sets progressSeekActive and calls
 * updateBrightnessUi with the bar's current progress and the brightness value stored on the touch
 * listener. Flings go to handleSwipeDirection; double taps, long presses and confirmed single taps
 * go to the activity's dialog-back, long-press and single-tap handlers.
 */
package com.fenvivan.ottplaz.channelDetails;

import android.view.MotionEvent;
import android.view.View;

import com.fenvivan.ottplaz.SwipeGestureListener;

class ProgressGestureListener extends SwipeGestureListener {
    final ProgressTouchListener touchListener;

    ProgressGestureListener(ProgressTouchListener touchListener, View guestureView, float deadZoneSize, boolean strictAxis) {
        super(guestureView, deadZoneSize, strictAxis);
        this.touchListener = touchListener;
    }

    @Override
    public boolean onScrollDirection(SwipeDirection direction) {
        // Vertical scrolls change nothing but still return true.
        if (direction == SwipeDirection.left || direction == SwipeDirection.right) {
            touchListener.activity.progressSeekActive = true;
            touchListener.activity.updateBrightnessUi(touchListener.activity.playerBinding.channelProgressCurrent.getProgress(), touchListener.brightness);
        }
        return true;
    }

    @Override
    public boolean onFlingDirection(SwipeDirection direction) {
        return touchListener.activity.handleSwipeDirection(direction);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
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
