/*
 * Turns a length of time in milliseconds into text by taking off whole weeks, then days, hours,
 * minutes and seconds, and appending each non-zero unit with its plural-aware resource word. For
 * example, 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second, and any leftover milliseconds
 * are dropped.
 */
package app.util;

import android.content.res.Resources;

import app.res.ResourceIdGroupD;

public abstract class DurationFormatter
{
    public static String formatDuration(Resources res, long duration)
    {
        String value = "";
        Long time = duration;

        Long weeks = 0L;
        Long days = 0L;
        Long hrs = 0L;
        Long mins = 0L;
        Long secs = 0L;


        // The largest unit, 604800000 ms, still fits in an int, so these int products do not
        // overflow before they are widened to long.
        weeks = (long) time / (1000 * 60 * 60 * 24 * 7);
        time -= weeks * (1000 * 60 * 60 * 24 * 7);
        days = (long) time / (1000 * 60 * 60 * 24);
        time -= days * (1000 * 60 * 60 * 24);
        hrs = (long) time / (1000 * 60 * 60);
        time -= hrs * (1000 * 60 * 60);
        mins = (long) time / (1000 * 60);
        time -= mins * (1000 * 60);
        secs = (long) time / (1000);

        // Each part starts with a space, so a non-empty result has a leading space; zero, negative
        // or sub-second input gives an empty string.
        if (weeks > 0)
            value += " " + weeks.toString() + " " + res.getQuantityString(ResourceIdGroupD.weekPluralId, weeks.intValue());
        if (days > 0)
            value += " " + days.toString() + " " + res.getQuantityString(ResourceIdGroupD.dayPluralId, days.intValue());

        if (hrs > 0)
            value += " " + hrs.toString() + " " + res.getQuantityString(ResourceIdGroupD.hourPluralId, hrs.intValue());

        if (mins > 0)
            value += " " + mins.toString() + " " + res.getQuantityString(ResourceIdGroupD.minutePluralId, mins.intValue());

        if (secs > 0)
            value += " " + secs.toString() + " " + res.getQuantityString(ResourceIdGroupD.secondPluralId, secs.intValue());
        return value;
    }
}
