package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.network.BasicDateFormats;

import java.util.Date;

/**
 * Formats the exception dates of a {@link RecurrenceRule} as a comma-separated list, each date followed by
 * a separator.
 */
public class ExceptionDatesFormatter
{
    private static final String DATE_SEPARATOR = ",";

    @Nullable
    public static String formatExceptionDates(@NonNull RecurrenceRule rruleFactory)
    {
        // Null or empty gives null rather than an empty string, so callers can leave the field
        // out.
        if (rruleFactory.getExceptionDates() == null || rruleFactory.getExceptionDates().isEmpty())
        {
            return null;
        }

        StringBuilder builder = new StringBuilder();

        // Every date, the last one included, is followed by DATE_SEPARATOR, so two dates give
        // "d1,d2,".
        for (Date date : rruleFactory.getExceptionDates())
        {
            builder.append(BasicDateFormats.formatDateTime(date))
                    .append(DATE_SEPARATOR);
        }

        return builder.toString();
    }

}
