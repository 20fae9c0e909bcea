package app.util;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Clock reading and the date and time texts of device records. A record's date is a day number
 * counted from 1970-01-01 and its time a number of seconds.
 */
public class TimeUtil {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** Milliseconds since 1970-01-01 UTC. */
    public static long now() {
        return System.currentTimeMillis();
    }

    /** Day number to "yyyy-MM-dd". */
    public static String formatDate(int day) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(day * DAY_MS);
        return String.format(Locale.US, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
    }

    /** Seconds to "HH:mm:ss"; the hours go past 23 for spans longer than a day. */
    public static String formatDuration(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** The local time of day now, as formatDuration writes it. */
    public static String currentTimeString() {
        Calendar c = Calendar.getInstance();
        return formatDuration(c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND));
    }

    /** Splits ms, counted from the start of baseYear (UTC), into local calendar fields. */
    public static DateFields breakDown(long ms, short baseYear) {
        Calendar base = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        base.clear();
        base.set(baseYear, Calendar.JANUARY, 1);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(base.getTimeInMillis() + ms);
        DateFields f = new DateFields();
        f.year = c.get(Calendar.YEAR);
        f.month = (byte) (c.get(Calendar.MONTH) + 1);
        f.day = (byte) c.get(Calendar.DAY_OF_MONTH);
        f.hour = (byte) c.get(Calendar.HOUR_OF_DAY);
        f.minute = (byte) c.get(Calendar.MINUTE);
        f.second = (byte) c.get(Calendar.SECOND);
        return f;
    }
}
