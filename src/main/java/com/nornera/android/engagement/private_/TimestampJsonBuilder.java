/*
 * Builds a one-field JSON object whose timestamp is the current date from the given DateUtils,
 * formatted as ISO 8601 text.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.network.DateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TimestampJsonBuilder
{
    public static JSONObject toJson( DateUtils now ) throws JSONException
    {
        JSONObject json = new JSONObject();
        json.putOpt("timestamp", formatTimestamp(now.getCurrentDate()));

        return json;
    }

    private static String formatTimestamp( Date date )
    {
        return DateUtils.formatIso8601(date);
    }

}
