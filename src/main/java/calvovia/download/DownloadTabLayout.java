/*
 * A four-icon tab strip kept in step with a ViewPager. Tapping an icon and paging the ViewPager
 * both go through selectTab, which marks one icon as selected, moves the pager only when the
 * change did not come from it, and tells the listener. Because selectTab ignores the position
 * already current, the pager callback that follows a tap does not select the tab a second time, so
 * each change reaches the listener once.
 */
package calvovia.download;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DownloadTabLayout extends LinearLayout {

    private static final int TAB_COUNT = 4;
    private ImageView[] mTitleViews;
    private ViewPager mViewPager;
    /**
     * Stays -1 until the first selection, so that first selectTab call is never skipped as a
     * repeat.
     */
    private int mCurrentPosition = -1;
    private OnTabSelectListener mOnTabSelectListener;

    interface OnTabSelectListener {
        void onTabSelect(int position);
    }

    public void setOnTabSelectListener(OnTabSelectListener l) {
        mOnTabSelectListener = l;
    }

    public DownloadTabLayout(Context context) {
        this(context, null);
    }

    public DownloadTabLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflates the layout into this view and wires icon i to select tab i; all four icon ids
        // must exist in download_tab_layout.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.download_tab_layout, this, true);
        mTitleViews = new ImageView[TAB_COUNT];
        mTitleViews[0] = (ImageView) root.findViewById(R.id.download_tab_icon_0);
        mTitleViews[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0, false);
            }
        });
        mTitleViews[1] = (ImageView) root.findViewById(R.id.download_tab_icon_1);
        mTitleViews[1].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1, false);
            }
        });
        mTitleViews[2] = (ImageView) root.findViewById(R.id.download_tab_icon_2);
        mTitleViews[2].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2, false);
            }
        });
        mTitleViews[3] = (ImageView) root.findViewById(R.id.download_tab_icon_3);
        mTitleViews[3].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(3, false);
            }
        });
    }

    /**
     * Icons are set in tab order, 0 to 3.
     */
    public void setTabIcon(int iconResId0, int iconResId1, int iconResId2, int iconResId3) {
        mTitleViews[0].setImageResource(iconResId0);
        mTitleViews[1].setImageResource(iconResId1);
        mTitleViews[2].setImageResource(iconResId2);
        mTitleViews[3].setImageResource(iconResId3);
    }

    /**
     * Binds only a pager whose adapter has exactly four pages; otherwise the call is ignored, and
     * taps then select icons without moving any pager. After binding, the given position is
     * selected as if tapped, which also moves the pager there.
     */
    public void bindViewPager(ViewPager vp, int position) {
        if (vp == null || vp.getAdapter() == null || vp.getAdapter().getCount() != TAB_COUNT) {
            return;
        }
        mViewPager = vp;
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                if (position != mCurrentPosition) {
                    selectTab(position, true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        selectTab(position, false);
    }

    private void selectTab(int position, boolean fromViewPager) {
        // Out-of-range positions such as -1 or 4 are ignored.
        if (position < 0 || position > TAB_COUNT - 1) {
            return;
        }
        if (mCurrentPosition == position) {
            // do nothing when try to select current tab
            return;
        }
        mCurrentPosition = position;
        for (int i = 0; i < mTitleViews.length; i++) {
            mTitleViews[i].setSelected(i == position ? true : false);
        }
        // sync view pager with tab select status;
        // notice: if tab change triggered by ViewPager, we don't set ViewPager
        if (mViewPager != null && !fromViewPager) {
            mViewPager.setCurrentItem(position);
        }
        // The listener hears only real changes, whether they come from a tap or from paging.
        if (mOnTabSelectListener != null) {
            mOnTabSelectListener.onTabSelect(position);
        }
    }
}
