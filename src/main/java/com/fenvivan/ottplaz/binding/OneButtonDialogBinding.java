/*
 * Binds the one-button custom dialog layout: a title, a separator view and a positive button, held
 * as public final fields next to the ConstraintLayout root. The inflate overloads create the view
 * tree from popup_custom_dialog_one_button and hand its root to bind. bind resolves the three
 * children in order and builds the instance only when all of them are present.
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

public final class OneButtonDialogBinding {
  private final ConstraintLayout rootView;

  public final Button customDialogPositiveButton;

  public final View customDialogSeparator;

  public final TextView customDialogTitle;

  private OneButtonDialogBinding(ConstraintLayout rootView, Button customDialogPositiveButton,
      View customDialogSeparator, TextView customDialogTitle) {
    this.rootView = rootView;
    this.customDialogPositiveButton = customDialogPositiveButton;
    this.customDialogSeparator = customDialogSeparator;
    this.customDialogTitle = customDialogTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OneButtonDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OneButtonDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here whatever the caller asks, so the inflater only takes layout
    // parameters from parent. Adding the view afterwards keeps root as the layout root rather than
    // the parent, and calling with attachToParent true and a null parent fails at addView.
    View root = inflater.inflate(R.layout.popup_custom_dialog_one_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OneButtonDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out and is reported.
    int id;
    missingId: {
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

      return new OneButtonDialogBinding((ConstraintLayout) rootView, customDialogPositiveButton,
          customDialogSeparator, customDialogTitle);
    }
    // Reached only by break, with id still holding the child that was not found, so the message
    // carries its full resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
