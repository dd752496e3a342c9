/*
 * Turns the two alarms set by NotificationHelper into notifications. ACTION_BONUS counts a bonus
 * day and posts notification 2; any other action posts notification 1 for full stars.
 */
package org.garvivo.android.kinnikustamp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.garvivo.android.kinnikustamp.NotificationHelper;
import org.garvivo.android.kinnikustamp.R;
import org.garvivo.android.kinnikustamp.StampBonusStore;

// Takes the stars-full alarm and the daily bonus alarm
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NotificationHelper.ACTION_BONUS.equals(intent.getAction())) {
            int days = StampBonusStore.addBonusDay();
            // The extra is true only when this is the first counted day: days 1 gives true, days 3
            // gives false. post then sets MainActivity as the target.
            Intent open = new Intent("action_local_push_bouns").putExtra("extra_key_is_single", days == 1);
            NotificationHelper.post(context, 2, R.string.notification_bonus, open);
        } else {
            // Any action other than ACTION_BONUS, including ACTION_GACHA_FULL, lands here.
            NotificationHelper.post(context, 1, R.string.notification_gacha_full, new Intent("action_launch_from_gacha_notification"));
        }
    }
}
