package com.fenvivan.ottplaz.channelDetails.live;

import android.content.Context;

import com.fenvivan.ottplaz.epg.EpgChannelProgram;
import com.fenvivan.ottplaz.utils.SearchUtils;

import java.util.List;

/**
 * Loads the upcoming programs through SearchUtils. LiveChannelFragment uses it as loader id 2.
 */
public class ProgramLoader extends e.q.b.a<List<EpgChannelProgram>> {

    ProgramLoader(Context context) {
        super(context);
    }

    @Override
    protected void p() {
        h();
    }

    @Override
    public List<EpgChannelProgram> B() {
        return SearchUtils.getUpcomingPrograms(i());
    }
}
