// Stand-in for the iFlytek ad SDK's IFLYNativeListener (native ad load results).
package com.iflytek.voiceads.listener;

import com.iflytek.voiceads.config.AdError;
import com.iflytek.voiceads.conn.NativeDataRef;

public interface IFLYNativeListener {
    void onAdLoaded(NativeDataRef nativeDataRef);

    void onAdFailed(AdError error);

    void onCancel();

    void onConfirm();
}
