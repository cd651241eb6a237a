/*
 * Turns millisecond timestamps into display strings and parses EXIF-style date text into Date
 * objects. The constructor fixes the bounds of today, yesterday and the current year from the
 * clock once, so an instance kept past midnight or a new year keeps the old bounds.
 * formatTimestamp chooses between the localized today and yesterday labels and several date
 * patterns, driven by the static GalleryConstants.dateViewType. Each SimpleDateFormat is built on
 * first use and then reused by the instance.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;

import app.filepaths.Constants;
import app.resources.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
    private final Resources resources;
    private final String todayLabel;
    private final long todayStart;
    private final long tomorrowStart;
    private final String yesterdayLabel;
    private final long yesterdayStart;
    private final long yearStart;
    private final long yearEnd;

    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat monthDayFormat;
    private SimpleDateFormat yearMonthFormat;
    private SimpleDateFormat parseFormat;
    private SimpleDateFormat parseMillisFormat;

    public DateFormatter(Context context) {
        resources = context.getResources();
        todayLabel = resources.getString(R.string.today);
        todayStart = getTodayStart();
        // Each day is taken as exactly 24 hours; 24 * 3600 * 1000 = 86,400,000 still fits in an
        // int.
        tomorrowStart = todayStart + 24 * 3600 * 1000;
        yesterdayLabel = resources.getString(R.string.yesterday);
        yesterdayStart = todayStart - 24 * 3600 * 1000;
        yearStart = getYearStartMillis(resources.getConfiguration().locale);
        yearEnd = getYearEndMillis(resources.getConfiguration().locale);
    }

    public static long getTodayStart() {
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        int initHour = date.getHours();
        // Seconds since local midnight, read through Date's deprecated getters; at 14:30:15 this
        // is 50,400 + 1,800 + 15 = 52,215, so 52,215,000 ms are subtracted.
        initHour = initHour * 3600 + date.getMinutes() * 60 + date.getSeconds();
        return currentTime - initHour * 1000;
    }

    private static long getYearEndMillis(Locale locale) {
        Calendar calendar = Calendar.getInstance(locale);
        // Keeps the current year from the clock and moves to its last millisecond, 23:59:59.999 on
        // 31 December.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 31);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    public static long getYearStartMillis(Locale locale) {
        Calendar calendar = Calendar.getInstance(locale);
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 1);
        return calendar.getTimeInMillis();
    }

    public Date parseExifDateTime(String dateTimeString) {
        if (parseFormat == null) {
            parseFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ENGLISH);
        }

        try {
            // parse reads from the start of the text and may stop before its end, so a trailing
            // millisecond part is ignored; null or unparseable input throws, and that is turned
            // into a null result.
            Date date = parseFormat.parse(dateTimeString);
            return date;
        } catch (Exception e) {
            return null;
        }
    }

    public String formatDateTime(long dateTimeInMillis) {
        return formatTimestamp(dateTimeInMillis, true);
    }

    public String formatTimestamp(long timeInMillis, boolean useRelativeTerms) {
        // The labels are tried whenever relative terms are off, or when the view type is relative;
        // the bounds are exclusive, so a time exactly at todayStart gets neither label.
        if (!useRelativeTerms || GalleryConstants.dateViewType == GalleryConstants.dateViewTypeRelative) {
            if (timeInMillis > todayStart && timeInMillis < tomorrowStart) {
                return todayLabel;
            }
            if (timeInMillis > yesterdayStart && timeInMillis < todayStart) {
                return yesterdayLabel;
            }
        }

        boolean displayInCurrentYear = false;

        // Only the short view type together with relative terms turns on displayInCurrentYear.
        boolean wantsCurrentYear = GalleryConstants.dateViewType == GalleryConstants.dateViewTypeShort && useRelativeTerms;

        if (wantsCurrentYear) {
            displayInCurrentYear = true;
        }

        // The pattern is chosen on the first call and kept, so a later change of view type or
        // useRelativeTerms does not change it for this instance.
        if (dateFormat == null) {
            if (GalleryConstants.dateViewType == GalleryConstants.dateViewTypeNoYear) {
                dateFormat = new SimpleDateFormat(
                        resources.getString(R.string.full_date_format_no_year), resources.getConfiguration().locale);
            } else if (displayInCurrentYear) {
                dateFormat = new SimpleDateFormat(
                        resources.getString(R.string.full_date_format_short), resources.getConfiguration().locale);
            } else {
                dateFormat = new SimpleDateFormat(
                        resources.getString(R.string.full_date_format), resources.getConfiguration().locale);
            }
        }

        // With displayInCurrentYear, times outside the current year go to formatMonthDay; without
        // it, times inside the year go to formatTime; all other cases use dateFormat. Example:
        // short view, relative terms, a time from an earlier year goes to formatMonthDay.
        if (displayInCurrentYear && (timeInMillis < yearStart || timeInMillis > yearEnd)) {
            return formatMonthDay(timeInMillis);
        }

        if (!displayInCurrentYear && (timeInMillis >= yearStart && timeInMillis <= yearEnd)) {
            return formatTime(timeInMillis);
        }

        return dateFormat.format(timeInMillis);
    }

    public String formatMonthDay(long timeInMillis) {
        if (monthDayFormat == null) {
            monthDayFormat = new SimpleDateFormat(
                    resources.getString(R.string.week_day_month_day_format_short),
                    resources.getConfiguration().locale);
        }
        return monthDayFormat.format(timeInMillis);
    }

    public String formatTime(long timeInMillis) {
        if (timeFormat == null) {
            timeFormat = new SimpleDateFormat(
                    resources.getString(R.string.current_year_date_format), resources.getConfiguration().locale);
        }
        return timeFormat.format(timeInMillis);
    }

    public String formatYearMonth(long timeInMillis) {
        if (yearMonthFormat == null) {
            yearMonthFormat = new SimpleDateFormat("yyyy.MM", resources.getConfiguration().locale);
        }
        return yearMonthFormat.format(timeInMillis);
    }

    public Date parseExifDateTimeMillis(String dateTimeString) {
        if (parseMillisFormat == null) {
            // Needs a dot and a millisecond field after the seconds, so text that ends at the
            // seconds fails to parse and yields null.
            parseMillisFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss.SSS", Locale.ENGLISH);
        }

        try {
            Date date = parseMillisFormat.parse(dateTimeString);
            return date;
        } catch (Exception e) {
            return null;
        }
    }
}
