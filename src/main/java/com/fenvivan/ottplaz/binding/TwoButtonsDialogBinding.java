/*
 * Binds the two-button custom dialog layout: title, separator, negative and positive buttons,
 * exposed as final fields with the ConstraintLayout root. inflate builds the tree from
 * popup_custom_dialog_two_buttons and passes its root to bind. bind requires all four children and
 * reports the first one missing by resource name. It uses the same positive-button, separator and
 * title ids as OneButtonDialogBinding, plus the negative button, which it checks first.
 */
package com.fenvivan.ottplaz.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvivan.R;

public final class TwoButtonsDialogBinding {
  private final ConstraintLayout rootView;

  public final Button customDialogNegativeButton;

  public final Button customDialogPositiveButton;

  public final View customDialogSeparator;

  public final TextView customDialogTitle;

  private TwoButtonsDialogBinding(ConstraintLayout rootView, Button customDialogNegativeButton,
      Button customDialogPositiveButton, View customDialogSeparator, TextView customDialogTitle) {
    this.rootView = rootView;
    this.customDialogNegativeButton = customDialogNegativeButton;
    this.customDialogPositiveButton = customDialogPositiveButton;
    this.customDialogSeparator = customDialogSeparator;
    this.customDialogTitle = customDialogTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TwoButtonsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is inflated detached, without layout parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TwoButtonsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view afterwards means the returned binding's root is this
    // layout's root even when attachToParent is true; that branch needs a non-null parent.
    View root = inflater.inflate(R.layout.popup_custom_dialog_two_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TwoButtonsDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out and is reported.
    int id;
    missingId: {
      // The negative button is checked first, so a layout missing both buttons reports
      // custom_dialog_negative_button.
      id = R.id.custom_dialog_negative_button;
      Button customDialogNegativeButton = rootView.findViewById(id);
      if (customDialogNegativeButton == null) {
        break missingId;
      }

      id = R.id.custom_dialog_positive_button;
      Button customDialogPositiveButton = rootView.findViewById(id);
      if (customDialogPositiveButton == null) {
        break missingId;
      }

      id = R.id.custom_dialog_separator;
      View customDialogSeparator = rootView.findViewById(id);
      if (customDialogSeparator == null) {
        break missingId;
      }

      id = R.id.custom_dialog_title;
      TextView customDialogTitle = rootView.findViewById(id);
      if (customDialogTitle == null) {
        break missingId;
      }

      return new TwoButtonsDialogBinding((ConstraintLayout) rootView, customDialogNegativeButton,
          customDialogPositiveButton, customDialogSeparator, customDialogTitle);
    }
    // id still holds the failed lookup's id, because break leaves the block right after the null
    // check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
