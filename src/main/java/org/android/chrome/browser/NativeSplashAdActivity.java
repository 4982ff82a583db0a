/*
 * Shows a full-screen native splash ad, then opens ChromeTabbedActivity. onCreate builds the
 * full-screen layout and calls loadFullscreenAd, which creates an IFLYNativeAd with this activity
 * as its listener and starts loading. On success, onAdLoaded stores the ad data in adItem and
 * showAD displays it: it loads the image, starts a 5-second countdown and wires up click and
 * exposure reporting. The countdown ending, a tap on the countdown text, a load failure or
 * onCancel each start the main activity and finish this one. countDownTimer is shared between
 * showAD, gotoMainActivity and onDestroy, and each of those last two cancels it and sets it to
 * null.
 */
package org.android.chrome.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.happy.browser.R;
import com.iflytek.voiceads.IFLYNativeAd;
import com.iflytek.voiceads.config.AdError;
import com.iflytek.voiceads.conn.NativeDataRef;
import com.iflytek.voiceads.listener.IFLYNativeListener;

import java.util.Locale;

import org.android.base.BaseChromiumApplication;

public class NativeSplashAdActivity extends Activity implements IFLYNativeListener {

    private TextView reqInfoText;

    //全屏广告视图
    private ImageView fullscreenImg;

    //广告位id输入框
    private EditText adUnitIDEdit;

    //请求广告按钮
    private Button reqAdBtn;

    /**
     * Shows the remaining seconds and also works as the skip control, because onCreate gives it a
     * click listener.
     */
    private TextView mCountDownText;

    private IFLYNativeAd nativeAd;

    //广告数据对象
    private NativeDataRef adItem;

    //跳过倒计时
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires this call before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash_native_ad);

        reqInfoText = findViewById(R.id.fullscreen_tip);
        mCountDownText = findViewById(R.id.count_down_text);
        fullscreenImg = findViewById(R.id.fullscreen_img);

        //广告位编辑框，自定义填写广告位
        adUnitIDEdit = findViewById(R.id.fullscreen_edit);

        //请求广告按钮
        reqAdBtn = findViewById(R.id.fullscreen_req);
        reqAdBtn.setVisibility(View.INVISIBLE);

        //点击跳过按钮，跳转到主Activity
        mCountDownText.setOnClickListener((view) -> gotoMainActivity());

        loadFullscreenAd();
    }

    /**
     * 请求全屏广告
     */
    public void loadFullscreenAd() {
        reqInfoText.setText("request ad");

        // Passing this registers the activity as the listener, so the result arrives later through
        // onAdLoaded or onAdFailed rather than from loadAd itself.
        nativeAd = new IFLYNativeAd(getApplicationContext(), "YOUR_AD_UNIT_ID" , this);

        //非wifi网络时提醒用户，防止消耗流量
        nativeAd.setParameter("download_alert", true);

        //应用版本号
        nativeAd.setParameter("app_ver","4.4.1");
        //设置OAID
        nativeAd.setParameter("oaid",BaseChromiumApplication.getOaid());
        //配置测试模式
        nativeAd.setParameter("debug_mode",true);

        //加载广告
        nativeAd.loadAd();

    }

    /**
     * 展示广告
     */
    public void showAD() {
        // adItem is set in onAdLoaded just before this method runs. If the ad has no image URL,
        // nothing is loaded, but the view is still made visible below.
        if (adItem.getImgUrl() != null) {
            Glide.with(this)
                    .load(adItem.getImgUrl())
                    .into((ImageView) findViewById(R.id.fullscreen_img));
        }

        fullscreenImg.setVisibility(View.VISIBLE);
        mCountDownText.setVisibility(View.VISIBLE);

        //开始倒计时
        countDownTimer = new CountDownTimer(5 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mCountDownText.setText(String.format(Locale.CHINA, "跳过广告 %d", (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                reqInfoText.setText("全屏广告展示结束");
                mCountDownText.setVisibility(View.GONE);
                // Leaves through the same path as a manual skip, which sets the timer to null.
                gotoMainActivity();
            }
        }.start();

        //点击图片触发广告的点击
        fullscreenImg.setOnClickListener((view) -> adItem.onClick(view));

        //广告曝光检测
        if (adItem.onExposure(findViewById(R.id.fullscreen_img))) {
            Log.d("Ad_Android_Demo", "onExposure");
        }
    }

    @Override
    public void onAdFailed(AdError error) {
        reqInfoText.setText("request failed:" + error.getErrorCode() + "," + error.getErrorDescription());
        // A failed load skips the ad and goes straight to the main browser screen.
        startActivity(new Intent(getApplicationContext(), ChromeTabbedActivity.class));
        finish();
    }

    @Override
    public void onAdLoaded(NativeDataRef nativeDataRef) {
        reqInfoText.setText("request success");
        adItem = nativeDataRef;
        showAD();
    }

    @Override
    public void onCancel() {
        Log.d("Ad_Android_Demo", "onCancel");
        startActivity(new Intent(getApplicationContext(), ChromeTabbedActivity.class));
        finish();
    }

    @Override
    public void onConfirm() {
        Log.d("Ad_Android_Demo", "onConfirm");
    }

    @Override
    protected void onDestroy() {
        // Without this, a running timer could call gotoMainActivity after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * 跳转主界面
     */
    private void gotoMainActivity() {
        //跳过后停止倒计时，避免结束时再次跳转
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Setting the timer to null lets a later onDestroy skip cancelling it again.
            countDownTimer = null;
        }
        startActivity(new Intent(this, ChromeTabbedActivity.class));
        this.finish();
    }
}
