/*
 * Stateless helpers that share one Random. The date functions compare calendar days in the
 * device's current zone, not elapsed 24-hour spans.
 */
package com.common.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

/**
 * Numbers, names and dates the shell's parts compute.
 */
public class DensityUtils {

    private static final Random RANDOM = new Random();

    /** A random number from min to max, both included. */
    public static int randomInt(int min, int max) {
        // max - min + 1 must be positive. randomInt(1, 6) calls nextInt(6), which gives 0 to 5,
        // then adds 1. With max below min, nextInt throws IllegalArgumentException.
        return min + RANDOM.nextInt(max - min + 1);
    }

    /** The given name, or the app's label when none is given. */
    public static String resolveName(String name, Context context) {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        // loadLabel returns a CharSequence; String.valueOf turns it into a String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** Density-independent pixels in pixels, rounded. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String formatTime(long time, SimpleDateFormat format, TimeZone timeZone) {
        // Sets the zone on the caller's format object, so the change stays on it after the call.
        format.setTimeZone(timeZone);
        return format.format(new Date(time));
    }

    /** Calendar days from the day of start to the day of end, in the device's time zone. */
    public static int daysBetween(long start, long end) {
        return (int) (dayNumber(end) - dayNumber(start));
    }

    private static long dayNumber(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Offsets are taken at each instant separately, so a day shifted by daylight saving still
        // counts from local midnight, and floorDiv keeps times before 1970 on the right day.
        // Example: 23:00 and 01:00 the next local day give numbers one apart, so daysBetween is 1.
        long offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        return Math.floorDiv(time + offset, 86400000L);
    }
}
