/*
 * Static helpers for opening links and store pages, checking for installed packages and picking
 * random indexes. Every link opener goes through openUrl, which adds a new-task flag for
 * non-activity contexts and catches the exception thrown when no app handles the link.
 */
package org.garvivo.android.kinnikustamp.i;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.Random;

public class AppUtils {

    /**
     * One generator shared by all calls to getRandomIndex.
     */
    private static final Random random = new Random();

    public static void setStatusBarColor(Activity activity, int colorResId) {
        activity.getWindow().setStatusBarColor(activity.getColor(colorResId));
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A context that is not an activity can start an activity only in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // The store page of a package; the argument may carry "&referrer=..."
    public static void openMarket(Context context, String packageParam) {
        // Appends the argument straight after id= in the store details URI, so extra query
        // parameters in it pass through unchanged. With no store app, openUrl only prints the
        // exception.
        openUrl(context, "market://details?id=" + packageParam);
    }

    public static void openLineStamp(Context context, String stampId) {
        openUrl(context, "https://line.me/S/sticker/" + stampId);
    }

    public static void openGame(Context context) {
        openUrl(context, "https://company.example/game/");
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 request no extra package data; the answer rests only on whether
            // NameNotFoundException is thrown.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getReferrerId(Context context) {
        String packageName = context.getPackageName();
        // Returns the last dot-separated segment, such as kinnikustamp for this app. A name
        // without a dot comes back whole, since lastIndexOf gives -1 and substring starts at 0.
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }

    // A random index below size, other than exclude while there is another to take
    public static int getRandomIndex(int size, int exclude) {
        // nextInt throws IllegalArgumentException when size is 0 or less.
        int index = random.nextInt(size);
        // Example: size 3 with exclude 1 draws again until it gets 0 or 2. With size 1 the loop is
        // skipped and 0 is returned even when excluded, and an exclude outside 0..size-1 never
        // matches.
        while (index == exclude && size > 1) {
            index = random.nextInt(size);
        }
        return index;
    }
}
