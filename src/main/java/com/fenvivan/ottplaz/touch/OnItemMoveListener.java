/*
 * Receives the adapter positions when DragSwipeCallback moves a dragged row over another.
 */
package com.fenvivan.ottplaz.touch;

public interface OnItemMoveListener {
    boolean onMove(int src, int target);
}
