/*
 * Runs a callback on the main thread after a delay. One Handler bound to the main looper serves
 * every call, so callers on any thread get their callback on the main thread.
 */
package org.garvivo.android.kinnikustamp.i;

import android.os.Handler;
import android.os.Looper;

public class DelayedExecutor {

    public interface DelayedCallback {
        void run();
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void executeDelayed(final DelayedCallback callback, long delayMillis) {
        // A delay of 0 or less still posts, and the callback runs on a later turn of the main
        // loop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.run();
            }
        }, delayMillis);
    }
}
