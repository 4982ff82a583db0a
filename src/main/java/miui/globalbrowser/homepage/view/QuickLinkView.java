/*
 * Shows one home-page quick link, either a single site or a folder of sites, as a tile with a
 * title, logo, ad badge, red notification dot and delete button. setSite stores the ServerSite and
 * fills the title and then the logo, taking the logo from bundled assets, the network,
 * QuicklinkUtils or a launcher fallback depending on from_type, folder status and icon_url. Edit
 * mode shows the close button on deletable entries and hides the red dot, while mShowRedDot
 * remembers whether to bring the dot back on exit. mLastIconUrl stops the same network icon from
 * loading twice, and the animation duration is read once into a static field that all tiles share.
 */
package miui.globalbrowser.homepage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import miui.globalbrowser.common.img.ImageUtils;
import miui.globalbrowser.common.view.RoundedDrawable;
import miui.globalbrowser.homepage.R;
import miui.globalbrowser.homepage.provider.ServerSite;
import miui.globalbrowser.homepage.provider.ServerSite.Site;
import miui.globalbrowser.homepage.utils.NewHomeFileUtils;
import miui.globalbrowser.homepage.utils.QuicklinkUtils;

public class QuickLinkView extends RelativeLayout {
    /**
     * Guards a one-time read of the animation duration into the static sDuration, so the first
     * tile built loads it from its context's resources.
     */
    private static boolean sIsInit;
    protected ImageView mLogoIv;
    protected ImageView mAdxIconIv;
    protected ImageView mRedDot;
    protected ImageView mCloseBtn;
    protected TextView mTitle;
    private ServerSite mServerSite;
    private boolean mInEditMode;
    private static int sDuration;
    protected boolean isReport;
    /**
     * The red dot's intended state, kept apart from its visibility so edit mode can hide the dot
     * and restoreRedDot can show it again.
     */
    private boolean mShowRedDot;
    private FolderThumbView mFolderThumbView;
    /**
     * Icon URL last given to ImageUtils.displayCornerImage. A repeated URL skips the reload, and
     * the asset, launcher and QuicklinkUtils paths reset it to null so the next network URL always
     * loads.
     */
    private String mLastIconUrl;
    /**
     * True only after refreshFolderThumbView got a folder with exactly one site, which it draws as
     * a plain site tile.
     */
    private boolean mIsSingleFolder;

    public QuickLinkView(Context context) {
        super(context);
        initLayout(context);
    }

    private void initLayout(Context context) {
        View.inflate(context, R.layout.miui_quicklink_item, this);
        mLogoIv = (ImageView) findViewById(R.id.logoIv);
        mAdxIconIv = (ImageView) findViewById(R.id.icon_img_ad);
        mRedDot = (ImageView) findViewById(R.id.iv_reddot);
        mFolderThumbView = (FolderThumbView) findViewById(R.id.folder_thumb_view);
        mCloseBtn = (ImageView) findViewById(R.id.ib_close);
        // The tag points back to this tile, so a listener passed to setCloseBtnListener can reach
        // the tile from the clicked button.
        mCloseBtn.setTag(this);
        mTitle = (TextView) findViewById(R.id.title);
        if(!sIsInit) {
            sDuration = context.getResources().getInteger(R.integer.animation_duration);
            sIsInit = true;
        }
    }

    /**
     * Attaches the listener only when a site is already set and allows deletion, so it must be
     * called after setSite.
     */
    public void setCloseBtnListener(OnClickListener onclicklistener) {
        if(mServerSite != null && mServerSite.allow_delete) {
            mCloseBtn.setOnClickListener(onclicklistener);
        }
    }

    /**
     * Title comes before logo because a one-site folder's logo path replaces the folder name with
     * that site's name.
     */
    public void setSite(ServerSite serverSite) {
        mServerSite = serverSite;
        setSiteTitle(serverSite);
        setSiteLogo(serverSite);
    }

    public void setSiteTitle(ServerSite serverSite) {
        // Any from_type other than 0 always reads site.name, so site must be non-null there.
        if(serverSite.from_type == 0) {
            if(!serverSite.isFolder() && serverSite.site != null) {
                mTitle.setText(serverSite.site.name);
            } else if(serverSite.isFolder() && serverSite.folder != null) {
                mTitle.setText(serverSite.folder.folder_name);
            }
            // The dot shows when the entry is recommended or is a folder whose isFolderRec is
            // true. Otherwise it is hidden and the stored mark is cleared.
            if(!serverSite.rec && (!serverSite.isFolder() || !serverSite.isFolderRec())) {
                showRedDotAndMark(false);
            } else {
                updateNotificationVisible(true);
            }
        } else {
            mTitle.setText(serverSite.site.name);
        }
    }

    public void setSiteLogo(ServerSite serverSite) {
        if(serverSite.from_type == 0) {
            if(!serverSite.isFolder()) {
                mFolderThumbView.setVisibility(View.GONE);
                mLogoIv.setVisibility(View.VISIBLE);
                // An empty default means a non-null site with no icon_url falls through to the
                // launcher icon below.
                String iconUrl = "";
                if(!serverSite.isFolder() && serverSite.site != null) {
                    iconUrl = serverSite.site.icon_url;
                }
                if(!TextUtils.isEmpty(iconUrl)) {
                    // Bundled icons bypass the ad badge and the duplicate check, and clear
                    // mLastIconUrl.
                    if(checkFromAsset(iconUrl)) {
                        mLastIconUrl = null;
                        Bitmap bitmap = NewHomeFileUtils.getBitmapFromAsset(getContext(), iconUrl);
                        if(bitmap != null) {
                            setRoundedDrawable(mLogoIv, bitmap);
                        } else {
                            setRoundedDrawable(mLogoIv, R.drawable.common_ic_launcher);
                        }
                    } else {
                        // The ad badge is set before the duplicate check, so it stays right even
                        // when the image reload is skipped.
                        int visible = View.GONE;
                        // site_type 2 marks an ad site
                        if(serverSite.site.site_type == 2){
                            visible =  View.VISIBLE;
                        }
                        mAdxIconIv.setVisibility(visible);
                        if(TextUtils.equals(iconUrl, this.mLastIconUrl)) {
                            return;
                        }
                        ImageUtils.displayCornerImage(iconUrl, mLogoIv, R.drawable.adx_background);
                        // Recorded only after a network load. The asset and fallback paths
                        // clear this value.
                        mLastIconUrl = iconUrl;
                    }
                } else {
                    mLastIconUrl = null;
                    setRoundedDrawable(mLogoIv, R.drawable.common_ic_launcher);
                }
            } else {
                // A folder entry with a null folder leaves the logo views as they were.
                if(serverSite.folder != null) {
                    refreshFolderThumbView(serverSite.folder.siteList);
                }
            }
        } else {
            mLastIconUrl = null;
            // Entries from other sources look up their icon by link_url, and use the launcher icon
            // when none is found.
            Bitmap bitmap = QuicklinkUtils.getQuickLinkIcon(getContext(), serverSite.site.link_url);
            if(bitmap != null) {
                setRoundedDrawable(mLogoIv, bitmap);
            } else {
                setRoundedDrawable(mLogoIv, R.drawable.common_ic_launcher);
            }
        }
    }

    /**
     * With one site the folder is drawn as that site: logo, title and an unchanged-URL skip, and
     * the ad badge is only ever hidden here. With more than one, the logo is swapped for the
     * thumbnail grid. An empty list changes no view and only resets the flag.
     */
    public void refreshFolderThumbView(ArrayList<Site> siteList) {
        if(siteList == null) {
            return;
        }
        int size = siteList.size();
        if(size == 1) {
            mFolderThumbView.setVisibility(View.GONE);
            mLogoIv.setVisibility(View.VISIBLE);
            Site site = siteList.get(0);
            String iconUrl = site.icon_url;
            if(site.site_type != 2) {
                mAdxIconIv.setVisibility(View.GONE);
            }
            if(!TextUtils.equals(iconUrl, mLastIconUrl)) {
                ImageUtils.displayCornerImage(iconUrl, mLogoIv, R.drawable.adx_background);
                mLastIconUrl = iconUrl;
            }
            mTitle.setText(siteList.get(0).name);
            mIsSingleFolder = true;
        } else if(size > 1) {
            mLogoIv.setVisibility(View.GONE);
            mFolderThumbView.setVisibility(View.VISIBLE);
            mFolderThumbView.refreshView(siteList);
            mIsSingleFolder = false;
        } else {
            mIsSingleFolder = false;
        }
    }

    public boolean isSingleFolder() {
        return mIsSingleFolder;
    }

    // Bundled default top-site icons are loaded from assets instead of the network
    private boolean checkFromAsset(String iconUrl) {
        return !TextUtils.isEmpty(iconUrl) &&
                        !iconUrl.contains("http") &&
                        !iconUrl.contains("https") &&
                        iconUrl.contains("topsites-default");
    }

    public ImageView getLogo() {
        return mLogoIv;
    }

    public TextView getTitle() {
        return mTitle;
    }

    /**
     * Clearing also sets rec to false on the model, so a later setSiteTitle or updateNightMode
     * will not show the dot again.
     */
    public void updateNotificationVisible(boolean rec) {
        if(rec) {
            showRedDotAndMark(true);
        } else {
            if(mServerSite != null) {
                mServerSite.rec = false;
            }
            showRedDotAndMark(false);
        }
    }

    /**
     * Switches with no animation and returns early when the mode is unchanged. mServerSite is used
     * without a null check, so a site must be set first.
     */
    public void setEditMode(boolean inEditMode) {
        if(mInEditMode == inEditMode) {
            return;
        }
        mInEditMode = inEditMode;
        if(mInEditMode) {
            if(mServerSite.allow_delete) {
                mCloseBtn.setVisibility(View.VISIBLE);
                showRedDot(false);
            }
        } else {
            if(mServerSite.allow_delete) {
                mCloseBtn.setVisibility(View.GONE);
                restoreRedDot();
            }
        }
    }

    public ServerSite getSite() {
        return mServerSite;
    }

    @Override
    public boolean isInEditMode() {
        return mInEditMode;
    }

    /**
     * A tile with no site is hidden as a whole and mInEditMode stays as it was. A deletable one
     * fades its close button in from alpha 0.1 to 1 over sDuration.
     */
    public void enterEditMode() {
        AlphaAnimation alphaanimation;
        if(mServerSite == null) {
            setVisibility(View.INVISIBLE);
        } else {
            mInEditMode = true;
            if(mServerSite.allow_delete) {
                mCloseBtn.setVisibility(View.VISIBLE);
                showRedDot(false);
                alphaanimation = new AlphaAnimation(0.1F, 1.0F);
                alphaanimation.setDuration(sDuration);
                alphaanimation.setInterpolator(new DecelerateInterpolator(1.6F));
                mCloseBtn.startAnimation(alphaanimation);
            }
        }
    }

    /**
     * Uses the close button's visibility instead of allow_delete to decide whether to hide it,
     * restore the dot and run the fade-out.
     */
    public void exitEditMode() {
        AlphaAnimation alphaanimation;
        if(mServerSite == null) {
            setVisibility(View.VISIBLE);
        } else {
            mInEditMode = false;
            if(mCloseBtn.getVisibility() == View.VISIBLE) {
                mCloseBtn.setVisibility(View.GONE);
                restoreRedDot();
                alphaanimation = new AlphaAnimation(1.0F, 0.0F);
                alphaanimation.setDuration(sDuration);
                alphaanimation.setInterpolator(new DecelerateInterpolator(1.6F));
                mCloseBtn.startAnimation(alphaanimation);
            }
        }
    }

    /**
     * Night mode drops the logo background and multiplies the logo and ad badge by dark gray. Day
     * mode restores the background and clears both filters.
     */
    public void updateNightMode(boolean nightMode) {
        if(nightMode) {
            mLogoIv.setBackground(null);
            mLogoIv.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            mAdxIconIv.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
            mTitle.setTextColor(getResources().getColor(R.color.quicklink_panel_title_night));
            if(mCloseBtn != null) {
                mCloseBtn.setImageResource(R.drawable.ic_btn_inline_delete_light_night);
            }
            mRedDot.setImageResource(R.drawable.red_dot_night);
        } else {
            mLogoIv.setBackgroundResource(R.drawable.bg_quick_link_view);
            mLogoIv.clearColorFilter();
            mAdxIconIv.clearColorFilter();
            mTitle.setTextColor(getResources().getColor(R.color.quicklink_panel_title_normal));
            if(mCloseBtn != null) {
                mCloseBtn.setImageResource(R.drawable.ic_btn_inline_delete_light);
            }
            mRedDot.setImageResource(R.drawable.red_dot);
        }
        // The folder grid draws its own icons, so it gets the same mode.
        mFolderThumbView.updateNightMode(nightMode);
        // Changing the dot's image resource does not change its visibility, so a recommended
        // entry's dot is shown and marked again here.
        if(mServerSite!=null&&mServerSite.rec){
            showRedDotAndMark(true);
        }
    }

    /**
     * Use this to change the dot's lasting state. showRedDot alone only hides or shows it for the
     * moment, as edit mode does.
     */
    private void showRedDotAndMark(boolean show){
        showRedDot(show);
        mShowRedDot = show;
    }

    private void showRedDot(boolean show){
        mRedDot.setVisibility(show?VISIBLE:GONE);
    }

    /**
     * Only shows the dot again and never hides it, so a dot already hidden stays hidden.
     */
    private void restoreRedDot(){
        if(mShowRedDot){
            mRedDot.setVisibility(VISIBLE);
        }
    }

    public void setReport(boolean report) {
        isReport = report;
    }

    public boolean isReport() {
        return isReport;
    }

    private void setRoundedDrawable(ImageView logoIv, Bitmap icon) {
        // A null bitmap returns silently and leaves the old image in place.
        if(logoIv == null || icon == null) {
            return;
        }
        // Wraps the bitmap in a RoundedDrawable built with a fixed value of 20.
        RoundedDrawable roundedDrawable =
                        new RoundedDrawable(icon, 20);
        logoIv.setImageDrawable(roundedDrawable);
    }

    public void setRoundedDrawable(ImageView logoIv, int resId) {
        // Decodes the resource on each call. If decoding returns null, the overload above keeps
        // the current image.
        setRoundedDrawable(logoIv,
                        BitmapFactory.decodeResource(getResources(),
                        resId));
    }
}
