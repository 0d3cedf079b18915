/*
 * Wraps the popup_items_dialog layout so callers reach its list view through a typed field instead
 * of repeated lookups. Either inflate overload builds the view tree and passes its root to bind.
 * bind finds the single required child, wraps it together with the root, and fails with the
 * child's resource name if it is absent.
 */
package com.fenvivan.ottplaz.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvivan.R;

public final class ItemsDialogBinding {
  private final ConstraintLayout rootView;

  public final ListView popupItemsListView;

  private ItemsDialogBinding(ConstraintLayout rootView, ListView popupItemsListView) {
    this.rootView = rootView;
    this.popupItemsListView = popupItemsListView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached even when a parent is given, so the parent only supplies layout
    // parameters and bind always receives this layout's own root. With attachToParent true, parent
    // must be non-null for addView.
    View root = inflater.inflate(R.layout.popup_items_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemsDialogBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block and is reported by its resource name.
    int id;
    missingId: {
      id = R.id.popup_items_list_view;
      ListView popupItemsListView = rootView.findViewById(id);
      if (popupItemsListView == null) {
        break missingId;
      }

      return new ItemsDialogBinding((ConstraintLayout) rootView, popupItemsListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
