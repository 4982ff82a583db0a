/*
 * A home-page quick-link tile that inflates an item layout and shows a ServerSite as a title plus
 * either one rounded icon or a folder thumbnail grid. setSite drives setSiteTitle and then
 * setSiteLogo. Icons come from bundled assets, a remote corner-image loader, or a lookup by link
 * URL, and mLastIconUrl skips reloading an unchanged remote icon. Edit mode shows a close button
 * for deletable sites and hides the red dot meanwhile, and mShowRedDot records whether
 * restoreRedDot should bring it back. Animation duration and icon corner radius are static, read
 * from resources by the first instance constructed.
 */
package calvovia.homepage.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calvovia.common.img.ImageUtils;
import calvovia.common.view.RoundedDrawable;
import calvovia.homepage.R;
import calvovia.homepage.provider.ServerSite;
import calvovia.homepage.utils.NewHomeFileUtils;
import calvovia.homepage.utils.QuicklinkUtils;

import java.util.ArrayList;

public class QuickLinkView extends RelativeLayout {
    /**
     * Shared by every instance and filled once by the first initLayout call, guarded by sIsInit.
     */
    private static int sDuration;
    private static int sIconCornerRadius;
    private static boolean sIsInit;
    private boolean mInEditMode;
    private ServerSite mServerSite;
    private FolderThumbView mFolderThumbView;
    protected boolean isReport;
    protected ImageView mAdxIconIv;
    /**
     * URL of the last remote icon requested. It is cleared whenever the logo is set another way,
     * so the next remote URL always loads.
     */
    private String mLastIconUrl;
    protected ImageView mCloseBtn;
    protected ImageView mLogoIv;
    protected ImageView mRedDot;
    protected TextView mTitle;
    private boolean mIsSingleFolder;
    /**
     * Intended red-dot state, kept apart from the view's visibility because edit mode hides the
     * dot without changing this flag.
     */
    private boolean mShowRedDot;

    public QuickLinkView(Context context) {
        super(context);
        initLayout(context);
    }

    public QuickLinkView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initLayout(context);
    }

    private void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.miui_quicklink_item, this);
        this.mLogoIv = (ImageView) findViewById(R.id.logoIv);
        this.mAdxIconIv = (ImageView) findViewById(R.id.icon_img_ad);
        this.mRedDot = (ImageView) findViewById(R.id.iv_reddot);
        this.mFolderThumbView = (FolderThumbView) findViewById(R.id.folder_thumb_view);
        this.mCloseBtn = (ImageView) findViewById(R.id.ib_close);
        // Tagging the button with its tile lets one shared click listener find the tile through
        // getTag.
        this.mCloseBtn.setTag(this);
        this.mTitle = (TextView) findViewById(R.id.title);
        // Later instances reuse the values read here, even when they are built with another
        // context.
        if (!sIsInit) {
            Resources resources = context.getResources();
            sDuration = resources.getInteger(R.integer.animation_duration);
            sIsInit = true;
            sIconCornerRadius = resources.getDimensionPixelSize(R.dimen.quick_icon_corner_radius);
        }
    }

    /**
     * Does nothing until a deletable site has been set, so setSite must come before this call.
     */
    public void setCloseBtnListener(View.OnClickListener listener) {
        if (mServerSite != null && mServerSite.allow_delete) {
            this.mCloseBtn.setOnClickListener(listener);
        }
    }

    /**
     * Title runs before logo. For a single-site folder the logo step then overwrites the folder
     * name with that site's name.
     */
    public void setSite(ServerSite site) {
        this.mServerSite = site;
        setSiteTitle(site);
        setSiteLogo(site);
    }

    public void setSiteTitle(ServerSite site) {
        // A from_type of 0 may carry a site or a folder. Any other value reads site.site directly,
        // so it must be non-null.
        if (site.from_type == 0) {
            if (!site.isFolder() && site.site != null) {
                this.mTitle.setText(site.site.name);
            } else if (site.isFolder() && site.folder != null) {
                this.mTitle.setText(site.folder.folder_name);
            }
            // The dot shows when the site is rec, or when it is a folder whose isFolderRec is
            // true. For example, a plain site with rec false gets the dot hidden and marked off.
            if (!site.rec && (!site.isFolder() || !site.isFolderRec())) {
                showRedDotAndMark(false);
            } else {
                updateNotificationVisible(true);
            }
        } else {
            this.mTitle.setText(site.site.name);
        }
    }

    public void setSiteLogo(ServerSite site) {
        if (site.from_type == 0) {
            if (!site.isFolder()) {
                this.mFolderThumbView.setVisibility(View.GONE);
                this.mLogoIv.setVisibility(View.VISIBLE);
                // An empty or null URL falls through to the launcher icon below.
                String iconUrl = "";
                if (!site.isFolder() && site.site != null) {
                    iconUrl = site.site.icon_url;
                }
                if (!TextUtils.isEmpty(iconUrl)) {
                    // Asset icons load synchronously, with the launcher icon as fallback when
                    // decoding yields null.
                    if (checkFromAsset(iconUrl)) {
                        this.mAdxIconIv.setVisibility(View.GONE);
                        mLastIconUrl = null;
                        Bitmap bitmap1 = NewHomeFileUtils.getBitmapFromAsset(getContext(), iconUrl);
                        if (bitmap1 != null) {
                            setRoundedDrawable(this.mLogoIv, bitmap1);
                        } else {
                            setRoundedDrawable(this.mLogoIv, R.drawable.common_ic_launcher);
                        }
                    } else {
                        // The ad badge is shown for remote icons only when the site type is
                        // SITE_TYPE_CPI.
                        this.mAdxIconIv.setVisibility(site.site.site_type == ServerSite.SITE_TYPE_CPI ? View.VISIBLE : View.GONE);
                        // Skipping an identical URL avoids restarting the load each time the tile
                        // is rebound.
                        if (!TextUtils.equals(iconUrl, mLastIconUrl)) {
                            displayCornerImage(iconUrl, this.mLogoIv, R.drawable.adx_background);
                            mLastIconUrl = iconUrl;
                        }
                    }
                } else {
                    this.mAdxIconIv.setVisibility(View.GONE);
                    mLastIconUrl = null;
                    setRoundedDrawable(this.mLogoIv, R.drawable.common_ic_launcher);
                }
            } else if (site.folder != null) {
                // A folder entry whose folder field is null leaves the logo views as they were.
                refreshFolderThumbView(site.folder.siteList);
            }
        } else {
            // Non-zero from_type looks the icon up by link_url instead of loading a remote icon
            // URL.
            this.mAdxIconIv.setVisibility(View.GONE);
            mLastIconUrl = null;
            Bitmap bitmap2 = QuicklinkUtils.getQuickLinkIcon(getContext(), site.site.link_url);
            if (bitmap2 != null) {
                setRoundedDrawable(this.mLogoIv, bitmap2);
            } else {
                setRoundedDrawable(this.mLogoIv, R.drawable.common_ic_launcher);
            }
        }
    }

    public void refreshFolderThumbView(ArrayList<ServerSite.Site> siteList) {
        if (siteList != null) {
            int siteSize = siteList.size();
            if (siteSize == 1) {
                // A folder with a single site is shown like a plain site icon
                this.mFolderThumbView.setVisibility(View.GONE);
                this.mLogoIv.setVisibility(View.VISIBLE);
                ServerSite.Site site = siteList.get(0);
                String iconUrl = site.icon_url;
                // For a single-site folder, the badge is only hidden here and is never shown, so
                // for a SITE_TYPE_CPI site it keeps its earlier visibility.
                if (site.site_type != ServerSite.SITE_TYPE_CPI) {
                    this.mAdxIconIv.setVisibility(View.GONE);
                }
                if (!TextUtils.equals(iconUrl, mLastIconUrl)) {
                    displayCornerImage(iconUrl, this.mLogoIv, R.drawable.adx_background);
                    mLastIconUrl = iconUrl;
                }
                this.mTitle.setText(siteList.get(0).name);
                this.mIsSingleFolder = true;
            } else if (siteSize > 1) {
                this.mAdxIconIv.setVisibility(View.GONE);
                this.mLogoIv.setVisibility(View.GONE);
                this.mFolderThumbView.setVisibility(View.VISIBLE);
                this.mFolderThumbView.refreshView(siteList);
                this.mIsSingleFolder = false;
            } else {
                // An empty list only clears the flag and leaves every view unchanged. A null list
                // changes nothing at all, not even the flag.
                this.mIsSingleFolder = false;
            }
        }
    }

    public boolean isSingleFolder() {
        return this.mIsSingleFolder;
    }

    private boolean checkFromAsset(String iconUrl) {
        if (!TextUtils.isEmpty(iconUrl) && !iconUrl.contains("http") && !iconUrl.contains("https") && iconUrl.contains("topsites-default")) {
            return true;
        }
        return false;
    }

    public ImageView getLogo() {
        return this.mLogoIv;
    }

    public TextView getTitle() {
        return this.mTitle;
    }

    /**
     * Hiding also clears rec on the site, so a later updateNightMode won't show the dot again.
     */
    public void updateNotificationVisible(boolean isShow) {
        if (isShow) {
            showRedDotAndMark(true);
            return;
        }
        if (mServerSite != null) {
            mServerSite.rec = false;
        }
        showRedDotAndMark(false);
    }

    /**
     * Unlike enterEditMode this switches without animation, and it reads mServerSite directly, so
     * a site must be set first.
     */
    public void setEditMode(boolean inEdit) {
        if (this.mInEditMode != inEdit) {
            this.mInEditMode = inEdit;
            if (this.mInEditMode) {
                // For a site that can't be deleted, only the mode flag changes.
                if (mServerSite.allow_delete) {
                    this.mCloseBtn.setVisibility(View.VISIBLE);
                    showRedDot(false);
                    return;
                }
                return;
            }
            // Leaving edit mode shows the dot again only if it was marked before entering.
            if (mServerSite.allow_delete) {
                this.mCloseBtn.setVisibility(View.GONE);
                restoreRedDot();
            }
        }
    }

    public ServerSite getSite() {
        return this.mServerSite;
    }

    public boolean isInEditMode() {
        return this.mInEditMode;
    }

    public void enterEditMode() {
        // A tile without a site is hidden while editing, and exitEditMode makes it visible again.
        if (mServerSite == null) {
            setVisibility(INVISIBLE);
            return;
        }
        mInEditMode = true;
        if (mServerSite.allow_delete) {
            this.mCloseBtn.setVisibility(View.VISIBLE);
            showRedDot(false);
            // The close button fades in from 10% to full opacity over the shared duration.
            AlphaAnimation alphaIn = new AlphaAnimation(0.1f, 1f);
            alphaIn.setDuration((long) sDuration);
            alphaIn.setInterpolator(new DecelerateInterpolator(1.6f));
            this.mCloseBtn.startAnimation(alphaIn);
        }
    }

    public void exitEditMode() {
        if (mServerSite == null) {
            setVisibility(VISIBLE);
            return;
        }
        mInEditMode = false;
        // Exiting checks the close button's visibility rather than allow_delete, so it acts only
        // if entering had shown the button.
        if (this.mCloseBtn.getVisibility() == VISIBLE) {
            this.mCloseBtn.setVisibility(View.GONE);
            restoreRedDot();
            AlphaAnimation alphaOut = new AlphaAnimation(1f, 0f);
            alphaOut.setDuration((long) sDuration);
            alphaOut.setInterpolator(new DecelerateInterpolator(1.6f));
            this.mCloseBtn.startAnimation(alphaOut);
        }
    }

    public void updateNightMode(boolean isNightModeOn) {
        if (isNightModeOn) {
            mLogoIv.setBackground(null);
            // Multiplying by 0xFF444444 scales each colour channel to 0x44/0xFF, about 27%,
            // darkening the icons.
            mLogoIv.setColorFilter(0xFF444444, PorterDuff.Mode.MULTIPLY);
            mAdxIconIv.setColorFilter(0xFF444444, PorterDuff.Mode.MULTIPLY);
            mTitle.setTextColor(getResources().getColor(R.color.quicklink_panel_title_night));
            if (mCloseBtn != null) {
                mCloseBtn.setImageResource(R.drawable.ic_btn_inline_delete_light_night);
            }
            mRedDot.setImageResource(R.drawable.red_dot_night);
        } else {
            mLogoIv.setBackgroundResource(R.drawable.bg_quick_link_view);
            mLogoIv.clearColorFilter();
            mAdxIconIv.clearColorFilter();
            mTitle.setTextColor(getResources().getColor(R.color.quicklink_panel_title_normal));
            if (mCloseBtn != null) {
                mCloseBtn.setImageResource(R.drawable.ic_btn_inline_delete_light);
            }
            mRedDot.setImageResource(R.drawable.red_dot);
        }
        mFolderThumbView.updateNightMode(isNightModeOn);
        // Shows the dot again for sites still marked rec after the drawables were swapped. A site
        // whose dot was dismissed had rec cleared and stays hidden.
        if (mServerSite != null && mServerSite.rec) {
            showRedDotAndMark(true);
        }
    }

    /**
     * Changes both the visible dot and the remembered state, whereas showRedDot alone changes only
     * the visibility temporarily.
     */
    private void showRedDotAndMark(boolean show) {
        showRedDot(show);
        mShowRedDot = show;
    }

    private void showRedDot(boolean show) {
        mRedDot.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Only ever shows the dot. It never hides it, since callers use it after the dot was hidden.
     */
    private void restoreRedDot() {
        if(mShowRedDot) {
            mRedDot.setVisibility(VISIBLE);
        }
    }

    public void setReport(boolean report) {
        this.isReport = report;
    }

    public boolean isReport() {
        return this.isReport;
    }


    /**
     * Locally decoded bitmaps get a fixed radius of 20, while remote images use sIconCornerRadius
     * from resources.
     */
    private void setRoundedDrawable(ImageView imgView, Bitmap bitmap) {
        if (imgView == null || bitmap == null)
            return;
        RoundedDrawable roundedDrawable = new RoundedDrawable(bitmap, 20);
        imgView.setImageDrawable(roundedDrawable);
    }

    public void setRoundedDrawable(ImageView imgView, int resId) {
        // BitmapFactory.decodeResource returns null for drawables it can't decode, such as XML
        // ones, and the guard above then leaves the image unchanged.
        setRoundedDrawable(imgView, BitmapFactory.decodeResource(getResources(), resId));
    }

    private void displayCornerImage(String url, ImageView imageView, int defaultImg) {
        // Delegates to the shared loader with the given placeholder and the static corner radius
        // read in initLayout.
        ImageUtils.displayCornerImage(url, imageView, defaultImg, -1, sIconCornerRadius);
    }

}
