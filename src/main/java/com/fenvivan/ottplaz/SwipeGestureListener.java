/*
 * Gesture listener that turns flings and scrolls into one of four swipe directions and passes them
 * to onFlingDirection or onScrollDirection, which subclasses supply. Before dispatching, both
 * paths drop gestures that start too close to an edge: in fullscreen the top and bottom bands plus
 * the outer side of the brightness or volume panel, and on TV devices outside fullscreen the top
 * band; such gestures are reported as consumed. In vertical mode the start point is rotated before
 * the edge tests.
 */
package com.fenvivan.ottplaz;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.fenvivan.R;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.PlayerManager;

@SuppressWarnings({"unused", "EmptyMethod"})
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    // Width, in the same pixel units as the touch coordinates, of the bands where gestures are
    // ignored; the no-argument constructor leaves it 0 and view null, which skips all edge tests.
    private float edgeSize;
    // Whether the view's coordinates are treated as rotated for the edge tests.
    private boolean vertical;
    private View view;

    public SwipeGestureListener() {
        super();
    }

    public SwipeGestureListener(View view, float edgeSize, boolean vertical) {
        super();
        this.edgeSize = edgeSize;
        this.vertical = vertical;
        this.view = view;
    }

    // Degrees from 0 up to 360, counter-clockwise from rightward, with screen y flipped so up is
    // 90. atan2 gives -180 to 180; adding 180 twice and taking the remainder maps negatives onto
    // 180 to 360, e.g. a downward swipe gives -90, then 270, and a leftward one 180, then 540 %
    // 360 = 180.
    public double angleBetween(float startX, float startY, float endX, float endY) {
        double angle = Math.atan2(startY - endY, endX - startX);
        angle = ((angle + Math.PI) * 180 / Math.PI + 180) % 360;
        return angle;
    }

    public SwipeDirection getDirection(float startX, float startY, float endX, float endY) {
        return SwipeDirection.fromAngle(angleBetween(startX, startY, endX, endY));
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 != null && e2 != null) {
            float startX = e1.getX();
            float startY = e1.getY();
            float endX = e2.getX();
            float endY = e2.getY();

            if (view != null) {
                // Edge tests use only the start point; the direction below still comes from the
                // raw, unrotated coordinates.
                float positionX = e1.getX();
                float positionY = e1.getY();

                if (vertical) {
                    // Vertical mode swaps axes: e.g. height 1000 and touch x 30 give positionY
                    // 970, so a touch near the left edge counts as near the bottom.
                    positionY = (float) view.getMeasuredHeight() - e1.getX();
                    positionX = e1.getY();
                }

                if (PlayerManager.isPlayerInFullscreen()) {
                    int height = view.getMeasuredHeight();
                    int width = view.getMeasuredWidth();
                    boolean isRtlEnabled = AppUtils.isRtl(view.getContext());

                    // In right-to-left layouts the volume panel takes the left role and the
                    // brightness panel the right.
                    int leftViewId = isRtlEnabled ? R.id.volume_control_layout : R.id.brightness_control_layout;
                    int rightViewId = isRtlEnabled ? R.id.brightness_control_layout : R.id.volume_control_layout;

                    // Returning true consumes the gesture without calling onFlingDirection; e.g.
                    // with edgeSize 50 and height 800, starts with y below 50 or above 750 are
                    // dropped.
                    if (edgeSize > positionY) return true;
                    if (height - positionY < edgeSize) return true;

                    // Only each panel's outer side is guarded: the left panel checks its left edge
                    // and the right panel its right edge, e.g. width 400 drops starts with x above
                    // 350 on the right panel.
                    if (view.getId() == leftViewId) {
                        if (edgeSize > positionX) return true;
                    }

                    if (view.getId() == rightViewId) {
                        if (width - positionX < edgeSize) return true;
                    }
                } else {
                    // Outside fullscreen only TV devices filter, and only the top band.
                    if (AppUtils.isTvDevice(view.getContext()) && edgeSize > positionY)
                        return true;
                }
            }

            SwipeDirection direction = getDirection(startX, startY, endX, endY);
            // The base onFlingDirection throws, so a subclass that receives flings past the edge
            // tests must override it.
            return onFlingDirection(direction);
        }
        // A gesture missing its start or end event is reported as not handled.
        return false;
    }

    // Overridden by subclasses that handle flings
    public boolean onFlingDirection(SwipeDirection direction) {
        throw null;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Same edge filtering as onFling; a change to one should be made to both.
        if (e1 != null && e2 != null) {
            float startX = e1.getX();
            float startY = e1.getY();
            float endX = e2.getX();
            float endY = e2.getY();

            if (view != null) {
                float positionX = e1.getX();
                float positionY = e1.getY();

                if (vertical) {
                    positionY = (float) view.getMeasuredHeight() - e1.getX();
                    positionX = e1.getY();
                }

                if (PlayerManager.isPlayerInFullscreen()) {
                    int height = view.getMeasuredHeight();
                    int width = view.getMeasuredWidth();
                    boolean isRtlEnabled = AppUtils.isRtl(view.getContext());

                    int leftViewId = isRtlEnabled ? R.id.volume_control_layout : R.id.brightness_control_layout;
                    int rightViewId = isRtlEnabled ? R.id.brightness_control_layout : R.id.volume_control_layout;

                    if (edgeSize > positionY) return true;
                    if (height - positionY < edgeSize) return true;

                    if (view.getId() == leftViewId) {
                        if (edgeSize > positionX) return true;
                    }

                    if (view.getId() == rightViewId) {
                        if (width - positionX < edgeSize) return true;
                    }
                } else {
                    if (AppUtils.isTvDevice(view.getContext()) && edgeSize > positionY)
                        return true;
                }
            }

            SwipeDirection direction = getDirection(startX, startY, endX, endY);
            // Unlike flings, scrolls have a default handler returning false, so a subclass that
            // ignores scrolls reports them as not consumed.
            return onScrollDirection(direction);
        }
        return false;
    }

    public boolean onScrollDirection(SwipeDirection direction) {
        return false;
    }

    public enum SwipeDirection {
        up,
        down,
        left,
        right;

        public static SwipeDirection fromAngle(double angle) {
            // Each range includes its start and excludes its end, so 45 is up, 135 up to 225 is
            // left, 225 is down and 315 is right; 360 never occurs.
            if (isInRange(angle, 45, 135)) return up;
            if (isInRange(angle, 0, 45) || isInRange(angle, 315, 360)) return right;
            if (isInRange(angle, 225, 315)) return down;
            return left;
        }

        private static boolean isInRange(double angle, float init, float end) {
            return angle >= init && angle < end;
        }
    }

}
