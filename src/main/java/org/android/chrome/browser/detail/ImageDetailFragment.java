/*
 * One page of the image gallery. create stores a file path in the arguments. onCreate turns that
 * path into a content URI through the app's FileProvider authority and wraps it in a
 * MediaDetailModel, and onCreateView loads that URL into a zoomable PhotoView. The host's title is
 * updated only when the page is both resumed and marked visible by the pager, using two flags kept
 * by setUserVisibleHint, onResume and onPause. Taps on the photo toggle the host's detail bar.
 */
package org.android.chrome.browser.detail;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.happy.browser.R;

import calvovia.common.img.ImageUtils;

import java.io.File;

import org.android.chrome.browser.widget.photoview.OnPhotoTapListener;
import org.android.chrome.browser.widget.photoview.PhotoView;

public class ImageDetailFragment extends Fragment {
    private ImageDetailActivity mActivity;
    private boolean mIsVisibleToUser;
    private boolean mIsResume;
    private MediaDetailModel mMediaModel;

    private static final String IMG_URI = "img_uri";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host is ImageDetailActivity; any other host makes this cast throw.
        mActivity = (ImageDetailActivity) getActivity();
        String uri = getArguments().getString(IMG_URI, "");
        Uri photoUri = null;
        try {
            // getUriForFile throws IllegalArgumentException for a path outside the provider's
            // configured roots; the catch leaves photoUri null.
            photoUri = FileProvider.getUriForFile(getContext(), "com.happy.browser.fileprovider", new File(uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (photoUri == null) {
            // finish only asks the host to close; this method keeps going, and parse with a null
            // URI returns a model whose url and title are null.
            mActivity.finish();
        }
        mMediaModel = MediaDetailModel.parse(photoUri, "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_detail, null);
        PhotoView imgView = (PhotoView) view.findViewById(R.id.photo_view);
        ImageUtils.displayImage(mMediaModel.getUrl(), imgView, -1, -1);
        imgView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                mActivity.updateDetailVisibility();
            }
        });
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        mIsVisibleToUser = isVisibleToUser;
        updateTitle();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsResume = true;
        updateTitle();
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsResume = false;
    }

    private void updateTitle() {
        // Both flags are needed. Neighbouring pages that the pager keeps resumed are not visible,
        // and a visible page is not resumed while paused, so only the current page sets the title.
        // Example: swiping from page 0 to page 1 sets the hint false on 0 and true on 1, so only
        // page 1 updates the title.
        if (mIsResume && mIsVisibleToUser) {
            mActivity.updateTitle(mMediaModel.getTitle());
        }
    }

    /**
     * Passing the path through arguments lets it survive when the framework re-creates the
     * fragment.
     */
    public static ImageDetailFragment create(String uri) {
        Bundle bundle = new Bundle();
        bundle.putString(IMG_URI, uri);
        ImageDetailFragment detailFragment = new ImageDetailFragment();
        detailFragment.setArguments(bundle);
        return detailFragment;
    }
}
