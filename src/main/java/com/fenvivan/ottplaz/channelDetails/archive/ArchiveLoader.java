package com.fenvivan.ottplaz.channelDetails.archive;

import android.content.Context;

import com.fenvivan.ottplaz.epg.EpgChannelProgram;
import com.fenvivan.ottplaz.utils.SearchUtils;

import java.util.List;

/**
 * ArchiveLoader loads the archive programme list in the background
 */
public class ArchiveLoader extends e.q.b.a<List<EpgChannelProgram>> {

    ArchiveLoader(Context context) {
        super(context);
    }

    @Override
    protected void p() {
        h();
    }

    @Override
    public List<EpgChannelProgram> B() {
        // Same list as ArchiveFragment.loadArchiveList, but read with the context from i() rather
        // than the activity.
        return SearchUtils.getRecentPrograms(i());
    }
}
