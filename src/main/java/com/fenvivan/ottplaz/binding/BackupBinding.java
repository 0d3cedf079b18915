/*
 * Gives typed access to the views of the backup screen layout. inflate builds the view tree from
 * that layout and hands it to bind, which looks up each named child and passes them to the private
 * constructor, which keeps them in final fields. The progress child is wrapped in its own
 * ProgressViewBinding. bind throws as soon as a required child is missing, so a binding only
 * exists for a tree that has all of them.
 */
package com.fenvivan.ottplaz.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvivan.R;

public final class BackupBinding {
     @NonNull private final ConstraintLayout rootView;

     @NonNull public final ListView backupList;

     @NonNull public final ProgressViewBinding backupProgressView;

     @NonNull public final Toolbar backupToolbar;

     /**
      * Only bind calls this, and only after each lookup returned a non-null view.
      */
     private BackupBinding(
              @NonNull ConstraintLayout rootView,

              @NonNull TextView backupFaq,

              @NonNull ListView backupList,

              @NonNull ProgressViewBinding backupProgressView,

              @NonNull Toolbar backupToolbar) {
         this.rootView = rootView;
         this.backupList = backupList;
         this.backupProgressView = backupProgressView;
         this.backupToolbar = backupToolbar;
         }

         /**
          * Returns the same view that was passed to bind, typed as ConstraintLayout.
          */
         @NonNull public ConstraintLayout getRootView() {
         return rootView;
         }

         @NonNull
         public static BackupBinding inflate(@NonNull LayoutInflater inflater) {
             // A null parent with attach set to false gives a detached tree whose root gets no
             // layout params from a parent.
             return inflate(inflater, null, false);
             }

         @NonNull
         public static BackupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
             // The false flag makes inflate return the layout's own root rather than the parent,
             // which is what bind expects. A given parent only supplies layout params here;
             // attaching happens below.
             @NonNull View root = inflater.inflate(R.layout.activity_backup, parent, false);
                 if (attachToParent) {
                     // A non-null parent is required whenever attachToParent is true.
                     parent.addView(root);
                     }
                 return bind(root);
                 }

         @NonNull
         public static BackupBinding bind(@NonNull View rootView) {
             // Looks up each required child view; a missing one is reported by its resource name.
             int id;
                 // A break out of this labeled block skips the return and falls through to the
                 // throw, with id still set to the lookup that failed.
                 missingId: {
                 id = R.id.backup_faq;
                 TextView backupFaq = rootView.findViewById(id);
                     if (backupFaq == null) {
                     break missingId;
                     }

                 id = R.id.backup_list;
                 ListView backupList = rootView.findViewById(id);
                     if (backupList == null) {
                     break missingId;
                     }

                 id = R.id.backup_progress_view;
                 View backupProgressView = rootView.findViewById(id);
                     if (backupProgressView == null) {
                     break missingId;
                     }
                 // The found view is passed to ProgressViewBinding.bind, and the constructor
                 // receives that wrapper instead of the raw view.
                 ProgressViewBinding binding_backupProgressView = ProgressViewBinding.bind(backupProgressView);

                 id = R.id.backup_toolbar;
                 Toolbar backupToolbar = rootView.findViewById(id);
                     if (backupToolbar == null) {
                     break missingId;
                     }

                 // The cast requires the layout's root to be a ConstraintLayout; any other root
                 // type throws ClassCastException here.
                 return new BackupBinding((ConstraintLayout) rootView, backupFaq, backupList, binding_backupProgressView, backupToolbar
                 );
                 }
                 // getResourceName returns the "package:type/entry" form. For example, if
                 // backup_list is absent, id holds R.id.backup_list at the break, and the message
                 // ends in ":id/backup_list".
                 String missingId = rootView.getResources().getResourceName(id);
                 throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                 }
                 }
