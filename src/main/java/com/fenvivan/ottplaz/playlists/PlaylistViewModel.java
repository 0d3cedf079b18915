/*
 * Keeps playlist screen state in an AndroidViewModel: a loading flag and a LiveData of all
 * playlists from the Room database. getPlaylists returns null until loadPlaylists has run, which
 * raises the flag and takes the DAO's observeAll query. stopLoading lowers the flag.
 */
package com.fenvivan.ottplaz.playlists;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenvivan.ottplaz.database.PlaylistDatabase;

import java.util.List;

/**
 * ViewModel which stores and manages UI related data for playlists.
 */
public class PlaylistViewModel extends AndroidViewModel {

    private final MutableLiveData<Boolean> loadingState = new MutableLiveData<>();

    private LiveData<List<Playlist>> playlistsLiveData;

    private final PlaylistDatabase database;

    public PlaylistViewModel(@NonNull Application application) {
        super(application);
        database = PlaylistDatabase.getInstance(application);
    }

    LiveData<Boolean> getLoading() {
        return loadingState;
    }

    LiveData<List<Playlist>> getPlaylists() {
        return playlistsLiveData;
    }

    /**
     * setValue must run on the main thread. Each call replaces the LiveData, so observers attached
     * to an earlier instance do not receive the new query's updates.
     */
    void loadPlaylists() {
        loadingState.setValue(true);
        playlistsLiveData = database.getPlaylistDao().observeAll();
    }

    void stopLoading() {
        loadingState.setValue(false);
    }

}
