/*
 * Full-screen image gallery. The intent's "media_file_list" of file paths feeds an
 * ImagePagerAdapter, which builds one ImageDetailFragment per page, and "media_file_index" selects
 * the starting page. Fragments call back into updateTitle when they become the visible, resumed
 * page, and into updateDetailVisibility on a photo tap. Both callbacks use views found in
 * initDetailView, so it must have run before either is called.
 */
package org.android.chrome.browser.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.happy.browser.R;

import calvovia.common.util.DisplayUtil;
import calvovia.common2.ui.BaseCompatActivity;

import java.util.List;

public class ImageDetailActivity extends BaseCompatActivity {
    private ViewPager mViewpager;
    private TextView mTitleView;
    private View mDetailView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViewPager();
        initDetailView();
    }

    private void initViewPager() {
        Intent intent = getIntent();
        List<String> urls = intent.getStringArrayListExtra("media_file_list");
        // A null or empty list closes the activity, but only initViewPager returns early; onCreate
        // still goes on to call initDetailView.
        if (urls == null || urls.isEmpty()) {
            finish();
            return;
        }

        // Defaults to page 0 when the extra is absent.
        int index = intent.getIntExtra("media_file_index", 0);
        mViewpager = (ViewPager) findViewById(R.id.view_pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
        // Leaves a 10dp gap between adjacent pages, converted to pixels and truncated to int.
        mViewpager.setPageMargin((int) DisplayUtil.dp2px(10.0f));
        mViewpager.setAdapter(adapter);
        mViewpager.setCurrentItem(index);
    }

    protected void initDetailView() {
        // The detail bar id comes from the player library's R class, while the title and back
        // button use the app's own ids; the layout must contain all three.
        mDetailView = findViewById(calvovia.player.R.id.detail_view);
        mTitleView = (TextView) findViewById(R.id.title_tv);

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void updateTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * Toggles between VISIBLE and INVISIBLE, so the bar keeps its space in the layout, unlike
     * GONE. Any state other than VISIBLE, including GONE, becomes VISIBLE.
     */
    public void updateDetailVisibility() {
        if (mDetailView.getVisibility() == View.VISIBLE) {
            mDetailView.setVisibility(View.INVISIBLE);
        } else {
            mDetailView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_detail;
    }
}
