/*
 * Binds the program guide fragment's views, a guide ListView, an empty-state text and a loading
 * background, into final fields. inflate creates the tree from the program guide layout and passes
 * the root to bind. bind requires four IDs, including the spinner, to be present before it calls
 * the constructor. If any is missing, it throws with that ID's resource name.
 */
package com.fenvivan.ottplaz.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvivan.R;

public final class ProgramGuideBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView guideList;

  @NonNull
  public final TextView emptyView;

  /**
   * A FrameLayout found under program_guide_loading_spinner_bg.
   */
  @NonNull
  public final FrameLayout loadingSpinnerBackground;

  private ProgramGuideBinding(@NonNull ConstraintLayout rootView, @NonNull ListView guideList,
      @NonNull TextView emptyView, @NonNull ProgressBar loadingSpinner,
      @NonNull FrameLayout loadingSpinnerBackground) {
    this.rootView = rootView;
    this.guideList = guideList;
    this.emptyView = emptyView;
    this.loadingSpinnerBackground = loadingSpinnerBackground;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgramGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. When attachToParent is true, addView attaches the
    // root and needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_program_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgramGuideBinding bind(@NonNull View rootView) {
    // id keeps the view ID being looked up, for the error message if it is missing.
    int id;
    // A null lookup breaks to the throw with id still holding that ID. For example, a missing
    // spinner background is reported as program_guide_loading_spinner_bg after the first three
    // lookups passed.
    missingId: {
      id = R.id.list_program_guide;
      ListView guideList = rootView.findViewById(id);
      if (guideList == null) {
        break missingId;
      }

      id = R.id.program_guide_empty_view;
      TextView emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.program_guide_loading_spinner;
      // program_guide_loading_spinner is required as well; if it is absent, bind fails here with
      // that ID's name.
      ProgressBar loadingSpinner = rootView.findViewById(id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.program_guide_loading_spinner_bg;
      FrameLayout loadingSpinnerBackground = rootView.findViewById(id);
      if (loadingSpinnerBackground == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast.
      return new ProgramGuideBinding((ConstraintLayout) rootView, guideList, emptyView,
          loadingSpinner, loadingSpinnerBackground);
    }
    // Resolves the failing ID to a readable resource name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
