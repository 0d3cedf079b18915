package com.fenvivan.ottplaz.database.dao;

import com.fenvivan.ottplaz.epg.EpgChannelProgram;

import java.util.List;
import java.util.Set;

/**
 * Data Access Object for the epg_programs table, implemented by EpgProgramDaoImpl.
 */
public interface ScheduleDao {

    void insertAll(List<EpgChannelProgram> programs);

    void deleteFromTimeByChannelIds(long startTime, Set<Long> channelIds);

    int deleteOlderThan(long time);

    boolean isEmpty();

    long countAll();

    long countOlderThan(long time);

    List<EpgChannelProgram> getByChannelId(long channelId);

    List<EpgChannelProgram> getNotEndedByChannelIds(Set<Long> channelIds, long time);

    List<EpgChannelProgram> getOnAirByChannelIds(Set<Long> channelIds, long time);
}
