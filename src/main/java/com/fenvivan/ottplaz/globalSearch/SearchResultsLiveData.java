package com.fenvivan.ottplaz.globalSearch;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;

import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.SearchUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the latest search subscription; onInactive() disposes it.
 */
public class SearchResultsLiveData extends LiveData<List<Channel>> {
    private Disposable searchDisposable;

    // Error "12003" is reported as a null result; any other error as an empty list.
    private void onSearchError(Throwable t) {
        String message = AppUtils.trimOrEmpty(t.getMessage());

        setValue(message.equals("12003") ? null : new ArrayList<>());
    }

    @Override
    protected void onInactive() {
        disposeSearch();
    }

    void disposeSearch() {
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
    }

    /**
     * The result is emitted unless emitter.isDisposed() is already true. Success goes to setValue and errors to
     * onSearchError, so observers receive a list or null.
     */
    void startSearch(final Context context, final String text, final CancellationSignal signal) {
        searchDisposable = Single.<List<Channel>>create(emitter -> {
            if (!emitter.isDisposed()) {
                emitter.onSuccess(SearchUtils.searchChannels(context, text, signal));
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
        .doOnSuccess(this::setValue)
        .doOnError(this::onSearchError).subscribe();
    }
}
