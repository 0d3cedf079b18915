/*
 * A FrameLayout that inflates the playlist header layout as its child and rotates that layout's
 * arrow image. Each toggleArrow call animates the arrow between 0 and -180 degrees over 300 ms.
 */
package com.fenvivan.ottplaz.playlists;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvivan.R;

// Used for manipulating playlist dropdown view.
public class CustomDropDownButtonView extends FrameLayout {

    // Sets values into class properties.
    public CustomDropDownButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    // Initializes views.
    private void initViews() {
        View view = FrameLayout.inflate(getContext(), R.layout.content_playlist_list_header_item, null);
        addView(view);
    }

    // Toggles dropDown arrow animation.
    public void toggleArrow() {
        ImageView imageView = findViewById(R.id.playlist_list_image);
        // Only an exact rotation of 0 turns to -180. Any other angle, including one caught
        // mid-animation, turns back to 0, so each tap reverses the arrow.
        imageView.animate()
                .rotation(imageView.getRotation() == 0 ? -180f : 0f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(300L)
                .start();
    }

}
