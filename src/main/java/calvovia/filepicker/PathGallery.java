package calvovia.filepicker;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import calvovia.common.util.DisplayUtil;

/**
 * A breadcrumb bar for a display path such as "Internal storage/DCIM/Camera": one item per path
 * segment, scrolled to the last one. A click on an item reports the path up to and including that
 * segment, e.g. "Internal storage/DCIM".
 */
public class PathGallery extends HorizontalScrollView {

    public interface IPathItemClickListener {
        void onPathItemClickListener(String path);
    }

    private static final String SEPARATOR = "/";

    private final LinearLayout mItemsLayout;
    private IPathItemClickListener mPathItemClickListener;

    private final Runnable mScrollToEndRunnable = new Runnable() {
        @Override
        public void run() {
            fullScroll(View.FOCUS_RIGHT);
        }
    };

    public PathGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(LinearLayout.HORIZONTAL);
        mItemsLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(mItemsLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setPathItemClickListener(IPathItemClickListener listener) {
        mPathItemClickListener = listener;
    }

    public void setPath(String displayPath) {
        mItemsLayout.removeAllViews();
        if (TextUtils.isEmpty(displayPath)) {
            return;
        }
        String[] segments = displayPath.split(SEPARATOR);
        // An absolute real path keeps its leading separator in the paths it reports.
        StringBuilder path = new StringBuilder(displayPath.startsWith(SEPARATOR) ? SEPARATOR : "");
        boolean first = true;
        int padding = (int) DisplayUtil.dp2px(8);
        for (int i = 0; i < segments.length; i++) {
            if (TextUtils.isEmpty(segments[i])) {
                continue;
            }
            if (!first) {
                path.append(SEPARATOR);
                TextView separator = new TextView(getContext());
                separator.setText(">");
                mItemsLayout.addView(separator);
            }
            first = false;
            path.append(segments[i]);
            final String itemPath = path.toString();
            TextView item = new TextView(getContext());
            item.setText(segments[i]);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPathItemClickListener != null) {
                        mPathItemClickListener.onPathItemClickListener(itemPath);
                    }
                }
            });
            mItemsLayout.addView(item);
        }
        removeCallbacks(mScrollToEndRunnable);
        post(mScrollToEndRunnable);
    }

    /**
     * Called when the picker goes away: nothing posted runs after this.
     */
    public void removeRunnableAndListener() {
        removeCallbacks(mScrollToEndRunnable);
    }
}
