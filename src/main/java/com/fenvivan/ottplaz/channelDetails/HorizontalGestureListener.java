/*
 * Turns gestures on the playback controls layout into calls on ChannelDetailsActivity, which it
 * reaches through the owning HorizontalTouchListener. A left or right scroll sets the activity's
 * horizontalSeekActive flag and refreshes the volume UI. Flings, double taps, long presses and
 * confirmed single taps each go to a matching activity handler.
 */
package com.fenvivan.ottplaz.channelDetails;

import android.view.MotionEvent;
import android.view.View;

import com.fenvivan.ottplaz.SwipeGestureListener;

class HorizontalGestureListener extends SwipeGestureListener {
    final HorizontalTouchListener touchListener;

    HorizontalGestureListener(HorizontalTouchListener touchListener, View guestureView, float deadZoneSize, boolean strictAxis) {
        super(guestureView, deadZoneSize, strictAxis);
        this.touchListener = touchListener;
    }

    @Override
    public boolean onScrollDirection(SwipeDirection direction) {
        if (direction == SwipeDirection.left || direction == SwipeDirection.right) {
            touchListener.activity.horizontalSeekActive = true;
            touchListener.activity.updateVolumeUi();
        }
        return true;
    }

    @Override
    public boolean onFlingDirection(SwipeDirection direction) {
        return touchListener.activity.handleSwipeDirection(direction);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Switched off while the second tap's down event is still being handled, so the detector
        // schedules no long press for it; onTouch turns it back on once onTouchEvent returns.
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
