/*
 * Binds the views of a media track screen, namely a bottom background, a ListView, a RecyclerView
 * and a toolbar, into final typed fields. The inflate overloads create the view tree and hand its
 * root to bind. bind looks up the four IDs in order and builds the binding only if all are
 * present; otherwise it throws, naming the first one missing.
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
import androidx.recyclerview.widget.RecyclerView;

import com.fenvivan.R;

public final class MediaTrackBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found under media_track_bottom_background; it is kept only as a plain View, so no
   * widget-specific API is available through this field.
   */
  @NonNull
  public final View background;

  @NonNull
  public final ListView listView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  private MediaTrackBinding(@NonNull ConstraintLayout rootView, @NonNull View background,
      @NonNull ListView listView, @NonNull RecyclerView recyclerView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.background = background;
    this.listView = listView;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaTrackBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the caller must attach the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediaTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params because false is passed. When attachToParent is true,
    // the root is added by addView, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_media_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaTrackBinding bind(@NonNull View rootView) {
    // id keeps the view ID being looked up, for the error message if it is missing.
    int id;
    // A null lookup breaks to the throw with id holding that view's ID. For example, a missing
    // RecyclerView stops here after the background and list view were found, and the message names
    // media_track_recycler_view.
    missingId: {
      id = R.id.media_track_bottom_background;
      View background = rootView.findViewById(id);
      if (background == null) {
        break missingId;
      }

      id = R.id.media_track_list_view;
      // Both a ListView and a RecyclerView are required, so a layout lacking either one fails to
      // bind.
      ListView listView = rootView.findViewById(id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.media_track_recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.media_track_toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout.
      return new MediaTrackBinding((ConstraintLayout) rootView, background, listView, recyclerView,
          toolbar);
    }
    // Converts the failing ID into its package:type/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
