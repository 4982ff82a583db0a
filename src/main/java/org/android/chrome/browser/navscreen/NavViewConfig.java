/*
 * Loads four fractional layout values from resources into static fields when getInstance is first
 * called. Later calls return the same instance and ignore their context, so the values always come
 * from the first caller's resources. Code elsewhere reads the static fields directly, which hold
 * zero until getInstance has run once.
 */
package org.android.chrome.browser.navscreen;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.happy.browser.R;

/**
 * Chrome:
 *      Configure task view layout
 */
public class NavViewConfig {

    private static NavViewConfig sInstance;
    public static float sTaskStackOverscrollPct;
    public static float sTaskStackHeightPct;
    public static float sTaskStackTopPct;
    public static float sTaskStackLeftPct;

    private NavViewConfig(Context context) {
        TypedValue temp = new TypedValue();
        Resources res = context.getResources();

        // Fetch TaskStackView dimensions
        res.getValue(R.dimen.deck_overscroll_percentage, temp, true);
        sTaskStackOverscrollPct = temp.getFloat();

        // Unlike the overscroll value these three are read without resolving references, so each
        // must be stored as a plain fraction rather than point to another resource.
        res.getValue(R.dimen.nav_task_stack_height_percentage, temp, false);
        sTaskStackHeightPct = temp.getFloat();
        
        res.getValue(R.dimen.nav_task_stack_top_percentage, temp, false);
        sTaskStackTopPct = temp.getFloat();
        
        res.getValue(R.dimen.nav_task_stack_left_percentage, temp, false);
        sTaskStackLeftPct = temp.getFloat();
    }

    /** Returns the shared configuration instance. */
    public static NavViewConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NavViewConfig(context);
        }
        return sInstance;
    }

}
