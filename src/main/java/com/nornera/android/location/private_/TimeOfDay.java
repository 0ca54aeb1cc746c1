package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.network.JsonModel;

/**
 * JSON form of TimeOfDay2. A missing field parses as 0, so missing fields yield midnight.
 */
public class TimeOfDay extends JsonModel {

    ///////////////////////////////////////////
    // Variables
    ///////////////////////////////////////////

    @JsonField(name = "hour")
    private int hour;

    @JsonField(name = "minute")
    private int minute;

    ///////////////////////////////////////////
    // Initialization
    ///////////////////////////////////////////

    public TimeOfDay() {
    }

    public TimeOfDay(@NonNull TimeOfDay2 timeOfDay2) {
        hour = timeOfDay2.getHour();
        minute = timeOfDay2.getMinute();
    }

    public TimeOfDay2 build() {
        return new TimeOfDay2(
                hour,
                minute
        );
    }
}
