/*
 * Null-safe conversion between a Locale and its language tag; null in gives null out in both
 * directions.
 */
package com.nornera.android.core.network;

import java.util.Locale;

/**
 * Converts a Locale to and from the BCP 47 language tag it is stored and sent as, e.g. "pt-BR".
 */
public final class LocaleConverter
{
    private LocaleConverter()
    {
    }

    public static String toLocaleString(Locale locale)
    {
        return locale != null ? locale.toLanguageTag() : null;
    }

    public static Locale toLocale(String localeString)
    {
        return localeString != null ? Locale.forLanguageTag(localeString) : null;
    }
}
