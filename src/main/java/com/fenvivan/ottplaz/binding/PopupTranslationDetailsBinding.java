/*
 * Collects the views of the translation details popup (close button, separator, name, quality
 * title and description, description header, and the description with its scroll view) into typed
 * final fields. bind checks eight ids in a fixed order and throws NullPointerException with the
 * resource name of the first one that is absent. Only after all are found does it cast the root to
 * ConstraintLayout. The inflate overloads inflate R.layout.popup_translation_details and then pass
 * the result to bind, so the same checks apply to freshly inflated views.
 */
package com.fenvivan.ottplaz.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvivan.R;

public final class PopupTranslationDetailsBinding {
    private final ConstraintLayout rootView;

    public final Button popupClose;

    public final View popupSeparator;

    public final TextView popupTranslationDescription;

    public final ScrollView popupTranslationDescriptionScrollview;

    public final TextView popupTranslationName;

    public final TextView popupTranslationQualityDescription;

    public final TextView popupTranslationQualityTitle;

    private PopupTranslationDetailsBinding(
            ConstraintLayout rootView,
            Button popupClose,
            View popupSeparator,
            TextView popupTranslationDescription,
            TextView popupTranslationDescriptionHeader,
            ScrollView popupTranslationDescriptionScrollview,
            TextView popupTranslationName,
            TextView popupTranslationQualityDescription,
            TextView popupTranslationQualityTitle
    ) {
        this.rootView = rootView;
        this.popupClose = popupClose;
        this.popupSeparator = popupSeparator;
        this.popupTranslationDescription = popupTranslationDescription;
        this.popupTranslationDescriptionScrollview = popupTranslationDescriptionScrollview;
        this.popupTranslationName = popupTranslationName;
        this.popupTranslationQualityDescription = popupTranslationQualityDescription;
        this.popupTranslationQualityTitle = popupTranslationQualityTitle;
    }

    /**
     * Checks run top to bottom, so if both popup_translation_name and
     * popup_translation_quality_title are missing, the exception names popup_translation_name.
     */
    public static PopupTranslationDetailsBinding bind(View rootView) {
        // Leaving the block early keeps in id the first view that was not found.
        int id;
        missingId:
        {
            id = R.id.popup_close;
            Button popupClose = rootView.findViewById(id);
            if (popupClose == null) {
                break missingId;
            }

            id = R.id.popup_separator;
            View popupSeparator = rootView.findViewById(id);
            if (popupSeparator == null) {
                break missingId;
            }

            id = R.id.popup_translation_description;
            TextView popupTranslationDescription = rootView.findViewById(id);
            if (popupTranslationDescription == null) {
                break missingId;
            }

            // The description header is a required view: without it bind throws, whatever else is
            // present.
            id = R.id.popup_translation_description_header;
            TextView popupTranslationDescriptionHeader = rootView.findViewById(id);
            if (popupTranslationDescriptionHeader == null) {
                break missingId;
            }

            id = R.id.popup_translation_description_scrollview;
            ScrollView popupTranslationDescriptionScrollview = rootView.findViewById(id);
            if (popupTranslationDescriptionScrollview == null) {
                break missingId;
            }

            id = R.id.popup_translation_name;
            TextView popupTranslationName = rootView.findViewById(id);
            if (popupTranslationName == null) {
                break missingId;
            }

            id = R.id.popup_translation_quality_description;
            TextView popupTranslationQualityDescription = rootView.findViewById(id);
            if (popupTranslationQualityDescription == null) {
                break missingId;
            }

            id = R.id.popup_translation_quality_title;
            TextView popupTranslationQualityTitle = rootView.findViewById(id);
            if (popupTranslationQualityTitle == null) {
                break missingId;
            }

            // The cast happens only after all eight lookups pass, so a root of another type throws
            // ClassCastException and never the missing-view error.
            return new PopupTranslationDetailsBinding((ConstraintLayout) rootView, popupClose,
                    popupSeparator, popupTranslationDescription, popupTranslationDescriptionHeader,
                    popupTranslationDescriptionScrollview, popupTranslationName,
                    popupTranslationQualityDescription, popupTranslationQualityTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates with no parent and does not attach, so the caller must place the returned root into
     * a hierarchy itself.
     */
    public static PopupTranslationDetailsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PopupTranslationDetailsBinding inflate(LayoutInflater inflater,
                                                         ViewGroup parent,
                                                         boolean attachToParent
    ) {
        // Passing parent while attachToRoot is false lets the inflater derive layout params from
        // the parent without attaching. The manual addView below keeps the return value the popup
        // root instead of the parent.
        View root = inflater.inflate(R.layout.popup_translation_details, parent, false);
        // parent must be non-null whenever attachToParent is true, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
