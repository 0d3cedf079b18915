/*
 * Gives typed access to the views of one list row that is already in the view tree; there is no
 * inflate method, so a parent binding finds the row and passes it to bind. bind looks up five
 * children in a fixed order and throws on the first one missing. The instance keeps only the root
 * and three of those children as fields.
 */
package com.fenvivan.ottplaz.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvivan.R;

public final class ListItemBinding {
  private final ConstraintLayout rootView;

  public final FrameLayout listBackground;

  public final TextView listMore;

  public final TextView listName;

  private ListItemBinding(ConstraintLayout rootView, FrameLayout listBackground,
      ImageView listImage, TextView listMore, TextView listName, ProgressBar listProgress) {
    this.rootView = rootView;
    this.listBackground = listBackground;
    this.listMore = listMore;
    this.listName = listName;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out and is reported.
    int id;
    // If several children are missing, only the first in this order is named. For example, with
    // both list_image and list_progress absent, the message names list_image.
    missingId: {
      id = R.id.list_background;
      FrameLayout listBackground = rootView.findViewById(id);
      if (listBackground == null) {
        break missingId;
      }

      id = R.id.list_image;
      ImageView listImage = rootView.findViewById(id);
      if (listImage == null) {
        break missingId;
      }

      id = R.id.list_more;
      TextView listMore = rootView.findViewById(id);
      if (listMore == null) {
        break missingId;
      }

      id = R.id.list_name;
      TextView listName = rootView.findViewById(id);
      if (listName == null) {
        break missingId;
      }

      id = R.id.list_progress;
      ProgressBar listProgress = rootView.findViewById(id);
      if (listProgress == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or this cast throws ClassCastException instead
      // of the missing-view error.
      return new ListItemBinding((ConstraintLayout) rootView, listBackground, listImage, listMore,
          listName, listProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
