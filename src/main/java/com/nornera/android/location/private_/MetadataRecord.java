/*
 * Stores one key/value metadata pair as a JsonModel and converts it back to a MetadataEntry; a
 * static helper also exposes an entry as a two-key map.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.network.JsonModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MetadataRecord
        extends JsonModel
{

    @JsonField(name = "key")
    private String key;

    @JsonField(name = "value")
    private String value;

    public MetadataRecord() {
    }

    public MetadataRecord(@NonNull MetadataEntry metadataEntry)
    {
        key = metadataEntry.getKey();
        value = metadataEntry.getValue();
    }

    @Nullable
    public MetadataEntry toMetadata()
    {
        // Both parts must be present; a record missing either gives null, which
        // LocationEventRecord.toLocationEvent filters out.
        if (key != null && value != null)
        {
            return new MetadataEntry(key, value);
        }

        return null;
    }

    @NonNull
    public static Map<String, Serializable> toMap(MetadataEntry metadataEntry)
    {
        // The map always has exactly the keys key and value, even when their values are null.
        HashMap<String, Serializable> elementMap = new HashMap<String, Serializable>();
        elementMap.put("key", metadataEntry.getKey());
        elementMap.put("value", metadataEntry.getValue());
        return elementMap;
    }
}
