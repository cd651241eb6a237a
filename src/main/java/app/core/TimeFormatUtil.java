/*
 * Formats times, dates and durations, and sorts timestamps into relative buckets (last week, this
 * week, last month, this year, last year) for display. Resources, locale, labels, formatters, the
 * 24-hour flag and each bucket's bounds are cached in static fields and filled on first use. A
 * range value of 0 means not yet computed. Bounds are taken from the clock when first computed and
 * stay fixed until reset() clears every cache. formatTimestamp loads resources from the caller's
 * Context, while the other methods fall back to the app-wide context through cachedLocale().
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import app.resources.ResourceIds3;
import util.AppContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class TimeFormatUtil {
    private static Resources resources;
    private static Locale locale;
    private static String lastWeekLabel;
    private static String thisWeekLabel;
    private static String lastMonthLabel;
    private static String thisYearLabel;
    private static String lastYearLabel;
    /**
     * Range bounds here are epoch ms; each range is computed once and then reused.
     */
    private static long thisYearStart;
    private static long thisYearEnd;
    private static long lastWeekStart;
    private static long lastWeekEnd;
    private static long thisWeekStart;
    private static long thisWeekEnd;
    private static long lastMonthStart;
    private static long lastMonthEnd;
    private static long lastYearStart;
    private static long lastYearEnd;
    private static long reservedStamp;
    private static long reservedStampTwo;
    private static SimpleDateFormat timeFormat;
    private static SimpleDateFormat dateFormat;
    /**
     * Three states: -1 not read yet, 1 for 24-hour, 0 for 12-hour.
     */
    private static int is24Hour = -1;

    /** True for digits outside the ASCII range '0'..'9'. */
    private static boolean isNonAsciiDigit(char ch) {
        return Character.isDigit(ch) && (ch < '0' || ch > '9');
    }

    public static String formatDate(long time) {
        Locale dateLocale = cachedLocale();
        // cachedLocale() has already loaded resources, which getString needs; the formatter is
        // built once and reused.
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat(resources.getString(ResourceIds3.datePattern), dateLocale);
        }
        return dateFormat.format(Long.valueOf(time));
    }

    public static String formatTimestamp(Context context, long value) {
        if (resources == null) {
            resources = context.getResources();
        }
        if (locale == null) {
            locale = resources.getConfiguration().locale;
        }
        // Only missing ranges are computed; each update fills both bounds of its range.
        if (lastWeekStart == 0 || lastWeekEnd == 0) {
            updateLastWeekRange(locale);
        }
        if (thisWeekStart == 0 || thisWeekEnd == 0) {
            updateThisWeekRange(locale);
        }
        if (lastMonthStart == 0 || lastMonthEnd == 0) {
            updateLastMonthRange(locale);
        }
        if (thisYearStart == 0) {
            updateThisYearRange(locale);
        }
        if (lastYearStart == 0 || lastYearEnd == 0) {
            updateLastYearRange(locale);
        }
        if (timeFormat == null) {
            timeFormat = new SimpleDateFormat(resources.getString(ResourceIds3.timestampPattern), locale);
        }
        if (lastWeekLabel == null) {
            lastWeekLabel = resources.getString(ResourceIds3.lastWeek);
        }
        if (thisWeekLabel == null) {
            thisWeekLabel = resources.getString(ResourceIds3.thisWeek);
        }
        if (lastMonthLabel == null) {
            lastMonthLabel = resources.getString(ResourceIds3.lastMonth);
        }
        if (thisYearLabel == null) {
            thisYearLabel = resources.getString(ResourceIds3.thisYear);
        }
        if (lastYearLabel == null) {
            lastYearLabel = resources.getString(ResourceIds3.lastYear);
        }
        // Tested in this order, so the first match wins: a time in both last week and last month
        // gets the last-week label.
        if (lastWeekStart < value && value < lastWeekEnd) {
            return lastWeekLabel;
        } else if (thisWeekStart < value && value < thisWeekEnd) {
            return thisWeekLabel;
        } else if (lastMonthStart < value && value < lastMonthEnd) {
            return lastMonthLabel;
        } else if (value > thisYearStart) {
            return thisYearLabel;
        } else if (lastYearStart < value && value < lastYearEnd) {
            return lastYearLabel;
        } else {
            // Times before last year fall through to the full timestamp pattern.
            return timeFormat.format(Long.valueOf(value));
        }
    }

    public static String formatWithPattern(long time, String pattern) {
        // A new formatter is built on each call so any pattern can be passed; a malformed pattern
        // throws from the SimpleDateFormat constructor.
        return new SimpleDateFormat(pattern, cachedLocale()).format(Long.valueOf(time));
    }

    /** Formats a duration as [HH:]MM:SS; durations under one second give "00:01". */
    public static String formatDuration(long millis) {
        // Whole seconds, truncated; the int cast wraps for durations beyond Integer.MAX_VALUE
        // seconds.
        int seconds = (int) (millis / 1000L);
        int hours = 0;
        int minutes;
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds %= 60;
        } else {
            minutes = 0;
        }
        if (minutes >= 60) {
            hours = minutes / 60;
            minutes %= 60;
        }
        String result;
        // Hours are padded to two digits; 100 or more print in full.
        if (hours > 0) {
            if (hours < 10) {
                result = "0" + hours;
            } else {
                result = "" + hours;
            }
        } else {
            result = null;
        }
        if (minutes > 0) {
            if (result != null) {
                if (minutes < 10) {
                    result = result + ":0" + minutes;
                } else {
                    result = result + ":" + minutes;
                }
            } else if (minutes < 10) {
                result = "0" + minutes;
            } else {
                result = "" + minutes;
            }
        } else if (result != null) {
            result = result + ":00";
        }
        // Example: 3,725,000 ms gives 1 h, 2 min, 5 s and "01:02:05". 45,000 ms has no hours or
        // minutes, so this branch gives "00:45".
        if (seconds > 0) {
            if (result != null) {
                if (seconds < 10) {
                    result = result + ":0" + seconds;
                } else {
                    result = result + ":" + seconds;
                }
            } else if (seconds < 10) {
                result = "00:0" + seconds;
            } else {
                result = "00:" + seconds;
            }
        } else if (result != null) {
            result = result + ":00";
        }
        // Negative durations also land here, since their seconds stay below zero and skip every
        // branch.
        if (result == null) {
            return "00:01";
        }
        return result;
    }

    public static String formatTime(long time) {
        // Example: 13:05 prints "13:05" with the 24-hour setting, otherwise "01:05" followed by
        // the locale's am/pm marker.
        String pattern = is24HourFormat() ? "HH:mm" : "hh:mm aa";
        return new SimpleDateFormat(pattern, cachedLocale()).format(Long.valueOf(time));
    }

    /**
     * Field numbers are java.util.Calendar constants: 1 YEAR, 2 MONTH, 5 DAY_OF_MONTH, 7
     * DAY_OF_WEEK, 11 HOUR_OF_DAY, 12 MINUTE, 13 SECOND, 14 MILLISECOND.
     */
    public static void updateLastMonthRange(Locale calendarLocale) {
        Calendar instance = Calendar.getInstance(calendarLocale);
        instance.setTimeInMillis(System.currentTimeMillis());
        instance.set(5, 1);
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        // Both bounds sit at 00:00:00.001 and callers compare strictly. A time counts when it is
        // after that instant on the previous month's 1st and before it on this month's 1st.
        instance.set(14, 1);
        lastMonthEnd = instance.getTimeInMillis();
        int currentMonth = instance.get(2);
        int previousMonth = 11;
        // January wraps: with month 0 the year drops by one and the month becomes 11, so in
        // January the range covers December of the previous year.
        if (currentMonth == 0) {
            instance.set(1, instance.get(1) - 1);
        } else {
            previousMonth = currentMonth - 1;
        }
        instance.set(2, previousMonth);
        lastMonthStart = instance.getTimeInMillis();
    }

    public static void updateLastWeekRange(Locale calendarLocale) {
        Calendar instance = Calendar.getInstance(calendarLocale);
        instance.set(11, 0);
        instance.clear(12);
        instance.clear(13);
        instance.clear(14);
        // Midnight on the locale's first day of the current week. Last week is the 604,800,000 ms
        // (7 days) before it.
        instance.set(7, instance.getFirstDayOfWeek());
        long timeInMillis = instance.getTimeInMillis();
        lastWeekEnd = timeInMillis;
        lastWeekStart = timeInMillis - 604800000;
    }

    public static void updateLastYearRange(Locale calendarLocale) {
        Calendar instance = Calendar.getInstance(calendarLocale);
        instance.setTimeInMillis(System.currentTimeMillis());
        instance.set(2, 0);
        instance.set(5, 1);
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        instance.set(14, 1);
        // Ends at this year's Jan 1 00:00:00.001 and starts at the same instant one year earlier.
        lastYearEnd = instance.getTimeInMillis();
        instance.set(1, instance.get(1) - 1);
        lastYearStart = instance.getTimeInMillis();
    }

    public static void updateThisWeekRange(Locale calendarLocale) {
        Calendar instance = Calendar.getInstance(calendarLocale);
        instance.set(11, 0);
        instance.clear(12);
        instance.clear(13);
        instance.clear(14);
        instance.set(7, instance.getFirstDayOfWeek());
        long timeInMillis = instance.getTimeInMillis();
        thisWeekStart = timeInMillis;
        // This week starts where last week ends and spans the next 7 days.
        thisWeekEnd = timeInMillis + 604800000;
    }

    public static void updateThisYearRange(Locale calendarLocale) {
        Calendar instance = Calendar.getInstance(calendarLocale);
        instance.setTimeInMillis(System.currentTimeMillis());
        instance.set(2, 0);
        instance.set(5, 1);
        instance.set(11, 0);
        instance.set(12, 0);
        instance.set(13, 0);
        instance.set(14, 1);
        // The year spans Jan 1 00:00:00.001 to Dec 31 23:59:59.999. formatTimestamp uses only the
        // start; isInThisYear uses both.
        thisYearStart = instance.getTimeInMillis();
        instance.set(2, 11);
        instance.set(5, 31);
        instance.set(11, 23);
        instance.set(12, 59);
        instance.set(13, 59);
        instance.set(14, 999);
        thisYearEnd = instance.getTimeInMillis();
    }

    public static boolean is24HourFormat() {
        if (is24Hour == -1) {
            // The system 12/24-hour setting is read once from the app context; reset() makes it
            // read again.
            is24Hour = DateFormat.is24HourFormat(AppContext.getInstance().getContext()) ? 1 : 0;
        }
        return is24Hour == 1;
    }

    /**
     * The locale cached by an earlier formatting call. The app's resources and their locale are
     * read and cached when none are yet.
     */
    private static Locale cachedLocale() {
        if (resources == null) {
            resources = AppContext.getInstance().getContext().getResources();
        }
        if (locale == null) {
            locale = resources.getConfiguration().locale;
        }
        return locale;
    }

    public static boolean isAfterLastYearStart(long time) {
        if (lastYearStart == 0) {
            updateLastYearRange(cachedLocale());
        }
        // True for any time after last year's start, this year and later included.
        return lastYearStart < time;
    }

    public static boolean isInLastMonth(long time) {
        if (lastMonthStart == 0 || lastMonthEnd == 0) {
            updateLastMonthRange(cachedLocale());
        }
        return lastMonthStart < time && time < lastMonthEnd;
    }

    public static boolean isInLastWeek(long time) {
        if (lastWeekStart == 0 || lastWeekEnd == 0) {
            updateLastWeekRange(cachedLocale());
        }
        return lastWeekStart < time && time < lastWeekEnd;
    }

    public static boolean isInLastYear(long time) {
        if (lastYearStart == 0 || lastYearEnd == 0) {
            updateLastYearRange(cachedLocale());
        }
        return lastYearStart < time && time < lastYearEnd;
    }

    public static boolean isInThisYear(long time) {
        // Only the start is tested for 0 because updateThisYearRange sets both bounds together.
        if (thisYearStart == 0) {
            updateThisYearRange(cachedLocale());
        }
        return time > thisYearStart && time < thisYearEnd;
    }

    /**
     * Clears the caches so the next call reloads resources, locale, labels, formatters and the
     * 24-hour flag. It also forces the week, month, this-year and last-year ranges to be recomputed.
     */
    public static void reset() {
        resources = null;
        locale = null;
        lastWeekLabel = null;
        thisWeekLabel = null;
        thisYearLabel = null;
        lastYearLabel = null;

        lastMonthLabel = null;
        lastWeekStart = 0;
        lastWeekEnd = 0;
        thisWeekStart = 0;
        thisWeekEnd = 0;
        lastMonthStart = 0;
        lastMonthEnd = 0;
        reservedStamp = 0;
        reservedStampTwo = 0;
        lastYearStart = 0;
        lastYearEnd = 0;
        thisYearStart = 0;
        thisYearEnd = 0;
        timeFormat = null;
        dateFormat = null;
        is24Hour = -1;
    }

    /**
     * Example: an Arabic-Indic three becomes "3". ASCII digits and other characters are copied
     * unchanged, and null or empty input is returned as is.
     */
    public static String toAsciiDigits(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < text.length(); index++) {
            char charAt = text.charAt(index);
            if (isNonAsciiDigit(charAt)) {
                int numericValue = Character.getNumericValue(charAt);
                // A digit with no non-negative numeric value is dropped from the output.
                if (numericValue >= 0) {
                    builder.append(numericValue);
                }
            } else {
                builder.append(charAt);
            }
        }
        return builder.toString();
    }
}
