// Stand-in for Google Sign-In's account chooser screen (play-services-auth is not served). No Google account service runs
// on this host, so it answers as the service does when the user picks no account: cancelled.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
