/*
 * Holds an immutable pair of key and value strings whose equality and hash cover both fields, so
 * entries kept in a HashSet collapse when key and value both match.
 */
package com.nornera.android.location.private_;

/**
 * One key/value pair of the metadata attached to matches, state changes and events.
 */
public class MetadataEntry
{
    private String key;
    private String value;

    public MetadataEntry(String key, String value)
    {
        this.key = key;
        this.value = value;
    }

    public String getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Both fields must match, and a null field equals only another null, so ("mode", null) equals
     * ("mode", null) but not ("mode", "1").
     */
    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        MetadataEntry that = (MetadataEntry) o;

        if(key != null ? !key.equals(that.key) : that.key != null) return false;
        return value != null ? value.equals(that.value) : that.value == null;
    }

    @Override
    public int hashCode()
    {
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "MetadataEntry{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
