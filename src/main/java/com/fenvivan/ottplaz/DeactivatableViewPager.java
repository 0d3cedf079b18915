/*
 * ViewPager whose swiping follows its enabled state: while disabled it neither takes gestures from
 * its children nor pages on its own touches.
 */
package com.fenvivan.ottplaz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class DeactivatableViewPager extends ViewPager {

    public DeactivatableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while disabled never steals the gesture, so child views keep receiving
        // the whole touch sequence.
        return this.isEnabled() && super.onInterceptTouchEvent(ev);
    }

    // When disabled, touches are consumed without paging
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) { return !this.isEnabled() || super.onTouchEvent(ev); }
}
