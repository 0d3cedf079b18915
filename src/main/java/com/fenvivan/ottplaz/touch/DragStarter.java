/*
 * Callback for asking that a given list row start being dragged.
 */
package com.fenvivan.ottplaz.touch;

import androidx.recyclerview.widget.RecyclerView;

public interface DragStarter {
    void startDrag(RecyclerView.ViewHolder holder);
}
