/*
 * Holds typed references to the views of a dialog layout with two buttons and a separator, so
 * callers look each view up only once. Both inflate overloads build the view tree and pass its
 * root to bind. bind checks each required ID in turn and either builds the binding or throws,
 * naming the first view it could not find.
 */
package com.fenvivan.ottplaz.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvivan.R;

public final class CustomDialogMultipleButtonsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonOne;

  @NonNull
  public final Button buttonTwo;

  @NonNull
  public final View separator;

  private CustomDialogMultipleButtonsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonOne, @NonNull Button buttonTwo, @NonNull View separator) {
    this.rootView = rootView;
    this.buttonOne = buttonOne;
    this.buttonTwo = buttonTwo;
    this.separator = separator;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomDialogMultipleButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomDialogMultipleButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed here even when attaching, so the parent only supplies layout params.
    // Attaching is done by the addView call below, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.popup_custom_dialog_multiple_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomDialogMultipleButtonsBinding bind(@NonNull View rootView) {
    // id keeps the view ID being looked up, for the error message if it is missing.
    int id;
    // A failed lookup breaks out of this labeled block and skips the constructor. Control
    // therefore reaches the throw only with id still holding the missing view's ID. For example,
    // if the second button is absent, the break happens right after id was set to
    // custom_dialog_button_two, so that name appears in the message.
    missingId: {
      id = R.id.custom_dialog_button_one;
      Button buttonOne = rootView.findViewById(id);
      if (buttonOne == null) {
        break missingId;
      }

      id = R.id.custom_dialog_button_two;
      Button buttonTwo = rootView.findViewById(id);
      if (buttonTwo == null) {
        break missingId;
      }

      id = R.id.custom_dialog_separator;
      View separator = rootView.findViewById(id);
      if (separator == null) {
        break missingId;
      }

      // The inflated root must be a ConstraintLayout; a root of any other type makes this cast
      // throw ClassCastException.
      return new CustomDialogMultipleButtonsBinding((ConstraintLayout) rootView, buttonOne,
          buttonTwo, separator);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, so the exception
    // names the view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
