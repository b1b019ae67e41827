/*
 * Converts between date-time text, Date objects and epoch milliseconds, using one shared
 * English-locale SimpleDateFormat and a choice of patterns. Parsing returns a caller-supplied
 * fallback on failure. Formatting can be forced into GMT by swapping the formatter's time zone
 * around the call and then restoring it. getDateDiffInMinutes parses or takes two instants and
 * returns the whole minutes between them.
 */
package io.alvarix.signage.usb.misc.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    private static final String DEFAULT_TIME = "----/--/-- --/--/--";

    public enum Pattern {
        PATTERN_1("yyyy-MM-dd HH:mm:ss"),
        PATTERN_2("yyyy.MM.dd HH:mm:ss"),
        PATTERN_3("MMM dd, yyyy"),
        PATTERN_4("yyyy-MM-dd"),
        PATTERN_5("MMM dd, yyyy"),
        PATTERN_6("HH:mm:ss"),
        PATTERN_7("MMM dd, yyyy HH:mm:ss (z)"),
        DEFAULT("MMM dd, yyyy HH:mm:ss");

        private String pattern;

        Pattern(String pattern) {
            this.pattern = pattern;
        }
    }

    /**
     * One formatter is reused by every method; each call first sets its pattern, which persists
     * for later calls. The methods that use it are synchronized, so one call runs at a time.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat(Pattern.DEFAULT.pattern, Locale.ENGLISH);

    public static long getMillis(String datetime, Pattern pattern) {
        return getMillis(datetime, pattern, -1);
    }

    /**
     * Returns defaultTime, which is -1 in the two-argument form, when the text does not parse.
     */
    public static long getMillis(String datetime, Pattern pattern, long defaultTime) {
        long time = defaultTime;
        Date date = getDate(datetime, pattern);
        if (date != null) {
            time = date.getTime();
        }
        return time;
    }

    public static Date getDate(String datetime, Pattern pattern) {
        return getDate(datetime, pattern, null);
    }

    public static synchronized Date getDate(String datetime, Pattern pattern, Date defaultDate) {
        Date date = defaultDate;
        SDF.applyPattern(pattern.pattern);
        try {
            // Parsing starts at the beginning of the text, and characters left over after a full
            // match are ignored.
            date = SDF.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static synchronized String getMillisAsText(long millis, Pattern pattern) {
        SDF.applyPattern(pattern.pattern);
        return SDF.format(millis);
    }

    public static synchronized String getMillisAsGmtText(long millis, Pattern pattern) {
        TimeZone defaultTimeZone = SDF.getTimeZone();
        // Calls getMillisAsText while holding this class's lock, which is re-entrant, so the
        // pattern and the GMT zone stay in place for that call.
        SDF.setTimeZone(TimeZone.getTimeZone("GMT"));
        String dateTimeInGMT = getMillisAsText(millis, pattern);
        // Restores the previous zone so that later non-GMT calls format in that zone again.
        SDF.setTimeZone(defaultTimeZone);

        return dateTimeInGMT;
    }

    public static synchronized String getDateAsText(Date date, Pattern pattern) {
        SDF.applyPattern(pattern.pattern);
        return SDF.format(date);
    }

    public static synchronized String getDateAsGmtText(Date date, Pattern pattern) {
        TimeZone defaultTimeZone = SDF.getTimeZone();
        SDF.setTimeZone(TimeZone.getTimeZone("GMT"));
        String dateTimeInGMT = getDateAsText(date, pattern);
        SDF.setTimeZone(defaultTimeZone);

        return dateTimeInGMT;
    }

    public static long getDateDiffInMinutes(String startTimeText, String endTimeText) {
        // Unparseable text falls back to the current time, so one bad value yields roughly the
        // minutes between now and the other time.
        Date startDate = getDate(startTimeText, Pattern.DEFAULT, Calendar.getInstance().getTime());
        Date endDate = getDate(endTimeText, Pattern.DEFAULT, Calendar.getInstance().getTime());
        return getDateDiffInMinutes(startDate, endDate);
    }

    public static long getDateDiffInMinutes(Date startDate, Date endDate) {
        if (startDate == null) {
            return 0;
        }
        if (endDate == null) {
            return 0;
        }

        // Negative when the end is earlier than the start.
        long diff = endDate.getTime() - startDate.getTime();

        long diffSeconds = diff / 1000 % 60;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);

        long diffInMinutes = 0;

        // Rebuilding from days, hours and minutes equals diff divided by 60,000, truncated toward
        // zero; the seconds term is always under 60, so it adds 0. Example: 5,430,000 ms is 1
        // hour, 30 minutes and 30 seconds, giving 90.
        diffInMinutes += diffDays * 24 * 60;
        diffInMinutes += diffHours * 60;
        diffInMinutes += diffMinutes;
        diffInMinutes += diffSeconds / 60;

        return diffInMinutes;
    }

    public static String getCurrentTimeAsText() {
        return getCurrentTimeAsText(Pattern.DEFAULT);
    }

    public static String getCurrentTimeAsText(Pattern pattern) {
        return getMillisAsText(System.currentTimeMillis(), pattern);
    }

    public static String getDeviceTimeInGMT() {
        // Produces GMT text in yyyy-MM-dd HH:mm:ss form.
        return getMillisAsGmtText(System.currentTimeMillis(), Pattern.PATTERN_1);
    }
}
