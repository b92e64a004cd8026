/*
 * Keeps a process-wide list of the app's activities by registering one shared instance as the
 * activity lifecycle listener. Activities are added when created and removed when destroyed, so
 * the list holds only those not yet destroyed. init must run with the Application before any
 * activity is created, or earlier activities are missed.
 */
package com.allania.lvs.connect.widget;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps every live activity of the app, so the app can finish them all before it exits.
 */
public class AppMonitor implements Application.ActivityLifecycleCallbacks {

    private static final AppMonitor INSTANCE = new AppMonitor();

    /**
     * Copy-on-write, so callers may iterate it, for example to finish each activity, while
     * lifecycle callbacks add or remove entries.
     */
    public final CopyOnWriteArrayList<Activity> activities = new CopyOnWriteArrayList<>();
    private Application application;

    public static AppMonitor getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        // A second init is ignored, so the callbacks are registered once and no activity is added
        // twice.
        if (this.application != null) {
            return;
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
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
        activities.remove(activity);
    }
}
