/*
 * Groups the app's notification and alarm code with the stamp detail dialog.
 * scheduleGachaNotification works out from AppPrefs when the stars will be full and sets an alarm
 * that broadcasts ACTION_GACHA_FULL to AlarmReceiver, which then calls post. scheduleReminder adds
 * a daily ACTION_BONUS alarm on top of that. Scheduling and cancelling both build their
 * PendingIntent through alarmIntent with the same request code and action, which is how a cancel
 * matches the alarm that was set. showStampDetail is the UI entry point for paging through stamps
 * and sending or returning one.
 */
package org.garvivo.android.kinnikustamp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.List;

import org.garvivo.android.kinnikustamp.i.CustomDialog;
import org.garvivo.android.kinnikustamp.receiver.AlarmReceiver;
import org.garvivo.android.kinnikustamp.ui.activity.BaseAppSuggestActivity;
import org.garvivo.android.kinnikustamp.ui.activity.MainActivity;

public class NotificationHelper {

    public static final String ACTION_GACHA_FULL = "org.garvivo.android.kinnikustamp.action.GACHA_FULL";
    public static final String ACTION_BONUS = "org.garvivo.android.kinnikustamp.action.BONUS";
    private static final String CHANNEL_ID = "stamp";
    /**
     * One star takes five minutes: 5 × 60 × 1000 = 300000 ms. The long literal keeps the later
     * multiplication in long arithmetic.
     */
    public static final long STAR_CHARGE_MS = 5 * 60 * 1000L;

    // The stamp with left/right through stamps; send shares it, or in select mode hands it back to the calling app
    public static void showStampDetail(final Activity activity, final List<StampManager.Stamp> stamps, int index, final boolean selectMode) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_cannot_use_stamp, null);
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setDialogView(view);

        final ImageView iconView = view.findViewById(R.id.ImageIcon);
        final Button leftButton = view.findViewById(R.id.ButtonScrollLeft);
        final Button rightButton = view.findViewById(R.id.ButtonScrollRight);
        // A one-element array, so the anonymous listeners can change the position while the
        // variable itself stays final.
        final int[] current = {index};
        // Redraws the current stamp and hides the arrow at either end. This keeps current within
        // 0..size-1, because left is visible only above 0 and right only below the last index.
        final Runnable showCurrent = new Runnable() {
            @Override
            public void run() {
                StampManager.Stamp stamp = stamps.get(current[0]);
                // stampImages is indexed first by creator and then by stamp number to get the
                // drawable id.
                iconView.setImageResource(StampManager.stampImages[stamp.creator][stamp.stamp]);
                leftButton.setVisibility(current[0] > 0 ? View.VISIBLE : View.INVISIBLE);
                rightButton.setVisibility(current[0] < stamps.size() - 1 ? View.VISIBLE : View.INVISIBLE);
            }
        };
        // Runs once before show so the first image and arrows match the starting index. index must
        // be a valid position, and an empty list makes get throw here.
        showCurrent.run();
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current[0]--;
                showCurrent.run();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current[0]++;
                showCurrent.run();
            }
        });

        Button button = view.findViewById(R.id.ButtonPositive);
        button.setText(R.string.send);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StampManager.Stamp stamp = stamps.get(current[0]);
                // The use is recorded before sharing, whether or not a sharing app is found
                // afterwards.
                StampManager.getInstance().recordHistory(stamp.creator, stamp.stamp);
                // Builds an android.resource URI from the package name and the drawable's numeric
                // resource id.
                Uri uri = Uri.parse("android.resource://" + activity.getPackageName() + "/" + StampManager.stampImages[stamp.creator][stamp.stamp]);
                // Closed before either branch, so the dialog is gone before the activity may
                // finish.
                dialog.cancel();
                if (selectMode) {
                    // In select mode the caller gets the URI as result data, and this activity
                    // finishes instead of sharing.
                    activity.setResult(Activity.RESULT_OK, new Intent().setData(uri));
                    activity.finish();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/png");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // If no app handles ACTION_SEND, the exception is only printed and the user sees
                // nothing.
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        button = view.findViewById(R.id.ButtonNegative);
        button.setText(R.string.close);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    // An alarm at the time the stars are full again
    public static void scheduleGachaNotification(Context context) {
        AppPrefs prefs = AppPrefs.getInstance();
        int stars = prefs.getStarCount();
        // Nothing is scheduled when the stars are already full at 5 or more.
        if (stars >= 5) {
            return;
        }
        // Example: 3 stars, last energy time T and recharge start 60000 give fullAt = T + 2 ×
        // 300000 − 60000 = T + 540000, nine minutes after T.
        long fullAt = prefs.getLastEnergyTime() + (5 - stars) * STAR_CHARGE_MS - prefs.getRechargeStart();
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        PendingIntent operation = alarmIntent(context, ACTION_GACHA_FULL);
        // Without the exact-alarm grant, setExact can throw on API 31 and later. The code
        // therefore falls back to an inexact alarm, which the system may deliver late.
        if (AccessChecker.canScheduleAlarms(context)) {
            // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm fires.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, fullAt, operation);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, fullAt, operation);
        }
    }

    public static void cancelGachaNotification(Context context) {
        // Cancels by rebuilding an equal PendingIntent, which matches because alarmIntent uses the
        // same component, action and request code.
        context.getSystemService(AlarmManager.class).cancel(alarmIntent(context, ACTION_GACHA_FULL));
    }

    // The gacha alarm, and a bonus alarm each day while the app is left
    public static void scheduleReminder(Context context) {
        scheduleGachaNotification(context);
        // The first bonus fires one day from now and then daily. Repeating alarms are inexact on
        // current API levels, and calling this again replaces the earlier alarm because the
        // PendingIntent matches.
        context.getSystemService(AlarmManager.class).setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarmIntent(context, ACTION_BONUS));
    }

    public static void cancelReminder(Context context) {
        cancelGachaNotification(context);
        context.getSystemService(AlarmManager.class).cancel(alarmIntent(context, ACTION_BONUS));
    }

    private static PendingIntent alarmIntent(Context context, String action) {
        Intent intent = new Intent(context, AlarmReceiver.class).setAction(action);
        // Both actions use request code 0 and stay distinct because their actions differ.
        // FLAG_IMMUTABLE satisfies the mutability flag that API 31 and later require.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // Posts a notification that opens MainActivity with the given action
    public static void post(Context context, int id, int textId, Intent mainIntent) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        Notification.Builder builder;
        // Channels exist only from API 26. Creating a channel whose id already exists makes no
        // change, so this can safely run on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The caller supplies only the action and extras; the target is set here, so the
        // notification always opens MainActivity.
        mainIntent.setClass(context, MainActivity.class);
        builder.setSmallIcon(android.R.drawable.star_on)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(textId))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, mainIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        // Posting again with the same id replaces the earlier notification.
        notificationManager.notify(id, builder.build());
    }

    public static void promptInstallLineStampCreators(Activity activity) {
        activity.startActivity(new Intent(activity, BaseAppSuggestActivity.class));
    }
}
