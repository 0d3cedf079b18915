/*
 * Binds the views of the EPG source screen into one object with final typed fields. Three of those
 * fields are nested bindings for included sub-layouts rather than plain widgets. Callers either
 * use an inflate overload or call bind on an existing root. bind looks up every required ID in a
 * fixed order and builds each nested binding as soon as its include is found. It fails fast with
 * the resource name of the first view that is absent.
 */
package com.fenvivan.ottplaz.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvivan.R;

public final class EpgSourceBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed wrapper around the included days item, produced by ListItemBinding.bind from the found
   * view; the raw View itself is not kept.
   */
  @NonNull
  public final ListItemBinding days;

  @NonNull
  public final Button deleteButton;

  @NonNull
  public final TextView faqButton;

  @NonNull
  public final EditText nameInput;

  /**
   * Nested binding for the included progress view, so its child views are reached through this
   * field.
   */
  @NonNull
  public final ProgressViewBinding progress;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final EditText sourceInput;

  /**
   * A SwitchItemBinding wrapping the included status row, not a bare switch widget.
   */
  @NonNull
  public final SwitchItemBinding status;

  /**
   * Same binding type as days; the two are told apart only by which ID bind found them under.
   */
  @NonNull
  public final ListItemBinding timeOffset;

  @NonNull
  public final Toolbar toolbar;

  private EpgSourceBinding(@NonNull ConstraintLayout rootView, @NonNull ListItemBinding days,
      @NonNull Button deleteButton, @NonNull TextView faqButton, @NonNull EditText nameInput,
      @NonNull ProgressViewBinding progress, @NonNull ScrollView scrollView,
      @NonNull EditText sourceInput, @NonNull SwitchItemBinding status,
      @NonNull ListItemBinding timeOffset, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.days = days;
    this.deleteButton = deleteButton;
    this.faqButton = faqButton;
    this.nameInput = nameInput;
    this.progress = progress;
    this.scrollView = scrollView;
    this.sourceInput = sourceInput;
    this.status = status;
    this.timeOffset = timeOffset;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EpgSourceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the returned root has no container layout
    // params yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EpgSourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params, and attachment happens separately through
    // addView. That call needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_epg_source, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EpgSourceBinding bind(@NonNull View rootView) {
    // id keeps the view ID being looked up, for the error message if it is missing.
    int id;
    // Each null lookup breaks to the code after this block with id still set to the ID that
    // failed. For example, a missing toolbar leaves id at epg_source_toolbar, and every earlier
    // lookup and nested bind has already run by then.
    missingId: {
      id = R.id.epg_source_days;
      View days = rootView.findViewById(id);
      if (days == null) {
        break missingId;
      }
      // The nested binding is created here, before the remaining IDs are checked. Any failure
      // inside ListItemBinding.bind therefore surfaces before later views in this layout are
      // looked up.
      ListItemBinding binding_days = ListItemBinding.bind(days);

      id = R.id.epg_source_delete;
      Button deleteButton = rootView.findViewById(id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.epg_source_faq;
      TextView faqButton = rootView.findViewById(id);
      if (faqButton == null) {
        break missingId;
      }

      id = R.id.epg_source_name;
      EditText nameInput = rootView.findViewById(id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.epg_source_progress_view;
      View progressView = rootView.findViewById(id);
      if (progressView == null) {
        break missingId;
      }
      // Converts the included progress view into its own binding right after it is found,
      // following the same pattern as days.
      ProgressViewBinding binding_progress = ProgressViewBinding.bind(progressView);

      id = R.id.epg_source_scroll_view;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.epg_source_src;
      EditText sourceInput = rootView.findViewById(id);
      if (sourceInput == null) {
        break missingId;
      }

      id = R.id.epg_source_status;
      View status = rootView.findViewById(id);
      if (status == null) {
        break missingId;
      }
      // The status include is wrapped the same way, through SwitchItemBinding.bind.
      SwitchItemBinding binding_status = SwitchItemBinding.bind(status);

      id = R.id.epg_source_time_offset;
      View timeOffset = rootView.findViewById(id);
      if (timeOffset == null) {
        break missingId;
      }
      ListItemBinding binding_timeOffset = ListItemBinding.bind(timeOffset);

      id = R.id.epg_source_toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. nameInput and sourceInput are both
      // EditText, and days and timeOffset are both ListItemBinding, so swapping either pair would
      // still compile but bind the wrong fields. The cast requires a ConstraintLayout root.
      return new EpgSourceBinding((ConstraintLayout) rootView, binding_days, deleteButton, faqButton,
          nameInput, binding_progress, scrollView, sourceInput, binding_status, binding_timeOffset,
          toolbar);
    }
    // The resource name of the missing ID is resolved only on this failure path, so successful
    // binds never pay for the lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
