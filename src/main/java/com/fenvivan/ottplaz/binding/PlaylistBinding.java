/*
 * Binds the playlist fragment's empty-state text, list and loading spinner to final fields. Only
 * the three-argument inflate exists here, so callers always state a parent, which may be null, and
 * whether to attach. bind checks all three IDs in order and builds the binding or throws, naming
 * the first missing view.
 */
package com.fenvivan.ottplaz.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvivan.R;

public final class PlaylistBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final RecyclerView playlistList;

  @NonNull
  public final ProgressBar loadingSpinner;

  private PlaylistBinding(@NonNull ConstraintLayout rootView, @NonNull TextView emptyView,
      @NonNull RecyclerView playlistList, @NonNull ProgressBar loadingSpinner) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.playlistList = playlistList;
    this.loadingSpinner = loadingSpinner;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlaylistBinding bind(@NonNull View rootView) {
    // id keeps the view ID being looked up, for the error message if it is missing.
    int id;
    // Each null lookup breaks to the throw with id set to the ID that failed. For example, an
    // absent spinner leaves id at playlist_loading_spinner after the other two lookups succeeded.
    missingId: {
      id = R.id.playlist_empty_view;
      TextView emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.playlist_list;
      RecyclerView playlistList = rootView.findViewById(id);
      if (playlistList == null) {
        break missingId;
      }

      id = R.id.playlist_loading_spinner;
      // The spinner is typed as a ProgressBar, so the view under this ID must be one for the
      // assignment cast to succeed.
      ProgressBar loadingSpinner = rootView.findViewById(id);
      if (loadingSpinner == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root.
      return new PlaylistBinding((ConstraintLayout) rootView, emptyView, playlistList,
          loadingSpinner);
    }
    // Resolves the failing ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
