/*
 * Keeps the seek bar thumb from jumping to the finger: on press it stores the gap from touch point
 * to thumb centre, shifts each later event of the gesture by that gap, and clears it on release.
 */
package com.fenvivan.ottplaz.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public final class ThumbCentricSeekBar extends AppCompatSeekBar {
    private Float touchOffsetX;
    private Float touchOffsetY;

    public ThumbCentricSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // For example, thumb centre 200, touch x 190 and thumb offset 16 give 26.
            touchOffsetX = getThumb().getBounds().centerX() - event.getX() + getThumbOffset();
            touchOffsetY = getThumb().getBounds().centerY()-event.getY() + getThumbOffset();
        }

        event.offsetLocation(touchOffsetX, touchOffsetY);

        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.touchOffsetY = null;
            this.touchOffsetX = null;
        }

        return super.onTouchEvent(event);
    }
}
