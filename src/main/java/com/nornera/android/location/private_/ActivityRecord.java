/*
 * Copies the timestamp, activity type code and confidence out of one activity reading event, and
 * later exposes them as a string-keyed map in which the type code becomes a lowercase label.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ActivityRecord
{

    private long timestamp;
    private int activityType;
    private int activityConfidence;

    /**
     * Reads the event once; a null event, or a null reading from getActivityReading, throws
     * NullPointerException here.
     */
    public ActivityRecord(@NonNull ActivityReadingEvent activityEvent)
    {
        ActivityReading activityReading = activityEvent.getActivityReading();
        this.timestamp = activityEvent.getTimestamp();
        this.activityType = activityReading.getActivityType();
        this.activityConfidence = activityReading.getConfidence();
    }


    /**
     * Builds a new HashMap on every call; the long timestamp and int confidence are autoboxed to
     * Long and Integer.
     */
    public Map<String, Serializable> toMap()
    {
        Map<String, Serializable> activity = new HashMap<String, Serializable>();
        activity.put("activity_type", getActivityTypeName(activityType));
        activity.put("activity_confidence", activityConfidence);
        activity.put("activity_ts", timestamp);

        return activity;
    }

    /**
     * Codes 4 and 6, negative codes and anything above 8 have no case and become "unknown"; for
     * example 5 maps to "tilting" but 4 maps to "unknown".
     */
    private String getActivityTypeName(int type)
    {
        String typeName;

        switch (type)
        {
            case 0:
                typeName = "in_vehicle";
                break;
            case 1:
                typeName = "on_bicycle";
                break;
            case 2:
                typeName = "on_foot";
                break;
            case 3:
                typeName = "still";
                break;
            case 5:
                typeName = "tilting";
                break;
            case 7:
                typeName = "walking";
                break;
            case 8:
                typeName = "running";
                break;
            default:
                typeName = "unknown";
                break;
        }
        return typeName;
    }

}
