/*
 * Binds the main screen's views into one object: ad banner, fragment host, toolbar, logo, a
 * progress include, and the parts of a playlist drop-down popup. Either inflate overload creates
 * the tree from the main layout and passes its root to bind. bind finds each ID in turn and wraps
 * the progress include in its own binding. It then builds the object, or throws naming the first
 * missing ID. All fields are final and set once by the private constructor.
 */
package com.fenvivan.ottplaz.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvivan.R;
import com.fenvivan.ottplaz.playlists.CustomDropDownButtonView;

public final class MainBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout adBanner;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final View dimBackground;

  @NonNull
  public final CustomDropDownButtonView playlistPopupButton;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final LinearLayout popupDropDownContainer;

  @NonNull
  public final FrameLayout popupDropDownEmptyView;

  @NonNull
  public final RecyclerView popupDropDownList;

  /**
   * A nested binding produced by ProgressViewBinding.bind from the included view, not the raw
   * View.
   */
  @NonNull
  public final ProgressViewBinding progress;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Parameters follow the order in which bind looks the IDs up, not the field declaration order.
   * The assignments below reorder them into fields, and since many are View subclasses, a mix-up
   * between same-typed arguments would not be caught by the compiler.
   */
  private MainBinding(@NonNull ConstraintLayout rootView, @NonNull RelativeLayout adBanner,
      @NonNull FragmentContainerView fragmentContainer, @NonNull ImageView logo,
      @NonNull ProgressViewBinding progress, @NonNull Toolbar toolbar, @NonNull View dimBackground,
      @NonNull CustomDropDownButtonView playlistPopupButton,
      @NonNull LinearLayout popupDropDownContainer, @NonNull FrameLayout popupDropDownEmptyView,
      @NonNull RecyclerView popupDropDownList) {
    this.rootView = rootView;
    this.adBanner = adBanner;
    this.fragmentContainer = fragmentContainer;
    this.dimBackground = dimBackground;
    this.playlistPopupButton = playlistPopupButton;
    this.logo = logo;
    this.popupDropDownContainer = popupDropDownContainer;
    this.popupDropDownEmptyView = popupDropDownEmptyView;
    this.popupDropDownList = popupDropDownList;
    this.progress = progress;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form that inflates without a parent or attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent, which may be null, only supplies layout params here. Attaching is left to
    // addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // id keeps the view ID being looked up, for the error message if it is missing.
    int id;
    // Breaking out of this labeled block skips the constructor and leaves id at the ID that
    // failed. For example, a missing popup_drop_down_list still has id set to it when the throw
    // below runs.
    missingId: {
      id = R.id.group_ad_banner;
      RelativeLayout adBanner = rootView.findViewById(id);
      if (adBanner == null) {
        break missingId;
      }

      id = R.id.group_fragment;
      FragmentContainerView fragmentContainer = rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = rootView.findViewById(id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.main_progress_view;
      View progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }
      // The progress include is wrapped as soon as it is found, before the toolbar and popup views
      // are checked.
      ProgressViewBinding binding_progress = ProgressViewBinding.bind(progress);

      id = R.id.main_toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.playlist_dim_background;
      View dimBackground = rootView.findViewById(id);
      if (dimBackground == null) {
        break missingId;
      }

      id = R.id.playlist_popup_button;
      // findViewById is generic, so the view is cast to the custom drop-down button type when it
      // is assigned. A view of another class under this ID throws ClassCastException here instead
      // of the missing-view error.
      CustomDropDownButtonView playlistPopupButton = rootView.findViewById(id);
      if (playlistPopupButton == null) {
        break missingId;
      }

      id = R.id.popup_drop_down_container;
      LinearLayout popupDropDownContainer = rootView.findViewById(id);
      if (popupDropDownContainer == null) {
        break missingId;
      }

      id = R.id.popup_drop_down_empty_view;
      FrameLayout popupDropDownEmptyView = rootView.findViewById(id);
      if (popupDropDownEmptyView == null) {
        break missingId;
      }

      id = R.id.popup_drop_down_list;
      RecyclerView popupDropDownList = rootView.findViewById(id);
      if (popupDropDownList == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new MainBinding((ConstraintLayout) rootView, adBanner, fragmentContainer, logo,
          binding_progress, toolbar, dimBackground, playlistPopupButton, popupDropDownContainer,
          popupDropDownEmptyView, popupDropDownList);
    }
    // getResourceName gives the readable package:type/entry name of the ID that was being looked
    // up when the block broke out.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
