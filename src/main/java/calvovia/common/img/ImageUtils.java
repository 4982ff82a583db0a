/*
 * Wrapper around Glide that loads images into views or as bitmaps. The display overloads all
 * funnel into displayImageX with sentinel values such as NO_RES for unset resource ids, NO_RADIUS
 * for no rounding and the 8000 ms TIMEOUT. The bitmap loaders come in two forms: a blocking one
 * for worker threads, and a listener one that returns at once. Every entry point first passes its
 * context through isValidContextForGlide, and when that check fails it does nothing or returns
 * null.
 */
package calvovia.common.img;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.concurrent.ExecutionException;

/**
 * Description: 图片工具类，对于Glide封装一层
 * 此类对于Glide使用做了优化/修复工作
 */

@SuppressWarnings("unused")
public class ImageUtils {

    /**
     * 不裁剪成圆形
     */
    private static final boolean NO_CIRCLE = false;

    /**
     * 无资源id
     */
    public static final int NO_RES = -1;
    /**
     * 无圆角半径，不需要裁切成圆角
     */
    public static final int NO_RADIUS = -1;
    /**
     * 请求超时
     */
    private static final int TIMEOUT = 8000;

    /**
     * 显示图片 --普通方图
     *
     * @param model      图片资源
     * @param into       填充控件 ImageView
     * @param resId      占位图资源id -- int
     * @param phd        占位图 -- drawable
     * @param errResId   错误占位图资源id -- int
     * @param errDrawble 错误占位图 -- drawble
     * @param radius     圆角图片,若小于零则不设定圆角大小
     * @param circle     圆形图片
     * @param timeout    超时时间
     * @param listener   加载回调
     */
    public static void displayImageX(Object model, ImageView into,
                                     int resId, Drawable phd,
                                     int errResId, Drawable errDrawble,
                                     int radius,
                                     boolean circle,
                                     int timeout,
                                     RequestListener<Drawable> listener) {
        //校验空
        if (!isValidContextForGlide(into.getContext())) {
            // Skips the load and leaves the view as it is when its context is null, or, on the
            // main thread, when it is a finishing or destroyed activity.
            return;
        }

        RequestBuilder requestBuilder;
        // Views hosted by an activity whose class name contains YtbRecommendDetailActivity are
        // loaded through that activity's request manager, which ties the load to the activity
        // lifecycle. All other views use Glide.with(view), which follows the fragment or activity
        // the view belongs to.
        if (into.getContext() instanceof Activity && into.getContext().getClass().getName().contains("YtbRecommendDetailActivity")) {
            requestBuilder = Glide.with((Activity) into.getContext()).load(model).timeout(timeout);
        } else {
            requestBuilder = Glide.with(into)
                    .load(model)
                    .timeout(timeout);
        }

        // A positive resource id wins over the drawable, so NO_RES (-1) or 0 falls back to phd,
        // and with neither no placeholder is set. The error image follows the same rule.
        if (resId > 0) requestBuilder = (RequestBuilder) requestBuilder.placeholder(resId);
        else if (phd != null) requestBuilder = (RequestBuilder) requestBuilder.placeholder(phd);

        if (errResId > 0) requestBuilder = (RequestBuilder) requestBuilder.error(errResId);
        else if (errDrawble != null) requestBuilder = (RequestBuilder) requestBuilder.error(errDrawble);

        // A positive radius wins over circle: the image is center-cropped to the target size, then
        // its corners are rounded by radius pixels. With zero or NO_RADIUS and circle true the
        // image gets a circle crop; otherwise no transformation is added.
        if (radius > 0) {
            MultiTransformation multi = new MultiTransformation(new CenterCrop(), new RoundedCorners(radius));
            requestBuilder = (RequestBuilder) requestBuilder.transform(multi);
        } else if (circle) requestBuilder.transform(new CircleCrop());

        // into() starts the request and binds it to the view, replacing any earlier request on
        // that same view.
        requestBuilder.listener(listener).into(into);
    }


    /**
     * 显示普通方形图片，无圆角
     */
    public static void displayImage(Object model, ImageView into, int resId, int errResId) {
        displayImageX(model, into, resId, null, errResId, null, NO_RADIUS, NO_CIRCLE, TIMEOUT, null);
    }
    public static void displayImage(Object model, ImageView into, int resId, int errResId, RequestListener<Drawable> listener) {
        displayImageX(model, into, resId, null, errResId, null, NO_RADIUS, NO_CIRCLE, TIMEOUT, listener);
    }

    /**
     * 显示普通方形图片，无圆角
     */
    public static void displayImage(Object model, ImageView into, Drawable phd, Drawable errDrawble) {
        displayImageX(model, into, NO_RES, phd, NO_RES, errDrawble, NO_RADIUS, NO_CIRCLE, TIMEOUT, null);
    }

    /**
     * 显示圆角矩形图片
     */
    public static void displayCornerImage(Object model, ImageView into, int resId, int errResId, int radius) {
        displayImageX(model, into, resId, null, errResId, null, radius, NO_CIRCLE, TIMEOUT, null);
    }

    public static void displayCornerImage(Object model, ImageView into, int resId, int errResId, int radius, RequestListener<Drawable> listener) {
        displayImageX(model, into, resId, null, errResId, null, radius, NO_CIRCLE, TIMEOUT, listener);
    }

    /**
     * 显示圆角矩形图片
     */
    public static void displayCornerImage(Object model, ImageView into, Drawable phd, Drawable errDrawble, int radius) {
        displayImageX(model, into, NO_RES, phd, NO_RES, errDrawble, radius, NO_CIRCLE, TIMEOUT, null);
    }

    public static void displayCornerImage(Object model, ImageView into, Drawable phd, Drawable errDrawble, int radius, RequestListener<Drawable> listener) {
        displayImageX(model, into, NO_RES, phd, NO_RES, errDrawble, radius, NO_CIRCLE, TIMEOUT, listener);
    }

    /**
     * 显示圆形图片
     */
    public static void displayCircleImage(Object model, ImageView into, int resId, int errResId) {
        // Circle crop with resource placeholders; NO_RADIUS is passed, so the circle flag decides
        // the shape.
        displayImageX(model, into, resId, null, errResId, null, NO_RADIUS, true, TIMEOUT, null);
    }


    /**
     * 同步加载图片
     *
     * @param context 上下文
     * @param url     图片链接
     * @return 返回加载结果, context无效则返回空
     */
    @WorkerThread
    public static Bitmap loadImageSync(Context context, Object url) throws ExecutionException, InterruptedException {
        // SIZE_ORIGINAL asks Glide for the image at its full decoded size, without downsampling to
        // a target.
        return loadImageSync(context, url, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }


    /**
     * 同步加载图片
     *
     * @param context 上下文
     * @param url     图片链接
     * @param width   目标图片宽
     * @param height  目标图片高
     * @return 返回加载结果, context无效则返回空
     */
    @WorkerThread
    public static Bitmap loadImageSync(Context context, Object url, int width, int height) throws ExecutionException, InterruptedException {
        // Returns null rather than throwing when the context is unusable, so callers must handle
        // null as well as the declared exceptions.
        if (!isValidContextForGlide(context)) {
            return null;
        }
        FutureTarget<Bitmap> futureTarget = Glide.with(context)
                .asBitmap()
                .load(url)
                .submit(width, height);
        // Blocks the calling thread until the bitmap is ready. A failed load surfaces as
        // ExecutionException, and an interruption as InterruptedException.
        return futureTarget.get();
    }

    /**
     * 异步加载图片
     *
     * @param context  上下文
     * @param url      图片链接
     * @param listener 请求事件监听实现
     */
    @MainThread
    public static void loadImageAsync(Context context, Object url, int width, int height, RequestListener<Bitmap> listener) {
        if (!isValidContextForGlide(context)) {
            return;
        }
        // No target is attached. The bitmap reaches the caller only through the listener's
        // onResourceReady, and failures only through onLoadFailed; nothing is returned that could
        // track or cancel the request.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .listener(listener)
                .submit(width, height);
    }

    /**
     * 异步加载图片
     *
     * @param context  上下文
     * @param url      图片链接
     * @param listener 请求事件监听实现
     */
    @MainThread
    public static void loadImageAsync(Context context, Object url, RequestListener<Bitmap> listener) {
        loadImageAsync(context, url, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, listener);
    }


    private static boolean isValidContextForGlide(Context context) {
        if (context == null) {
            return false;
        }
        // The finishing or destroyed check applies only to an Activity on the main thread. Off the
        // main thread, or for any other non-null context such as an application context, the
        // context is accepted as is.
        if (Looper.myLooper() == Looper.getMainLooper() && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }

}
