package com.fenvivan.ottplaz.channelList;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.utils.SearchUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the channel list of one group. The running subscription is kept in disposable so that
 * cancelLoading can stop it before a newer load or when the lifecycle callback fires.
 */
class ChannelListLiveData extends LiveData<List<Channel>> {

    private Disposable disposable;

    /**
     * Scan for channels using rxJava {@link Single}
     *
     * @param context Interface to global information about an application environment
     * @param group Channel group
     */
    void loadChannels(final Context context, final String group) {

        // Each call overwrites disposable, so the caller cancels the previous load first
        // (ChannelListViewModel.loadChannels does). Otherwise the earlier subscription keeps
        // running and can no longer be stopped from here.
        disposable = Single
                .<List<Channel>>create(emitter -> {
                    if (!emitter.isDisposed())
                        emitter.onSuccess(SearchUtils.getChannelsByGroup(context, group));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(this::setValue)
                .doOnError(this::onError)
                .subscribe();
    }

    /**
     * Posting empty list if error occurred
     */
    private void onError(Throwable throwable) {

        // Observers get an empty list rather than null on failure, so they need no null check.
        setValue(new ArrayList<>());
        throwable.printStackTrace();
    }

    /**
     * Stop scanning for channels by disposing the running subscription
     */
    void cancelLoading() {

        if (disposable != null && !disposable.isDisposed()) {

            disposable.dispose();
        }
    }

    /**
     * Stop scanning when called back by {@link LiveData}
     */
    @Override
    protected void onInactive() {

        cancelLoading();
    }
}
