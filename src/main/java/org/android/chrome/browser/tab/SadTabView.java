package org.android.chrome.browser.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.happy.browser.R;

import org.android.chrome.browser.widget.ButtonCompat;

/**
 * View responsible for the interaction when a tab has crashed and is unrecoverable.
 */
public class SadTabView extends ScrollView {

    /**
     * Max allowed width of the reload button in dp.
     */
    private static final int MAX_BUTTON_WIDTH_DP = 620;

    private float mDensity;
    private int   mThresholdPx;
    /**
     * Constructs a SadTabView.
     * @param context The context to use when building the view.
     * @param attr The XML attributes used to determine what will be displayed.
     */
    public SadTabView(Context context, AttributeSet attr) {
        super(context, attr);

        mDensity = context.getResources().getDisplayMetrics().density;
        // Converts the dp limit to physical pixels. For example, at density 2.0 this is 1240 px;
        // the cast truncates any fraction.
        mThresholdPx = (int) (MAX_BUTTON_WIDTH_DP * mDensity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The reload button must be among the inflated children; if it is missing, the cast result
        // is null and the next line throws.
        ButtonCompat button = (ButtonCompat) findViewById(R.id.sad_tab_reload_button);

        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) button.getLayoutParams();
        // getWidth() is the width from the last layout, so it is 0 before the first one. Square
        // viewports count as portrait here.
        if ((width <= height && width <= mThresholdPx)
                || button.getWidth() > width) {
            // For narrow portrait viewports or a button wider than the view, stretch it to full width.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.FILL_HORIZONTAL;
        } else {
            // Otherwise align the button to the end.
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.END;
        }
        // Params are updated before super.onMeasure so this same pass measures the button with
        // them.
        button.setLayoutParams(layoutParams);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
