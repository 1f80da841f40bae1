// Stands in for the shared library: date arithmetic, parsing and formatting.
package com.crm.rely.backend.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    public static final String DATE = "yyyy-MM-dd";
    public static final String TIME = "yyyy-MM-dd HH:mm:ss";

    public static String format(String pattern, Date date) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static String formatDate(Date date) {
        return format(DATE, date);
    }

    public static String formatTime() {
        return formatTime(new Date());
    }

    public static String formatTime(Date date) {
        return format(TIME, date);
    }

    public static Date parse(String pattern, String text) {
        try {
            return text == null ? null : new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    public static Date parseDate(String text) {
        return parse(DATE, text);
    }

    public static Date parseTime(String text) {
        return parse(TIME, text);
    }

    /**
     * Today at 00:00.
     */
    public static Date parseDate() {
        return getPureDate(new Date());
    }

    /**
     * The day of the date, at 00:00.
     */
    public static Date parseDate(Date date) {
        return getPureDate(date);
    }

    /**
     * The day so many days from the date, at 00:00.
     */
    public static Date parseDate(Date date, int days) {
        return getPureDate(addDate(date, days));
    }

    public static Date getPureDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date addDate(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date addMonth(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    public static Date operationDay(Date date, int days) {
        return addDate(date, days);
    }

    /**
     * Now, moved by so many days.
     */
    public static Date operationDay(int days) {
        return addDate(new Date(), days);
    }

    /**
     * Now, moved by so many months.
     */
    public static Date operationMoth(int months) {
        return addMonth(new Date(), months);
    }

    /**
     * The first day of the date's month, at 00:00.
     */
    public static Date getMonthStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getPureDate(date));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * The last moment of the date's month.
     */
    public static Date getMonthEnd(Date date) {
        return new Date(addMonth(getMonthStart(date), 1).getTime() - 1);
    }

    private static Date add(Date date, int field, int amount) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }
}
