// Stand-in written for this project in place of Google Analytics for Android v2 (EasyTracker), which
// isn't served by Maven Central. It records and sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * The app-wide tracker holder. Only the members the project calls are here; all do nothing.
 */
public class EasyTracker {

    private static final EasyTracker INSTANCE = new EasyTracker();
    private static final Tracker TRACKER = new Tracker();

    private EasyTracker() {
    }

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    public static Tracker getTracker() {
        return TRACKER;
    }

    /**
     * The context is ignored here, whereas in Google Analytics v2 setContext reads the tracker
     * settings from the app's resources.
     */
    public void setContext(Context context) {
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
