/*
 * Keeps typed references to the views of the fragment_billing layout so callers can reach them
 * without repeated lookups. inflate builds the layout detached, adds it to the parent itself only
 * when asked, and hands the root to bind. bind finds each of the ten required child views by id
 * and fails on the first one that is absent. When all are found, bind passes them with the root to
 * the private constructor, which stores them in final fields that are set once.
 */
package com.fenvivan.ottplaz.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvivan.R;

/**
 * Instances come only from bind, directly or through inflate, because the constructor is private,
 * so a binding exists only when every listed view was found.
 */
public final class BillingFragmentBinding {
  /**
   * The view that bind received, cast to ConstraintLayout; getRoot returns it so the caller can
   * attach or show the whole layout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button billingBuyButton1;

  @NonNull
  public final Button billingBuyButton2;

  @NonNull
  public final Button billingBuyButton3;

  @NonNull
  public final TextView billingDescriptionPart1;

  @NonNull
  public final TextView billingDescriptionPart2;

  @NonNull
  public final TextView billingDescriptionPart3;

  @NonNull
  public final TextView billingErrorView;

  @NonNull
  public final ProgressBar billingLoadingSpinner;

  @NonNull
  public final TextView billingTitle;

  @NonNull
  public final LinearLayout billingView;

  private BillingFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button billingBuyButton1, @NonNull Button billingBuyButton2,
      @NonNull Button billingBuyButton3, @NonNull TextView billingDescriptionPart1,
      @NonNull TextView billingDescriptionPart2, @NonNull TextView billingDescriptionPart3,
      @NonNull TextView billingErrorView, @NonNull ProgressBar billingLoadingSpinner,
      @NonNull TextView billingTitle, @NonNull LinearLayout billingView) {
    this.rootView = rootView;
    this.billingBuyButton1 = billingBuyButton1;
    this.billingBuyButton2 = billingBuyButton2;
    this.billingBuyButton3 = billingBuyButton3;
    this.billingDescriptionPart1 = billingDescriptionPart1;
    this.billingDescriptionPart2 = billingDescriptionPart2;
    this.billingDescriptionPart3 = billingDescriptionPart3;
    this.billingErrorView = billingErrorView;
    this.billingLoadingSpinner = billingLoadingSpinner;
    this.billingTitle = billingTitle;
    this.billingView = billingView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BillingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // the parent, while a given parent still supplies layout parameters. When attachToParent is
    // true, parent must be non-null, since addView is called on it directly.
    View root = inflater.inflate(R.layout.fragment_billing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BillingFragmentBinding bind(@NonNull View rootView) {
    // id is set before each lookup so that, after a break, it names the view that was not found.
    int id;
    // Breaking out of this labeled block skips the return and reaches the throw below. Lookups
    // stop at the first missing view: if billing_buy_button_1 and billing_title are both absent,
    // only billing_buy_button_1 is reported.
    missingId: {
      id = R.id.billing_buy_button_1;
      Button billingBuyButton1 = rootView.findViewById(R.id.billing_buy_button_1);
      if (billingBuyButton1 == null) {
        break missingId;
      }

      id = R.id.billing_buy_button_2;
      Button billingBuyButton2 = rootView.findViewById(R.id.billing_buy_button_2);
      if (billingBuyButton2 == null) {
        break missingId;
      }

      id = R.id.billing_buy_button_3;
      Button billingBuyButton3 = rootView.findViewById(R.id.billing_buy_button_3);
      if (billingBuyButton3 == null) {
        break missingId;
      }

      id = R.id.billing_description_part_1;
      TextView billingDescriptionPart1 = rootView.findViewById(R.id.billing_description_part_1);
      if (billingDescriptionPart1 == null) {
        break missingId;
      }

      id = R.id.billing_description_part_2;
      TextView billingDescriptionPart2 = rootView.findViewById(R.id.billing_description_part_2);
      if (billingDescriptionPart2 == null) {
        break missingId;
      }

      id = R.id.billing_description_part_3;
      TextView billingDescriptionPart3 = rootView.findViewById(R.id.billing_description_part_3);
      if (billingDescriptionPart3 == null) {
        break missingId;
      }

      id = R.id.billing_error_view;
      TextView billingErrorView = rootView.findViewById(R.id.billing_error_view);
      if (billingErrorView == null) {
        break missingId;
      }

      id = R.id.billing_loading_spinner;
      ProgressBar billingLoadingSpinner = rootView.findViewById(R.id.billing_loading_spinner);
      if (billingLoadingSpinner == null) {
        break missingId;
      }

      id = R.id.billing_title;
      TextView billingTitle = rootView.findViewById(R.id.billing_title);
      if (billingTitle == null) {
        break missingId;
      }

      id = R.id.billing_view;
      LinearLayout billingView = rootView.findViewById(R.id.billing_view);
      if (billingView == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ConstraintLayout; any other root type
      // throws ClassCastException even when every child was found.
      return new BillingFragmentBinding((ConstraintLayout) rootView, billingBuyButton1,
          billingBuyButton2, billingBuyButton3, billingDescriptionPart1, billingDescriptionPart2,
          billingDescriptionPart3, billingErrorView, billingLoadingSpinner, billingTitle,
          billingView);
    }
    // getResourceName expands the numeric id to its package:type/entry name, so the message ends
    // in something like id/billing_view instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
