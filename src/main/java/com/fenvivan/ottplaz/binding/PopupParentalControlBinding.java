/*
 * Holds typed references to the views of the parental-control popup, taken either from a view that
 * is already inflated (bind) or by inflating R.layout.popup_parental_control (inflate). bind looks
 * up ten ids in a fixed order and stops at the first one that is missing, turning it into a
 * NullPointerException that carries the resource name. Only when all ten are present does it cast
 * the root to ConstraintLayout and build the holder. Both inflate overloads end in bind, so an
 * inflated layout that lacks a required view fails the same way.
 */
package com.fenvivan.ottplaz.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvivan.R;

public final class PopupParentalControlBinding {
    private final ConstraintLayout rootView;

    public final Button activateButton;

    public final Button closeButton;

    public final EditText newPassword;

    public final EditText oldPassword;

    public final CheckBox passwordFrequency;

    public final TextView passwordFrequencyHint;

    public final EditText repeatPassword;

    public final View separator;

    private PopupParentalControlBinding(
            ConstraintLayout rootView,
            Button activateButton,
            LinearLayout buttons,
            Button closeButton,
            EditText newPassword,
            EditText oldPassword,
            CheckBox passwordFrequency,
            TextView passwordFrequencyHint,
            EditText repeatPassword,
            View separator,
            TextView title
    ) {
        this.rootView = rootView;
        this.activateButton = activateButton;
        this.closeButton = closeButton;
        this.newPassword = newPassword;
        this.oldPassword = oldPassword;
        this.passwordFrequency = passwordFrequency;
        this.passwordFrequencyHint = passwordFrequencyHint;
        this.repeatPassword = repeatPassword;
        this.separator = separator;
    }

    /**
     * The order of the checks below decides which id the message names: with both close_button and
     * title absent, the exception names close_button, because it is checked third and title last.
     */
    public static PopupParentalControlBinding bind(View rootView) {
        // Leaving the block early keeps in id the first view that was not found.
        int id;
        missingId:
        {
            id = R.id.activate_button;
            Button activateButton = rootView.findViewById(id);
            if (activateButton == null) {
                break missingId;
            }

            id = R.id.buttons;
            LinearLayout buttons = rootView.findViewById(id);
            if (buttons == null) {
                break missingId;
            }

            id = R.id.close_button;
            Button closeButton = rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.newPassword;
            EditText newPassword = rootView.findViewById(id);
            if (newPassword == null) {
                break missingId;
            }

            id = R.id.oldPassword;
            EditText oldPassword = rootView.findViewById(id);
            if (oldPassword == null) {
                break missingId;
            }

            id = R.id.passwordFrequency;
            CheckBox passwordFrequency = rootView.findViewById(id);
            if (passwordFrequency == null) {
                break missingId;
            }

            id = R.id.passwordFrequencyHint;
            TextView passwordFrequencyHint = rootView.findViewById(id);
            if (passwordFrequencyHint == null) {
                break missingId;
            }

            id = R.id.repeatPassword;
            EditText repeatPassword = rootView.findViewById(id);
            if (repeatPassword == null) {
                break missingId;
            }

            id = R.id.separator;
            View separator = rootView.findViewById(id);
            if (separator == null) {
                break missingId;
            }

            // title is required like every other view here: a layout without it makes bind throw
            // even when all the password inputs exist.
            id = R.id.title;
            TextView title = rootView.findViewById(id);
            if (title == null) {
                break missingId;
            }

            // The cast runs only after all ten lookups succeed, so a root that is not a
            // ConstraintLayout shows up as ClassCastException rather than as a missing-view error.
            return new PopupParentalControlBinding((ConstraintLayout) rootView, activateButton,
                    buttons, closeButton, newPassword, oldPassword, passwordFrequency,
                    passwordFrequencyHint, repeatPassword, separator, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates with no parent and no attachment, so the returned root has no parent until the
     * caller adds it to a hierarchy.
     */
    public static PopupParentalControlBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PopupParentalControlBinding inflate(LayoutInflater inflater,
                                                      ViewGroup parent, boolean attachToParent) {
        // Passing parent while attachToRoot is false lets the inflater build layout params from
        // the parent without adding the view. Attaching by hand below keeps the return value the
        // popup root rather than the parent.
        View root = inflater.inflate(R.layout.popup_parental_control, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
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
