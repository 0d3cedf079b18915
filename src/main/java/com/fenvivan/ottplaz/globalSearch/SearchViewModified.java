/*
 * A SearchView that, on devices other than TVs, clears its own focus when the back key is
 * released, before the input method sees the key.
 */
package com.fenvivan.ottplaz.globalSearch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SearchView;

import com.fenvivan.ottplaz.utils.AppUtils;

public class SearchViewModified extends SearchView {

    public SearchViewModified(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Acting only on ACTION_UP clears focus once per press rather than on both key
                // down and key up.
                if (!AppUtils.isTvDevice(getContext())) {
                    // Hide and clear focus from SearchView on phone
                    clearFocus();
                }
            }
        }
        // The key is still passed to the base class, so its usual back handling runs after the
        // focus change.
        return super.dispatchKeyEventPreIme(event);
    }
}
