// Stand-in for ExoPlayer 2.9's ExtractorMediaSource (gone from the served 2.14.2): a progressive source that
// hands every call on to 2.14.2's ProgressiveMediaSource.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

public final class ExtractorMediaSource extends CompositeMediaSource<Void> {

    /**
     * Told of load errors; the app passes none.
     */
    public interface EventListener {
    }

    private final ProgressiveMediaSource mProgressiveMediaSource;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                @Nullable Handler eventHandler, @Nullable EventListener eventListener) {
        mProgressiveMediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(MediaItem.fromUri(uri));
    }

    @Override
    public MediaItem getMediaItem() {
        return mProgressiveMediaSource.getMediaItem();
    }

    @Override
    protected void prepareSourceInternal(@Nullable TransferListener mediaTransferListener) {
        super.prepareSourceInternal(mediaTransferListener);
        prepareChildSource(null, mProgressiveMediaSource);
    }

    @Override
    protected void onChildSourceInfoRefreshed(Void id, MediaSource mediaSource, Timeline timeline) {
        refreshSourceInfo(timeline);
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        return mProgressiveMediaSource.createPeriod(id, allocator, startPositionUs);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        mProgressiveMediaSource.releasePeriod(mediaPeriod);
    }
}
