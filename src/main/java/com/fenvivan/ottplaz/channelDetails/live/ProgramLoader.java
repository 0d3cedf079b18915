/*
 * Fetches upcoming programs from SearchUtils on a background thread for LiveChannelFragment's
 * loader.
 */
package com.fenvivan.ottplaz.channelDetails.live;

import android.content.Context;

import com.fenvivan.ottplaz.epg.EpgChannelProgram;
import com.fenvivan.ottplaz.utils.SearchUtils;

import java.util.List;

public class ProgramLoader extends androidx.loader.content.AsyncTaskLoader<List<EpgChannelProgram>> {

    ProgramLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // Always loads on start; no earlier result is reused.
        forceLoad();
    }

    @Override
    public List<EpgChannelProgram> loadInBackground() {
        return SearchUtils.getUpcomingPrograms(getContext());
    }
}
