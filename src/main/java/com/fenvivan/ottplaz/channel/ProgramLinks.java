/*
 * Holds four mutable strings (a logo URL, a title, a subtitle and a URL) behind plain getters and
 * setters.
 */
package com.fenvivan.ottplaz.channel;

public class ProgramLinks {
    /**
     * Each field starts as an empty string rather than null, so getters return non-null text until
     * a setter stores otherwise.
     */
    private String logoUrl = "";
    private String title = "";
    private String subtitle = "";
    private String url = "";

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
