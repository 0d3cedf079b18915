package com.fenvivan.ottplaz.channelDetails;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenvivan.R;
import com.fenvivan.ottplaz.channelDetails.archive.ArchiveFragment;
import com.fenvivan.ottplaz.channelDetails.live.LiveChannelFragment;

public class ChannelTabsAdapter extends FragmentPagerAdapter {
    private final Context context;

    ChannelTabsAdapter(FragmentManager fragmentManager, int behavior, Context context) {
        super(fragmentManager, behavior);
        this.context = context;
    }

    /**
     * Position 0 gives LiveChannelFragment. Position 1 and any other position give a new
     * ArchiveFragment on each call.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new LiveChannelFragment();
                break;
            case 1:
                fragment = new ArchiveFragment();
                break;
            default:
                fragment = new ArchiveFragment();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the positions handled in getItem and getPageTitle. A third tab needs changes in all three
        // methods.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        switch (position) {
            case 0:
                title = context.getString(R.string.media_tab_item_live);
                break;
            case 1:
                title = context.getString(R.string.media_tab_item_archive);
                break;
            default:
                // Positions other than 0 and 1 get an empty title, while getItem still returns an
                // archive fragment for them.
                title = "";
        }
        return title;
    }
}
