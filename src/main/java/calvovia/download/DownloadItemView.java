/*
 * A list row view for one download, built from the download_list_item layout with a ViewStub
 * filled by the downloaded-item middle layout. The constructor inflates everything and caches
 * every child view, so setters act on those references directly. Some setters also force their
 * view visible, namely setSubTitle, setStatusInfo, setChecked(boolean) and setProgress. Other
 * views change visibility only through the explicit visibility setters. updateActionStatus maps
 * the four STATUS_ codes to drawables on the action button.
 */
package calvovia.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calvovia.common.util.DisplayUtil;
import calvovia.common.util.ViewUtils;

public class DownloadItemView extends FrameLayout {

    private TextView mTitle;
    private TextView mSubtitle;
    private TextView mStatusInfo;
    private ImageView mStatusButton;
    private CheckBox mCheckBox;
    private ImageView mIcon;

    private ProgressBar mProgressBar;
    private RelativeLayout mMiddleLayout;

    private View mVideoTriangle;


    private View mDownloadReddot;

    public DownloadItemView(Context context) {
        super(context);
        Context mContext = context;
        inflate(mContext, R.layout.download_list_item, this);

        // The stub gets its layout and is inflated before the lookups below. findViewById cannot
        // find views inside a stub's layout until the stub has been inflated.
        ViewStub stub = (ViewStub) findViewById(R.id.download_item_middle_stub);
        stub.setLayoutResource(R.layout.download_downloaded_item_middle);

        mMiddleLayout = (RelativeLayout) stub.inflate();
        mIcon = (ImageView) findViewById(R.id.download_icon);

        mTitle = (TextView) findViewById(R.id.download_title);
        mSubtitle = (TextView) findViewById(R.id.size_info);
        mStatusInfo = (TextView)findViewById(R.id.status_info);
        mCheckBox = (CheckBox) findViewById(android.R.id.checkbox);
        mCheckBox.setButtonDrawable(R.drawable.miui_support__btn_checkbox_light);

        mStatusButton = (ImageView) findViewById(R.id.action_button2);
        mProgressBar = (ProgressBar) findViewById(R.id.download_progressbar);
        mVideoTriangle = findViewById(R.id.download_video_triangle);

        mDownloadReddot = findViewById(R.id.download_reddot);

        // 图标圆角裁剪
        ViewUtils.setClipViewCornerRadius(mIcon,(int) DisplayUtil.dp2px(4));
    }


    /**
     * 设置标题
     */
    public void setTitle(String title){
        mTitle.setText(title);
    }

    private boolean isVisible(View v) {
        return v.getVisibility() == VISIBLE;
    }

    public ImageView getIcon(){
        return mIcon;
    }

    public void setIcon(int iconBg) {
        mIcon.setImageResource(iconBg);
    }

    public void setIcon(Drawable iconBg) {
        mIcon.setImageDrawable(iconBg);
    }

    public void setIcon(Bitmap bm) { mIcon.setImageBitmap(bm);}

    public void setSubTitle(CharSequence subTitle) {
        mSubtitle.setVisibility(VISIBLE);
        mSubtitle.setText(subTitle);
    }

    public void setStatusInfo(CharSequence subTitle) {
        mStatusInfo.setVisibility(VISIBLE);
        mStatusInfo.setText(subTitle);
    }

    /**
     * color is a color resource id, resolved through getResources(), not an ARGB value.
     */
    public void setStatusInfoColor(int color) {
        mStatusInfo.setTextColor(getResources().getColor(color));
    }

    public void setChecked(boolean isChecked) {
        mCheckBox.setVisibility(VISIBLE);
        mCheckBox.setChecked(isChecked);
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    /**
     * Toggles the checkbox without changing its visibility, unlike setChecked(boolean).
     */
    public void setChecked() {
        mCheckBox.setChecked(!mCheckBox.isChecked());
    }

    public void setCheckboxVisible(boolean v) {
        if (v) mCheckBox.setVisibility(VISIBLE);
        else mCheckBox.setVisibility(GONE);
    }

    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_WARN = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_PAUSE = 4;

    public View getStatusButton() {
        return mStatusButton;
    }

    /**
     * Codes other than the four STATUS_ constants leave the button's current image unchanged.
     */
    public void updateActionStatus(int action) {
        switch (action) {
            case STATUS_DOWNLOADING:
                mStatusButton.setImageResource(R.drawable.download_status_downloading);
                break;
            case STATUS_WARN:
                mStatusButton.setImageResource(R.drawable.download_status_warn);
                break;
            case STATUS_FAIL:
                mStatusButton.setImageResource(R.drawable.download_status_fail);
                break;
            case STATUS_PAUSE:
                mStatusButton.setImageResource(R.drawable.download_status_pause);
                break;
        }
    }

    public void setSubTitleVisible(int visiable) {
        mSubtitle.setVisibility(visiable);
    }

    public void setSubTitleColor(int color) {
        mSubtitle.setTextColor(getResources().getColor(color));
    }
    public void setProgressBarVisible(int visibility) {
        mProgressBar.setVisibility(visibility);
    }

    public void setStatusBtnVisible(int visibility) {
        mStatusButton.setVisibility(visibility);
    }
    /**
     * Showing the bar here means callers need not call setProgressBarVisible before updating
     * progress.
     */
    public void setProgress(int progress) {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(progress);
    }

    public void setVideoTriangleVisible(int visibility) {
        mVideoTriangle.setVisibility(visibility);
    }



    /**
     * Takes a View visibility constant such as VISIBLE or GONE rather than a boolean.
     */
    public void setDownloadReddot(int visibility) {
        mDownloadReddot.setVisibility(visibility);
    }


}
