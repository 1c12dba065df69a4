/*
 * Converts between date strings, calendar fields and Unix time in seconds, using the device's
 * default time zone throughout. Both parsers return 0 when parsing fails, the same value as the
 * epoch itself.
 */
package com.daltara.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UnixDateUtils {

    /**
     * Parses "MM/dd/yyyy" in the default locale, at midnight local time. Integer division by 1000
     * drops the milliseconds.
     */
    public static long getUnixDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        sdf.setTimeZone(getTimeZone());
        long unix = 0;
        try {
            unix = sdf.parse(date).getTime() / 1000;
        } catch (ParseException e) {
            LogHelper.d(UnixDateUtils.class.getName(), e.getMessage());
        }
        return unix;
    }

    public static long getUnixDate(String date, String format) {
        // Locale.US keeps month and day names in the format string parsing in English, whatever
        // the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        sdf.setTimeZone(getTimeZone());

        long timeInMillisSinceEpoch = 0;
        Date dateRes;

        try {
            dateRes = sdf.parse(date);
            timeInMillisSinceEpoch = dateRes.getTime();
            timeInMillisSinceEpoch = timeInMillisSinceEpoch / 1000;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeInMillisSinceEpoch;
    }

    /**
     * Only year, month and day are set, so the result keeps the current hour, minute and second
     * rather than midnight.
     */
    public static long getUnixTime(int year, int month, int day) {
        Calendar calendar = getCalendar(year, month, day);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * month is zero-based as Calendar defines it, so 0 means January and 11 means December.
     */
    public static Calendar getCalendar(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        return calendar;
    }

    public static TimeZone getTimeZone() {
        return Calendar.getInstance().getTimeZone();
    }

    /**
     * DateFormat formats a Number as milliseconds, so a value in seconds from getUnixDate must be
     * multiplied by 1000 first. The caller's format object has its time zone changed in place.
     */
    public static String convertUnixToDate(long unix, SimpleDateFormat format) {
        format.setTimeZone(UnixDateUtils.getTimeZone());
        return format.format(unix);
    }

}
