// Stand-in for the PhotoView library's OnPhotoTapListener (repackaged here; the library is not served).
package org.android.chrome.browser.widget.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /**
     * x and y are where the photo was tapped, as fractions (0..1) of the photo's width and height.
     */
    void onPhotoTap(ImageView view, float x, float y);
}
