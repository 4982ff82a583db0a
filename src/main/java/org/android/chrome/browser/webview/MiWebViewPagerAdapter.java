/*
 * PagerAdapter whose page objects are the stored Views themselves. instantiateItem attaches the
 * stored view at a position to the pager container, and destroyItem detaches it. The list changes
 * only through the add and remove methods or the list returned by getViews. getItemPosition
 * reports each view's current index, so pages that moved keep their views and removed views are
 * dropped.
 */
package org.android.chrome.browser.webview;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MiWebViewPagerAdapter extends PagerAdapter {
    private static final String TAG = "MiWebViewPagerAdapter";

    private List<View> mViews;

    public MiWebViewPagerAdapter() {
        mViews = new ArrayList<View>();
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * After remove(0), the view formerly at index 1 reports 0; a view no longer in the list
     * reports POSITION_NONE, so the pager destroys that page.
     */
    @Override
    public int getItemPosition(Object object) {
        if (object == null) {
            return POSITION_NONE;
        }
        if (mViews.contains(object)) {
            return mViews.indexOf(object);
        }
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object view = mViews.get(position);
        container.addView(mViews.get(position));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    public View getItemView(int position) {
        if (0 <= position && position < mViews.size()) {
            return mViews.get(position);
        }
        return null;
    }

    public void add(View view) {
        mViews.add(view);
    }

    public void add(int index, View view) {
        mViews.add(index, view);
    }

    public void addAll(List<View> collection) {
        mViews.addAll(collection);
    }

    /**
     * Returns the removed view, or null for an out-of-range index, leaving the list unchanged.
     */
    public View remove(int index) {
        if (0 <= index && index < mViews.size()) {
            return mViews.remove(index);
        } else {
            return null;
        }
    }

    public List<View> getViews() {
        return mViews;
    }
}
