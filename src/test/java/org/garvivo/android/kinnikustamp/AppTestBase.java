/*
 * Shared Robolectric setup for the app's tests. Before each test it takes the application and the
 * stamp and preference singletons, empties the stamp history by reflection, reloads it, and resets
 * the rewarded-ad state. Subclasses open screens with launch or controller, find views by built id
 * names, and read dialogs through ShadowDialog and log lines through ShadowLog. started() removes
 * the intents it reads, so tests call it once to drop intents from setup before the click whose
 * intent lastStarted() then reads.
 */
package org.garvivo.android.kinnikustamp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.garvivo.android.kinnikustamp.i.RewardedAdManager;
import org.garvivo.android.kinnikustamp.ui.activity.MainActivity;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

// Each test starts from a fresh app; StampManager's static history is emptied and loaded again as a new process would
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected StampManager stamps;
    protected AppPrefs prefs;

    @Before
    public void resetApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        stamps = StampManager.getInstance();
        prefs = AppPrefs.getInstance();
        // The history is reset before the ad state, so each test starts with only what storage
        // holds and not entries that earlier tests in the same run left in memory.
        restartProcess();
        RewardedAdManager.getInstance().resetRewardedState();
    }

    protected void restartProcess() throws Exception {
        // The field is private, so it is reached by name with setAccessible. If the field is
        // renamed, every test fails at setup with NoSuchFieldException.
        Field history = StampManager.class.getDeclaredField("history");
        history.setAccessible(true);
        ((List<?>) history.get(stamps)).clear();
        stamps.load();
    }

    /**
     * Only packageName is set. This is enough for the shadow package manager to report the package
     * as installed, but it gives the package no launcher activity.
     */
    protected void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    // The launcher's intent for this app, as a phone's launcher sends it
    protected MainActivity launchMain() {
        // If getLaunchIntentForPackage returns null, controller falls back to a plain explicit
        // intent.
        return launch(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // already resumed and its views are laid out.
        return controller(type, intent).setup().get();
    }

    protected <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        // A null intent becomes an explicit intent with no action. Tests use this to open a screen
        // without the launcher, notification or other action paths.
        return Robolectric.buildActivity(type, intent == null ? new Intent(app, type) : intent);
    }

    /**
     * For example, format "LayoutHeader%02d" with number 5 looks up "LayoutHeader05" at runtime.
     * An unknown name gives 0, and findViewById then returns null.
     */
    protected int id(String format, int number) {
        return app.getResources().getIdentifier(String.format(format, number), "id", app.getPackageName());
    }

    protected boolean logged(String tag, String message) {
        // Only an exact message under the given tag counts; a substring does not match.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    // Times read from the real clock: equal within the few seconds that a test takes
    protected void assertAbout(long expected, long actual) {
        // The difference must be under 5000 ms in either direction.
        assertTrue(expected + " ~ " + actual, Math.abs(actual - expected) < 5000);
    }

    protected void idle(long millis) {
        // Moves the paused main looper's clock forward and runs every task due by then. idle(0)
        // runs only what is already due, such as posted work from a broadcast or click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // Every activity started since the last call, oldest first
    protected List<Intent> started() {
        List<Intent> intents = new ArrayList<Intent>();
        // getNextStartedActivity removes each intent as it returns it, so a second call right
        // after gives an empty list.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            intents.add(intent);
        }
        return intents;
    }

    protected Intent lastStarted() {
        List<Intent> intents = started();
        // Returns null when nothing has started since the last drain. It also drains the queue, so
        // two calls in a row cannot both see the same intent.
        return intents.isEmpty() ? null : intents.get(intents.size() - 1);
    }

    protected Dialog dialog() {
        // Returns the newest dialog, or null if none was shown. Two calls give the same object
        // when nothing new opened, which the tests check with assertSame.
        return ShadowDialog.getLatestDialog();
    }

    protected String dialogMessage() {
        // Assumes the newest dialog uses the app's layout with TextMessage. Otherwise this throws
        // NullPointerException.
        return ((TextView) dialog().findViewById(R.id.TextMessage)).getText().toString();
    }

    protected void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void stampAll(boolean value) {
        // Covers 29 creators of 10 stamps each, 290 cells, the same grid that the 0-based creator
        // and stamp indexes address in every test.
        for (int row = 0; row < 29; row++) {
            for (int col = 0; col < 10; col++) {
                stamps.setStamped(row, col, value);
            }
        }
    }
}
