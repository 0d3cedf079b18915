package com.fenvivan.ottplaz.channelDetails;

import android.net.Uri;

import com.google.android.exoplayer2.e2.j_2;
import com.google.android.exoplayer2.e2.n;
import com.google.android.exoplayer2.e2.o;

import java.util.Map;

/**
 * ChannelExtractorsFactory supplies the extractors created by ChannelDetailsActivity
 */
public final class ChannelExtractorsFactory implements o {
    /**
     * Single shared instance; the private constructor prevents any other.
     */
    public static final ChannelExtractorsFactory INSTANCE = new ChannelExtractorsFactory();

    private ChannelExtractorsFactory() {}

    @Override
    public final j_2[] a() {
        // Delegates to ChannelDetailsActivity.buildExtractors on every call; nothing is cached
        // here.
        return ChannelDetailsActivity.buildExtractors();
    }

    @Override
    public j_2[] b(Uri uri, Map map) {
        return n.a(this, uri, map);
    }
}
