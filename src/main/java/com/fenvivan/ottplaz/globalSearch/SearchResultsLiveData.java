package com.fenvivan.ottplaz.globalSearch;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;

import com.fenvivan.ottplaz.channel.Channel;
import com.fenvivan.ottplaz.utils.AppUtils;
import com.fenvivan.ottplaz.utils.SearchUtils;

import g.a.a.b.j_2;
import g.a.a.c.c;
import g.a.a.h.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the latest search subscription; j() disposes it.
 */
public class SearchResultsLiveData extends LiveData<List<Channel>> {
    private c searchDisposable;

    // Error "12003" is reported as a null result; any other error as an empty list.
    private void onSearchError(Throwable t) {
        String message = AppUtils.trimOrEmpty(t.getMessage());

        m(message.equals("12003") ? null : new ArrayList<>());
    }

    @Override
    protected void j() {
        disposeSearch();
    }

    void disposeSearch() {
        if (searchDisposable != null && !searchDisposable.d()) {
            searchDisposable.g();
        }
    }

    /**
     * The result is emitted unless emitter.d() is already true. Success goes to m and errors to
     * onSearchError, so observers receive a list or null.
     */
    void startSearch(final Context context, final String text, final CancellationSignal signal) {
        searchDisposable = j_2.b(emitter -> {
            if (!emitter.d()) {
                emitter.a(SearchUtils.searchChannels(context, text, signal));
            }
        }).m(a.a()).i(g.a.a.a.b.b.b())
        .g(this::m)
        .f(this::onSearchError).j();
    }
}
