/*
 * Shows up to four site icons of a folder in a fixed two-by-two grid of image views inflated into
 * this layout. refreshView maps the first four sites of a list onto the slots in the order
 * left-top, right-top, left-bottom, right-bottom. It remembers each slot's icon URL so that an
 * unchanged icon is not loaded again. updateNightMode switches the folder background and turns a
 * color filter on or off for every slot.
 */
package miui.globalbrowser.homepage.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import miui.globalbrowser.common.img.ImageUtils;
import miui.globalbrowser.homepage.R;
import miui.globalbrowser.homepage.provider.ServerSite;

public class FolderThumbView extends LinearLayout {

    // 文件夹永远显示4个图标
    private static final int FOLDER_THUMB_COUNT = 4;

    private Context                  mContext;
    private ImageView[]              mImageViews = new ImageView[FOLDER_THUMB_COUNT];
    /**
     * Last URL shown per slot, parallel to mImageViews by index; entries start null.
     */
    private String[]                 mIconUrls   = new String[FOLDER_THUMB_COUNT];

    public FolderThumbView(Context context) {
        this(context, null);
    }

    public FolderThumbView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public FolderThumbView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        initView();
    }

    private void initView() {
        View folderThumbView = LayoutInflater.from(mContext).inflate(R.layout.view_folder_thumb, this);
        mImageViews[0] = (ImageView) folderThumbView.findViewById(R.id.iv_thumb_left_top);
        mImageViews[1] = (ImageView) folderThumbView.findViewById(R.id.iv_thumb_right_top);
        mImageViews[2] = (ImageView) folderThumbView.findViewById(R.id.iv_thumb_left_bottom);
        mImageViews[3] = (ImageView) folderThumbView.findViewById(R.id.iv_thumb_right_bottom);
    }

    public void refreshView(ArrayList<ServerSite.Site> list) {
        // A null or empty list returns at once and leaves whatever thumbnails were shown before.
        if (list == null || list.size() == 0)
            return;

        int size = list.size();
        for (int i = 0;  i < FOLDER_THUMB_COUNT; i++) {

            // Example: with two sites, slots 0 and 1 load their icons only if the URL changed,
            // while slots 2 and 3 are cleared.
            if (i < size) {
                String iconUrl = list.get(i).icon_url;
                if (!TextUtils.equals(iconUrl, mIconUrls[i])) {
                    ImageUtils.displayCornerImage(iconUrl, mImageViews[i], R.drawable.adx_background, -1, 10);
                   }
                // The URL is cached even when no load was needed, keeping the cache in step with
                // the slot.
                mIconUrls[i] = iconUrl;
            } else {
                mImageViews[i].setImageDrawable(null);
                // A cleared slot drops its cached URL along with its image.
                mIconUrls[i] = "";
            }
        }
    }

    public void updateNightMode(boolean isNight) {
        if (isNight) {
            setBackgroundResource(R.drawable.bg_quick_link_thumb_folder_night);

            // The same multiply filter goes on all four slots and is removed again in day mode.
            for (ImageView imageView : mImageViews) {
                imageView.setColorFilter(0xFF444444, PorterDuff.Mode.MULTIPLY);
            }
        } else {
            setBackgroundResource(R.drawable.bg_quick_link_thumb_folder);

            for (ImageView imageView : mImageViews) {
                imageView.clearColorFilter();
            }
        }
    }
}
