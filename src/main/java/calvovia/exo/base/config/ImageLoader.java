/*
 * Hook for loading an image from a URL into an ImageView, with a default resource.
 */
package calvovia.exo.base.config;

import android.widget.ImageView;

/**
 * 图片加载接口
 */
public interface ImageLoader {

    void load(ImageView target, String url, int defaultRes);

}
