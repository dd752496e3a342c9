/*
 * Sets up the shared singletons once per process, before any activity starts: preferences first,
 * then the ad manager, then the stamp data.
 */
package org.garvivo.android.kinnikustamp;

import android.app.Application;

public class StampApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first because the calls after it, and any code using AppPrefs.getInstance, get null
        // until it runs.
        AppPrefs.init(this);
        AdManager.getInstance().init(this);
        StampManager.getInstance().load();
    }
}
