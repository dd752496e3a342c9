/*
 * Keeps a set of four bonus stamps and a count of days in AppPrefs for the daily bonus alarm.
 * addBonusDay counts a day and picks stamps only when none are stored, so the same four wait until
 * markBonusShown clears them. A creator of -1 in slot 0 means no bonus is waiting.
 */
package org.garvivo.android.kinnikustamp;

import java.util.ArrayList;
import java.util.List;

// The 4 stamps waiting for the bonus push, and the days of bonus counted since it was last shown
public class StampBonusStore {

    public static List<StampManager.Stamp> getPendingBonus() {
        AppPrefs prefs = AppPrefs.getInstance();
        // Only slot 0 is checked, which works because storeBonus always writes all four slots
        // together.
        if (prefs.getInt("pref_bonus_creator_0", -1) == -1) {
            return null;
        }
        List<StampManager.Stamp> stamps = new ArrayList<StampManager.Stamp>();
        for (int i = 0; i < 4; i++) {
            stamps.add(StampManager.getInstance().newStamp(prefs.getInt("pref_bonus_creator_" + i, -1), prefs.getInt("pref_bonus_stamp_" + i, -1)));
        }
        return stamps;
    }

    // One firing of the daily bonus alarm; returns the days counted so far
    public static int addBonusDay() {
        AppPrefs prefs = AppPrefs.getInstance();
        // Each firing adds one; for example, two uncleared days become 3 on the next firing.
        int days = prefs.getBonusDays() + 1;
        prefs.setBonusDays(days);
        if (getPendingBonus() == null) {
            // If no choices come back, the day is still counted and getPendingBonus keeps
            // returning null.
            List<StampManager.Stamp> choices = StampManager.getInstance().getRandomChoices();
            if (choices != null) {
                storeBonus(choices);
            }
        }
        return days;
    }

    public static void markBonusShown(int days) {
        AppPrefs prefs = AppPrefs.getInstance();
        // Subtracts only the days that were shown, so days added since the caller read the count
        // survive, and the result never goes below 0. Example: 5 stored and 3 shown leaves 2.
        prefs.setBonusDays(Math.max(0, prefs.getBonusDays() - days));
        storeBonus(null);
    }

    private static void storeBonus(List<StampManager.Stamp> stamps) {
        AppPrefs prefs = AppPrefs.getInstance();
        for (int i = 0; i < 4; i++) {
            // A null list writes -1 into every slot; a non-null list must hold at least four
            // stamps.
            prefs.putInt("pref_bonus_creator_" + i, stamps == null ? -1 : stamps.get(i).creator);
            prefs.putInt("pref_bonus_stamp_" + i, stamps == null ? -1 : stamps.get(i).stamp);
        }
    }
}
