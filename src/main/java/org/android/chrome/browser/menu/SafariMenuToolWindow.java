/*
 * Shows a bottom sheet of tool actions over a dimming mask by adding itself to a parent ViewGroup.
 * show() attaches this frame, builds the mask and content children on first use, and slides the
 * content up while the mask fades in. dismiss(true) runs the reverse animation and detaches when
 * it ends, while dismiss(false) detaches at once. Grid clicks arrive in onItemClick, which checks
 * the adapter's enabled state and passes the action to the MenuClickCallback; a tap on the mask
 * dismisses. mIsShowing ties these together: show() sets it, and it is cleared only when
 * detachSelf actually removes the frame.
 */
package org.android.chrome.browser.menu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.happy.browser.R;

import calvovia.common.util.DeviceUtils;

import org.android.chrome.browser.BrowserSettings;

public class SafariMenuToolWindow extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "MenuToolWindow";

	/**
	 * True from show() until detachSelf removes this view, including while the slide-out animation
	 * is still running.
	 */
	public boolean mIsShowing = false;
	private MenuClickCallback mMenuClickCallback;
	private ViewGroup mParent;
	private FrameLayout mMaskView;
	private ViewGroup mContentView;
	private GridView mGridView;
	private LinearLayout mLinearLayout;
	private View mDividerView;
	private SafariMenuToolAdapter mSafariMenuToolAdapter;
	private TextView mToolTitle;
	/**
	 * Enabled state of the most recently clicked item, read from the adapter.
	 */
	private boolean canTouch = false;

	/**
	 * Zero means not loaded yet; attachSelf reads the dimension once and keeps it.
	 */
	private int mMenuBarH;

	private int mMenuWindowW;
	private int mMenuWindowH;

	private int mMenuWindowContentW;
	private int mMenuWindowContentH;

	private LayoutInflater inflater;
	private Context mContext;

	private Resources mResources;

	protected static final long DURATION_MILLIS = 200L;
	private static final boolean DISMISS_TOUCH_MENU_BAR_LANDSCAPE = true;

	/**
	 * initView must run first, because initData sets the adapter on the grid that initView
	 * creates; initData must run before updateView, which calls the adapter.
	 */
	public SafariMenuToolWindow(Context context, ViewGroup parent, MenuClickCallback menuClickCallback) {
		super(context);
		this.mContext = context;
		mParent = parent;
		mMenuClickCallback = menuClickCallback;
		mResources = mContext.getResources();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initView();
		initData();
		updateView();
	}

	private void initData() {
		mSafariMenuToolAdapter = new SafariMenuToolAdapter(mContext, mMenuClickCallback);
		mGridView.setAdapter(mSafariMenuToolAdapter);
		mGridView.setOnItemClickListener(this);
	}

	protected void initView() {
		mMaskView = new FrameLayout(mContext);

		// Semi-transparent backdrop; clicks on it reach onClick through the listener set below.
		mMaskView.setBackground(new ColorDrawable(0x70000000));

		mContentView = (ViewGroup) inflater.inflate(R.layout.pop_safari_menu_content, null);

		mGridView = (GridView) mContentView.findViewById(R.id.safari_menu_gridview);
		// A fully transparent selector hides the grid's pressed and focused highlight.
		mGridView.setSelector(new ColorDrawable(0x00000000));

		mLinearLayout = (LinearLayout) mContentView.findViewById(R.id.safari_menu_layout);

		mToolTitle = (TextView) mContentView.findViewById(R.id.safari_menu_tool_title);

		mDividerView = mContentView.findViewById(R.id.safari_menu_tool_divider);

		mMaskView.setOnClickListener(this);
	}

	/**
	 * Styles the panel background, title and divider for the current mode. It is called from the
	 * constructor, not from show(), so the colors stay as they are until it is called again.
	 */
	public void updateView () {
		mSafariMenuToolAdapter.updateStatus();
		int backgroundLayout, bottomTextColor, devliderBackground;
		if(!BrowserSettings.getInstance().isNightModeEnabled()) {
			backgroundLayout = R.color.menu_tool_bg;
			bottomTextColor = R.color.menu_window_item;
			devliderBackground = R.color.menu_window_view;
			mLinearLayout.setBackgroundResource(backgroundLayout);
		}else {

			backgroundLayout = R.color.menu_night_mode_color;
			bottomTextColor = R.color.menu_window_item_night;
			devliderBackground = R.color.menu_window_view_night;
			mLinearLayout.setBackgroundResource(backgroundLayout);
		}
		mToolTitle.setTextColor(mResources.getColor(bottomTextColor));
		mDividerView.setBackgroundResource(devliderBackground);
	}

	public void show() {
		if(isShowing()){
			return;
		}
		mIsShowing = true;
		attachSelf();
		// The content is built only once; later shows reuse it unless detachView has removed it.
		if(mContentView.getParent() == null){
			attachView();
		}
		startSlideInAnim();
		// Forces the grid to rebind, and each getView reruns updateStatus, so copy-link's enabled
		// state matches the page at the time of showing.
		mSafariMenuToolAdapter.notifyDataSetChanged();
	}

	public boolean isShowing() {
		return mIsShowing;
	}

	/**
	 * With anim true, detaching is left to the slide-out listener once the animation ends.
	 */
	public void dismiss(boolean anim) {
		if (anim) {
			startSlideOutAnim();
			return;
		}

		detachView();
		detachSelf();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Sizes were measured for the old orientation at attach time, so the window is removed
		// without animation rather than laid out again.
		dismiss(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's item id is its position, so it equals one of the ACTION_ constants.
		int action = (int)id;
		canTouch = mSafariMenuToolAdapter.canTouch(action);
		// A disabled item returns here and leaves the menu open.
		if(!canTouch){
			return;
		}
		switch (action) {
			case SafariMenuToolAdapter.ACTION_SCREEN_SHOT:
				// Detaching first takes the menu out of the hierarchy before doScreenShot runs 100
				// ms later on this thread's looper. The dismiss(true) after the switch still runs,
				// and the detach methods skip views that have no parent.
				dismiss(false);
				new Handler().postDelayed(runnable, 100);
				break;
			case SafariMenuToolAdapter.ACTION_COPY_URL:
				mMenuClickCallback.copyUrl();
				break;
			case SafariMenuToolAdapter.ACTION_MENU_FIND_IN_PAGE:
				mMenuClickCallback.find();
				break;
		}
		dismiss(true);
	}

	/**
	 * One shared instance is posted for each screenshot click.
	 */
	Runnable runnable = new Runnable(){
		@Override
		public void run() {
			mMenuClickCallback.doScreenShot();
		}
	};

	@Override
	public void onClick(View v) {
		if (v == mMaskView) {
			dismiss(true);
		}
	}

	/**
	 * In portrait the frame is added at full parent size inside the first branch, so the later add
	 * is skipped. In landscape it is added at full width, with the height returned by
	 * DeviceUtils.getScreenHeight.
	 */
	private void attachSelf() {
		//Already attach to activity.
		if (getParent() != null) return;
		//View box height.
		if (isOrientationPortrait()) {
			//In portrait mode, set box's height same as window.
			mMenuWindowH = ViewGroup.LayoutParams.MATCH_PARENT;
			//Box's width same as screen.
			mMenuWindowW = ViewGroup.LayoutParams.MATCH_PARENT;

			if (getParent() == null) {
				LayoutParams layoutParams = new LayoutParams(mMenuWindowW, mMenuWindowH);
				layoutParams.setMargins(0, 0, 0, 0);
				mParent.addView(this, layoutParams);
			}
		}
		//Cache the menu bar height.
		if (mMenuBarH == 0) {
			mMenuBarH = (int) mResources.getDimension(R.dimen.menu_bar_height);
		}
		//Box's height same as screen.
		mMenuWindowH = DeviceUtils.getScreenHeight((Activity)mContext);
		//Box's width same as parent.
		mMenuWindowW = ViewGroup.LayoutParams.MATCH_PARENT;

		if (getParent() == null) {
			LayoutParams layoutParams = new LayoutParams(mMenuWindowW, mMenuWindowH);
			layoutParams.setMargins(0, 0, 0, 0);
			mParent.addView(this, layoutParams);
		}
	}

	/**
	 * If the view has no parent, nothing changes, including mIsShowing.
	 */
	public void detachSelf() {
		//Detach self from activity.
		ViewGroup parent = (ViewGroup)getParent();
		if (parent != null) {
			parent.removeView(this);
			mIsShowing = false;
		}
	}

	private boolean isOrientationPortrait() {
		return (mResources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	private void attachView() {
		if (mContentView.getParent() != null) return;

		// Content height is the cancel-button height plus the tool-row height. Width is the
		// shorter screen side in either orientation, e.g. min(1920, 1080) = 1080 px.
		int height = (int) mResources.getDimension(R.dimen.menu_window_btn_cancel_h);
		height += (int) mResources.getDimension(R.dimen.menu_window_tool_h);
		if (isOrientationPortrait()) {
			mMenuWindowContentH = height;
			//Content width is the shorter side of the screen.
			mMenuWindowContentW = Math.min(DeviceUtils.getScreenHeight((Activity)mContext), DeviceUtils.getScreenWidth((Activity)mContext));
		} else {
			mMenuWindowContentH = height;
			//Content width is the shorter side of the screen.
			mMenuWindowContentW = Math.min(DeviceUtils.getScreenHeight((Activity)mContext), DeviceUtils.getScreenWidth((Activity)mContext));
		}

		// In portrait the mask and content are sibling children of this frame, with the content
		// drawn on top at the bottom. In landscape the content is a child of the mask, so the
		// mask's alpha animation fades the content along with it.
		if(isOrientationPortrait()){
			if (mMaskView.getParent() == null) {
				//Mask in box occupy the whole box's size.
				LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				layoutParams.setMargins(0, 0, 0, 0);
				addView(mMaskView, layoutParams);
			}
			if (mContentView.getParent() == null) {
				//Content view in box shown at the bottom.
				LayoutParams layoutParams = new LayoutParams(mMenuWindowContentW, mMenuWindowContentH, Gravity.BOTTOM);
				addView(mContentView, layoutParams);
			}
		}else{
			if (mMaskView.getParent() == null) {
				//Mask in box occupy the whole box's size.
				LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				layoutParams.setMargins(0, 0, 0, 0);
				addView(mMaskView, layoutParams);
			}
			if (mContentView.getParent() == null) {
				//Content view in box shown centered at the bottom.
				LayoutParams layoutParams = new LayoutParams(mMenuWindowContentW, mMenuWindowContentH, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
				mMaskView.addView(mContentView, layoutParams);
			}
		}
	}

	/**
	 * The content is removed from whichever parent holds it, this frame or the mask, so show()
	 * finds it without a parent and rebuilds the layout next time.
	 */
	public void detachView() {
		ViewGroup parentView = (ViewGroup) mMaskView.getParent();
		if (parentView != null) {
			parentView.removeView(mMaskView);
		}

		parentView = (ViewGroup) mContentView.getParent();
		if (parentView != null) {
			parentView.removeView(mContentView);
		}
	}

	private void startSlideInAnim() {
		mContentView.clearAnimation();
		mMaskView.clearAnimation();

		//Alpha animation effect to mask view.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setInterpolator(new DecelerateInterpolator());
		alphaAnimation.setDuration(DURATION_MILLIS);

		TranslateAnimation translateAnimation;
		// Y moves from 1.0 to 0 of the content's own height, so the panel starts one full height
		// below its place and ends in place; e.g. a 300 px panel starts 300 px lower.
		if (isOrientationPortrait()) {
			//Translate animation for portrait mode, slide in from bottom.
			translateAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		} else {
			//Translate animation for landscape mode, slide in from bottom.
			translateAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		}

		translateAnimation.setDuration(DURATION_MILLIS);
		translateAnimation.setInterpolator(new DecelerateInterpolator());

		mContentView.startAnimation(translateAnimation);
		mMaskView.startAnimation(alphaAnimation);
	}

	private void startSlideOutAnim() {
		mContentView.clearAnimation();
		mMaskView.clearAnimation();

		//Alpha animation effect to mask view.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(DURATION_MILLIS);
		alphaAnimation.setInterpolator(new AccelerateInterpolator());
		// Detaching waits for the mask's fade, which shares the 200 ms duration with the slide, so
		// both finish together.
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						// detachView and detachSelf check for a parent first, so this is harmless
						// when the window is already detached.
						detachView();
						detachSelf();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
				}
		);

		//Translate animation effect, slide out to bottom.
		TranslateAnimation translateAnimation;
		// Y moves from 0 to 1.0 of the content's own height, ending fully below its place.
		if (isOrientationPortrait()) {
			translateAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		} else {
			translateAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		}

		translateAnimation.setDuration(DURATION_MILLIS);
		translateAnimation.setInterpolator(new AccelerateInterpolator());

		mContentView.startAnimation(translateAnimation);
		mMaskView.startAnimation(alphaAnimation);
	}
}
