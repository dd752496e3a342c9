/*
 * Tests StampManager's rules on the fresh state from the base class: the weighted random draw (a
 * private method, reached by reflection), the rule that gives an uncollected stamp after ten
 * misses in a row, the order and storage of the send history, and the four-choice pick.
 */
package org.garvivo.android.kinnikustamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class StampManagerTest extends AppTestBase {

    @Test
    public void weightedDrawGivesEveryBucketAndMissesAboveTheLast() throws Exception {
        Method draw = StampManager.class.getDeclaredMethod("randomStamp");
        draw.setAccessible(true);
        Set<Integer> seen = new HashSet<Integer>();
        int misses = 0;
        // The draw is random, so the test passes only with high probability. 20000 tries give each
        // drawable stamp many chances to appear.
        for (int i = 0; i < 20000; i++) {
            StampManager.Stamp stamp = (StampManager.Stamp) draw.invoke(stamps);
            if (stamp == null) {
                misses++;
            } else {
                // The draw never returns stamp indexes 0 to 2. These are the three each creator
                // starts with.
                assertTrue(stamp.stamp >= 3);
                seen.add(stamp.creator * 10 + stamp.stamp);
            }
        }
        // 29 creators times 7 drawable stamps (indexes 3 to 9) gives 203 distinct keys of the form
        // creator*10+stamp.
        assertEquals(29 * 7, seen.size());
        // rolls 2031 to 2329 of 2330 miss: about 12.8%
        assertTrue(String.valueOf(misses), misses > 2000 && misses < 3200);
    }

    @Test
    public void afterTenMissesInARowAnUncollectedStampIsGiven() {
        stampAll(true);
        stamps.setStamped(5, 0, false);  // never drawn: only the eleventh try gives it
        for (int i = 0; i < 10; i++) {
            // The only uncollected stamp has index 0, which the draw never gives, so the first ten
            // tries all miss and return null.
            assertNull(stamps.pickNextStamp());
        }
        StampManager.Stamp stamp = stamps.pickNextStamp();
        assertEquals(5, stamp.creator);
        assertEquals(0, stamp.stamp);
        // The counter goes back to 0 once the forced stamp is given.
        assertEquals(0, prefs.getCounter());
    }

    @Test
    public void recordHistoryPutsTheSentStampFirstOnceAndSurvivesLoad() throws Exception {
        stamps.recordHistory(0, 1);
        stamps.recordHistory(2, 3);
        // Sending (0,1) again moves it to the front without adding a copy. The list stays at two
        // entries: (0,1), then (2,3).
        stamps.recordHistory(0, 1);
        // Reloading from storage proves that the order and the lack of duplicates were saved, not
        // just kept in memory.
        restartProcess();
        List<StampManager.Stamp> history = stamps.getHistory();
        assertEquals(2, history.size());
        assertEquals(0, history.get(0).creator);
        assertEquals(1, history.get(0).stamp);
        assertEquals(2, history.get(1).creator);
        assertEquals(3, history.get(1).stamp);
    }

    @Test
    public void randomChoicesNeedFourUncollectedStamps() {
        stampAll(true);
        for (int col = 0; col < 3; col++) {
            stamps.setStamped(7, col, false);
        }
        // Three uncollected stamps are too few, so there is no choice set.
        assertNull(stamps.getRandomChoices());

        stamps.setStamped(7, 3, false);
        Set<Integer> chosen = new HashSet<Integer>();
        for (StampManager.Stamp stamp : stamps.getRandomChoices()) {
            assertEquals(7, stamp.creator);
            assertTrue(stamp.stamp < 4);
            chosen.add(stamp.stamp);
        }
        // Four distinct stamps, all from creator 7's four uncollected ones, so each of them is
        // offered exactly once.
        assertEquals(4, chosen.size());
    }
}
