/*
 * Holds the title, description, icon URL and call to action of a native ad. The fields are filled
 * from a JSON object through JsonModel's annotated-field parsing, and each one is mapped from a
 * JSON key and marked as required.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.network.JsonModel;
import com.nornera.android.core.network.SerializationException;

import org.json.JSONObject;

public class NativeAdContent extends JsonModel
{

    @JsonModel.JsonField(name = "title", required = true)
    @VisibleForTesting
    public String title;

    @JsonModel.JsonField(name = "description", required = true)
    @VisibleForTesting
    public String description;

    @JsonModel.JsonField(name = "icon_url", required = true)
    @VisibleForTesting
    public String iconUrl;

    @JsonModel.JsonField(name = "call_to_action", required = true)
    @VisibleForTesting
    public String callToAction;

    public NativeAdContent(JSONObject object) throws SerializationException
    {
        // Any SerializationException from parsing goes to the caller, so no instance is returned
        // when parsing fails.
        super.parseFromJSON(object);
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getCallToAction()
    {
        return callToAction;
    }

}
