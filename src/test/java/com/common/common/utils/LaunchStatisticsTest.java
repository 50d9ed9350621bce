/*
 * Checks under Robolectric how LaunchStatistics counts launches and days from values kept in
 * ActivityStack's shared ints, and how DensityUtils.daysBetween counts calendar dates rather than
 * 24-hour spans. The first test relies on the application start having already recorded one
 * launch, so its expected counts begin at 1.
 */
package com.common.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.common.common.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchStatisticsTest {

    @Test
    public void launchesAndDaysAreCounted() {
        Application app = RuntimeEnvironment.getApplication();
        LaunchStatistics stats = LaunchStatistics.getInstance();
        // the app's start recorded the first launch of this version and of day 1
        assertEquals(1, ActivityStack.getSharedInt("UpdateUserLauncherCount_2.2201", 0));
        assertTrue(stats.isFirstToday());
        stats.recordLaunch(app);
        assertEquals(2, stats.getLauncherCount());
        assertEquals(1, stats.getDaysSinceFirstPlay(app));

        long threeDaysAgo = System.currentTimeMillis() / 1000 - 3 * 86400;
        // The first-play time is stored in seconds; moving it three days back makes the count 4,
        // the three past days plus the current one.
        ActivityStack.setSharedInt("user_firstPlayTime", (int) threeDaysAgo);
        assertEquals(4, stats.getDaysSinceFirstPlay(app));
        stats.recordLaunch(app);
        // The next launch writes 1 under the key ending in 4, the day count just computed.
        assertEquals(1, ActivityStack.getSharedInt("UpdateUserLauncherCount_4", 0));

        // the publisher's signature is not in this project, so the install check fails
        assertFalse(stats.passesInstallChecks());
    }

    @Test
    public void daysBetweenCountsCalendarDays() {
        long lateEvening = 1_700_000_000_000L;
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.setTimeInMillis(lateEvening);
        day.set(java.util.Calendar.HOUR_OF_DAY, 23);
        day.set(java.util.Calendar.MINUTE, 0);
        long evening = day.getTimeInMillis();
        day.add(java.util.Calendar.HOUR_OF_DAY, 2);
        // 23:00 plus two hours lands on the next date, giving 1, while 3,000,000 ms (50 minutes)
        // after 23:00 stays on the same date, giving 0.
        assertEquals(1, DensityUtils.daysBetween(evening, day.getTimeInMillis()));
        assertEquals(0, DensityUtils.daysBetween(evening, evening + 3_000_000L));
    }
}
