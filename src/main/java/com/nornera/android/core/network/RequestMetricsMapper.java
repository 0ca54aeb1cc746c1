/*
 * Builds a flat map from a RequestRecord for an analytics event. The timestamp is always put, and
 * every other getter's value is put only when it is not null, so the event never carries a key
 * with a null value apart from the timestamp.
 */
package com.nornera.android.core.network;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns the record of a finished request into the fields of a "request performed" analytics event,
 * under the {@link Keys.RequestKeys} names. Values the record does not have are left out.
 */
public final class RequestMetricsMapper
{
    private RequestMetricsMapper()
    {
    }

    public static Map<String, Serializable> toMap(RequestRecord record)
    {
        Map<String, Serializable> map = new HashMap<>();
        // Put without the null check, so it is the one key that is always present in the map.
        map.put(Keys.RequestKeys.TS, record.getTimestamp());
        putIfPresent(map, Keys.RequestKeys.SERVICE_URL, record.getServiceUrl());
        putIfPresent(map, Keys.RequestKeys.STATUS_CODE, record.getStatusCode());
        putIfPresent(map, Keys.RequestKeys.REQUEST_DURATION, record.getLatency());
        putIfPresent(map, Keys.RequestKeys.REQUEST_BODY_SIZE, record.getRequestBodySize());
        putIfPresent(map, Keys.RequestKeys.RESPONSE_BODY_SIZE, record.getResponseBodySize());
        putIfPresent(map, Keys.RequestKeys.CONNECTION_TYPE, record.getConnectionType());
        putIfPresent(map, Keys.RequestKeys.CONNECTION_SUBTYPE, record.getConnectionSubtype());
        putIfPresent(map, Keys.RequestKeys.CONTENT_TYPE, record.getContentType());
        // A false from hasError or isCached is not null, so it is still put; only a missing value
        // is left out.
        putIfPresent(map, Keys.RequestKeys.REQUEST_ERROR, record.hasError());
        putIfPresent(map, Keys.RequestKeys.REQUEST_ERROR_MESSAGE, record.getErrorMessage());
        putIfPresent(map, Keys.RequestKeys.CACHED, record.isCached());
        return map;
    }

    private static void putIfPresent(Map<String, Serializable> map, String key, Serializable value)
    {
        if (value != null)
        {
            map.put(key, value);
        }
    }
}
