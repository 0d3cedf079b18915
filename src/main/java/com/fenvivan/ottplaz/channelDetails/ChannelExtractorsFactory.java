/*
 * Singleton ExtractorsFactory whose createExtractors hands each request to
 * ChannelDetailsActivity.buildExtractors, so every player using INSTANCE gets that activity's
 * extractor set.
 */
package com.fenvivan.ottplaz.channelDetails;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

/**
 * ChannelExtractorsFactory supplies the extractors created by ChannelDetailsActivity
 */
public final class ChannelExtractorsFactory implements ExtractorsFactory {
    public static final ChannelExtractorsFactory INSTANCE = new ChannelExtractorsFactory();

    /**
     * Private, so INSTANCE is the only instance.
     */
    private ChannelExtractorsFactory() {}

    @Override
    public final Extractor[] createExtractors() {
        return ChannelDetailsActivity.buildExtractors();
    }
}
