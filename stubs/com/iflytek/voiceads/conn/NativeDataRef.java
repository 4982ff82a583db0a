// Stand-in for the iFlytek ad SDK's NativeDataRef (one loaded native ad): this plain ad has no
// image and no landing page.
package com.iflytek.voiceads.conn;

import android.view.View;

public class NativeDataRef {
    private final String mImgUrl;

    public NativeDataRef(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    /**
     * A click on the ad; there is no landing page to open.
     */
    public void onClick(View view) {
    }

    /**
     * @return Whether the ad's view is shown, which counts as an exposure.
     */
    public boolean onExposure(View view) {
        return view != null && view.isShown();
    }
}
