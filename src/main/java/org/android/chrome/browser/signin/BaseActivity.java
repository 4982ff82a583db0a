/*
 * Base for the sign-in screens: it replaces the support action bar content with a custom layout
 * holding a left icon and a title. onCreate removes the bar's elevation and installs the layout.
 * setTitle and setLeftIcon then write into views of that layout, so they only work after
 * super.onCreate.
 */
package org.android.chrome.browser.signin;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.happy.browser.R;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Needs a theme that provides a support action bar; otherwise getSupportActionBar
            // returns null and this line throws.
            getSupportActionBar().setElevation(0);
        }
        setCustomActionBar();
    }

    private void setCustomActionBar() {
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        View actionView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_layout,
                null);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(actionView, layoutParams);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        // Casts the custom view's parent to Toolbar and zeroes its insets, so the layout spans the
        // full width of the bar.
        Toolbar actionBarParent = (Toolbar) actionView.getParent();
        actionBarParent.setContentInsetsAbsolute(0, 0);
        // By default the left icon closes the activity.
        findViewById(R.id.leftIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setTitle(int resId) {
        // Writes into the custom layout's title view, because the bar's own title is hidden above.
        TextView titleView = (TextView) findViewById(calvovia.ui.R.id.title);
        titleView.setText(resId);
    }

    public void setLeftIcon(int resId, View.OnClickListener listener) {
        ImageView leftIcon = (ImageView) findViewById(R.id.leftIcon);
        leftIcon.setImageResource(resId);
        // A null listener keeps the current one, which is finish() unless it was replaced earlier.
        if (listener != null) {
            leftIcon.setOnClickListener(listener);
        }
    }

}
