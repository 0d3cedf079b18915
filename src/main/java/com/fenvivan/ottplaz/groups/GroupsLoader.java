/*
 * Loads the group list on a background thread through SearchUtils.getGroups; onStartLoading calls
 * forceLoad, so each start runs a new load.
 */
package com.fenvivan.ottplaz.groups;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.fenvivan.ottplaz.utils.SearchUtils;

import java.util.List;

public class GroupsLoader extends AsyncTaskLoader<List<Group>> {

    private final Context context;

    GroupsLoader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public List<Group> loadInBackground() {
        return SearchUtils.getGroups(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
