/*
 * Gives typed access to one switch row already present in the view tree; it has no inflate method
 * and is reached through a parent binding that passes the row's root to bind. bind finds the
 * background, the material switch and the title in that order. It stores all three with the root
 * and throws naming the first absent child.
 */
package com.fenvivan.ottplaz.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.fenvivan.R;

public final class SwitchItemBinding {
  private final ConstraintLayout rootView;

  public final FrameLayout listBackground;

  public final SwitchMaterial listSwitchItem;

  public final TextView listTextTitle;

  private SwitchItemBinding(ConstraintLayout rootView, FrameLayout listBackground,
      SwitchMaterial listSwitchItem, TextView listTextTitle) {
    this.rootView = rootView;
    this.listBackground = listBackground;
    this.listSwitchItem = listSwitchItem;
    this.listTextTitle = listTextTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwitchItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out and is reported.
    int id;
    missingId: {
      id = R.id.list_background;
      FrameLayout listBackground = rootView.findViewById(id);
      if (listBackground == null) {
        break missingId;
      }

      id = R.id.list_switch_item;
      // Assigning to SwitchMaterial makes the lookup cast, so a plain switch or other view under
      // this id throws ClassCastException rather than the missing-view error.
      SwitchMaterial listSwitchItem = rootView.findViewById(id);
      if (listSwitchItem == null) {
        break missingId;
      }

      id = R.id.list_text_title;
      TextView listTextTitle = rootView.findViewById(id);
      if (listTextTitle == null) {
        break missingId;
      }

      return new SwitchItemBinding((ConstraintLayout) rootView, listBackground, listSwitchItem,
          listTextTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
