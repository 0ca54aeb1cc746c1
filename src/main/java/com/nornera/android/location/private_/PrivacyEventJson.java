/*
 * Converts privacy snapshots to and from a JSON model whose annotated field names match the keys
 * put by toMap.
 */
package com.nornera.android.location.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.nornera.android.core.network.JsonModel;
import com.nornera.android.core.network.JsonModel.JsonField;
import com.nornera.android.core.network.SerializationException;

public class PrivacyEventJson extends JsonModel
{
    @JsonField(name = "privacy_consent_status")
    private String privacyConsentStatus;

    /**
     * Flags are primitive, defaulting to false until assigned, so they can never be null here.
     */
    @JsonField(name = "privacy_consent_required")
    private boolean privacyConsentRequired;

    @JsonField(name = "local_opt_out")
    private boolean localOptOut;

    @JsonField(name = "remote_opt_out")
    private boolean remoteOptOut;

    @JsonField(name = "sdk_opt_out")
    private boolean sdkOptOut;

    public PrivacyEventJson(JSONObject jsonObject) throws SerializationException
    {
        super(jsonObject);
    }

    /**
     * The getters unbox, so every flag of the source event must have been set.
     */
    public PrivacyEventJson(PrivacyEvent privacyEvent){
        privacyConsentStatus = privacyEvent.getPrivacyConsentStatus();
        privacyConsentRequired = privacyEvent.getPrivacyConsentRequired();
        localOptOut = privacyEvent.getLocalOptOut();
        remoteOptOut = privacyEvent.getRemoteOptOut();
        sdkOptOut = privacyEvent.getSdkOptOut();
    }

    /**
     * Every event rebuilt here has all four flags non-null, since primitives are passed to the
     * setters and autoboxed.
     */
    public PrivacyEvent toPrivacyEvent(){
        return new PrivacyEvent.PrivacyEventBuilder()
                .setPrivacyConsentStatus(privacyConsentStatus)
                .setPrivacyConsentRequired(privacyConsentRequired)
                .setLocalOptOut(localOptOut)
                .setRemoteOptOut(remoteOptOut)
                .setSdkOptOut(sdkOptOut)
                .build();
    }

    /**
     * All five keys are always present, each flag boxed to Boolean; privacy_consent_status may map
     * to null.
     */
    public Map<String, Serializable> toMap()
    {
        Map<String, Serializable> map = new HashMap<>();
        map.put("privacy_consent_status", privacyConsentStatus);
        map.put("privacy_consent_required", privacyConsentRequired);
        map.put("local_opt_out", localOptOut);
        map.put("remote_opt_out", remoteOptOut);
        map.put("sdk_opt_out", sdkOptOut);
        return map;
    }
}
