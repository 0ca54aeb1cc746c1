/*
 * Serializes a versioned register config as the wrapped config's user-data JSON, with the version
 * added under register_count.
 */
package com.nornera.android.engagement.private_;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterJsonBuilder
{
    public static JSONObject toJson(VersionedConfig registerConfig) throws JSONException
    {
        JSONObject json = UserDataSerializer.toJson(registerConfig.getConfig());
        json.putOpt("register_count", registerConfig.getVersion());
        return json;
    }
}
