/*
 * Builds a new JSONObject for an ad request from the Profile getters and the app's package name.
 * JSONObject.putOpt skips null values, so a missing profile field leaves its key out. List fields
 * are added only when they have at least one entry.
 */
package com.nornera.android.ads.profile;

import android.content.Context;

import com.nornera.android.core.profile.Profile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Writes the device profile as the base of an ad request.
 */
public final class ProfileParamsBuilder
{
    /**
     * Static helper only; never instantiated.
     */
    private ProfileParamsBuilder()
    {
    }

    public static JSONObject build(Context context, Profile profile) throws JSONException
    {
        JSONObject params = new JSONObject();
        params.putOpt("app_id", profile.getAppId());
        params.putOpt("app_package_name", context.getPackageName());
        params.putOpt("sdk_code_version", profile.getSdkCodeVersion());
        params.putOpt("os", profile.getOs());
        params.putOpt("os_version", profile.getOsVersion());
        params.putOpt("manufacturer", profile.getManufacturer());
        params.putOpt("model", profile.getModel());
        params.putOpt("device", profile.getDevice());
        params.putOpt("density_ratio", profile.getDensityRatio());
        params.putOpt("timezone", profile.getTimeZone());
        params.putOpt("con", profile.getConnection());
        params.putOpt("mob_con_type", profile.getMobileConnectionType());
        putList(params, "sim_operator_list", profile.getSimOperatorList());
        putList(params, "sim_country_iso_list", profile.getSimCountryIsoList());
        putList(params, "net_operator_list", profile.getNetworkOperatorList());
        putList(params, "net_country_iso_list", profile.getNetworkCountryIsoList());
        params.putOpt("ilm_id", profile.getIlmId());
        params.putOpt("privacy_consent", profile.getPrivacyConsent());
        return params;
    }

    /**
     * A null or empty list leaves the key absent rather than writing an empty array.
     */
    private static void putList(JSONObject params, String key, List<String> values) throws JSONException
    {
        if (values != null && !values.isEmpty())
        {
            params.put(key, new JSONArray(values));
        }
    }
}
