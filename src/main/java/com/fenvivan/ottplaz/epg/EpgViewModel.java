/*
 * Holds the stored EPG sources as LiveData along with a loading flag. getEpgSources returns null
 * until loadSources has run.
 */
package com.fenvivan.ottplaz.epg;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenvivan.ottplaz.database.EpgDatabase;

import java.util.List;

public class EpgViewModel extends AndroidViewModel {

    private final EpgDatabase database;
    private final MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    private LiveData<List<EpgSource>> epgSources;

    public EpgViewModel(Application application) {
        super(application);
        database = EpgDatabase.getInstance(application);
    }

    LiveData<List<EpgSource>> getEpgSources() {
        return epgSources;
    }

    LiveData<Boolean> getLoading() {
        return loadingState;
    }

    /**
     * setValue must run on the main thread. Each call replaces epgSources, so observers must
     * subscribe again to the new LiveData.
     */
    void loadSources() {
        loadingState.setValue(true);

        epgSources = database.getEpgSourceDao().observeAll();
    }

    void finishLoading() {
        loadingState.setValue(false);
    }

}
