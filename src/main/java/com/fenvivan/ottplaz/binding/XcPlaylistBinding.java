/*
 * Binds the activity_xc_playlist screen: name, source, login and password text fields, a delete
 * button, a toolbar, a scroll view and eight nested row bindings for the progress view, switches
 * and list rows. inflate builds the tree and passes its root to bind, which checks sixteen ids in
 * a fixed order and wraps each nested row with its own binding right after finding it. bind
 * requires the faq text view and passes it to the constructor, but no field holds it, so callers
 * cannot reach it through this binding.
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

public final class XcPlaylistBinding {
  private final ConstraintLayout rootView;

  public final Button xcPlaylistDelete;

  public final EditText xcPlaylistLogin;

  public final EditText xcPlaylistName;

  public final EditText xcPlaylistPassword;

  /**
   * Holds the nested binding object for the progress row, not the View found under
   * xc_playlist_progress_view.
   */
  public final ProgressViewBinding xcPlaylistProgressView;

  public final ScrollView xcPlaylistScrollView;

  public final SwitchItemBinding xcPlaylistShowMovies;

  public final SwitchItemBinding xcPlaylistShowSeries;

  public final EditText xcPlaylistSource;

  /**
   * Switch row under xc_playlist_status; its on/off state lives in the nested listSwitchItem, not
   * on this field itself.
   */
  public final SwitchItemBinding xcPlaylistStatus;

  /**
   * List row whose name and more-text views are reached through the nested ListItemBinding.
   */
  public final ListItemBinding xcPlaylistStreamType;

  public final Toolbar xcPlaylistToolbar;

  public final ListItemBinding xcPlaylistUpdateFrequency;

  public final SwitchItemBinding xcPlaylistUseAllEpgs;

  public final ListItemBinding xcPlaylistUseSelectedEpgs;

  /**
   * Accepts the faq view but stores nothing from it. All other arguments map one-to-one onto the
   * final fields, and being private, it is called only from bind.
   */
  private XcPlaylistBinding(ConstraintLayout rootView, Button xcPlaylistDelete,
      TextView xcPlaylistFaq, EditText xcPlaylistLogin, EditText xcPlaylistName,
      EditText xcPlaylistPassword, ProgressViewBinding xcPlaylistProgressView,
      ScrollView xcPlaylistScrollView, SwitchItemBinding xcPlaylistShowMovies,
      SwitchItemBinding xcPlaylistShowSeries, EditText xcPlaylistSource,
      SwitchItemBinding xcPlaylistStatus, ListItemBinding xcPlaylistStreamType,
      Toolbar xcPlaylistToolbar, ListItemBinding xcPlaylistUpdateFrequency,
      SwitchItemBinding xcPlaylistUseAllEpgs, ListItemBinding xcPlaylistUseSelectedEpgs) {
    this.rootView = rootView;
    this.xcPlaylistDelete = xcPlaylistDelete;
    this.xcPlaylistLogin = xcPlaylistLogin;
    this.xcPlaylistName = xcPlaylistName;
    this.xcPlaylistPassword = xcPlaylistPassword;
    this.xcPlaylistProgressView = xcPlaylistProgressView;
    this.xcPlaylistScrollView = xcPlaylistScrollView;
    this.xcPlaylistShowMovies = xcPlaylistShowMovies;
    this.xcPlaylistShowSeries = xcPlaylistShowSeries;
    this.xcPlaylistSource = xcPlaylistSource;
    this.xcPlaylistStatus = xcPlaylistStatus;
    this.xcPlaylistStreamType = xcPlaylistStreamType;
    this.xcPlaylistToolbar = xcPlaylistToolbar;
    this.xcPlaylistUpdateFrequency = xcPlaylistUpdateFrequency;
    this.xcPlaylistUseAllEpgs = xcPlaylistUseAllEpgs;
    this.xcPlaylistUseSelectedEpgs = xcPlaylistUseSelectedEpgs;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static XcPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static XcPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, with the parent supplying layout parameters only; when attachToParent
    // is true, the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_xc_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static XcPlaylistBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out and is reported.
    int id;
    missingId: {
      id = R.id.xc_playlist_delete;
      Button xcPlaylistDelete = rootView.findViewById(id);
      if (xcPlaylistDelete == null) {
        break missingId;
      }

      // Must be present even though the binding keeps no field for it; a layout without
      // xc_playlist_faq fails here.
      id = R.id.xc_playlist_faq;
      TextView xcPlaylistFaq = rootView.findViewById(id);
      if (xcPlaylistFaq == null) {
        break missingId;
      }

      id = R.id.xc_playlist_login;
      EditText xcPlaylistLogin = rootView.findViewById(id);
      if (xcPlaylistLogin == null) {
        break missingId;
      }

      id = R.id.xc_playlist_name;
      EditText xcPlaylistName = rootView.findViewById(id);
      if (xcPlaylistName == null) {
        break missingId;
      }

      id = R.id.xc_playlist_password;
      EditText xcPlaylistPassword = rootView.findViewById(id);
      if (xcPlaylistPassword == null) {
        break missingId;
      }

      id = R.id.xc_playlist_progress_view;
      // Found as a plain View and handed to ProgressViewBinding.bind; only the returned binding is
      // stored.
      View xcPlaylistProgressView = rootView.findViewById(id);
      if (xcPlaylistProgressView == null) {
        break missingId;
      }
      ProgressViewBinding binding_xcPlaylistProgressView = ProgressViewBinding.bind(xcPlaylistProgressView);

      id = R.id.xc_playlist_scroll_view;
      ScrollView xcPlaylistScrollView = rootView.findViewById(id);
      if (xcPlaylistScrollView == null) {
        break missingId;
      }

      id = R.id.xc_playlist_show_movies;
      View xcPlaylistShowMovies = rootView.findViewById(id);
      if (xcPlaylistShowMovies == null) {
        break missingId;
      }
      // Each switch row is bound from its own root, so the list_background, list_switch_item and
      // list_text_title ids that repeat across the four switch rows resolve inside that row. A row
      // missing list_text_title makes SwitchItemBinding.bind throw with that name, not
      // xc_playlist_show_movies.
      SwitchItemBinding binding_xcPlaylistShowMovies = SwitchItemBinding.bind(xcPlaylistShowMovies);

      id = R.id.xc_playlist_show_series;
      View xcPlaylistShowSeries = rootView.findViewById(id);
      if (xcPlaylistShowSeries == null) {
        break missingId;
      }
      SwitchItemBinding binding_xcPlaylistShowSeries = SwitchItemBinding.bind(xcPlaylistShowSeries);

      id = R.id.xc_playlist_source;
      EditText xcPlaylistSource = rootView.findViewById(id);
      if (xcPlaylistSource == null) {
        break missingId;
      }

      id = R.id.xc_playlist_status;
      View xcPlaylistStatus = rootView.findViewById(id);
      if (xcPlaylistStatus == null) {
        break missingId;
      }
      SwitchItemBinding binding_xcPlaylistStatus = SwitchItemBinding.bind(xcPlaylistStatus);

      id = R.id.xc_playlist_stream_type;
      View xcPlaylistStreamType = rootView.findViewById(id);
      if (xcPlaylistStreamType == null) {
        break missingId;
      }
      // ListItemBinding.bind also requires list_image and list_progress inside the stream-type
      // row, although it keeps neither as a field.
      ListItemBinding binding_xcPlaylistStreamType = ListItemBinding.bind(xcPlaylistStreamType);

      id = R.id.xc_playlist_toolbar;
      // Typed lookup: the result is cast to the appcompat Toolbar, so a framework Toolbar under
      // this id throws ClassCastException.
      Toolbar xcPlaylistToolbar = rootView.findViewById(id);
      if (xcPlaylistToolbar == null) {
        break missingId;
      }

      id = R.id.xc_playlist_update_frequency;
      View xcPlaylistUpdateFrequency = rootView.findViewById(id);
      if (xcPlaylistUpdateFrequency == null) {
        break missingId;
      }
      ListItemBinding binding_xcPlaylistUpdateFrequency = ListItemBinding.bind(xcPlaylistUpdateFrequency);

      id = R.id.xc_playlist_use_all_epgs;
      View xcPlaylistUseAllEpgs = rootView.findViewById(id);
      if (xcPlaylistUseAllEpgs == null) {
        break missingId;
      }
      SwitchItemBinding binding_xcPlaylistUseAllEpgs = SwitchItemBinding.bind(xcPlaylistUseAllEpgs);

      id = R.id.xc_playlist_use_selected_epgs;
      View xcPlaylistUseSelectedEpgs = rootView.findViewById(id);
      if (xcPlaylistUseSelectedEpgs == null) {
        break missingId;
      }
      ListItemBinding binding_xcPlaylistUseSelectedEpgs = ListItemBinding.bind(xcPlaylistUseSelectedEpgs);

      // Reached only when all sixteen lookups and the eight nested binds succeeded; the root must
      // be a ConstraintLayout for the cast.
      return new XcPlaylistBinding((ConstraintLayout) rootView, xcPlaylistDelete, xcPlaylistFaq,
          xcPlaylistLogin, xcPlaylistName, xcPlaylistPassword, binding_xcPlaylistProgressView,
          xcPlaylistScrollView, binding_xcPlaylistShowMovies, binding_xcPlaylistShowSeries,
          xcPlaylistSource, binding_xcPlaylistStatus, binding_xcPlaylistStreamType,
          xcPlaylistToolbar, binding_xcPlaylistUpdateFrequency, binding_xcPlaylistUseAllEpgs,
          binding_xcPlaylistUseSelectedEpgs);
    }
    // For example, with xc_playlist_login and xc_playlist_source both absent, login is checked
    // first and the message names xc_playlist_login.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
