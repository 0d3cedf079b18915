/*
 * Holds one settings row: a fixed name, an optional description, and a type that chooses the row
 * layout in SettingsListAdapter.
 */
package com.fenvivan.ottplaz.settings;

public class SettingsItem {

    private final String name;
    private String description;
    private int type;

    /**
     * Leaves the description null until setDescription is called.
     */
    public SettingsItem(final String name, final int type) {
        this.name = name;
        this.type = type;
    }

    public SettingsItem(final String name, final String description, final int type) {
        this.name = name;
        this.description = description;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    String getDescription() {
        return description;
    }

    int getType() {
        return type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(int itemType) {
        this.type = itemType;
    }
}
