package com.nornera.android.core.util;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Utility for useful functions that couldn't be categorized in any other class
 */
public final class MiscUtils
{
    private MiscUtils()
    {
        //Prevent instances
    }

    /**
     * Do a null-safe equality check.
     *
     * @return true is both elements are null or equal to each other
     */
    public static boolean equalsNullSafe(Object a, Object b)
    {
        if (a == null)
        {
            if (b == null)
            {
                return true;
            }
        } else
        {
            // Use equals() to compare non-null elements.
            if (a.equals(b))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Generate a random and unique string in UUID format.
     *
     * @return the generated random UUID
     */
    public static String randomUuid()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * Calculates the intersection of two sets.
     *
     * @return a set containing only those elements that are common to both sets.
     */
    private static <T> Set<T> intersection(Set<T> set1, Set<T> set2)
    {
        Set<T> out = new HashSet<T>(set1);
        out.retainAll(set2);
        return out;
    }

    /**
     * Calculates the similarity (a number within 0 and 1) between two sets.
     *
     * @return Jaccard coefficient
     */
    public static <T> float jaccardSimilarity(Set<T> set1, Set<T> set2)
    {
        Set<T> intersection = intersection(set1, set2);

        int union = set1.size() + set2.size() - intersection.size();

        // Two empty sets give 0 instead of dividing by zero. Example: {a,b} and {b,c} give 1/3.
        return union != 0 ? (float) intersection.size() / (float) union : 0;
    }

    /**
     * Create a random alphanumeric string of the given length.
     *
     * @return string containing the random value
     */
    public static String randomString(int length)
    {
        String abc = "abcdefghijklmnopqrstuvwxyz1234567890";

        StringBuilder stringBuilder = new StringBuilder();
        Random random = new Random();

        while (stringBuilder.length() < length)
        {
            // The index is always below 36, because nextFloat returns values below 1. A length of
            // 0 or less gives an empty string.
            int index = (int) (random.nextFloat() * abc.length());
            stringBuilder.append(abc.charAt(index));
        }

        return stringBuilder.toString();
    }

    /**
     * Verify if {@code value} contains any of the specified bits in {@code flag}. If more than one bit is specified in
     * {@code flag} this method checks if any of them matches.
     *
     * @param value the set of bits to test for presence of a flag.
     * @param flags the flags that we are interested in.
     * @return {@code true} if any of the bits in {@code flag} is set in {@code value}.
     */
    public static boolean hasFlag(int value, int flags)
    {
        // Passing 0 as flags always gives false.
        return (value & flags) != 0;
    }
}
