package com.norvaro.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Dates go to the server and the session as yyyy-MM-dd (a server date may carry a time part) and
 * are shown as dd-MM-yyyy.
 */
public class ConvertDate {

    private static final String YMD = "yyyy-MM-dd", DMY = "dd-MM-yyyy", YMDHms = "yyyy-MM-dd HH:mm:ss", YMDHmsS = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final Pattern YMD_START = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

    public static String getDateToYMD(Date date) {
        return format(YMD, date);
    }

    public static String getDateToDMY(Date date) {
        return format(DMY, date);
    }

    public static String getDateToYMDHms(Date date) {
        return format(YMDHms, date);
    }

    /** Parses the d-M-yyyy text callers build from a DatePicker, e.g. "5-3-2024", at 00:00. */
    public static Date getDateFromDMY(String date) {
        return parse(DMY, date);
    }

    /** Parses the yyyy-MM-dd start of a date at 00:00; a time part after it is ignored. */
    public static Date getDateFromYMD(String date) {
        return parse(YMD, date);
    }

    /** True when the date lies in the session's financial year (by day, bounds included). */
    public static boolean isValidDate(Context context, Date date) {
        // getCurrentDateFYR returns the same object only when the date is inside the year.
        return getCurrentDateFYR(context, date) == date;
    }

    /** The date moved into the financial year, as getCurrentDateFYR. Callers always pass "" as the third argument. */
    public static Date isValidDate(Context context, Date date, String s) {
        return getCurrentDateFYR(context, date);
    }

    /**
     * The date itself when it lies in the session's financial year, else the year's first or last
     * day. A bound the session doesn't hold as a date (e.g. before login) is not applied.
     */
    public static Date getCurrentDateFYR(Context context, Date date) {
        String day = getDateToYMD(date);
        String from = MySession.getFyrfrdt(context);
        String to = MySession.getFyrtodt(context);
        if (isYMD(from) && day.compareTo(from.substring(0, 10)) < 0) {
            return getDateFromYMD(from);
        }
        if (isYMD(to) && day.compareTo(to.substring(0, 10)) > 0) {
            return getDateFromYMD(to);
        }
        return date;
    }

    /**
     * yyyy-MM-dd, with or without a time part, becomes dd-MM-yyyy. null gives "". Anything else
     * comes back unchanged: Memo passes numbers and notes through here too.
     */
    public static String yyTOdd2(String date) {
        if (date == null) {
            return "";
        }
        if (!isYMD(date)) {
            return date;
        }
        return date.substring(8, 10) + "-" + date.substring(5, 7) + "-" + date.substring(0, 4);
    }

    /** As yyTOdd2, but throws for anything that isn't a yyyy-MM-dd date. */
    public static String yyTOdd(String date) throws ParseException {
        if (!isYMD(date)) {
            throw new ParseException("Not a yyyy-MM-dd date: " + date, 0);
        }
        return yyTOdd2(date);
    }

    public static Date yesterday() {
        return daysAgo(1);
    }

    public static Date last2Days() {
        return daysAgo(2);
    }

    public static Date lastWeek() {
        return daysAgo(7);
    }

    public static Date currentMonth() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    /** 1 January of this year, the calendar year as currentMonth is the calendar month. */
    public static Date currentYear() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_YEAR, 1);
        return c.getTime();
    }

    public static Date lastMonthFirstDate() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -1);
        return c.getTime();
    }

    public static Date lastMonthEndDate() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.DATE, -1);
        return c.getTime();
    }

    /** Today as yyyy-MM-dd; it also goes into PDF file names, so it has no ':'. */
    public static String getCurrendDateYMD2() {
        return getDateToYMD(new Date());
    }

    public static String getCurrendDateTime() {
        return format(YMDHmsS, new Date());
    }

    public static String getCurrendDateTime2() {
        return format(YMDHmsS, new Date());
    }

    private static Date daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        return c.getTime();
    }

    private static boolean isYMD(String date) {
        return YMD_START.matcher(date).lookingAt();
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Never null, because callers use the result unchecked: text that can't be parsed gives
     * 1 Jan 1970.
     */
    private static Date parse(String pattern, String date) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(date);
        } catch (ParseException | NullPointerException e) {
            return new Date(0);
        }
    }
}
