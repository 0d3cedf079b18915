/*
 * Keeps typed references to the fragment_channel_options layout: four buttons, one text view,
 * three plain separator views and a toolbar. The one-argument inflate delegates to the
 * three-argument form with no parent and no attachment. That form inflates detached, adds the root
 * to the parent only on request, and passes the root to bind. bind resolves each required view by
 * id, throws on the first one that is absent, and hands the results to the private constructor,
 * which stores them in final fields.
 */
package com.fenvivan.ottplaz.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvivan.R;

/**
 * The private constructor means an instance exists only after bind has found all nine child views
 * and cast the root.
 */
public final class ChannelOptionsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button channelOptionsDescriptionButton;

  @NonNull
  public final Button channelOptionsEpgButton;

  @NonNull
  public final Button channelOptionsFavouritesButton;

  @NonNull
  public final Button channelOptionsParentalButton;

  @NonNull
  public final TextView channelOptionsParentalTextView;

  /**
   * The separators are typed as plain View, so any widget with these ids passes the lookup, and
   * only base View operations such as visibility are available through them.
   */
  @NonNull
  public final View channelOptionsSeparatorOne;

  @NonNull
  public final View channelOptionsSeparatorThree;

  @NonNull
  public final View channelOptionsSeparatorTwo;

  /**
   * This is the androidx.appcompat Toolbar. The layout element with this id must be that class or
   * a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final Toolbar channelOptionsToolbar;

  private ChannelOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button channelOptionsDescriptionButton, @NonNull Button channelOptionsEpgButton,
      @NonNull Button channelOptionsFavouritesButton, @NonNull Button channelOptionsParentalButton,
      @NonNull TextView channelOptionsParentalTextView, @NonNull View channelOptionsSeparatorOne,
      @NonNull View channelOptionsSeparatorThree, @NonNull View channelOptionsSeparatorTwo,
      @NonNull Toolbar channelOptionsToolbar) {
    this.rootView = rootView;
    this.channelOptionsDescriptionButton = channelOptionsDescriptionButton;
    this.channelOptionsEpgButton = channelOptionsEpgButton;
    this.channelOptionsFavouritesButton = channelOptionsFavouritesButton;
    this.channelOptionsParentalButton = channelOptionsParentalButton;
    this.channelOptionsParentalTextView = channelOptionsParentalTextView;
    this.channelOptionsSeparatorOne = channelOptionsSeparatorOne;
    this.channelOptionsSeparatorThree = channelOptionsSeparatorThree;
    this.channelOptionsSeparatorTwo = channelOptionsSeparatorTwo;
    this.channelOptionsToolbar = channelOptionsToolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, no layout parameters come from a parent. attachToParent is false so that
    // addView is never called on null.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation is always detached, so the view handed to bind is the layout's own root, and a
    // given parent only supplies layout parameters. Passing attachToParent true with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.fragment_channel_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelOptionsBinding bind(@NonNull View rootView) {
    // id is reassigned before every lookup, so when a break happens it holds the id of the view
    // just found missing.
    int id;
    // Each break jumps past the return to the throw after this block. Lookups follow field order,
    // in which separator_three comes before separator_two, so if both are missing the error names
    // separator_three, and separator_two is never searched.
    missingId: {
      id = R.id.channel_options_description_button;
      Button channelOptionsDescriptionButton = rootView.findViewById(R.id.channel_options_description_button);
      if (channelOptionsDescriptionButton == null) {
        break missingId;
      }

      id = R.id.channel_options_epg_button;
      Button channelOptionsEpgButton = rootView.findViewById(R.id.channel_options_epg_button);
      if (channelOptionsEpgButton == null) {
        break missingId;
      }

      id = R.id.channel_options_favourites_button;
      Button channelOptionsFavouritesButton = rootView.findViewById(R.id.channel_options_favourites_button);
      if (channelOptionsFavouritesButton == null) {
        break missingId;
      }

      id = R.id.channel_options_parental_button;
      Button channelOptionsParentalButton = rootView.findViewById(R.id.channel_options_parental_button);
      if (channelOptionsParentalButton == null) {
        break missingId;
      }

      id = R.id.channel_options_parental_text_view;
      TextView channelOptionsParentalTextView = rootView.findViewById(R.id.channel_options_parental_text_view);
      if (channelOptionsParentalTextView == null) {
        break missingId;
      }

      id = R.id.channel_options_separator_one;
      View channelOptionsSeparatorOne = rootView.findViewById(R.id.channel_options_separator_one);
      if (channelOptionsSeparatorOne == null) {
        break missingId;
      }

      id = R.id.channel_options_separator_three;
      View channelOptionsSeparatorThree = rootView.findViewById(R.id.channel_options_separator_three);
      if (channelOptionsSeparatorThree == null) {
        break missingId;
      }

      id = R.id.channel_options_separator_two;
      View channelOptionsSeparatorTwo = rootView.findViewById(R.id.channel_options_separator_two);
      if (channelOptionsSeparatorTwo == null) {
        break missingId;
      }

      id = R.id.channel_options_toolbar;
      Toolbar channelOptionsToolbar = rootView.findViewById(R.id.channel_options_toolbar);
      if (channelOptionsToolbar == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded. The cast requires the passed view itself to
      // be a ConstraintLayout, otherwise ClassCastException is thrown instead of the
      // NullPointerException below.
      return new ChannelOptionsBinding((ConstraintLayout) rootView,
          channelOptionsDescriptionButton, channelOptionsEpgButton,
          channelOptionsFavouritesButton, channelOptionsParentalButton,
          channelOptionsParentalTextView, channelOptionsSeparatorOne,
          channelOptionsSeparatorThree, channelOptionsSeparatorTwo, channelOptionsToolbar);
    }
    // getResourceName turns the integer id into its package:type/entry resource name, so the
    // message shows a readable id rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
