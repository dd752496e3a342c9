/*
 * Opens the suggestion screen for the base app only when that package is not installed; otherwise
 * show does nothing.
 */
package org.garvivo.android.kinnikustamp.i;

import android.app.Activity;

import org.garvivo.android.kinnikustamp.NotificationHelper;

public class AppPromo {

    private static final String BASE_APP_PACKAGE = "org.garvivo.android.linestampcreators";

    public static void show(Activity activity) {
        if (!AppUtils.isAppInstalled(activity, BASE_APP_PACKAGE)) {
            NotificationHelper.promptInstallLineStampCreators(activity);
        }
    }
}
