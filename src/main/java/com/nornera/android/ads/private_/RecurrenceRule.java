package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.network.ExtendedDateFormats;
import com.nornera.android.core.util.ValueConverter;

import java.security.InvalidParameterException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Represents a recurrence rule for an event
 */
public class RecurrenceRule
{
    /**
     * Date to recur until.
     */
    @Nullable
    private Date until;

    /**
     * Frequency of the recurrence. Can be one of "daily", "weekly", "monthly" or "yearly".
     */
    @Nullable
    private String frequency;

    /**
     * List of dates that do not have a recurring event (exceptions to the repeat rule).
     */
    @Nullable
    private List<Date> exceptionDates;

    /**
     * Integers that represent the days of the week, where Sunday is 0.
     */
    @Nullable
    private List<Integer> daysInWeek;

    /**
     * Integers that represent the days of the month, in [-30..31].
     */
    @Nullable
    private List<Integer> daysInMonth;

    /**
     * Integers that represent the days of the year, in [-364..365].
     */
    @Nullable
    private List<Integer> daysInYear;

    /**
     * Integers that represent the weeks of the month, in [-3..4].
     */
    @Nullable
    private List<Integer> weeksInYear;

    /**
     * Integers that represent the months of the year, from 1 to 12. 1 represents January.
     */
    @Nullable
    private List<Integer> monthsInYear;

    /**
     * Interval between each freq iteration. For example, when freq equals to "monthly", and interval
     * equals to 2, it means once every two months. Default 1.
     */
    @Nullable
    private Integer interval = 1;


    /**
     * Creates a recurrence rule from a map of strings.
     *
     * @param map the strings mapped to the recurrence rule fields.
     *
     * @return created {@link RecurrenceRule} with populated fields.
     */
    static RecurrenceRule fromMap(@NonNull Map<String, Object> map)
    {
        // interval keeps its default of 1 unless the map has the "interval" key. If the key is
        // present, whatever asInteger returns replaces the default.
        RecurrenceRule rrule = new RecurrenceRule();

        if (map.containsKey("interval"))
        {
            rrule.setInterval(ValueConverter.asInteger(map.get("interval")));
        }

        // The map key for the until date is "expires".
        rrule.setUntil(ValueConverter.asDate(map.get("expires"), ExtendedDateFormats.getPatterns()));

        // Exception dates are read for every frequency, unlike the lists in the switch below.
        rrule.setExceptionDates(ValueConverter.asDateList(map.get("exceptionDates"), ExtendedDateFormats.getPatterns()));

        // Frequency is required. Without it, the frequency by fields will not be populated.
        String freq = ValueConverter.asString(map.get("frequency"));
        if (freq == null)
        {
            // Stop building if we don't have the frequency right away.
            return rrule;
        }
        // setFrequency throws InvalidParameterException for anything but the four lowercase names,
        // so an unknown frequency aborts the whole build.
        rrule.setFrequency(freq);

        // Only the lists that belong to the frequency are read.
        switch (freq)
        {
            // "daily" reads no list. Lists that belong to another frequency are ignored even if
            // present in the map.
            case "weekly":
                rrule.setDaysInWeek(ValueConverter.asIntegerList(map.get("daysInWeek")));
                break;
            case "monthly":
                rrule.setDaysInMonth(ValueConverter.asIntegerList(map.get("daysInMonth")));
                // The map key is "weeksInMonth" while the field is weeksInYear. Values are checked
                // against [-3..4].
                rrule.setWeeksInYear(ValueConverter.asIntegerList(map.get("weeksInMonth")));
                break;
            case "yearly":
                rrule.setDaysInYear(ValueConverter.asIntegerList(map.get("daysInYear")));
                rrule.setMonthsInYear(ValueConverter.asIntegerList(map.get("monthsInYear")));
                break;
        }

        return rrule;
    }

    /**
     * Date to recur until.
     *
     * @return the until date.
     */
    public Date getUntil()
    {
        return until;
    }

    /**
     * Date to recur until.
     *
     * @param until the date to recur until.
     */
    public void setUntil(final Date until)
    {
        this.until = until;
    }

    /**
     * The frequency with which to repeat. Indicates whether the repetition will be done daily, weekly,
     * monthly or yearly.
     *
     * @return daily, weekly, monthly or yearly.
     */
    public String getFrequency()
    {
        return frequency;
    }

    /**
     * Indicates whether the repetition will be done daily, weekly, monthly or yearly.
     *
     * @param frequency the frequency with which to repeat.
     */
    public void setFrequency(@Nullable final String frequency)
    {
        // Null clears the frequency. Matching is exact lowercase.
        if (frequency == null || (frequency.equals("daily") ||
                frequency.equals("weekly") || frequency.equals("monthly")
                || frequency.equals("yearly")))
        {
            this.frequency = frequency;
        }
        else
        {
            throw new InvalidParameterException("Invalid parameter: " + frequency + ". Expected values: 'daily', 'weekly', 'monthly' or 'yearly'.");
        }

    }

    /**
     * Interval between each freq iteration.
     *
     * @return the interval between the frequencies.
     */
    public Integer getInterval()
    {
        return interval;
    }

    /**
     * Sets the interval between each freq iteration.
     *
     * @param interval The interval between each freq iteration.
     */
    public void setInterval(final Integer interval)
    {
        // There is no range check here. A null interval makes RecurrenceRuleBuilder omit INTERVAL.
        this.interval = interval;
    }

    /**
     * Exception dates to be removed from occurrences of recurring events.
     *
     * @return An List with the dates that should be removed.
     */
    public List<Date> getExceptionDates()
    {
        return exceptionDates;
    }

    /**
     * Exception dates to be removed from occurrences of recurring events.
     *
     * @param exceptionDates An List with the dates that should be removed.
     */
    public void setExceptionDates(final List<Date> exceptionDates)
    {
        // Stored unvalidated. ExceptionDatesFormatter returns null for a null or empty list.
        this.exceptionDates = exceptionDates;
    }

    /**
     * List of days of the week on which the event occurs: 0 means Sunday, 1 means Monday and so on.
     *
     * @return The days of the week.
     */
    public List<Integer> getDaysInWeek()
    {
        return daysInWeek;
    }

    /**
     * List of days of the week on which the event occurs: 0 means Sunday, 1 means Monday and so on.
     *
     * @param daysInWeek List of days in a week where 0 is SUNDAY, 1 is MONDAY...
     */
    public void setDaysInWeek(final List<Integer> daysInWeek)
    {
        // A null list is stored as is. The whole list is checked before assignment, so a bad
        // element leaves the previous value in place.
        if (daysInWeek != null)
        {
            // Verify the integer values.
            for (Integer dayInWeek : daysInWeek)
            {
                // Null elements are rejected too, which lets RecurrenceRuleBuilder unbox the
                // elements without null checks.
                if (dayInWeek == null || dayInWeek < 0 || dayInWeek > 6)
                {
                    throw new InvalidParameterException("Invalid parameter for dayInWeek: " + dayInWeek + ". " + "The valid values are [0..6].");
                }
            }
        }

        this.daysInWeek = daysInWeek;
    }

    /**
     * The days of the month on which to repeat the event.
     *
     * @return the days of month; negative numbers count from the end of the month.
     */
    public List<Integer> getDaysInMonth()
    {
        return daysInMonth;
    }

    /**
     * The days of the month on which to repeat the event.
     *
     * @param daysInMonth the days of month in [-30..31]; negative numbers count from the end of the month.
     */
    public void setDaysInMonth(final List<Integer> daysInMonth)
    {
        if (daysInMonth != null)
        {
            // Verify the integer values.
            for (Integer dayInMonth : daysInMonth)
            {
                // RecurrenceRuleBuilder shifts values of 0 and below down by one when writing
                // BYMONTHDAY, so 0 becomes -1 and -30 becomes -31.
                if (dayInMonth == null || dayInMonth < -30 || dayInMonth > 31)
                {
                    throw new InvalidParameterException("Invalid parameter for dayInMonth: " + dayInMonth + ". " + "The valid values are [-30..31].");
                }
            }
        }

        this.daysInMonth = daysInMonth;
    }

    /**
     * The days of the year on which to repeat the event.
     *
     * @return the days of the year; negative numbers count from the end of the year.
     */
    public List<Integer> getDaysInYear()
    {
        return daysInYear;
    }

    /**
     * The days of the year on which to repeat the event.
     *
     * @param daysInYear the days of the year in [-364..365]; negative numbers count from the end of the year.
     */
    public void setDaysInYear(final List<Integer> daysInYear)
    {
        if (daysInYear != null)
        {
            // Verify the integer values.
            for (Integer dayInYear : daysInYear)
            {
                // After RecurrenceRuleBuilder's conversion, the written BYYEARDAY range is
                // [-366..366].
                if (dayInYear == null || dayInYear < -364 || dayInYear > 365)
                {
                    throw new InvalidParameterException("Invalid parameter for dayInYear: " + dayInYear + ". " + "The valid values are [-364..365].");
                }
            }
        }

        this.daysInYear = daysInYear;
    }

    /**
     * The weeks of the month on which to repeat the event.
     *
     * @return the weeks of the month; negative numbers count from the end of the month.
     */
    public List<Integer> getWeeksInYear()
    {
        return weeksInYear;
    }

    /**
     * The weeks of the month on which to repeat the event.
     *
     * @param weeksInYear the weeks of the month in [-3..4]; negative numbers count from the end of the month.
     */
    public void setWeeksInYear(final List<Integer> weeksInYear)
    {
        if (weeksInYear != null)
        {
            // Verify the integer values.
            for (Integer weekInYear : weeksInYear)
            {
                if (weekInYear == null || weekInYear < -3 || weekInYear > 4)
                {
                    throw new InvalidParameterException("Invalid parameter for weeksInYear: " + weekInYear + ". " + "The valid values are [-3..4].");
                }
            }
        }

        this.weeksInYear = weeksInYear;
    }

    /**
     * The months of the year on which to repeat the event.
     *
     * @return the months of the year.
     */
    public List<Integer> getMonthsInYear()
    {
        return monthsInYear;
    }

    /**
     * The months of the year on which to repeat the event.
     *
     * @param monthsInYear the months of the year: January is 1 and December is 12.
     */
    public void setMonthsInYear(final List<Integer> monthsInYear)
    {
        if (monthsInYear != null)
        {
            for (Integer monthInYear : monthsInYear)
            {
                // 1 is January. The value is written to BYMONTH unchanged.
                if (monthInYear == null || monthInYear < 1 || monthInYear > 12)
                {
                    throw new InvalidParameterException("Invalid parameter for monthInYear: " + monthInYear + ". " + "The valid values are [1..12].");
                }
            }
        }

        this.monthsInYear = monthsInYear;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        final RecurrenceRule that = (RecurrenceRule) o;
        if (until != null ? !until.equals(that.until) : that.until != null)
        {
            return false;
        }
        if (frequency != null ? !frequency.equals(that.frequency) : that.frequency != null)
        {
            return false;
        }
        if (interval != null ? !interval.equals(that.interval) : that.interval != null)
        {
            return false;
        }
        // List equality depends on order, so [1, 3] and [3, 1] make different rules.
        if (exceptionDates != null ? !exceptionDates.equals(that.exceptionDates) : that.exceptionDates != null)
        {
            return false;
        }
        if (daysInWeek != null ? !daysInWeek.equals(that.daysInWeek) : that.daysInWeek != null)
        {
            return false;
        }
        if (daysInMonth != null ? !daysInMonth.equals(that.daysInMonth) : that.daysInMonth != null)
        {
            return false;
        }
        if (daysInYear != null ? !daysInYear.equals(that.daysInYear) : that.daysInYear != null)
        {
            return false;
        }
        if (weeksInYear != null ? !weeksInYear.equals(that.weeksInYear) : that.weeksInYear != null)
        {
            return false;
        }
        return !(monthsInYear != null ? !monthsInYear.equals(that.monthsInYear) : that.monthsInYear != null);
    }

    @Override
    public int hashCode()
    {
        // Same fields as equals, so equal rules hash equally. Keep both in step when adding a
        // field.
        int result = until != null ? until.hashCode() : 0;
        result = 31 * result + (frequency != null ? frequency.hashCode() : 0);
        result = 31 * result + (interval != null ? interval.hashCode() : 0);
        result = 31 * result + (exceptionDates != null ? exceptionDates.hashCode() : 0);
        result = 31 * result + (daysInWeek != null ? daysInWeek.hashCode() : 0);
        result = 31 * result + (daysInMonth != null ? daysInMonth.hashCode() : 0);
        result = 31 * result + (daysInYear != null ? daysInYear.hashCode() : 0);
        result = 31 * result + (weeksInYear != null ? weeksInYear.hashCode() : 0);
        result = 31 * result + (monthsInYear != null ? monthsInYear.hashCode() : 0);
        return result;
    }
}
