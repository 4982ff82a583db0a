// Stand-in for the Facebook SDK's login screen (the Facebook SDK is not served). No Facebook service runs on this host, so
// it answers as the service does when the user does not log in: cancelled.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
