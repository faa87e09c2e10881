/*
 * Keeps a process-wide count of activities between their create and destroy callbacks, read
 * through a static getter; only onActivityCreated and onActivityDestroyed change it, and the other
 * callbacks do nothing.
 */
package me.welretor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's activities that are alive (created and not yet destroyed); registered by
 * WelreTorApplication.
 */
public class ActivityLifeCycleHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * Static, so every handler instance shares this count and callers can read it without holding
     * a handler.
     */
    private static int sRunningActivities = 0;

    public ActivityLifeCycleHandler() {
        // Creating a handler resets the shared count to zero, so the count covers only activities
        // created after construction.
        sRunningActivities = 0;
    }

    public static int getNumberOfRunningActivities() {
        return sRunningActivities;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        sRunningActivities++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        sRunningActivities--;
    }
}
