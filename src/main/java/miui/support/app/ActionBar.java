package miui.support.app;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import miui.support.internal.widget.ActionBarContainer;

/**
 * The bar at the top of an ActionBarActivity: the title, or a custom view in its place, on the
 * bar's background. Shaped like android.app.ActionBar.
 */
public class ActionBar {
    private final ActionBarContainer mContainer;
    private final TextView mTitleView;
    private final FrameLayout mCustomFrame;
    private boolean mShowCustom;

    ActionBar(ActionBarContainer container, TextView titleView, FrameLayout customFrame) {
        mContainer = container;
        mTitleView = titleView;
        mCustomFrame = customFrame;
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public CharSequence getTitle() {
        return mTitleView.getText();
    }

    /**
     * While enabled and a custom view is set, the custom view takes the title's place.
     */
    public void setDisplayShowCustomEnabled(boolean showCustom) {
        mShowCustom = showCustom;
        updateCustomView();
    }

    public void setCustomView(View view) {
        mCustomFrame.removeAllViews();
        if (view != null) {
            mCustomFrame.addView(view);
        }
        updateCustomView();
    }

    private void updateCustomView() {
        boolean custom = mShowCustom && mCustomFrame.getChildCount() > 0;
        mCustomFrame.setVisibility(custom ? View.VISIBLE : View.GONE);
        mTitleView.setVisibility(custom ? View.GONE : View.VISIBLE);
    }

    public void setBackgroundDrawable(Drawable background) {
        mContainer.setPrimaryBackground(background);
    }
}
