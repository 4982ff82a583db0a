/*
 * A paging view that keeps an ordered list of download list pages and acts as their parent,
 * passing page lookups, multi-select and click callbacks on to those pages. The named page getters
 * read mPages at fixed positions (0 download, 1 video, 2 music, 3 image), so the list given to
 * setListData must follow that order and hold at least four pages. The nested adapter serves
 * fragments from its own list, which the shown code does not link to mPages. setOnActionListener
 * reaches only pages already in mPages, so it has to be called after setListData.
 */
package calvovia.download2.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import calvovia.download2.DownloadInfo;
import calvovia.ui.widget.CustomViewPager;
import calvovia.ui.widget.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class DownloadViewPager extends CustomViewPager implements IDownloadListPageParent {

    /**
     * Returns fragments by position from the list it was built with, holding that reference rather
     * than a copy; getCount reports 0 for a null list, so the pager shows no pages instead of
     * throwing.
     */
    public static class DownloadPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragments;
        public DownloadPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.mFragments = fragments;
        }
        @Override
        public Fragment getItem(int position) {
            return this.mFragments.get(position);
        }
        @Override
        public int getCount() {
            return this.mFragments != null ? this.mFragments.size():0 ;
        }
    }

    /**
     * Fixed slots that the named page getters read from mPages; for example, getMusicPage returns
     * mPages.get(2).
     */
    private static final int INDEX_DOWNLOAD = 0;
    private static final int INDEX_VIDEO = 1;
    private static final int INDEX_MUSIC = 2;
    private static final int INDEX_IMAGE = 3;

    /**
     * Starts as an empty list, so every named getter throws IndexOutOfBoundsException until
     * setListData supplies the pages.
     */
    public List<IDownloadListPage> mPages;

    public DownloadViewPager(@NonNull Context context) {
        this(context, null);
    }

    public DownloadViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPages = new ArrayList<>();
    }

    /**
     * Keeps the caller's list reference rather than copying it; with null, every later lookup and
     * loop throws NullPointerException.
     */
    public void setListData(List<IDownloadListPage> pages) {
        mPages = pages;
    }

    /**
     * Both overloads end in super.setCurrentItem(item, false), so page changes never animate and
     * smoothScroll is ignored.
     */
    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, false);
    }

    @Override
    public List<IDownloadListPage> getAllPage() {
        return mPages;
    }

    /**
     * Uses the pager's current position as an index into mPages, which works only while pager
     * positions match the order of mPages.
     */
    @Override
    public IDownloadListPage getCurrentPage() {
        return mPages.get(getCurrentItem());
    }

    /**
     * This pager has no "other" page, so callers always get null.
     */
    @Override
    public IDownloadListPage getOtherPage() {
        return null;
    }

    @Override
    public IDownloadListPage getDownloadPage() {
        return mPages.get(INDEX_DOWNLOAD);
    }

    @Override
    public IDownloadListPage getVideoPage() {
        return mPages.get(INDEX_VIDEO);
    }

    @Override
    public IDownloadListPage getMusicPage() {
        return mPages.get(INDEX_MUSIC);
    }

    @Override
    public IDownloadListPage getImagePage() {
        return mPages.get(INDEX_IMAGE);
    }

    /**
     * Hands every page one shared forwarding listener instead of the caller's object; with a null
     * listener each click or long click returns false (not handled).
     */
    @Override
    public void setOnActionListener(final OnActionListener listener) {
        OnActionListener actionListener = new OnActionListener() {
            @Override
            public boolean onItemLongClick(int index, DownloadInfo info, View view) {
                if (listener != null) {
                    return listener.onItemLongClick(index, info, view);
                }
                return false;
            }

            @Override
            public boolean onItemClick(int index, DownloadInfo info, View view) {
                if (listener != null) {
                    return listener.onItemClick(index, info, view);
                }
                return false;
            }
        };
        for (IDownloadListPage page : mPages) {
            page.setOnActionListener(actionListener);
        }
    }

    /**
     * Selection and entering multi-select act only on the visible page, while exitMultiSelect
     * clears every page so that no hidden page stays in select mode.
     */
    @Override
    public List<DownloadInfo> getSelectedDataList() {
        return getCurrentPage().getSelectedDataList();
    }

    @Override
    public void enterMultiSelect() {
        getCurrentPage().enterMultiSelect();
    }

    @Override
    public void exitMultiSelect() {
        for (IDownloadListPage page : mPages) {
            page.exitMultiSelect();
        }
    }

    /**
     * isSlideEnabled returns true, so both touch overrides defer to the superclass; if it returned
     * false, the pager would neither intercept nor consume swipes.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isSlideEnabled()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isSlideEnabled()) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isSlideEnabled() {
        return true;
    }
}
