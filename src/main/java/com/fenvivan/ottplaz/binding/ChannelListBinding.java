/*
 * Gives typed access to the views of the channel list screen layout, which holds a grid, a list
 * and a sortable recycler alternative, an empty-state text, a loading spinner with its background,
 * a toolbar and a progress view. inflate builds the tree and passes it to bind, which checks each
 * child and hands them to the private constructor as final fields. The progress child is wrapped
 * in a ProgressViewBinding. bind throws as soon as any child is missing, so every field of a
 * constructed binding is non-null.
 */
package com.fenvivan.ottplaz.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvivan.R;
import com.fenvivan.ottplaz.utils.CustomRecyclerView;

public final class ChannelListBinding {
     @NonNull private final ConstraintLayout rootView;

     /**
      * The grid and the list below are both required, so a layout must contain both even if only
      * one is shown at a time.
      */
     @NonNull public final GridView channelGrid;

     @NonNull public final ListView channelList;

     @NonNull public final FrameLayout channelListContainer;

     /**
      * A nested binding built from the channel_list_progress_view child, not the raw view.
      */
     @NonNull public final ProgressViewBinding channelListProgressView;

     @NonNull public final Toolbar channelListToolbar;

     @NonNull public final TextView channelsEmptyView;

     @NonNull public final ProgressBar channelsLoadingSpinner;

     @NonNull public final FrameLayout channelsLoadingSpinnerBg;

     /**
      * The project's own RecyclerView subclass, looked up by id like the stock widgets.
      */
     @NonNull public final CustomRecyclerView sortChannelList;

     /**
      * Only bind calls this, after each lookup succeeded.
      */
     private ChannelListBinding(
              @NonNull ConstraintLayout rootView,
              @NonNull GridView channelGrid,
              @NonNull ListView channelList,
              @NonNull FrameLayout channelListContainer,
              @NonNull ProgressViewBinding channelListProgressView,
              @NonNull Toolbar channelListToolbar,
              @NonNull TextView channelsEmptyView,
              @NonNull ProgressBar channelsLoadingSpinner,
              @NonNull FrameLayout channelsLoadingSpinnerBg,
              @NonNull CustomRecyclerView sortChannelList) {
         this.rootView = rootView;
         this.channelGrid = channelGrid;
         this.channelList = channelList;
         this.channelListContainer = channelListContainer;
         this.channelListProgressView = channelListProgressView;
         this.channelListToolbar = channelListToolbar;
         this.channelsEmptyView = channelsEmptyView;
         this.channelsLoadingSpinner = channelsLoadingSpinner;
         this.channelsLoadingSpinnerBg = channelsLoadingSpinnerBg;
         this.sortChannelList = sortChannelList;
         }

         /**
          * Returns the view passed to bind, typed as ConstraintLayout.
          */
         @NonNull public ConstraintLayout getRootView() {
         return rootView;
         }

         @NonNull
         public static ChannelListBinding inflate(@NonNull LayoutInflater inflater) {
             // Uses a null parent and no attach, so the tree is detached and its root gets no
             // parent layout params.
             return inflate(inflater, null, false);
             }

         @NonNull
         public static ChannelListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
             // The false flag makes inflate return the layout root for bind; the parent only
             // contributes layout params, and attaching is done below.
             @NonNull View root = inflater.inflate(R.layout.activity_channel_list, parent, false);
                 if (attachToParent) {
                     // Reached only when attachToParent is true, which requires a non-null parent.
                     parent.addView(root);
                     }
                 return bind(root);
                 }

         @NonNull
         public static ChannelListBinding bind(@NonNull View rootView) {
             // Looks up each required child view; a missing one is reported by its resource name.
             int id;
                 // A break skips the return and goes to the throw, with id left at the failing
                 // lookup.
                 missingId: {
                 id = R.id.channel_grid;
                 GridView channelGrid = rootView.findViewById(id);
                     if (channelGrid == null) {
                     break missingId;
                     }

                 id = R.id.channel_list;
                 ListView channelList = rootView.findViewById(id);
                     if (channelList == null) {
                     break missingId;
                     }

                 id = R.id.channel_list_container;
                 FrameLayout channelListContainer = rootView.findViewById(id);
                     if (channelListContainer == null) {
                     break missingId;
                     }

                 id = R.id.channel_list_progress_view;
                 View channelListProgressView = rootView.findViewById(id);
                     if (channelListProgressView == null) {
                     break missingId;
                     }
                 // Wrapping happens only after the null check, so ProgressViewBinding.bind is
                 // given a real view.
                 ProgressViewBinding binding_channelListProgressView = ProgressViewBinding.bind(channelListProgressView);

                 id = R.id.channel_list_toolbar;
                 Toolbar channelListToolbar = rootView.findViewById(id);
                     if (channelListToolbar == null) {
                     break missingId;
                     }

                 id = R.id.channels_empty_view;
                 TextView channelsEmptyView = rootView.findViewById(id);
                     if (channelsEmptyView == null) {
                     break missingId;
                     }

                 id = R.id.channels_loading_spinner;
                 ProgressBar channelsLoadingSpinner = rootView.findViewById(id);
                     if (channelsLoadingSpinner == null) {
                     break missingId;
                     }

                 id = R.id.channels_loading_spinner_bg;
                 FrameLayout channelsLoadingSpinnerBg = rootView.findViewById(id);
                     if (channelsLoadingSpinnerBg == null) {
                     break missingId;
                     }

                 // The sortable list is checked last, so when several children are missing, the
                 // first one in this order is the one reported.
                 id = R.id.sort_channel_list;
                 CustomRecyclerView sortChannelList = rootView.findViewById(id);
                     if (sortChannelList == null) {
                     break missingId;
                     }

                 // The cast requires the layout's root to be a ConstraintLayout; a different root
                 // throws ClassCastException.
                 return new ChannelListBinding((ConstraintLayout) rootView, channelGrid, channelList, channelListContainer, binding_channelListProgressView, channelListToolbar, channelsEmptyView, channelsLoadingSpinner, channelsLoadingSpinnerBg, sortChannelList
                 );
                 }
                 // The message uses the "package:id/name" form. For example, a missing
                 // channels_empty_view leaves id at R.id.channels_empty_view and ends the message
                 // in ":id/channels_empty_view".
                 String missingId = rootView.getResources().getResourceName(id);
                 throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                 }
                 }
