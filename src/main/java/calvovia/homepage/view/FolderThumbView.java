/*
 * Shows a folder as a 2x2 grid of up to four site icons, filled from the first four sites of a
 * list. Each slot remembers the icon URL it last loaded, so refreshView only starts an image load
 * when that slot's URL changes. Slots beyond the end of the list are emptied. updateNightMode
 * swaps the background and dims all four icons with a color filter.
 */
package calvovia.homepage.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import calvovia.common.img.ImageUtils;
import calvovia.homepage.R;
import calvovia.homepage.provider.ServerSite;

import java.util.ArrayList;

/**
 * <p>
 * 文件夹缩略图View
 */
public class FolderThumbView extends LinearLayout {

    /**
     * Slots run in the order left-top, right-top, left-bottom, right-bottom, and index i here
     * matches index i in mIconUrls.
     */
    private ImageView[] mImageViews = new ImageView[4];
    private String[] mIconUrls = new String[4];
    private Context mContext;

    public FolderThumbView(Context context) {
        this(context, null);
    }

    public FolderThumbView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderThumbView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_folder_thumb, this);
        mImageViews[0] = view.findViewById(R.id.iv_thumb_left_top);
        mImageViews[1] = view.findViewById(R.id.iv_thumb_right_top);
        mImageViews[2] = view.findViewById(R.id.iv_thumb_left_bottom);
        mImageViews[3] = view.findViewById(R.id.iv_thumb_right_bottom);
    }

    public void refreshView(ArrayList<ServerSite.Site> objects) {
        // A null or empty list returns at once, leaving the icons and cached URLs from the
        // previous call in place.
        if (objects == null || objects.size() == 0) {
            return;
        }
        int size = objects.size();
        for (int i = 0; i < 4; i++) {
            if (i < size) {
                String url = objects.get(i).icon_url;
                // Skips the reload when the slot already shows this URL, though the cache is
                // updated either way. With three sites, slots 0 to 2 are checked this way and slot
                // 3 is cleared below.
                if (!TextUtils.equals(url, mIconUrls[i])) {
                    ImageUtils.displayCornerImage(url, mImageViews[i],
                            R.drawable.adx_background, -1, 10);
                }
                mIconUrls[i] = url;
            } else {
                mImageViews[i].setImageDrawable(null);
                mIconUrls[i] = "";
            }
        }
    }

    public void updateNightMode(boolean isNight) {
        if (isNight) {
            setBackgroundResource(R.drawable.bg_quick_link_thumb_folder_night);
            for (ImageView imageView : mImageViews) {
                // Multiplying by dark gray darkens each icon's colors rather than replacing them.
                imageView.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            }
        } else {
            setBackgroundResource(R.drawable.bg_quick_link_thumb_folder);
            for (ImageView imageView : mImageViews) {
                imageView.clearColorFilter();
            }
        }
    }
}
