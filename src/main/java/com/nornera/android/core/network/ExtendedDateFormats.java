/*
 * Formats dates in dash-separated ISO-style patterns and parses them back. New English-locale
 * SimpleDateFormat instances are built per call in the default time zone. Parsing offers all three
 * patterns, so input with seconds, with only minutes, or with no time at all is accepted.
 */
package com.nornera.android.core.network;

import com.nornera.android.core.util.ValueConverter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExtendedDateFormats {

    private static final String datePattern = "yyyy-MM-dd";
    private static final String dateTimePattern = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
    /**
     * Has no seconds field. It is used only as a parse candidate and never for output.
     */
    private static final String dateTimeMinutesPattern = "yyyy-MM-dd'T'HH:mmZZZZZ";

    public static String[] getPatterns() {
        return new String[] {datePattern, dateTimePattern, dateTimeMinutesPattern};
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat(datePattern, Locale.ENGLISH).format(date);
    }

    public static String formatDateTime(Date date) {
        return new SimpleDateFormat(dateTimePattern, Locale.ENGLISH).format(date);
    }

    public static Date parseDate(String dateString) {
        return ValueConverter.parseDate(dateString, getPatterns());
    }
}
