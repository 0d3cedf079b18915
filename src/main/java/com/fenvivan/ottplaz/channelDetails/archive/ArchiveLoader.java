package com.fenvivan.ottplaz.channelDetails.archive;

import android.content.Context;

import com.fenvivan.ottplaz.epg.EpgChannelProgram;
import com.fenvivan.ottplaz.utils.SearchUtils;

import java.util.List;

/**
 * ArchiveLoader loads the archive programme list in the background
 */
public class ArchiveLoader extends androidx.loader.content.AsyncTaskLoader<List<EpgChannelProgram>> {

    ArchiveLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public List<EpgChannelProgram> loadInBackground() {
        // Same list as ArchiveFragment.loadArchiveList, but read with the loader's getContext() rather
        // than the activity.
        return SearchUtils.getRecentPrograms(getContext());
    }
}
