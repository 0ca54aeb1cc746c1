package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.util.QueryParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;

public class ActionUrlBuilder
{
    /**
     * Returns the full URL representing a specific action
     *
     * @param actionType which action shall be executed
     * @param params     if is needed for the specified action
     *
     * @return the full url
     */
    public static String buildActionUrl(@NonNull ActionType actionType, @Nullable Map<String, Object> params) throws UnsupportedEncodingException, JSONException
    {
        // The action type's toString becomes the host. ActionResolver reads it back through
        // ActionType.fromAction, so the two must agree for a built url to resolve.
        final String actionUri = "ubee://" + actionType;
        return QueryParser.buildQuery(actionUri, params);
    }
}
