/*
 * Wraps one private SharedPreferences file with typed getters and setters for the app's counters,
 * timestamps, flags and per-cell stamp state. A single instance is built by init and returned by
 * getInstance, which returns null until init has run. Every write goes through apply, so the disk
 * write happens asynchronously while later reads in the same process already see the new value.
 * Stamp-grid entries are keyed by row and column, and per-creator flags by creator number, so each
 * pair gets its own key.
 */
package org.garvivo.android.kinnikustamp;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    /**
     * Replaced on each init call; a second init builds a new object whose firstLaunch is then
     * false.
     */
    private static AppPrefs instance;

    private final SharedPreferences prefs;
    private final boolean firstLaunch;

    private AppPrefs(Context context) {
        prefs = context.getSharedPreferences("kinnikustamp", Context.MODE_PRIVATE);
        // The flag is read before it is written, so firstLaunch is true only when this constructor
        // finds the key absent. Later constructions see true and report false.
        firstLaunch = !prefs.getBoolean("pref_launched", false);
        prefs.edit().putBoolean("pref_launched", true).apply();
    }

    public static void init(Context context) {
        instance = new AppPrefs(context);
    }

    public static AppPrefs getInstance() {
        return instance;
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private long getLong(String key) {
        // A long key that was never stored reads as 0, so every timestamp starts at 0.
        return prefs.getLong(key, 0);
    }

    private void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    private boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public boolean getStamped(int row, int col, boolean def) {
        // Example: row 2, col 3 gives the key pref_stamped_2_3. The underscore separator keeps
        // distinct pairs on distinct keys, so 1,23 and 12,3 do not collide.
        return getBoolean("pref_stamped_" + row + "_" + col, def);
    }

    public void setStamped(int row, int col, boolean val) {
        putBoolean("pref_stamped_" + row + "_" + col, val);
    }

    public long getTimestamp(int row, int col) {
        // Returns 0 for a cell whose timestamp key has never been written.
        return getLong("pref_timestamp_" + row + "_" + col);
    }

    public boolean isNewStamp(int creator) {
        return getBoolean("pref_new_stamp_" + creator, false);
    }

    public void setNewStamp(int creator, boolean val) {
        putBoolean("pref_new_stamp_" + creator, val);
    }

    public int getCounter() {
        return getInt("pref_counter", 0);
    }

    public void setCounter(int counter) {
        putInt("pref_counter", counter);
    }

    public int getStarCount() {
        // A fresh install starts at 5 stars, the full count that
        // NotificationHelper.scheduleGachaNotification checks against.
        return getInt("pref_star_count", 5);
    }

    public void setStarCount(int count) {
        putInt("pref_star_count", count);
    }

    public long getLastEnergyTime() {
        return getLong("pref_last_energy_time");
    }

    public void setLastEnergyTime(long time) {
        putLong("pref_last_energy_time", time);
    }

    public long getRechargeStart() {
        return getLong("pref_recharge_start");
    }

    /**
     * Stored as given; scheduleGachaNotification subtracts this value from the time at which the
     * stars become full.
     */
    public void setRechargeStart(long remainder) {
        putLong("pref_recharge_start", remainder);
    }

    public long getLastRewardTime() {
        return getLong("pref_last_reward_time");
    }

    public void setLastRewardTime(long time) {
        putLong("pref_last_reward_time", time);
    }

    public int getSavedTab() {
        return getInt("pref_saved_tab", 0);
    }

    public void setSavedTab(int tab) {
        putInt("pref_saved_tab", tab);
    }

    public long getSettingNewTime() {
        return getLong("pref_setting_new_time");
    }

    public void setSettingNewTime(long time) {
        putLong("pref_setting_new_time", time);
    }

    public int getProgressPercent() {
        return getInt("pref_progress_percent", 0);
    }

    public void setProgressPercent(int percent) {
        putInt("pref_progress_percent", percent);
    }

    public int getBonusDays() {
        return getInt("pref_bonus_days", 0);
    }

    public void setBonusDays(int days) {
        putInt("pref_bonus_days", days);
    }

    public boolean isFreePopVisible() {
        return getBoolean("pref_free_pop_visible", false);
    }

    public void setFreePopVisible(boolean visible) {
        putBoolean("pref_free_pop_visible", visible);
    }

    public boolean isGachaNotificationEnabled() {
        return getBoolean("pref_gacha_notification", false);
    }

    public void setGachaNotificationEnabled(boolean enabled) {
        putBoolean("pref_gacha_notification", enabled);
    }

    public boolean isSoundEffectEnabled() {
        // Sound effects are on by default when the key has never been set.
        return getBoolean("pref_sound_effect", true);
    }

    public void setSoundEffectEnabled(boolean enabled) {
        putBoolean("pref_sound_effect", enabled);
    }

    public boolean isReviewed() {
        return getBoolean("pref_reviewed", false);
    }

    public void setReviewed(boolean reviewed) {
        putBoolean("pref_reviewed", reviewed);
    }

    public boolean isAdEnabled() {
        // Defaults to true when the key is absent.
        return getBoolean("pref_ad_enabled", true);
    }

    public void setInstallReferrer(String referrer) {
        prefs.edit().putString("pref_install_referrer", referrer).apply();
    }
}
