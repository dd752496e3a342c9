/*
 * Offers one process-wide instance whose methods each write a single info line under the tag
 * Analytics. Each line starts with its kind of record: event, screen, dialog, click, impression or
 * property, followed by the two arguments.
 */
package org.garvivo.android.kinnikustamp.i;

import android.util.Log;

// Writes each event to the log; no analytics service is used
public class Analytics {

    private static final String TAG = "Analytics";

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void trackEvent(String category, String action) {
        // trackEvent and logEvent write identical lines, so the log does not show which one was
        // called.
        Log.i(TAG, "event " + category + " " + action);
    }

    public void trackScreen(String category, String name) {
        Log.i(TAG, "screen " + category + " " + name);
    }

    public void logEvent(String category, String action) {
        Log.i(TAG, "event " + category + " " + action);
    }

    public void logDialogEvent(String category, String name) {
        Log.i(TAG, "dialog " + category + " " + name);
    }

    public void logClick(String category, String name) {
        Log.i(TAG, "click " + category + " " + name);
    }

    public void logImpression(String category, String name) {
        Log.i(TAG, "impression " + category + " " + name);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "property " + name + " " + value);
    }
}
