package com.fenvivan.ottplaz.channel;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The new group number of one channel row, written by ChannelDaoImpl.updateGroupNumbers.
 */
@Data
@AllArgsConstructor
public class ChannelGroupUpdate {

    private long id;

    private int groupNumber;
}
