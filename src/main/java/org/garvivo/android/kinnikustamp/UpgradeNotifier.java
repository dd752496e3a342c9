/*
 * Shows a yes/no upgrade message; yes opens this app's own store page through AppUtils.openMarket.
 */
package org.garvivo.android.kinnikustamp;

import android.app.Activity;

import org.garvivo.android.kinnikustamp.i.AppUtils;
import org.garvivo.android.kinnikustamp.i.CustomDialog;

public class UpgradeNotifier {

    public static void show(final Activity activity) {
        CustomDialog.showMessage(activity, R.string.upgrade_message, new Runnable() {
            @Override
            public void run() {
                AppUtils.openMarket(activity, activity.getPackageName());
            }
        });
    }
}
