/*
 * Holds one parse result: the channels, the group names and the EPG address, each set by
 * M3uParser.parsePlaylist before it returns the object.
 */
package com.fenvivan.ottplaz.m3u;

import java.util.List;

class M3uPlaylist {
    private String epgUrl;
    private List<String> groups;
    private List<M3UItem> channels;

    String getEpgUrl() {
        return epgUrl;
    }

    List<String> getGroups() {
        return groups;
    }

    List<M3UItem> getChannels() {
        return channels;
    }

    void setEpgUrl(String epgUrl) {
        this.epgUrl = epgUrl;
    }

    void setGroups(List<String> groups) {
        this.groups = groups;
    }

    void setChannels(List<M3UItem> channels) {
        this.channels = channels;
    }
}
