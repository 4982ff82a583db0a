package org.android.chrome.browser.bookmark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.happy.browser.R;

import calvovia.common.util.DisplayUtil;

/**
 * One history (or quick-select) row: favicon, title and url, a star for a bookmarked page when
 * showStar, and the selection checkbox of edit mode. It keeps the row's ids and visit data.
 */
public class HistoryItem extends LinearLayout {

    private final ImageView mFaviconView;
    private final TextView mTitleView;
    private final TextView mUrlView;
    private final ImageView mStarView;
    private final boolean mShowStar;

    private String mName;
    private String mUrl;
    private Bitmap mFavicon;
    private boolean mIsBookmark;
    private long mDateLastVisited;
    private long mHistoryOrBookmarkId;
    private long mRealHistoryId;
    private int mVisits;
    private long mCreateTime;

    public HistoryItem(Context context, boolean showStar) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight((int) DisplayUtil.dp2px(56));
        int padding = (int) DisplayUtil.dp2px(16);
        setPadding(padding, 0, padding, 0);
        mShowStar = showStar;
        LayoutInflater.from(context).inflate(R.layout.history_item, this);
        mFaviconView = (ImageView) findViewById(R.id.favicon);
        mTitleView = (TextView) findViewById(R.id.label);
        mUrlView = (TextView) findViewById(R.id.url);
        mStarView = (ImageView) findViewById(R.id.star);
    }

    public void setName(String name) {
        mName = name;
        mTitleView.setText(name);
    }

    public String getName() {
        return mName;
    }

    public void setUrl(String url) {
        mUrl = url;
        mUrlView.setText(url);
    }

    public String getUrl() {
        return mUrl;
    }

    public void setFavicon(Bitmap favicon) {
        mFavicon = favicon;
        if (favicon != null) {
            mFaviconView.setImageBitmap(favicon);
        } else {
            mFaviconView.setImageResource(R.drawable.app_web_browser_sm);
        }
    }

    public Bitmap getFavicon() {
        return mFavicon;
    }

    public void setFaviconBackground(Drawable background) {
        mFaviconView.setBackground(background);
    }

    public void setIsBookmark(boolean isBookmark) {
        mIsBookmark = isBookmark;
        mStarView.setVisibility(mShowStar && isBookmark ? View.VISIBLE : View.GONE);
    }

    public boolean isBookmark() {
        return mIsBookmark;
    }

    public void setDateLastVisited(long date) {
        mDateLastVisited = date;
    }

    public long getDateLastVisited() {
        return mDateLastVisited;
    }

    public void setHistoryOrBookmarkId(long id) {
        mHistoryOrBookmarkId = id;
    }

    public long getHistoryOrBookmarkId() {
        return mHistoryOrBookmarkId;
    }

    public void setVisits(int visits) {
        mVisits = visits;
    }

    public int getVisits() {
        return mVisits;
    }

    public void setRealHistoryId(long id) {
        mRealHistoryId = id;
    }

    public long getRealHistoryId() {
        return mRealHistoryId;
    }

    public long getCreateTime() {
        return mCreateTime;
    }
}
