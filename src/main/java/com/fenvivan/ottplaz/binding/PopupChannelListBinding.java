/*
 * Binds the channel list popup's views into one object: a ListView inside its containers, a
 * sortable custom RecyclerView, group navigation buttons, loading indicators, a progress include
 * and a toolbar. Unlike the other screens, the root here is a LinearLayout, which is both what
 * getRoot returns and what bind casts to. inflate creates the tree and passes it to bind. bind
 * looks up the IDs in their own order and builds the progress binding when its include is found.
 * It then throws on the first missing view or calls the constructor, whose parameter order differs
 * from the lookup order.
 */
package com.fenvivan.ottplaz.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvivan.R;
import com.fenvivan.ottplaz.utils.CustomRecyclerView;

public final class PopupChannelListBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout channelListContainer;

  @NonNull
  public final ListView channelList;

  /**
   * A ConstraintLayout nested inside the LinearLayout root, found under popup_list_view_container.
   */
  @NonNull
  public final ConstraintLayout listViewContainer;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final ImageButton groupLeftButton;

  @NonNull
  public final ImageButton groupRightButton;

  @NonNull
  public final ProgressBar loadingSpinner;

  @NonNull
  public final FrameLayout loadingSpinnerBackground;

  /**
   * A nested binding built from the included progress view.
   */
  @NonNull
  public final ProgressViewBinding progress;

  /**
   * Typed as the custom RecyclerView subclass, so the view under sort_channel_list must be that
   * class for the assignment cast in bind to succeed.
   */
  @NonNull
  public final CustomRecyclerView sortChannelList;

  @NonNull
  public final View popupBottomBackground;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Parameter order matches neither the field order nor the lookup order in bind. Several
   * parameters share a type, such as the two ImageButtons and the two FrameLayouts, so swapped
   * arguments would compile but fill the wrong fields.
   */
  private PopupChannelListBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout channelListContainer, @NonNull ListView channelList,
      @NonNull ConstraintLayout listViewContainer, @NonNull TextView emptyView,
      @NonNull ImageButton groupLeftButton, @NonNull ImageButton groupRightButton,
      @NonNull ProgressBar loadingSpinner,
      @NonNull FrameLayout loadingSpinnerBackground, @NonNull ProgressViewBinding progress,
      @NonNull CustomRecyclerView sortChannelList, @NonNull View popupBottomBackground,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.channelListContainer = channelListContainer;
    this.channelList = channelList;
    this.listViewContainer = listViewContainer;
    this.emptyView = emptyView;
    this.groupLeftButton = groupLeftButton;
    this.groupRightButton = groupRightButton;
    this.loadingSpinner = loadingSpinner;
    this.loadingSpinnerBackground = loadingSpinnerBackground;
    this.progress = progress;
    this.sortChannelList = sortChannelList;
    this.popupBottomBackground = popupBottomBackground;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupChannelListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here. addView below attaches the root and requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.popup_channel_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupChannelListBinding bind(@NonNull View rootView) {
    // id keeps the view ID being looked up, for the error message if it is missing.
    int id;
    // Lookups run in ID order and break to the throw on the first null, leaving id at that ID. For
    // example, a missing popup_group_right stops here after the channel list, background,
    // container, toolbar, empty view and left button were found.
    missingId: {
      id = R.id.channel_list;
      ListView channelList = rootView.findViewById(id);
      if (channelList == null) {
        break missingId;
      }

      id = R.id.popup_bottom_background;
      View popupBottomBackground = rootView.findViewById(id);
      if (popupBottomBackground == null) {
        break missingId;
      }

      id = R.id.popup_channel_list_container;
      FrameLayout channelListContainer = rootView.findViewById(id);
      if (channelListContainer == null) {
        break missingId;
      }

      id = R.id.popup_channel_list_toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.popup_empty_view;
      TextView emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.popup_group_left;
      ImageButton groupLeftButton = rootView.findViewById(id);
      if (groupLeftButton == null) {
        break missingId;
      }

      id = R.id.popup_group_right;
      ImageButton groupRightButton = rootView.findViewById(id);
      if (groupRightButton == null) {
        break missingId;
      }

      id = R.id.popup_list_progress_view;
      View progress = rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }
      // The progress include is wrapped immediately, before the container, spinner and sort list
      // are checked.
      ProgressViewBinding binding_progress = ProgressViewBinding.bind(progress);

      id = R.id.popup_list_view_container;
      ConstraintLayout listViewContainer = rootView.findViewById(id);
      if (listViewContainer == null) {
        break missingId;
      }

      id = R.id.popup_loading_spinner;
      ProgressBar loadingSpinner = rootView.findViewById(id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.popup_loading_spinner_bg;
      FrameLayout loadingSpinnerBackground = rootView.findViewById(id);
      if (loadingSpinnerBackground == null) {
        break missingId;
      }

      id = R.id.sort_channel_list;
      CustomRecyclerView sortChannelList = rootView.findViewById(id);
      if (sortChannelList == null) {
        break missingId;
      }

      // Arguments are reordered into the constructor's sequence here. The cast requires the
      // inflated root to be a LinearLayout; a ConstraintLayout root would throw
      // ClassCastException.
      return new PopupChannelListBinding((LinearLayout) rootView, channelListContainer, channelList,
          listViewContainer, emptyView, groupLeftButton, groupRightButton, loadingSpinner,
          loadingSpinnerBackground, binding_progress, sortChannelList, popupBottomBackground,
          toolbar);
    }
    // Gives the package:type/entry name of the ID that was current when the block was left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
