package org.android.base;

/**
 * Lifecycle states of an activity.
 */
public interface ActivityState {
    // Activity is created, but not yet visible.
    public static final int CREATED = 1;
    // Activity is started and visible, but has no user interaction.
    public static final int STARTED = 2;
    // Activity becomes visible and gains user interaction and focus.
    public static final int RESUMED = 3;
    // Activity is paused. The activity is still visible, but no user interaction and focus.
    public static final int PAUSED = 4;
    // Activity is stopped. The activity is not visible.
    public static final int STOPPED = 5;
    // Activity is destroyed.
    public static final int DESTROYED = 6;
}
