package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.network.SerializationException;
import com.nornera.android.core.network.TimeProvider;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitEventSerializer {

    /**
     * Wraps the serialized events under the "visits" key. An empty collection gives an empty
     * array.
     */
    public static JSONObject toJsonArray(ProfileProvider profileProvider, @NonNull Collection<LocationEvent> events)
            throws SerializationException {

        try {
            JSONArray jsonEvents = new JSONArray();

            for (LocationEvent event : events) {
                jsonEvents.put(toJson(profileProvider, event));
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("visits", jsonEvents);

            return jsonObject;

        } catch (JSONException e) {
            throw new SerializationException("LocationEvent Collection server serialization has failed", e);
        }
    }

    public static JSONObject toJson(ProfileProvider profileProvider, @NonNull LocationEvent event)
            throws SerializationException {
        try {
            LocationEventRecord serializer = new LocationEventRecord(event);
            JSONObject json = serializer.parseToJSON();

            // A new profile and a new request_ts are taken for each event, so the events in one
            // batch can carry different timestamps.
            UserProfileLists userProfile = profileProvider.createProfile();
            TimeProvider timeProvider = SdkComponents.getTimeProvider();

            putUserData(userProfile, json);
            putAppData(userProfile, json);
            json.put("request_ts", timeProvider.getCurrentTime());

            return json;
        } catch (JSONException e) {
            throw new SerializationException("LocationEvent server serialization has failed", e);
        }
    }

    ///////////////////////////////////////////
    // Private
    ///////////////////////////////////////////

    private static void putAppData(UserProfileLists userProfile, JSONObject json) throws JSONException {
        JSONObject appData = new JSONObject();
        appData.put("app_id", userProfile.getAppId());
        appData.put("package_name", userProfile.getAppPackageName());

        json.put("app_data", appData);
    }

    private static void putUserData(UserProfileLists userProfile, JSONObject json) throws JSONException {
        JSONObject userData = new JSONObject();
        userData.put("mad_id", userProfile.getAdvertisingId());
        userData.put("sdk_code_version", userProfile.getSdkCodeVersion());
        userData.put("ilm_id", userProfile.getIlmId());
        userData.put("ad_tracking_enabled", userProfile.isAdTrackingEnabled());
        userData.put("os", userProfile.getOs());
        userData.put("os_version", userProfile.getOsVersion());
        userData.put("model", userProfile.getModel());
        userData.put("manufacturer", userProfile.getManufacturer());

        json.put("user_data", userData);
    }
}
