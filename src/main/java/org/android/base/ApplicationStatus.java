package org.android.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks the application and the state of its activities, fed by the activity lifecycle
 * callbacks that {@link #initialize} registers. States are the {@link ActivityState} constants.
 */
public class ApplicationStatus {
    private static Application sApplication;

    private static final Map<Activity, Integer> sActivityStates = new ConcurrentHashMap<>();

    // The activity that was last resumed, i.e. last gained focus; cleared when it is destroyed.
    private static Activity sActivity;

    // Set when the user exits the browser from the menu, before the process is killed.
    private static boolean sIsExited;

    private ApplicationStatus() {
    }

    /**
     * Registers the lifecycle callbacks once per application, at its start.
     */
    public static void initialize(Application application) {
        if (sApplication == application) {
            return;
        }
        sApplication = application;
        sActivityStates.clear();
        sActivity = null;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                onStateChange(activity, ActivityState.CREATED);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                onStateChange(activity, ActivityState.STARTED);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                onStateChange(activity, ActivityState.RESUMED);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                onStateChange(activity, ActivityState.PAUSED);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                onStateChange(activity, ActivityState.STOPPED);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                onStateChange(activity, ActivityState.DESTROYED);
            }
        });
    }

    private static void onStateChange(Activity activity, int newState) {
        if (newState == ActivityState.CREATED || newState == ActivityState.RESUMED) {
            sActivity = activity;
        }
        if (newState == ActivityState.DESTROYED) {
            sActivityStates.remove(activity);
            if (sActivity == activity) {
                sActivity = null;
            }
        } else {
            sActivityStates.put(activity, newState);
        }
    }

    /**
     * @return The last activity that was created or resumed and is not destroyed, or null.
     */
    public static Activity getLastTrackedFocusedActivity() {
        return sActivity;
    }

    /**
     * @return The activities that are created and not yet destroyed.
     */
    public static List<Activity> getRunningActivities() {
        return new ArrayList<>(sActivityStates.keySet());
    }

    public static Context getApplicationContext() {
        return sApplication != null ? sApplication.getApplicationContext() : null;
    }

    public static void setIsExited(boolean isExited) {
        sIsExited = isExited;
    }
}
