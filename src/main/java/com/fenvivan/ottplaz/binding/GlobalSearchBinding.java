/*
 * Gives typed access to the views of the global search fragment layout: an app bar with toolbar
 * and search field, a cancel button, a hint, a results list, a loading indicator, a progress view
 * and a bottom background view. inflate builds the tree and passes it to bind, which checks eleven
 * child ids and hands the results to the private constructor. The progress child is wrapped in a
 * ProgressViewBinding. bind throws on the first missing child, so every stored field is non-null.
 */
package com.fenvivan.ottplaz.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.fenvivan.R;
import com.fenvivan.ottplaz.globalSearch.SearchViewModified;

public final class GlobalSearchBinding {
     @NonNull private final ConstraintLayout rootView;

     /**
      * Holds the toolbar and the search view; each of these is looked up from the root by its own
      * id, not through this view.
      */
     @NonNull public final AppBarLayout globalSearchAppBar;

     @NonNull public final Button globalSearchCancelSearch;

     /**
      * The hint container; its text child is held separately in globalSearchHintText.
      */
     @NonNull public final LinearLayout globalSearchHint;

     @NonNull public final TextView globalSearchHintText;

     @NonNull public final RecyclerView globalSearchList;

     /**
      * The loading container, as distinct from the progress view binding below.
      */
     @NonNull public final LinearLayout globalSearchLoading;

     @NonNull public final ProgressViewBinding globalSearchProgressView;

     @NonNull public final Toolbar globalSearchToolbar;

     /**
      * The project's own search widget class, found by id like the stock widgets.
      */
     @NonNull public final SearchViewModified globalSearchView;

     @NonNull public final View popupBottomBackground;

     /**
      * Only bind calls this, after every lookup succeeded. It receives more views than it keeps as
      * fields: the container and the loading spinner are not among the stored references.
      */
     private GlobalSearchBinding(
              @NonNull ConstraintLayout rootView,
              @NonNull AppBarLayout globalSearchAppBar,
              @NonNull Button globalSearchCancelSearch,
              @NonNull ConstraintLayout globalSearchContainer,
              @NonNull LinearLayout globalSearchHint,
              @NonNull TextView globalSearchHintText,
              @NonNull RecyclerView globalSearchList,
              @NonNull LinearLayout globalSearchLoading,
              @NonNull ProgressBar globalSearchLoadingSpinner,
              @NonNull ProgressViewBinding globalSearchProgressView,
              @NonNull Toolbar globalSearchToolbar,
              @NonNull SearchViewModified globalSearchView,
              @NonNull View popupBottomBackground) {
         this.rootView = rootView;
         this.globalSearchAppBar = globalSearchAppBar;
         this.globalSearchCancelSearch = globalSearchCancelSearch;
         this.globalSearchHint = globalSearchHint;
         this.globalSearchHintText = globalSearchHintText;
         this.globalSearchList = globalSearchList;
         this.globalSearchLoading = globalSearchLoading;
         this.globalSearchProgressView = globalSearchProgressView;
         this.globalSearchToolbar = globalSearchToolbar;
         this.globalSearchView = globalSearchView;
         this.popupBottomBackground = popupBottomBackground;
         }

         /**
          * Returns the view passed to bind, typed as ConstraintLayout.
          */
         @NonNull public ConstraintLayout getRootView() {
         return rootView;
         }

         @NonNull
         public static GlobalSearchBinding inflate(@NonNull LayoutInflater inflater) {
             // Uses a null parent and no attach, so the resulting tree is detached.
             return inflate(inflater, null, false);
             }

         @NonNull
         public static GlobalSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
             // The false flag keeps the returned view the layout root that bind needs; attaching
             // to the parent happens manually below.
             @NonNull View root = inflater.inflate(R.layout.fragment_global_search, parent, false);
                 if (attachToParent) {
                     // Requires a non-null parent whenever attachToParent is true.
                     parent.addView(root);
                     }
                 return bind(root);
                 }

         @NonNull
         public static GlobalSearchBinding bind(@NonNull View rootView) {
             // Looks up each required child view; a missing one is reported by its resource name.
             int id;
                 // A break skips the return and reaches the throw, with id still holding the
                 // failing lookup.
                 missingId: {
                 id = R.id.global_search_app_bar;
                 AppBarLayout globalSearchAppBar = rootView.findViewById(id);
                     if (globalSearchAppBar == null) {
                     break missingId;
                     }

                 id = R.id.global_search_cancel_search;
                 Button globalSearchCancelSearch = rootView.findViewById(id);
                     if (globalSearchCancelSearch == null) {
                     break missingId;
                     }

                 // The container is still checked: if it is missing, bind throws even though no
                 // field exposes it.
                 id = R.id.global_search_container;
                 ConstraintLayout globalSearchContainer = rootView.findViewById(id);
                     if (globalSearchContainer == null) {
                     break missingId;
                     }

                 id = R.id.global_search_hint;
                 LinearLayout globalSearchHint = rootView.findViewById(id);
                     if (globalSearchHint == null) {
                     break missingId;
                     }

                 id = R.id.global_search_hint_text;
                 TextView globalSearchHintText = rootView.findViewById(id);
                     if (globalSearchHintText == null) {
                     break missingId;
                     }

                 id = R.id.global_search_list;
                 RecyclerView globalSearchList = rootView.findViewById(id);
                     if (globalSearchList == null) {
                     break missingId;
                     }

                 id = R.id.global_search_loading;
                 LinearLayout globalSearchLoading = rootView.findViewById(id);
                     if (globalSearchLoading == null) {
                     break missingId;
                     }

                 // The loading spinner is checked the same way; its absence throws like any other
                 // required child.
                 id = R.id.global_search_loading_spinner;
                 ProgressBar globalSearchLoadingSpinner = rootView.findViewById(id);
                     if (globalSearchLoadingSpinner == null) {
                     break missingId;
                     }

                 id = R.id.global_search_progress_view;
                 View globalSearchProgressView = rootView.findViewById(id);
                     if (globalSearchProgressView == null) {
                     break missingId;
                     }
                 // The nested bind runs only after the null check, so ProgressViewBinding.bind
                 // always gets a real view.
                 ProgressViewBinding binding_globalSearchProgressView = ProgressViewBinding.bind(globalSearchProgressView);

                 id = R.id.global_search_toolbar;
                 Toolbar globalSearchToolbar = rootView.findViewById(id);
                     if (globalSearchToolbar == null) {
                     break missingId;
                     }

                 id = R.id.global_search_view;
                 SearchViewModified globalSearchView = rootView.findViewById(id);
                     if (globalSearchView == null) {
                     break missingId;
                     }

                 // This is the last check, so when several children are missing, the first in this
                 // order is reported.
                 id = R.id.popup_bottom_background;
                 View popupBottomBackground = rootView.findViewById(id);
                     if (popupBottomBackground == null) {
                     break missingId;
                     }

                 // The cast requires a ConstraintLayout root. The arguments are positional and
                 // must match the constructor's parameter order, including the two views that are
                 // not stored.
                 return new GlobalSearchBinding((ConstraintLayout) rootView, globalSearchAppBar, globalSearchCancelSearch, globalSearchContainer, globalSearchHint, globalSearchHintText, globalSearchList, globalSearchLoading, globalSearchLoadingSpinner, binding_globalSearchProgressView, globalSearchToolbar, globalSearchView, popupBottomBackground
                 );
                 }
                 // For example, a missing global_search_hint_text leaves id at
                 // R.id.global_search_hint_text, and the message ends in
                 // ":id/global_search_hint_text".
                 String missingId = rootView.getResources().getResourceName(id);
                 throw new NullPointerException("Missing required view with ID: ".concat(missingId));
                 }
                 }
