/*
 * Holds the state of the global search screen: a results LiveData and a searching flag, each
 * created on first call to its getter. search does nothing until both getters have been called,
 * because it returns early while either field is null. Each search sets the flag to true, disposes
 * the previous search on the results object and starts a new one with the given cancellation
 * signal. clearResults and cancelSearch check for null, so they can run before the getters;
 * cancelSearch only resets the flag and leaves the results alone.
 */
package com.fenvivan.ottplaz.globalSearch;

import android.app.Application;
import android.os.CancellationSignal;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenvivan.ottplaz.channel.Channel;

import java.util.List;

public class SearchViewModel extends AndroidViewModel {

    private SearchResultsLiveData results;

    private MutableLiveData<Boolean> searching;

    public SearchViewModel(Application application) {
        super(application);
    }

    public void clearResults() {
        if (results != null) {
            results.disposeSearch();
        }
    }

    public LiveData<List<Channel>> getResults() {
        if (results == null) {
            results = new SearchResultsLiveData();
        }

        return results;
    }

    public MutableLiveData<Boolean> getSearching() {
        if (searching == null) {
            searching = new MutableLiveData<>();
        }

        return searching;
    }

    public void search(String query, CancellationSignal cancellationSignal) {
        if (searching == null || results == null) {
            return;
        }

        searching.setValue(true);

        results.disposeSearch();
        results.startSearch(getApplication(), query, cancellationSignal);
    }

    public void cancelSearch() {
        if (searching != null) {
            searching.setValue(false);
        }
    }
}
