package com.fenvivan.ottplaz.groups;

import android.content.Context;

import com.fenvivan.ottplaz.utils.SearchUtils;

import java.util.List;

public class GroupsLoader extends e.q.b.a<List<Group>> {

    private final Context context;

    GroupsLoader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public List<Group> B() {
        // Nothing is cached here. Each call asks SearchUtils for the groups again.
        return SearchUtils.getGroups(context);
    }

    @Override
    protected void p() {
        h();
    }
}
