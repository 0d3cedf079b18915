/*
 * Hands each insets dispatch to ChannelDetailsActivity.applyWindowInsets, then returns the same
 * insets object, leaving them unconsumed for the framework's normal dispatch.
 */
package com.fenvivan.ottplaz.channelDetails;

import android.view.View;
import android.view.WindowInsets;

/**
 * InsetsListener passes window insets to the activity
 * and returns them unchanged
 */
public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final ChannelDetailsActivity activity;

    public InsetsListener(ChannelDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        activity.applyWindowInsets(view, windowInsets);
        return windowInsets;
    }
}
