/*
 * Base screen for media detail views. onCreate reads the intent's data URI and optional
 * "media_file_name" extra into a MediaDetailModel, then lets the subclass supply its layout and
 * fill it. Subclasses implement getLayoutId and initContentView, which run only after the model
 * exists. initDetailView is an optional helper that wires the back button and title.
 */
package org.android.chrome.browser.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.happy.browser.R;

import miui.support.app.BaseActivity;

public abstract class BaseDetailActivity extends BaseActivity {
    protected MediaDetailModel mMediaModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        // Without a data URI there is nothing to show, so the activity closes before any layout is
        // set, and initContentView never runs.
        if (uri == null) {
            finish();
            return;
        }

        mMediaModel = MediaDetailModel.parse(uri, getIntent().getStringExtra("media_file_name"));
        if (mMediaModel == null) {
            finish();
            return;
        }

        // The layout must be set before initContentView, because subclasses look up views by id
        // there.
        this.setContentView(getLayoutId());
        initContentView();
    }

    abstract protected int getLayoutId();

    abstract protected void initContentView();

    protected void initDetailView() {
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // With an empty title the view keeps whatever visibility the layout gives it; it is shown
        // only after text is set.
        if (!TextUtils.isEmpty(mMediaModel.getTitle())) {
            TextView titleView = (TextView) findViewById(R.id.title_tv);
            titleView.setText(mMediaModel.getTitle());
            titleView.setVisibility(View.VISIBLE);
        }
    }
}
