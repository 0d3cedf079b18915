/*
 * Gives typed access to the three views of the EPG source fragment layout: an empty-state text, a
 * RecyclerView list and a loading spinner. inflate builds the tree and passes it to bind, which
 * looks up each child and constructs the binding. Only the three-argument inflate is offered, so
 * callers always state the parent and whether to attach.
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

public final class EpgFragmentBinding {
     @NonNull private final ConstraintLayout rootView;

     @NonNull public final TextView epgSourceEmptyView;

     @NonNull public final RecyclerView epgSourceList;

     @NonNull public final ProgressBar epgSourceLoadingSpinner;

     /**
      * Only bind calls this, once all three lookups returned views.
      */
     private EpgFragmentBinding(
              @NonNull ConstraintLayout rootView,
              @NonNull TextView epgSourceEmptyView,
              @NonNull RecyclerView epgSourceList,
              @NonNull ProgressBar epgSourceLoadingSpinner) {
         this.rootView = rootView;
         this.epgSourceEmptyView = epgSourceEmptyView;
         this.epgSourceList = epgSourceList;
         this.epgSourceLoadingSpinner = epgSourceLoadingSpinner;
         }

         @NonNull public ConstraintLayout getRootView() {
         return rootView;
         }

         @NonNull
         public static EpgFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
             // The false flag lets bind receive the layout root; a given parent just supplies
             // layout params.
             @NonNull View root = inflater.inflate(R.layout.fragment_epg, parent, false);
                 if (attachToParent) {
                     // attachToParent set to true needs a non-null parent.
                     parent.addView(root);
                     }
                 return bind(root);
                 }

         @NonNull
         public static EpgFragmentBinding bind(@NonNull View rootView) {
             // Looks up each required child view; a missing one is reported by its resource name.
             int id;
                 // A break skips the return and lands on the throw, with id naming the failed
                 // lookup.
                 missingId: {
                 id = R.id.epg_source_empty_view;
                 TextView epgSourceEmptyView = rootView.findViewById(id);
                     if (epgSourceEmptyView == null) {
                     break missingId;
                     }

                 id = R.id.epg_source_list;
                 RecyclerView epgSourceList = rootView.findViewById(id);
                     if (epgSourceList == null) {
                     break missingId;
                     }

                 id = R.id.epg_source_loading_spinner;
                 ProgressBar epgSourceLoadingSpinner = rootView.findViewById(id);
                     if (epgSourceLoadingSpinner == null) {
                     break missingId;
                     }

                 // The root must be a ConstraintLayout, or this cast throws ClassCastException.
                 return new EpgFragmentBinding((ConstraintLayout) rootView, epgSourceEmptyView, epgSourceList, epgSourceLoadingSpinner
                 );
                 }
                 // For example, a missing epg_source_list leaves id at R.id.epg_source_list, and
                 // the message ends in ":id/epg_source_list".
                 String missingId = rootView.getResources().getResourceName(id);
                 throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                 }
                 }
