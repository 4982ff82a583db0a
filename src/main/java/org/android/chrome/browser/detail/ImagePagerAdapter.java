/*
 * Pager adapter that turns each position in the path list into a new ImageDetailFragment; the page
 * count equals the list size.
 */
package org.android.chrome.browser.detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class ImagePagerAdapter extends FragmentPagerAdapter {
    private List<String> mImageList;

    /**
     * Keeps the caller's list by reference, so later changes to that list change what getItem and
     * getCount return.
     */
    public ImagePagerAdapter(FragmentManager fm, List<String> imgList) {
        super(fm);
        mImageList = imgList;
    }

    @Override
    public Fragment getItem(int position) {
        return ImageDetailFragment.create(mImageList.get(position));
    }

    @Override
    public int getCount() {
        return mImageList.size();
    }
}
