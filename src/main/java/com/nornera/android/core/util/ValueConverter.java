package com.nornera.android.core.util;

import android.support.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This class contains static methods to parse values to their corresponding java data type. Supports Object values and
 * Collection values (ArrayList, Set, etc).
 */
public final class ValueConverter
{
    /**
     * Parse any given value, as long as it is a primitive (no array or list) object
     *
     * @param object the value to be parsed
     * @return the value as a {@link String}
     */
    @Nullable
    public static String asString(@Nullable Object object)
    {
        String result = null;

        if (object != null)
        {
            // Any other type, including collections, arrays and Character, throws
            // IllegalArgumentException.
            if (isPrimitiveType(object.getClass()))
            {
                result = object.toString();
            } else
            {
                throw new IllegalArgumentException("Invalid parameter: " + object);
            }
        }

        return result;
    }

    /**
     * Parse any given value, as Integer or return the default integer
     *
     * @param object       the value to be parsed
     * @param defaultValue default integer value
     * @return the value as a {@link Integer}, if exists, or else returns default integer value
     */
    static Integer asIntegerOrDefault(@Nullable Object object, int defaultValue)
    {
        // Only null gets the default. A value that cannot be parsed still throws
        // NumberFormatException.
        return object == null ? defaultValue : asInteger(object);
    }

    /**
     * Parse any given value, as Integer or return the default null
     *
     * @param object the value to be parsed
     * @return the value as a {@link Integer}, if exists, or else returns default null
     */
    @Nullable
    public static Integer asInteger(@Nullable Object object)
    {
        Integer result = null;

        if (object instanceof Number)
        {
            // Numbers are narrowed with intValue, so decimals are truncated and large longs wrap
            // around.
            result = ((Number) object).intValue();
        } else
        {
            String value = asString(object);

            if (value != null)
            {
                result = Integer.parseInt(value);
            }
        }

        return result;
    }

    /**
     * Parse any given value, as Long or return the default null
     *
     * @param object the value to be parsed
     * @return the value as a {@link Long}, if exists, or else returns default null
     */
    @Nullable
    static Long asLong(@Nullable Object object)
    {
        Long result = null;

        if (object instanceof Number)
        {
            result = ((Number) object).longValue();
        } else
        {
            String value = asString(object);

            if (value != null)
            {
                result = Long.parseLong(value);
            }
        }

        return result;
    }

    /**
     * Parse any given value, as Long or return the default long
     *
     * @param object       the value to be parsed
     * @param defaultValue default long value
     * @return the value as a {@link Long}, if exists, or else returns default long value
     */
    static Long asLongOrDefault(@Nullable Object object, long defaultValue)
    {
        return object == null ? defaultValue : asLong(object);
    }

    /**
     * Parse any given value, as boolean or return the default boolean
     *
     * @param object       the value to be parsed
     * @param defaultValue default boolean value
     * @return the value as a boolean, if exists, or else returns default boolean value
     */
    public static boolean asBooleanOrDefault(@Nullable Object object, boolean defaultValue)
    {
        boolean result = defaultValue;

        if (object != null)
        {
            if (object instanceof Number)
            {
                // Any non-zero number counts as true. Strings are true only for "true", ignoring
                // case.
                result = ((Number) object).doubleValue() != 0;
            } else
            {
                result = Boolean.parseBoolean(asString(object));
            }
        }

        return result;
    }

    /**
     * Parse any given value, as Date or return the default null
     *
     * @param object the value to be parsed
     * @return the value as a {@link Date}, if exists, or else returns default null
     */
    @Nullable
    public static Date asDate(@Nullable Object object, @Nullable String[] dateFormats)
    {
        Date result = null;

        if (object == null)
        {
            return result;
        } else if (object instanceof Date)
        {
            result = (Date) object;
        } else if (object instanceof String)
        {
            // A String goes through the date formats first. A Date or a Number falls through to
            // the epoch-millisecond path below.
            result = parseDate(asString(object), dateFormats);
        }

        if (result == null)
        {
            try
            {
                // A numeric string or a Number is read as epoch milliseconds. Parse failures are
                // swallowed so the error below can list the expected formats.
                result = toDate(asLong(object));
            } catch (Exception e)
            {
                // Do nothing, execute code bellow
            }
        }

        if (result == null)
        {
            StringBuilder builder = new StringBuilder("DateTime is malformed: " + object + ".");
            if (dateFormats == null)
            {
                builder.append(" (Expected a Long format.");
            } else
            {
                builder.append(" (Expected date formats: ");
                for (int i = 0; i < dateFormats.length; i++)
                {
                    builder.append(dateFormats[i]);
                    if (i == dateFormats.length - 1)
                    {
                        builder.append(").");
                    } else
                    {
                        builder.append(", ");
                    }
                }
            }
            throw new IllegalArgumentException(builder.toString());
        }

        return result;
    }

    /**
     * Parse any given value, as Date or return null
     *
     * @param value       the value to be parsed
     * @param dateFormats the value as a {@link Date}, if exists, or else returns default null
     * @return parsed date or null
     */
    @Nullable
    public static Date parseDate(@Nullable String value, @Nullable String[] dateFormats)
    {
        if (value == null || dateFormats == null)
        {
            return null;
        }

        Date result = null;

        // The caller's array is sorted in place, longest pattern first, so longer formats are
        // tried before shorter ones.
        Arrays.sort(dateFormats, new Comparator<String>()
        {
            @Override
            public int compare(String lhs, String rhs)
            {
                return compareLengths(lhs, rhs);
            }

            public int compareLengths(String lhs, String rhs)
            {
                return rhs.length() - lhs.length();
            }
        });

        for (String dateFormat : dateFormats)
        {
            try
            {
                // SimpleDateFormat parses leniently and can match only a prefix of the string, so
                // trying longer patterns first matters.
                result = new SimpleDateFormat(dateFormat, Locale.US).parse(value);

                if (result != null)
                {
                    break;
                }
            }
            catch (ParseException parseException)
            {
                // Do nothing, an exception is thrown based on result value
            }
        }

        return result;
    }

    /**
     * Parse any given value, as Long or return null
     *
     * @param value the value to be parsed
     * @return the value as a {@link Date}, if exists, or else returns null
     */
    @Nullable
    private static Date toDate(@Nullable Long value)
    {
        if (value == null)
        {
            return null;
        }
        return new Date(value);
    }

    /**
     * Parse either a {@link Collection} of Objects or a single Object to a list of Strings
     *
     * @param object to be parsed to a list of Strings
     * @return a {@link List} of Strings.
     */
    @Nullable
    public static List<String> asStringList(@Nullable Object object)
    {
        List<String> result = null;

        if (object == null)
        {
            return null;
        }

        if (object instanceof Collection)
        {
            // The collection is copied through an enumeration, so each element is converted in the
            // collection's iteration order.
            List<?> list = Collections.list(Collections.enumeration((Collection) object));

            result = new ArrayList<>(list.size());

            for (Object registerObject : list)
            {
                // Null elements become null entries, and unsupported element types throw.
                result.add(asString(registerObject));
            }
        } else
        {
            String singleValue = asString(object);

            if (singleValue != null)
            {
                result = Collections.singletonList(singleValue);
            }
        }

        if (result == null)
        {
            throw new IllegalArgumentException("Invalid parameter: " + object + ". Expected a Collection or a single String.");
        }

        return result;
    }

    /**
     * Parse either a {@link Collection} of Objects or a single Object to a list of Dates
     *
     * @param object      to be parsed to a list of Dates
     * @param dateFormats Array of formats that you should try
     * @return a {@link List} of Dates.
     */
    @Nullable
    public static List<Date> asDateList(@Nullable Object object, @Nullable String[] dateFormats)
    {
        List<Date> result = null;

        if (object == null)
        {
            return result;
        }

        if (object instanceof Collection)
        {
            List<?> list = Collections.list(Collections.enumeration((Collection) object));

            result = new ArrayList<>(list.size());

            for (Object registerObject : list)
            {
                // Any element that cannot be parsed throws, so no partial list is ever returned.
                result.add(asDate(registerObject, dateFormats));
            }
        } else
        {
            Date singleValue = asDate(object, dateFormats);

            if (singleValue != null)
            {
                result = Collections.singletonList(singleValue);
            }
        }

        if (result == null)
        {
            throw new IllegalArgumentException("Invalid parameter: " + object + ". Expected a Collection or a single Date.");
        }

        return result;
    }

    /**
     * Parse either a {@link Collection} of Objects or a single Object to a list of Integers
     *
     * @param object to be parsed to a list of Integers
     * @return a {@link List} of Integers.
     */
    @Nullable
    public static List<Integer> asIntegerList(@Nullable Object object)
    {
        List<Integer> result = null;

        if (object == null)
        {
            return null;
        }

        if (object instanceof Collection)
        {
            List<?> list = Collections.list(Collections.enumeration((Collection) object));

            result = new ArrayList<>(list.size());

            for (Object registerObject : list)
            {
                result.add(asInteger(registerObject));
            }
        } else
        {
            Integer singleValue = asInteger(object);

            if (singleValue != null)
            {
                result = Collections.singletonList(singleValue);
            }
        }

        if (result == null)
        {
            throw new IllegalArgumentException("Invalid parameter: " + object + ". Expected a Collection or a single Integer.");
        }

        return result;
    }

    /**
     * Check if a given parameter is a primitive java object
     *
     * @param clazz the class type if the value
     * @return True for a primitive data type like: Boolean, String, Integer, Double, Float and Long. False for
     * everything else.
     */
    private static boolean isPrimitiveType(Class<?> clazz)
    {
        return (clazz.isPrimitive())
                || (clazz == String.class)
                || (clazz == Long.class)
                || (clazz == Double.class)
                || (clazz == Float.class)
                || (clazz == Integer.class)
                || (clazz == Boolean.class);
    }
}
