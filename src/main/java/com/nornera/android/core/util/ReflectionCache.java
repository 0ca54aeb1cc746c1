package com.nornera.android.core.util;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.LogTags;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class has the purpose to cache the results of a class/method search using reflection.
 */
public final class ReflectionCache
{
    /**
     * Entries for both found and missing classes are cached; nothing is evicted until clearCaches
     * is called.
     */
    @VisibleForTesting
    static ConcurrentHashMap<String, Boolean> classCache = new ConcurrentHashMap<>();

    @VisibleForTesting
    static ConcurrentHashMap<MethodKey, Boolean> methodCache = new ConcurrentHashMap<>();

    private final static String TAG = LogTags.getTag(ReflectionCache.class);

    /**
     * Checks if the class identified by the given name is in the class path and caches the result.
     *
     * @param className name of the class to search
     * @return true if it finds the class, false otherwise
     */
    public static boolean classExists(String className)
    {
        boolean result;

        if (className == null || className.trim().isEmpty())
        {
            result = false;
        } else if (classCache.containsKey(className))
        {
            // Between containsKey and get, another thread could clear the cache; get would then
            // return null and unboxing it would throw.
            result = classCache.get(className);
        } else
        {
            try
            {
                // forName also initializes the class it finds, so its static initializers run on
                // the first lookup.
                Class.forName(className);
                result = true;
            } catch (ClassNotFoundException ignored)
            {
                result = false;
            }

            classCache.put(className, result);
        }

        return result;
    }

    /**
     * Checks if the provided class exists and if it defines a method with the provided name and respective parameter
     * classes.
     *
     * @param className      of the class to be searched
     * @param methodName     of the method to be searched
     * @param parameterTypes methods parameter types
     * @return true if the method was found, false otherwise.
     */
    static boolean methodExists(String className, String methodName, Class<?>... parameterTypes)
    {
        boolean result;

        if (methodName == null || methodName.trim().isEmpty() || className == null || className.trim().isEmpty())
        {
            result = false;
        } else
        {
            MethodKey cacheKey = methodKey(className, methodName, parameterTypes);

            if (methodCache.containsKey(cacheKey))
            {
                result = methodCache.get(cacheKey);
            } else
            {
                try
                {
                    // getMethod finds only public methods, including inherited ones; non-public
                    // methods are reported as missing.
                    Class.forName(className).getMethod(methodName, parameterTypes);
                    result = true;
                } catch (ClassNotFoundException | NoSuchMethodException ignored)
                {
                    result = false;
                }
                methodCache.put(cacheKey, result);
            }
        }

        return result;
    }

    /**
     * Creates a {@link MethodKey} for the given string values.
     */
    @VisibleForTesting
    static MethodKey methodKey(String className, String methodName, Class<?>... parameterTypes)
    {
        return new MethodKey(className, methodName, parameterTypes);
    }

    public static void clearCaches()
    {
        classCache.clear();
        methodCache.clear();
    }

    /**
     * Cache key definition.
     */
    @VisibleForTesting
    static class MethodKey
    {
        private String className;
        private String methodName;
        /**
         * Parameter types are compared and hashed by content, so two different arrays with the
         * same types make equal keys.
         */
        private Class<?>[] parameterTypes;

        MethodKey(String className, String methodName, Class<?>... parameterTypes)
        {
            this.className = className;
            this.methodName = methodName;
            this.parameterTypes = parameterTypes;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o == null || getClass() != o.getClass())
            {
                return false;
            }

            MethodKey methodKey = (MethodKey) o;

            if (className != null ? !className.equals(methodKey.className) : methodKey.className != null)
            {
                return false;
            }
            if (methodName != null ? !methodName.equals(methodKey.methodName) : methodKey.methodName != null)
            {
                return false;
            }
            return Arrays.equals(parameterTypes, methodKey.parameterTypes);
        }

        @Override
        public int hashCode()
        {
            int result = className != null ? className.hashCode() : 0;
            result = 31 * result + (methodName != null ? methodName.hashCode() : 0);
            result = 31 * result + Arrays.hashCode(parameterTypes);
            return result;
        }
    }
}
