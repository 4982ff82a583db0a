/*
 * Shows a one-screen guide to choosing the default browser. It plays an animated guide image
 * through Glide, and shows the app's icon and a title built from its name. The confirm button and
 * any pause both finish the activity, so the screen closes as soon as the user taps confirm or
 * leaves it.
 */
package org.android.chrome.browser.setting.defaultbrowser;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.happy.browser.R;

import calvovia.common.util.PackageManagerUtil;

public class DefaultBrowserSettingActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.default_browser_guide_layout);
        initContentView();
    }

    private void initContentView() {
        ImageView gifImageView = (ImageView) findViewById(R.id.guide_gif_view);
        // RESOURCE caches the decoded resource on disk, so later opens skip decoding the animation
        // again.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(this).load(R.drawable.setting_broser_guide_click).apply(options).into(gifImageView);

        ImageView browserIconImage = (ImageView) findViewById(R.id.browser_application_icon);
        Drawable appIcon = PackageManagerUtil.getApplicationIcon(this, getPackageName());
        // When no icon is found, the layout's default image stays.
        if (appIcon != null) {
            browserIconImage.setImageDrawable(appIcon);
        }

        TextView chooseTextView = (TextView) findViewById(R.id.tab_choose_title);
        TextView appName = (TextView) findViewById(R.id.browser_application_name);
        CharSequence label = PackageManagerUtil.getApplicationName(this);
        // With an empty label, both text views keep their layout text.
        if(!TextUtils.isEmpty(label)) {
            // The title is the prompt string followed directly by the label, with no separator
            // added.
            chooseTextView.setText(getString(R.string.pref_set_default_browser_select) + label);
            appName.setText(label);
            appName.setEllipsize(TextUtils.TruncateAt.END);
        }
        findViewById(R.id.setting_confirm_btn).setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means that leaving for settings, another app or home closes the guide
        // for good.
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_confirm_btn:
                finish();
                break;
        }
    }
}
