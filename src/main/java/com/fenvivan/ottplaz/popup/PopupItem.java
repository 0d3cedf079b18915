package com.fenvivan.ottplaz.popup;

import java.util.Objects;

/**
 * Fields are never changed after construction. A selection reports the id, not the list position.
 */
public class PopupItem {

    // Sets values into class properties.
    public PopupItem(int id, String title, int iconRes, boolean disabled) {
        // A null title fails here with a NullPointerException, before any row tries to display it.
        Objects.requireNonNull(title, "title is marked non-null but is null");
        this.id = id;
        this.title = title;
        this.iconRes = iconRes;
        this.disabled = disabled;
    }

    // Returns list item id.
    public int getId() {
        return id;
    }

    // Returns list item image resource.
    public int getIconRes() {
        return iconRes;
    }

    // Returns list item title.
    public String getTitle() {
        return title;
    }

    // Returns list item disabled flag.
    public boolean isDisabled() {
        return disabled;
    }

    private int id;
    private String title;
    private int iconRes;
    private boolean disabled;

}
