/*
 * Binds the splash screen layout and exposes its container, progress bar and two titles as fields.
 * inflate creates the tree from activity_splash_screen and passes the root to bind. bind checks
 * five children in order, a guideline included, and throws a NullPointerException naming the first
 * absent one. The guideline must exist for bind to succeed but, unlike the other four children, is
 * not kept on the instance.
 */
package com.fenvivan.ottplaz.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.fenvivan.R;

public final class SplashScreenBinding {
  private final ConstraintLayout rootView;

  public final LinearLayout splashScreenLayout;

  public final ProgressBar splashScreenProgressBar;

  public final TextView splashScreenSecondTitle;

  public final TextView splashScreenTitle;

  private SplashScreenBinding(ConstraintLayout rootView, Guideline splashScreenGuideline,
      LinearLayout splashScreenLayout, ProgressBar splashScreenProgressBar,
      TextView splashScreenSecondTitle, TextView splashScreenTitle) {
    this.rootView = rootView;
    this.splashScreenLayout = splashScreenLayout;
    this.splashScreenProgressBar = splashScreenProgressBar;
    this.splashScreenSecondTitle = splashScreenSecondTitle;
    this.splashScreenTitle = splashScreenTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent: the root gets no layout parameters from a parent and is
    // never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_splash_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashScreenBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out and is reported.
    int id;
    missingId: {
      // The guideline is checked first, so a layout missing it fails here before any of the
      // visible children are examined.
      id = R.id.splash_screen_guideline;
      Guideline splashScreenGuideline = rootView.findViewById(id);
      if (splashScreenGuideline == null) {
        break missingId;
      }

      id = R.id.splash_screen_layout;
      LinearLayout splashScreenLayout = rootView.findViewById(id);
      if (splashScreenLayout == null) {
        break missingId;
      }

      id = R.id.splash_screen_progress_bar;
      ProgressBar splashScreenProgressBar = rootView.findViewById(id);
      if (splashScreenProgressBar == null) {
        break missingId;
      }

      id = R.id.splash_screen_second_title;
      TextView splashScreenSecondTitle = rootView.findViewById(id);
      if (splashScreenSecondTitle == null) {
        break missingId;
      }

      id = R.id.splash_screen_title;
      TextView splashScreenTitle = rootView.findViewById(id);
      if (splashScreenTitle == null) {
        break missingId;
      }

      // The cast needs the inflated or supplied root to be a ConstraintLayout; a root of any other
      // type throws ClassCastException even after all five lookups succeeded.
      return new SplashScreenBinding((ConstraintLayout) rootView, splashScreenGuideline,
          splashScreenLayout, splashScreenProgressBar, splashScreenSecondTitle, splashScreenTitle);
    }
    // id names whichever lookup broke out, e.g. splash_screen_title when only the last child is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
