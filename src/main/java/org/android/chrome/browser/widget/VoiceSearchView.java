/*
 * A floating voice-search button that starts a voice search through a registered callback when its
 * inner image is tapped, logs the click, and follows night mode for its background and icon. Setup
 * happens in onFinishInflate, which must run before updateNightMode because that method uses the
 * image view looked up there. Visibility requests turn into GONE when voice search was found
 * unavailable at inflation. The bottom margin is reapplied on every layout and configuration
 * change: the bottom-bar height in portrait, zero otherwise.
 */
package org.android.chrome.browser.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import calvovia.common2.report.BrowserReportUtils;
import calvovia.common2.transaction.Interface.INightModeChanged;
import calvovia.common2.transaction.runtime.ObserverManager;
import calvovia.ui.R;

import org.android.chrome.browser.BrowserSettings;
import org.android.chrome.browser.omnibox.LocationBarVoiceRecognitionHandler;

public class VoiceSearchView extends FrameLayout implements View.OnClickListener, INightModeChanged {
    private ImageView mVoiceSearchBtn;
    private boolean mIsVoiceSearchEnable;
    private int mPortraitBottomMargin;

    public VoiceSearchView(@NonNull Context context) {
        super(context);
    }

    public VoiceSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceSearchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mVoiceSearchBtn = (ImageView)findViewById(R.id.search_voice_btn);
        mVoiceSearchBtn.setOnClickListener(this);
        // Registering lets later night-mode broadcasts reach updateNightMode; the current state is
        // applied right after from the saved setting.
        ObserverManager.register(INightModeChanged.class, this);

        boolean nightModeEnable = BrowserSettings.getInstance().isNightModeEnabled();
        updateNightMode(nightModeEnable);
        // Checked only once, so the result holds for this view's lifetime; the cast needs the view
        // to be inflated with an Activity context.
        mIsVoiceSearchEnable = LocationBarVoiceRecognitionHandler.checkVoiceSearchEnable((Activity) getContext());

        mPortraitBottomMargin = getResources().getDimensionPixelSize(com.happy.browser.R.dimen.bottom_bar_height);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_voice_btn) {
            ObserverManager.getCallBackInterface(LocationBarVoiceRecognitionHandler.IVoiceSearch.class).startVoiceSearch();
            reportClick();
        }
    }

    private void reportClick() {
        BrowserReportUtils.report("click_voice_search");
    }

    @Override
    public void updateNightMode(boolean isNightMode) {
        if (isNightMode) {
            setBackgroundResource(com.happy.browser.R.drawable.voice_search_btn_bg_night);
            mVoiceSearchBtn.setImageResource(com.happy.browser.R.drawable.ic_search_voice_night);
        } else {
            setBackgroundResource(com.happy.browser.R.drawable.voice_search_btn_bg);
            mVoiceSearchBtn.setImageResource(com.happy.browser.R.drawable.ic_search_voice);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // A request such as setVisibility(VISIBLE) still hides the view when voice search is
        // unavailable.
        super.setVisibility(mIsVoiceSearchEnable ? visibility : GONE);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustBottomMargin(newConfig);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs before super.onLayout so the margin matches the current orientation even if no
        // configuration change was delivered.
        adjustBottomMargin(getResources().getConfiguration());
        super.onLayout(changed, left, top, right, bottom);
    }

    private void adjustBottomMargin(Configuration configuration) {
        // The fields are changed in place without calling setLayoutParams, so no new layout is
        // requested; the parent must supply MarginLayoutParams or this cast fails.
        MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.bottomMargin = mPortraitBottomMargin;
        } else {
            layoutParams.bottomMargin = 0;
        }
    }
}
