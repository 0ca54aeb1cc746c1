/*
 * Collects the fields of a whole class hierarchy for code that reads and writes model fields
 * reflectively.
 */
package com.nornera.android.core.network;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reflection helpers for the JSON mapping.
 */
public final class ReflectionUtils
{
    private ReflectionUtils()
    {
    }

    /**
     * The declared fields of the class and of all its superclasses, the class's own fields first.
     * They are made accessible, since the mapped fields of the models are mostly private.
     */
    public static Field[] getAllFields(Class type)
    {
        List<Field> fields = new ArrayList<>();
        // The walk stops at Object, or at null for an interface or primitive type, whose
        // superclass is null. Static fields are collected as well.
        for (Class current = type; current != null && current != Object.class; current = current.getSuperclass())
        {
            fields.addAll(Arrays.asList(current.getDeclaredFields()));
        }
        for (Field field : fields)
        {
            field.setAccessible(true);
        }
        return fields.toArray(new Field[0]);
    }
}
