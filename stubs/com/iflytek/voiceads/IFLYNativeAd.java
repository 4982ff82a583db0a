// Stand-in for the iFlytek ad SDK's IFLYNativeAd (native ad request): a plain ad service that
// answers each load with one ad that has no image. No network.
package com.iflytek.voiceads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.voiceads.conn.NativeDataRef;
import com.iflytek.voiceads.listener.IFLYNativeListener;

public class IFLYNativeAd {
    private final IFLYNativeListener mListener;

    public IFLYNativeAd(Context context, String adUnitId, IFLYNativeListener listener) {
        mListener = listener;
    }

    /** The request's settings change nothing in the ads this stand-in gives. */
    public void setParameter(String key, Object value) {
    }

    /**
     * Answers on the main thread, after the caller has returned, as a network answer would.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdLoaded(new NativeDataRef(null));
            }
        });
    }
}
