package com.fenvivan.ottplaz.channelList;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.utils.SearchUtils;

import g.a.a.b.j_2;
import g.a.a.c.c;
import g.a.a.h.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the channel list of one group. The running subscription is kept in disposable so that
 * cancelLoading can stop it before a newer load or when the lifecycle callback fires.
 */
class ChannelListLiveData extends LiveData<List<Channel>> {

    private c disposable;

    /**
     * Scan for channels using rxJava {@link j_2}
     *
     * @param context Interface to global information about an application environment
     * @param group Channel group
     */
    void loadChannels(final Context context, final String group) {

        // Each call overwrites disposable, so the caller cancels the previous load first
        // (ChannelListViewModel.loadChannels does). Otherwise the earlier subscription keeps
        // running and can no longer be stopped from here.
        disposable = j_2
                .b(emitter -> {
                    if (!emitter.d())
                        emitter.a(SearchUtils.getChannelsByGroup(context, group));
                })
                .m(a.b())
                .i(g.a.a.a.b.b.b())
                .g(this::m)
                .f(this::onError)
                .j();
    }

    /**
     * Posting empty list if error occurred
     */
    private void onError(Throwable throwable) {

        // Observers get an empty list rather than null on failure, so they need no null check.
        m(new ArrayList<>());
        throwable.printStackTrace();
    }

    /**
     * Stop scanning for channels by disposing the running subscription
     */
    void cancelLoading() {

        if (disposable != null && !disposable.d()) {

            disposable.g();
        }
    }

    /**
     * Stop scanning when called back by {@link LiveData}
     */
    @Override
    protected void j() {

        cancelLoading();
    }
}
