/*
 * Gives typed access to the three views of the group options layout: a parental-control button,
 * its text and a toolbar. inflate builds the tree and passes it to bind, which checks each child
 * and constructs the binding with final fields. bind throws on the first missing child, so a
 * constructed binding has all three views.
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

public final class GroupOptionsBinding {
     @NonNull private final ConstraintLayout rootView;

     @NonNull public final Button groupOptionsParentalButton;

     @NonNull public final TextView groupOptionsParentalTextView;

     @NonNull public final Toolbar groupOptionsToolbar;

     /**
      * Only bind calls this, once every lookup returned a view.
      */
     private GroupOptionsBinding(
              @NonNull ConstraintLayout rootView,
              @NonNull Button groupOptionsParentalButton,
              @NonNull TextView groupOptionsParentalTextView,
              @NonNull Toolbar groupOptionsToolbar) {
         this.rootView = rootView;
         this.groupOptionsParentalButton = groupOptionsParentalButton;
         this.groupOptionsParentalTextView = groupOptionsParentalTextView;
         this.groupOptionsToolbar = groupOptionsToolbar;
         }

         /**
          * Returns the view given to bind, typed as ConstraintLayout.
          */
         @NonNull public ConstraintLayout getRootView() {
         return rootView;
         }

         @NonNull
         public static GroupOptionsBinding inflate(@NonNull LayoutInflater inflater) {
             // A null parent with no attach gives a detached tree whose root gets no parent layout
             // params.
             return inflate(inflater, null, false);
             }

         @NonNull
         public static GroupOptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
             // The false flag keeps the returned view the layout root that bind needs; attaching
             // is done by hand below.
             @NonNull View root = inflater.inflate(R.layout.fragment_group_options, parent, false);
                 if (attachToParent) {
                     // Reached only when attachToParent is true, which needs a non-null parent.
                     parent.addView(root);
                     }
                 return bind(root);
                 }

         @NonNull
         public static GroupOptionsBinding bind(@NonNull View rootView) {
             // Looks up each required child view; a missing one is reported by its resource name.
             int id;
                 // A break skips the return and goes to the throw, with id set to the lookup that
                 // failed.
                 missingId: {
                 id = R.id.group_options_parental_button;
                 Button groupOptionsParentalButton = rootView.findViewById(id);
                     if (groupOptionsParentalButton == null) {
                     break missingId;
                     }

                 id = R.id.group_options_parental_text_view;
                 TextView groupOptionsParentalTextView = rootView.findViewById(id);
                     if (groupOptionsParentalTextView == null) {
                     break missingId;
                     }

                 id = R.id.group_options_toolbar;
                 Toolbar groupOptionsToolbar = rootView.findViewById(id);
                     if (groupOptionsToolbar == null) {
                     break missingId;
                     }

                 // The root must be a ConstraintLayout, or this cast throws ClassCastException.
                 return new GroupOptionsBinding((ConstraintLayout) rootView, groupOptionsParentalButton, groupOptionsParentalTextView, groupOptionsToolbar
                 );
                 }
                 // For example, a missing group_options_toolbar leaves id at
                 // R.id.group_options_toolbar, and the message ends in
                 // ":id/group_options_toolbar".
                 String missingId = rootView.getResources().getResourceName(id);
                 throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                 }
                 }
