package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.network.BasicDateFormats;

import java.util.Date;
import java.util.List;

/**
 * A {@link RecurrenceRuleBuilder} provides a mechanism to create a RRULE string from a
 * {@link RecurrenceRule}.
 */
public final class RecurrenceRuleBuilder
{
    private static final String RRULE_FIELDS_SEPARATOR = ";";
    private static final String RRULE_VALUES_SEPARATOR = "=";
    private static final String RRULE_VALUE_LISTS_SEPARATOR = ",";

    /**
     * Builds all the recurrence elements into a RRULE string.
     *
     * @param ruleFactory The recurrence rule to be parsed and built into an RRULE.
     *
     * @return A String ready to be set to the RRULE param of an event, or null if there is no valid frequency.
     */
    @Nullable
    public static String buildRrule(@NonNull RecurrenceRule ruleFactory)
    {
        // We must have at least the frequency to build the rrule string
        String freq = toFrequency(ruleFactory.getFrequency());

        // Without a recognised frequency no RRULE is produced at all, even if other fields are
        // set.
        if (freq == null)
        {
            return null;
        }

        // Use this to create the final string.
        StringBuilder builder = new StringBuilder();

        // Format: FREQ=;UNTIL=;INTERVAL=;BYDAY=;BYMONTHDAY=;BYYEARDAY=;BYMONTH=;


        appendRule(builder, "FREQ", freq);
        // Fields are written in this fixed order, each ending with ";", and null values are left
        // out. For example, weekly with interval 2 starts "FREQ=WEEKLY;INTERVAL=2;".
        appendRule(builder, "UNTIL", formatDate(ruleFactory.getUntil()));
        // interval defaults to 1 in RecurrenceRule, so INTERVAL is present unless it was
        // explicitly set to null.
        appendRule(builder, "INTERVAL", ruleFactory.getInterval());
        appendRule(builder, "BYDAY", formatByDay(ruleFactory.getDaysInWeek()));
        appendRule(builder, "BYMONTHDAY", formatByMonthDay(ruleFactory.getDaysInMonth()));
        appendRule(builder, "BYYEARDAY", formatByYearDay(ruleFactory.getDaysInYear()));
        appendRule(builder, "BYMONTH", formatByMonth(ruleFactory.getMonthsInYear()));

        return builder.toString();
    }

    @Nullable
    private static String toFrequency(String freq)
    {
        if (freq == null)
        {
            return null;
        }

        // Matching is exact lowercase, so "Daily" yields null and therefore no rule.
        switch (freq)
        {
            case "daily":
                return "DAILY";
            case "weekly":
                return "WEEKLY";
            case "monthly":
                return "MONTHLY";
            case "yearly":
                return "YEARLY";
        }

        return null;
    }

    @Nullable
    private static String formatDate(Date date)
    {
        if (date == null)
        {
            return null;
        }

        return BasicDateFormats.formatDateTime(date);
    }

    @Nullable
    private static String formatByDay(List<Integer> daysInWeek)
    {
        // An empty list is treated like null, so the field is omitted.
        if (daysInWeek == null || daysInWeek.isEmpty())
        {
            return null;
        }

        StringBuilder weekDays = new StringBuilder();
        for (Integer day : daysInWeek)
        {
            weekDays.append(toWeekdayCode(day))
                    .append(RRULE_VALUE_LISTS_SEPARATOR);
        }

        return weekDays.toString();
    }

    @Nullable
    private static String formatByMonthDay(List<Integer> daysInMonth)
    {
        if (daysInMonth == null || daysInMonth.isEmpty())
        {
            return null;
        }

        StringBuilder monthDays = new StringBuilder();
        for (Integer month : daysInMonth)
        {
            monthDays.append(toByMonthDay(month))
                    .append(RRULE_VALUE_LISTS_SEPARATOR);
        }

        return monthDays.toString();
    }

    @Nullable
    private static String formatByYearDay(List<Integer> daysInYear)
    {
        if (daysInYear == null || daysInYear.isEmpty())
        {
            return null;
        }

        StringBuilder yearDays = new StringBuilder();
        for (Integer year : daysInYear)
        {
            yearDays.append(toByYearDay(year))
                    .append(RRULE_VALUE_LISTS_SEPARATOR);
        }

        return yearDays.toString();
    }

    @Nullable
    private static String formatByMonth(List<Integer> monthsInYear)
    {
        if (monthsInYear == null || monthsInYear.isEmpty())
        {
            return null;
        }

        StringBuilder months = new StringBuilder();
        for (Integer month : monthsInYear)
        {
            // Months are written as given, 1 to 12, with no offset.
            months.append(month.intValue())
                    .append(RRULE_VALUE_LISTS_SEPARATOR);
        }

        return months.toString();
    }

    private static StringBuilder appendRule(StringBuilder builder, String param, Object value)
    {
        // Skipping nulls lets buildRrule append every optional field unconditionally.
        if (value == null)
        {
            return builder;
        }

        return builder.append(param)
                .append(RRULE_VALUES_SEPARATOR)
                .append(value)
                .append(RRULE_FIELDS_SEPARATOR);
    }

    /**
     * From 0 (Sunday) to 6 (Saturday) get the string identifying the corresponding weekday.
     *
     * @param dayOfWeek from 0 to 6 starting from Sunday.
     *
     * @return the String identifying the weekday. Can be null if the dayOfWeek parameter is not between 0
     * and 6.
     */
    private static String toWeekdayCode(int dayOfWeek)
    {
        // The argument is unboxed at the call site, so a null list element would throw there.
        // setDaysInWeek rejects null elements and values outside 0..6.
        switch (dayOfWeek)
        {
            case 0:
                return "SU";
            case 1:
                return "MO";
            case 2:
                return "TU";
            case 3:
                return "WE";
            case 4:
                return "TH";
            case 5:
                return "FR";
            case 6:
                return "SA";
        }

        return null;
    }

    /**
     * Converts a day of the month to its BYMONTHDAY value: non-positive values are decreased by one,
     * positive values are kept.
     *
     * @param monthDay day of the month.
     *
     * @return the BYMONTHDAY value.
     */
    private static int toByMonthDay(final int monthDay)
    {
        // Example: 15 stays 15, 0 becomes -1, -30 becomes -31.
        return monthDay <= 0 ? monthDay - 1 : monthDay;
    }

    /**
     * Converts a day of the year to its BYYEARDAY value: non-positive values are decreased by one (by two
     * from -305 down), and values from 60 on are increased by one.
     *
     * @param yearDay the day in a year
     *
     * @return the BYYEARDAY value.
     */
    private static int toByYearDay(final int yearDay)
    {
        int yearDayResult = yearDay;

        // Example: 59 stays 59, 60 becomes 61, 0 becomes -1, -304 becomes -305, -305 becomes -307.
        // Inputs in [-364..365] give outputs in [-366..366].
        if (yearDay <= 0)
        {
            yearDayResult--;

            if (yearDay <= -305)
            {
                yearDayResult--;
            }
        }
        else if (yearDay >= 60)
        {
            yearDayResult++;
        }

        return yearDayResult;
    }

}
