/*
 * Lays out its children exactly as a LinearLayout does, while holding a top offset for a web view
 * that callers set through setWebViewTop.
 */
package calvovia.homepage.view.quicklink;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class QuickLinkContainerView extends LinearLayout {
    /**
     * Pixel offset stored by setWebViewTop; it is 0 until set.
     */
    private int mWebViewTop;

    public QuickLinkContainerView(Context context) {
        super(context);
    }

    public QuickLinkContainerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickLinkContainerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setWebViewTop(int webViewTop) {
        mWebViewTop = webViewTop;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
