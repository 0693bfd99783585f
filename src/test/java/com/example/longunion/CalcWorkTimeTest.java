package com.example.longunion;

import com.example.longunion.Utils.CalcWorkTime;

import org.junit.Test;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CalcWorkTimeTest {
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final CalcWorkTime cwt = new CalcWorkTime(sdf);

    @Test
    public void comparesTimes() {
        assertTrue(cwt.isDateOneBigger("2024-03-05 17:30:01", "2024-03-05 17:30:00"));
        assertFalse(cwt.isDateOneBigger("2024-03-05 17:30:00", "2024-03-05 17:30:01"));
        assertFalse(cwt.isDateOneBigger("2024-03-05 17:30:00", "2024-03-05 17:30:00"));
        // Text the formatter cannot parse makes the comparison false rather than throwing.
        assertFalse(cwt.isDateOneBigger("明天", "2024-03-05 17:30:00"));
    }

    @Test
    public void countsWorkDays() {
        // Results are one-decimal strings. The 2024-03-09 to 03-10 span is a Saturday and Sunday
        // and counts 0.0.
        assertEquals("1.4", cwt.CalcWorkDay("2024-03-04 08:30:00", "2024-03-05 12:00:00"));
        assertEquals("2.0", cwt.CalcWorkDay("2024-03-08 08:00:00", "2024-03-11 18:00:00"));
        assertEquals("0.0", cwt.CalcWorkDay("2024-03-09 08:30:00", "2024-03-10 17:30:00"));
        // An empty value, a value without a time, or an end before its start each give an empty
        // string.
        assertEquals("", cwt.CalcWorkDay("", "2024-03-05 12:00:00"));
        assertEquals("", cwt.CalcWorkDay("2024-03-04", "2024-03-05 12:00:00"));
        assertEquals("", cwt.CalcWorkDay("2024-03-05 12:00:00", "2024-03-04 08:30:00"));
    }

    @Test
    public void endsMonthOnItsLastDay() {
        // February ends on the 29th in leap year 2024 and on the 28th in 2023, and month 12 ends
        // on 31 December.
        assertEquals("2024-02-29 23:59:59", sdf.format(CalcWorkTime.getSupportEndDayofMonth(2024, 2)));
        assertEquals("2023-02-28 23:59:59", sdf.format(CalcWorkTime.getSupportEndDayofMonth(2023, 2)));
        assertEquals("2023-12-31 23:59:59", sdf.format(CalcWorkTime.getSupportEndDayofMonth(2023, 12)));
    }
}
