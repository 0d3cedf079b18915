/*
 * Holds the values for one settings row: an id, a title, an optional subtitle and an int type, set
 * through either constructor. The three-argument constructor leaves the subtitle null, and there
 * are no setters.
 */
package com.fenvivan.ottplaz.settings;

public class SettingsEntry {
    private long id;
    private String title;
    private String subtitle;
    private int type;

    public SettingsEntry(long id, String title, int type) {
        this.id = id;
        this.title = title;
        this.type = type;
    }

    public SettingsEntry(long id, String title, String subtitle, int type) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
