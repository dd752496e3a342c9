/*
 * Decides whether the app may post notifications and set exact alarms, and sends the user to the
 * matching system settings screens when it may not. The has/can checks count older platform levels
 * as already granted, because the runtime notification permission starts at Android 13 and the
 * exact-alarm grant at Android 12. The request methods and the dialog all end in openSettings.
 * check instead asks for the permission through the system runtime prompt.
 */
package org.garvivo.android.kinnikustamp;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import org.garvivo.android.kinnikustamp.i.CustomDialog;

// The notification and exact-alarm permissions that the gacha notification needs
public class AccessChecker {

    /**
     * True below API 33, where POST_NOTIFICATIONS is not a runtime permission; on newer levels it
     * reports the runtime grant.
     */
    public static boolean hasNotificationPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Unlike hasNotificationPermission, this reads the user's app-level notification switch, which
     * can be off on any API level.
     */
    public static boolean areNotificationsEnabled(Context context) {
        return context.getSystemService(NotificationManager.class).areNotificationsEnabled();
    }

    /**
     * Below API 31 exact alarms need no grant, so the result is true there.
     */
    public static boolean canScheduleAlarms(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || context.getSystemService(AlarmManager.class).canScheduleExactAlarms();
    }

    public static void requestNotificationPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // The package extra tells the notification settings screen which app to open.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        openSettings(context, intent);
    }

    public static void requestAlarmPermission(Context context) {
        // The package: URI points the exact-alarm settings page at this app.
        openSettings(context, new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + context.getPackageName())));
    }

    private static void openSettings(Context context, Intent intent) {
        // A non-activity context can only start an activity in a new task, so the flag is always
        // added here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // reason 1: notifications are off; 2: the permission is missing
    public static void showPermissionDialog(final Activity activity, int reason) {
        // Any reason other than 1 picks the missing-permission text, so reason 2 and reason 0 show
        // the same message.
        int messageId = (reason == 1) ? R.string.permission_notifications_off : R.string.permission_notification_missing;
        CustomDialog.showMessage(activity, messageId, new Runnable() {
            @Override
            public void run() {
                // Yes opens the app's notification settings, and showMessage closes the dialog
                // after this runs.
                requestNotificationPermission(activity);
            }
        });
    }

    public static void check(Activity activity) {
        if (!hasNotificationPermission(activity)) {
            // Uses request code 1, so the answer comes back to the activity's
            // onRequestPermissionsResult with that code. Below API 33 the check passes, so no
            // request is made.
            activity.requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
    }
}
