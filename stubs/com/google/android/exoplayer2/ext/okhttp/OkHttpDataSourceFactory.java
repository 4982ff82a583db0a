// Stand-in for ExoPlayer's extension-okhttp OkHttpDataSourceFactory (not served): the HTTP reads are handed
// on to 2.14.2's DefaultHttpDataSource with the same user agent and transfer listener; the given
// okhttp3 Call.Factory is not used for the connection.
package com.google.android.exoplayer2.ext.okhttp;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.Call;

public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {
    @Nullable
    private final String mUserAgent;
    @Nullable
    private final TransferListener mListener;

    public OkHttpDataSourceFactory(Call.Factory callFactory, @Nullable String userAgent,
                                   @Nullable TransferListener listener) {
        mUserAgent = userAgent;
        mListener = listener;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        return new DefaultHttpDataSource.Factory()
                .setUserAgent(mUserAgent)
                .setTransferListener(mListener)
                .setDefaultRequestProperties(defaultRequestProperties.getSnapshot())
                .createDataSource();
    }
}
