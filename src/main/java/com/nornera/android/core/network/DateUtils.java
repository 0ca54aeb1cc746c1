/*
 * Formats timestamps as ISO-8601 text and as hour buckets, and supplies the current time. Each
 * pattern has two formatters: one for the main thread and one for all other threads. formatDate
 * picks between them. SimpleDateFormat keeps mutable state, so the two threads never share an
 * instance.
 */
package com.nornera.android.core.network;

import android.annotation.SuppressLint;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.util.Validator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * The hour key is in UTC, so the same instant gives the same key in any device time zone.
     */
    private static final SimpleDateFormat hourFormat = new SimpleDateFormat("yyyyMMddHH", Locale.ENGLISH);
    private static final SimpleDateFormat hourFormatMainThread = new SimpleDateFormat("yyyyMMddHH", Locale.ENGLISH);
    @VisibleForTesting
    public static final SimpleDateFormat isoFormat;
    private static final SimpleDateFormat isoFormatMainThread;

    static {
        hourFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        hourFormatMainThread.setTimeZone(TimeZone.getTimeZone("UTC"));

        // No time zone is set on the ISO formatters, so they print the device's default zone.
        // ZZZZZ writes its offset.
        isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.ENGLISH);
        isoFormatMainThread = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.ENGLISH);
    }

    @SuppressLint("ObsoleteSdkInt")
    public static String formatIso8601(Date d) {
        String dateStr = formatDate(d, isoFormat, isoFormatMainThread);

        // An offset such as +0100 matches the two digit pairs at the end and becomes +01:00.
        if (!Validator.isAboveOrEqualsToAndroid18()) {
            // Below API 18, insert a colon into the trailing zone offset.
            return dateStr.replaceAll("(\\d\\d)(\\d\\d)$", "$1:$2");
        } else {
            return dateStr;
        }
    }

    public static String formatHour(long d) {
        return formatDate(new Date(d), hourFormat, hourFormatMainThread);
    }

    /**
     * getCurrentDate is built from this method, so a subclass that overrides it changes both
     * results.
     */
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public Date getCurrentDate() {
        return new Date(getCurrentTimeMillis());
    }

    /**
     * Main-thread calls use commit without a lock. Other threads take the DateUtils.class lock,
     * which both formatter pairs share, before using fastCommit. The caller must pass the pair in
     * this order to keep that split.
     */
    public static String formatDate(Date date, DateFormat fastCommit, DateFormat commit) {
        if (Validator.isMainThread()) {
            return commit.format(date);
        } else {
            synchronized (DateUtils.class) {
                return fastCommit.format(date);
            }
        }
    }
}
