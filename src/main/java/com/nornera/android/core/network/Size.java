/*
 * Width and height pair, mapped to and from JSON through JsonField annotations, with value-based
 * equals and hashCode.
 */
package com.nornera.android.core.network;

import android.graphics.Rect;

import org.json.JSONObject;

public class Size extends JsonModel
{
    @JsonField(name = "width")
    public float width;
    @JsonField(name = "height")
    public float height;

    public Size() {}

    public Size(JSONObject json) throws SerializationException
    {
        super(json);
    }

    public Size(float width, float height)
    {
        this.width = width;
        this.height = height;
    }

    public static Size fromRect(Rect rect)
    {
        // The Rect's integer extents become floats; for example Rect(10, 20, 110, 70) gives
        // Size(100.0, 50.0).
        return new Size(rect.width(), rect.height());
    }

    public void set(float width, float height)
    {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }
        if(o == null || getClass() != o.getClass())
        {
            return false;
        }

        Size size = (Size) o;

        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        if(Float.compare(size.width, width) != 0)
        {
            return false;
        }
        return Float.compare(size.height, height) == 0;
    }

    @Override
    public int hashCode()
    {
        // Both +0.0 and -0.0 compare equal to +0.0f here, so either zero hashes to 0. This stays
        // consistent with equals, because equal sizes always hash alike.
        int result = (width != +0.0f ? Float.floatToIntBits(width) : 0);
        result = 31 * result + (height != +0.0f ? Float.floatToIntBits(height) : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "Size (" + width + "," + height + ")";
    }
}
