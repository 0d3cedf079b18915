/*
 * Gives typed access to the views of the group fragment layout: a grid and a list of groups, an
 * empty-state text, a loading spinner with its background, an empty-playlist panel and a create
 * button. inflate builds the tree and passes it to bind, which checks seven child ids and hands
 * them to the private constructor. Only the three-argument inflate is offered, so callers always
 * choose the parent and whether to attach.
 */
package com.fenvivan.ottplaz.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvivan.R;

public final class GroupBinding {
     @NonNull private final ConstraintLayout rootView;

     @NonNull public final TextView groupsEmptyView;

     /**
      * The grid and the list are both required, so the layout must contain each of them.
      */
     @NonNull public final GridView groupsGrid;

     @NonNull public final ListView groupsList;

     /**
      * The spinner's background frame is stored as a field; the spinner itself is only looked up
      * and checked.
      */
     @NonNull public final FrameLayout groupsLoadingSpinnerBg;

     /**
      * The frame for an empty playlist state, separate from the empty-groups text above.
      */
     @NonNull public final FrameLayout groupsPlaylistEmpty;

     @NonNull public final Button playlistCreate;

     /**
      * Only bind calls this, after all seven lookups returned views. It receives the spinner but
      * keeps only the background frame as a field.
      */
     private GroupBinding(
              @NonNull ConstraintLayout rootView,
              @NonNull TextView groupsEmptyView,
              @NonNull GridView groupsGrid,
              @NonNull ListView groupsList,
              @NonNull ProgressBar groupsLoadingSpinner,
              @NonNull FrameLayout groupsLoadingSpinnerBg,
              @NonNull FrameLayout groupsPlaylistEmpty,
              @NonNull Button playlistCreate) {
         this.rootView = rootView;
         this.groupsEmptyView = groupsEmptyView;
         this.groupsGrid = groupsGrid;
         this.groupsList = groupsList;
         this.groupsLoadingSpinnerBg = groupsLoadingSpinnerBg;
         this.groupsPlaylistEmpty = groupsPlaylistEmpty;
         this.playlistCreate = playlistCreate;
         }

         /**
          * Returns the view passed to bind, typed as ConstraintLayout.
          */
         @NonNull public ConstraintLayout getRootView() {
         return rootView;
         }

         @NonNull
         public static GroupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
             // The false flag makes inflate return the layout root for bind; a given parent only
             // supplies layout params.
             @NonNull View root = inflater.inflate(R.layout.fragment_group, parent, false);
                 if (attachToParent) {
                     // attachToParent set to true requires a non-null parent.
                     parent.addView(root);
                     }
                 return bind(root);
                 }

         @NonNull
         public static GroupBinding bind(@NonNull View rootView) {
             // Looks up each required child view; a missing one is reported by its resource name.
             int id;
                 // A break skips the return and reaches the throw, with id holding the failing
                 // lookup.
                 missingId: {
                 id = R.id.groups_empty_view;
                 TextView groupsEmptyView = rootView.findViewById(id);
                     if (groupsEmptyView == null) {
                     break missingId;
                     }

                 id = R.id.groups_grid;
                 GridView groupsGrid = rootView.findViewById(id);
                     if (groupsGrid == null) {
                     break missingId;
                     }

                 id = R.id.groups_list;
                 ListView groupsList = rootView.findViewById(id);
                     if (groupsList == null) {
                     break missingId;
                     }

                 // The spinner is checked, so its absence throws even though no field exposes it.
                 id = R.id.groups_loading_spinner;
                 ProgressBar groupsLoadingSpinner = rootView.findViewById(id);
                     if (groupsLoadingSpinner == null) {
                     break missingId;
                     }

                 id = R.id.groups_loading_spinner_bg;
                 FrameLayout groupsLoadingSpinnerBg = rootView.findViewById(id);
                     if (groupsLoadingSpinnerBg == null) {
                     break missingId;
                     }

                 id = R.id.groups_playlist_empty;
                 FrameLayout groupsPlaylistEmpty = rootView.findViewById(id);
                     if (groupsPlaylistEmpty == null) {
                     break missingId;
                     }

                 id = R.id.playlist_create;
                 Button playlistCreate = rootView.findViewById(id);
                     if (playlistCreate == null) {
                     break missingId;
                     }

                 // The cast requires a ConstraintLayout root; any other root type throws
                 // ClassCastException.
                 return new GroupBinding((ConstraintLayout) rootView, groupsEmptyView, groupsGrid, groupsList, groupsLoadingSpinner, groupsLoadingSpinnerBg, groupsPlaylistEmpty, playlistCreate
                 );
                 }
                 // For example, a missing playlist_create leaves id at R.id.playlist_create, and
                 // the message ends in ":id/playlist_create".
                 String missingId = rootView.getResources().getResourceName(id);
                 throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                 }
                 }
