package org.android.chrome.browser.omnibox;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.RecognizerIntent;

import calvovia.common2.transaction.runtime.ObserverManager;

import java.util.List;

import org.android.chrome.browser.omnibox.suggestions.AutocompleteCoordinator;

/**
 * Voice search for the address bar: whether the device has a speech recognizer, the callback the
 * voice button reaches through ObserverManager, and the recognised words searched in the bar.
 */
public class LocationBarVoiceRecognitionHandler {

    /** The request code the recognizer's answer comes back to the activity under. */
    public static final int VOICE_SEARCH_RESULT = 4;

    public interface IVoiceSearch {
        void startVoiceSearch();
    }

    private final Activity mActivity;
    private final LocationBarLayout mLocationBar;

    public LocationBarVoiceRecognitionHandler(Activity activity, LocationBarLayout locationBar) {
        mActivity = activity;
        mLocationBar = locationBar;
    }

    public static boolean checkVoiceSearchEnable(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        return pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH),
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /** The voice button's callback: asks the system's speech recognizer for the words. */
    private final IVoiceSearch mVoiceSearch = new IVoiceSearch() {
        @Override
        public void startVoiceSearch() {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
            mActivity.startActivityForResult(intent, VOICE_SEARCH_RESULT);
        }
    };

    /** Makes this handler the one the voice button reaches through ObserverManager. */
    public void register() {
        ObserverManager.register(IVoiceSearch.class, mVoiceSearch);
    }

    public void unregister() {
        ObserverManager.unregister(IVoiceSearch.class, mVoiceSearch);
    }

    /**
     * The recognizer's best match is opened as if it were entered in the bar; a cancelled or
     * empty answer changes nothing.
     */
    public void onVoiceSearchResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) return;
        List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (results == null || results.isEmpty()) return;
        mLocationBar.onAction(results.get(0), null, AutocompleteCoordinator.SEARCH);
    }
}
