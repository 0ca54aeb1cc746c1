/*
 * Static helpers for one-to-many maps: values are appended to a per-key ArrayList that is created
 * on first use, in either an object-keyed HashMap or an int-keyed SparseArray. A separate put
 * skips null keys and null values.
 */
package com.nornera.android.core.util;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiValueMaps
{

    //==============================================================================================
    // Constructors
    //==============================================================================================

    public MultiValueMaps()
    {

    }

    //==============================================================================================
    // Public
    //==============================================================================================

    public static <K, V> void addToListMap(HashMap<K, List<V>> listMap, K key, V value)
    {
        List<V> entityList = listMap.get(key);
        // A missing key, or one mapped to null, gets a fresh list; repeated values are kept in
        // insertion order.
        if (entityList == null)
        {
            entityList = new ArrayList<>();
            listMap.put(key, entityList);
        }

        entityList.add(value);
    }

    public static <V> void addToSparseList(SparseArray<List<V>> map, int key, V value)
    {
        List<V> entityList = map.get(key);
        if (entityList == null)
        {
            entityList = new ArrayList<>();
            map.put(key, entityList);
        }
        entityList.add(value);
    }

    public static <K, V> void putIfNotNull(Map<K, V> map, K key, V value)
    {
        // If either is null, the map is left unchanged, including any existing entry for that key.
        if (key != null && value != null)
        {
            map.put(key, value);
        }
    }
}
