/*
 * Formats dates in compact digit-only patterns and parses them back. Each format call builds a new
 * English-locale SimpleDateFormat, so calls share no formatter state and use the default time
 * zone.
 */
package com.nornera.android.core.network;

import com.nornera.android.core.util.ValueConverter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class BasicDateFormats {

    private static final String datePattern = "yyyyMMdd";
    private static final String dateTimePattern = "yyyyMMdd'T'HHmmssZ";

    public static String[] getPatterns() {
        return new String[] {datePattern, dateTimePattern};
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat(datePattern, Locale.ENGLISH).format(date);
    }

    public static String formatDateTime(Date date) {
        return new SimpleDateFormat(dateTimePattern, Locale.ENGLISH).format(date);
    }

    /**
     * Hands both patterns, date-only first, to ValueConverter.parseDate, which does the parsing.
     */
    public static Date parseDate(String dateString) {
        return ValueConverter.parseDate(dateString, getPatterns());
    }

}
