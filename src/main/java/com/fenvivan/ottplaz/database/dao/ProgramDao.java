package com.fenvivan.ottplaz.database.dao;

import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.channel.ChannelGroupUpdate;
import com.fenvivan.ottplaz.channel.ProgramLinks;

import java.util.List;
import java.util.Set;

/**
 * Data Access Object for the channels table, implemented by ChannelDaoImpl.
 */
public interface ProgramDao {

    void insertChannels(List<Channel> data);

    void deleteByPlaylistId(long playlistId);

    Channel getFirstChannel();

    boolean isEmpty();

    void updateGroupNumbers(List<ChannelGroupUpdate> data);

    List<Channel> getChannelsBySources(long playlistId, List<String> data);

    List<Channel> getChannelsByPlaylistId(long playlistId);

    List<Channel> getChannelsByNamesAndSources(long playlistId, List<String> data);

    List<Channel> searchEnabledChannelsByName(String data);

    List<Channel> getChannelsByGroupNumberAndName(long playlistId, int groupnumber, String groupName);

    List<Channel> getChannelsByNames(long playlistId, List<String> data);

    List<Channel> getChannelsByNumber(long playlistId, int number);

    List<Channel> getChannelsByGroupName(long playlistId, String groupName);

    List<ProgramLinks> getProgramLinks(long playlistId);

    List<Channel> getEnabledChannelsByNamesOrIdentities(Set<String> data);

    List<Channel> getChannelsByPlaylistSourceAndName(List<String> data);

    List<Channel> getChannelsByPlaylistSourceNameAndSource(List<String> data);

    List<Channel> searchChannelsByName(long playlistId, String keyword);

    List<String> getExistingIdentities(Set<String> data);

    List<Channel> getChannelsByPlaylistSourceNameAndGroupName(List<String> data);

    List<Channel> getChannelsByNamesOrIdentities(long playlistId, Set<String> data);

    List<String> getExistingLowerNames(Set<String> data);

    List<Channel> getChannelsByPlaylistSourceAndSource(List<String> data);

    List<Channel> getChannelsByGroupNumber(long playlistId, int groupnumber);

    List<Channel> getChannelsByNamesAndGroupNames(long playlistId, List<String> data);
}
