package org.android.chrome.browser.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import com.happy.browser.R;

import org.android.chrome.browser.omnibox.LocationBar;

/**
 * The top toolbar: it holds the navigation part and the TopBar shown in landscape, and the
 * address bar.
 */
public class ToolbarPhone extends ToolbarLayout {

    public ToolbarPhone(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LocationBar getLocationBar() {
        return (LocationBar) findViewById(R.id.navigation_bar);
    }
}
