/*
 * Loads one channel's program list off the main thread through PlaylistLoader, covering dayOffset
 * days before now onward. The fragment passes the channel's catchup days as dayOffset and its EPG
 * channel id as startTime.
 */
package com.fenvivan.ottplaz.programguide;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.fenvivan.ottplaz.epg.EpgChannelProgram;
import com.fenvivan.ottplaz.m3u.PlaylistLoader;
import com.fenvivan.ottplaz.utils.AppUtils;

import java.util.List;

public class ProgramGuideLoader extends AsyncTaskLoader<List<EpgChannelProgram>> {

    private final int dayOffset;
    private final long startTime;
    private final Context context;

    ProgramGuideLoader(@NonNull Context context, int dayOffset, long startTime) {
        super(context);
        this.dayOffset = dayOffset;
        this.startTime = startTime;
        this.context = context;
    }

    @Nullable
    @Override
    public List<EpgChannelProgram> loadInBackground() {
        // Programs from dayOffset days back (86400 seconds per day) onwards
        return PlaylistLoader.getEpgPrograms(context, startTime, AppUtils.nowSeconds() - (dayOffset * 86400), Long.MAX_VALUE, false, dayOffset, 1);
    }

    @Override
    protected void onStartLoading() {
        // Every start forces a new load, so no earlier result is handed back.
        forceLoad();
    }
}
