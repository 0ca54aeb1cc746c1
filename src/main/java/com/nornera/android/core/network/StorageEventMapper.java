package com.nornera.android.core.network;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns the stats of a storage trim into the fields of a "storage operation" analytics event,
 * under the {@link Keys.StorageKeys} names. A failed trim is reported as "trim_error".
 */
public final class StorageEventMapper
{
    private StorageEventMapper()
    {
    }

    public static Map<String, Serializable> toMap(StorageStats stats)
    {
        Map<String, Serializable> map = new HashMap<>();
        map.put(Keys.StorageKeys.OPERATION, stats.getStatus() == StorageStats.STATUS_ERROR
                ? Keys.StorageKeys.TRIM_ERROR : Keys.StorageKeys.TRIM);
        if (stats.getDatabaseName() != null)
        {
            map.put(Keys.StorageKeys.STORAGE_NAME, stats.getDatabaseName());
        }
        map.put(Keys.StorageKeys.STORAGE_VERSION, stats.getStorageVersion());
        map.put(Keys.StorageKeys.SIZE_BEFORE, stats.getSizeBefore());
        map.put(Keys.StorageKeys.SIZE_AFTER, stats.getSizeAfter());
        map.put(Keys.StorageKeys.ENTRIES_BEFORE, stats.getEntriesBefore());
        map.put(Keys.StorageKeys.ENTRIES_AFTER, stats.getEntriesAfter());
        return map;
    }
}
