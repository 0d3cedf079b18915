/*
 * Notified by DragSwipeCallback when its row is picked up and released.
 */
package com.fenvivan.ottplaz.touch;

public interface DragStateListener {
    void onSelected();
    void onCleared();
}
