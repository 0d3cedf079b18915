package com.fenvivan.ottplaz.channelList;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.fenvivan.ottplaz.channel.Channel;

import java.util.List;

/**
 * Keeps one ChannelListLiveData and one loading flag for the screen. Both are created lazily by
 * their getters.
 */
public class ChannelListViewModel extends AndroidViewModel {

    private ChannelListLiveData channels;

    private MutableLiveData<Boolean> loading; // Activity channel loading indicator

    /**
     * Constructor
     *
     * @param application Interface to global information about an application environment
     */
    public ChannelListViewModel(Application application) {

        super(application);
    }

    /**
     * Cancel channel scanning
     */
    public void cancelLoading() {

        if (channels != null){

            channels.cancelLoading();
        }
    }

    /**
     * Return channel list
     *
     * @return List of channels
     */
    public LiveData<List<Channel>> getChannels() {

        if (channels == null){

            channels = new ChannelListLiveData();
        }

        return channels;
    }

    /**
     * Return loading state
     *
     * @return Loading state
     */
    public MutableLiveData<Boolean> getLoading() {

        if (loading == null){

            loading = new MutableLiveData<>();
        }

        return loading;
    }

    /**
     * Start channel scanning
     *
     * @param group Channel group
     */
    public void loadChannels(String group) {

        // Nothing starts until both getChannels and getLoading have been called at least once.
        // Before that the call returns silently and the loading flag is never set.
        if (loading != null && channels != null){

            loading.setValue(true);
        }else {

            return;
        }

        // ChannelListLiveData tracks only its latest subscription, so the old one is cancelled
        // here before a new one replaces it.
        channels.cancelLoading();

        channels.loadChannels(getApplication(), group);
    }

    /**
     * Hide loading screen
     */
    public void hideLoading() {

        if (loading != null){

            loading.setValue(false);
        }
    }
}
