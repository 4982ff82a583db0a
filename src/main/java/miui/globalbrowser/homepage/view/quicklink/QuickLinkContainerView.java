/*
 * A LinearLayout that stores a top offset through setWebViewTop and otherwise measures and lays
 * out exactly as LinearLayout does.
 */
package miui.globalbrowser.homepage.view.quicklink;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class QuickLinkContainerView extends LinearLayout {

    /**
     * Written only by setWebViewTop. onMeasure below does not read it.
     */
    private int mWebViewTop;

    public QuickLinkContainerView(Context context) {
        super(context);
    }

    public QuickLinkContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickLinkContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setWebViewTop(int top) {
        mWebViewTop = top;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
