/*
 * Binds the settings screen's list, progress include and toolbar to final fields. Either inflate
 * overload creates the tree from the settings layout and hands its root to bind. bind wraps the
 * progress include in its own binding as soon as it finds it, then checks the toolbar. It either
 * builds the object or throws, naming the first missing ID.
 */
package com.fenvivan.ottplaz.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvivan.R;

public final class SettingsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView settingsList;

  /**
   * A nested binding produced from the included progress view, not the raw View.
   */
  @NonNull
  public final ProgressViewBinding progress;

  @NonNull
  public final Toolbar toolbar;

  private SettingsBinding(@NonNull ConstraintLayout rootView, @NonNull ListView settingsList,
      @NonNull ProgressViewBinding progress, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.settingsList = settingsList;
    this.progress = progress;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the parent to layout params only. The addView call below requires a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // id keeps the view ID being looked up, for the error message if it is missing.
    int id;
    // A failed lookup breaks out of this block with id set to that ID. For example, a missing
    // settings_toolbar is reported only after the progress binding has already been built.
    missingId: {
      id = R.id.settings_list;
      ListView settingsList = rootView.findViewById(id);
      if (settingsList == null) {
        break missingId;
      }

      id = R.id.settings_progress_view;
      View progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }
      // Wraps the progress include before the toolbar lookup, so this nested bind runs even when
      // the toolbar turns out to be missing.
      ProgressViewBinding binding_progress = ProgressViewBinding.bind(progress);

      id = R.id.settings_toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout.
      return new SettingsBinding((ConstraintLayout) rootView, settingsList, binding_progress,
          toolbar);
    }
    // getResourceName converts the failing ID into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
