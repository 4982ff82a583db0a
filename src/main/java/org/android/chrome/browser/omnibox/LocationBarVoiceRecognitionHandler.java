package org.android.chrome.browser.omnibox;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.RecognizerIntent;

/**
 * Voice search for the address bar: whether the device has a speech recognizer, and the callback
 * the voice button reaches through ObserverManager.
 */
public class LocationBarVoiceRecognitionHandler {

    public interface IVoiceSearch {
        void startVoiceSearch();
    }

    public static boolean checkVoiceSearchEnable(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        return pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH),
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }
}
