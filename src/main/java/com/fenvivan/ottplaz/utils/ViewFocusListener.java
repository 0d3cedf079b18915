/*
 * Callback contract for receiving a view as it gains or loses focus.
 */
package com.fenvivan.ottplaz.utils;

import android.view.View;

public interface ViewFocusListener {
    void onViewFocused(View view);
    void onViewUnfocused(View view);
}
