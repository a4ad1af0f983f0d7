// Stand-in written for this project in place of Google Analytics for Android v2 (Tracker), which isn't
// served by Maven Central. It records and sends nothing.
package com.google.analytics.tracking.android;

/**
 * Hits the project sends; all do nothing.
 */
public class Tracker {

    public void sendEvent(String category, String action, String label, Long value) {
    }

    public void sendView(String appScreen) {
    }

    public void sendTiming(String category, long intervalInMilliseconds, String name, String label) {
    }
}
