/*
 * Reschedules the reminder notification whenever this receiver gets a broadcast, but only while
 * the gacha notification setting in AppPrefs is on; otherwise it does nothing.
 */
package org.garvivo.android.kinnikustamp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.garvivo.android.kinnikustamp.AppPrefs;
import org.garvivo.android.kinnikustamp.NotificationHelper;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppPrefs.getInstance().isGachaNotificationEnabled()) {
            NotificationHelper.scheduleReminder(context);
        }
    }
}
