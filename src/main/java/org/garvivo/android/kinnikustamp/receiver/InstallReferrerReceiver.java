/*
 * Records where the install came from by reading the intent's "referrer" string extra and
 * URL-encoding it as UTF-8. The encoded value is stored in AppPrefs and sent to Analytics both as
 * a user property and as an event, each under "install_referrer".
 */
package org.garvivo.android.kinnikustamp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.garvivo.android.kinnikustamp.AppPrefs;
import org.garvivo.android.kinnikustamp.i.Analytics;

public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // Starts empty, so an intent without extras records nothing, because the emptiness check
        // below skips all three writes.
        String result = "";
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String referrer = extras.getString("referrer");
            try {
                result = URLEncoder.encode(referrer, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // An encoding failure stores this fixed marker instead of dropping the value.
                result = "urlencode_error";
            }
        }
        if (!TextUtils.isEmpty(result)) {
            AppPrefs.getInstance().setInstallReferrer(result);
            Analytics.getInstance().setUserProperty("install_referrer", result);
            Analytics.getInstance().logEvent("install_referrer", result);
        }
    }
}
