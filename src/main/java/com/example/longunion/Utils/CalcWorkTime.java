/*
 * Computes leave and trip durations from time strings parsed with the formatter passed in. One
 * method compares two times. Another sums the overlap of the span with each weekday's 08:30–17:30
 * window and divides by a 9-hour day. A static helper gives the last second of a month. Invalid
 * input yields false or an empty string rather than an exception.
 */
package com.example.longunion.Utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间计算：比较两个时间，计算两个时间之间的工作日数（周一至周五 08:30–17:30）。
 */
public class CalcWorkTime {

    /**
     * 08:30 to 17:30 is exactly this length, so one full weekday inside the span counts as 1.0.
     */
    private static final long WORK_DAY_MILLIS = 9 * 60 * 60 * 1000L; //每个工作日 9 小时

    /**
     * Its pattern decides which strings parse; both public instance methods rely on it.
     */
    private SimpleDateFormat sdf;

    public CalcWorkTime(SimpleDateFormat sdf) {
        this.sdf = sdf;
    }

    //date1 晚于 date2 时返回true；任一无法解析时返回false
    public boolean isDateOneBigger(String date1, String date2) {
        try {
            // A parse failure or null input throws into the catch, so unparseable input counts as
            // not bigger. Equal times also give false.
            return sdf.parse(date1).getTime() > sdf.parse(date2).getTime();
        } catch (Exception e) {
            return false;
        }
    }

    //两个时间之间的工作日数（一位小数）；为空、无法解析或结束早于开始时返回""
    public String CalcWorkDay(String start, String end) {
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) return "";
        Date startDate;
        Date endDate;
        try {
            startDate = sdf.parse(start);
            endDate = sdf.parse(end);
        } catch (Exception e) {
            return "";
        }
        // The same start and end passes this check and gives "0.0".
        if (endDate.before(startDate)) return "";

        Calendar day = Calendar.getInstance();
        day.setTime(startDate);
        // The walk starts at midnight of the start day, so the first day's window is built from
        // that day even when start is after 08:30.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long total = 0;
        // Walks each calendar day up to the end's day, e.g. Friday 16:30 to Monday 10:30: Friday
        // adds 1 h (16:30–17:30), Saturday and Sunday are skipped, Monday adds 2 h (08:30–10:30),
        // giving 3 h in total.
        while (!day.getTime().after(endDate)) {
            int week = day.get(Calendar.DAY_OF_WEEK);
            if (week != Calendar.SATURDAY && week != Calendar.SUNDAY) {
                Calendar from = (Calendar) day.clone();
                from.set(Calendar.HOUR_OF_DAY, 8);
                from.set(Calendar.MINUTE, 30);
                Calendar to = (Calendar) day.clone();
                to.set(Calendar.HOUR_OF_DAY, 17);
                to.set(Calendar.MINUTE, 30);
                // Clipping the window to the span keeps partial first and last days; a day whose
                // clipped window is empty or reversed adds nothing.
                long begin = Math.max(from.getTimeInMillis(), startDate.getTime());
                long finish = Math.min(to.getTimeInMillis(), endDate.getTime());
                if (finish > begin) total += finish - begin;
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Locale.US keeps the decimal point a dot; the 3 h example gives 3/9 = 0.33…, shown as
        // "0.3".
        return String.format(Locale.US, "%.1f", (double) total / WORK_DAY_MILLIS);
    }

    //某月（1–12）最后一天的 23:59:59
    public static Date getSupportEndDayofMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, so the result has 0 milliseconds. The month is 1–12 and is
        // shifted to Calendar's 0-based month, e.g. month 2 in a leap year gives the 29th at
        // 23:59:59.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar.getTime();
    }
}
