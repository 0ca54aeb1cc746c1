package com.nornera.android.core.network;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.LogTags;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple event serialization class that writes a sequence of JSON formatted events in a byte array.
 */
public class RecordSerializer implements RecordProcessor
{
    private static final String LOG_TAG = LogTags.getTag(RecordSerializer.class);
    private Map<String, Serializable> generalData = new HashMap<>();


    /* Public API */

    /**
     * Serializes the records into a JSON data packet.
     *
     * @param events records to be processed
     * @return processed data packet
     * @throws IOException if writing the serialized data fails
     */
    @Override
    public DataPacket process(List<EventEntry> events) throws IOException
    {
        // Builds the envelope by hand around JSONObject output. Example: two events give
        // {"records":[{…}, {…}]}, plus , "general_data": {…} when general data exists; an empty
        // list gives {"records":[]}. getBytes() uses the platform charset, which is UTF-8 on
        // Android.
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        out.write("{\"records\":[".getBytes());
        int length = events.size();
        EventEntry current;
        for (int i = 0; i < length; i++)
        {
            current = events.get(i);
            JSONObject currentJson = mapToJson(current.getEventValues());
            out.write(currentJson.toString().getBytes());

            // The separator is written only between records, never after the last one.
            if(i != (length - 1))
            {
                out.write(", ".getBytes());
            }
        }

        out.write("]".getBytes());

        if(generalData != null && !generalData.isEmpty())
        {
            out.write(", \"general_data\": ".getBytes());
            JSONObject generalDataJsonObj = mapToJson(generalData);
            out.write(generalDataJsonObj.toString().getBytes());
        }

        out.write("}".getBytes());

        // Content type 1 makes DataRequestor add the JSON header; encoding 100 does not trigger
        // gzip headers.
        return new DataPacket(out.toByteArray(), 1, 100);
    }

    /**
     * Add a  map with general data to be attached in Json format
     *
     * @param generalData   general data that is send in the json data
     */
    @Override
    public void addGeneralData(Map<String, Serializable> generalData)
    {
        // General data accumulates across calls, and a repeated key overwrites the earlier value.
        // A null map throws NullPointerException.
        this.generalData.putAll(generalData);
    }

    /**
     * Converts a Java object to a suitable object format: lists and sets become {@link JSONArray}s and maps become
     * {@link JSONObject}s. Any other object is returned as it is.
     *
     * @param object the Java object to be converted.
     * @return a suitable version of {@code object}, if any conversion was necessary or {@code object} itself, otherwise.
     */
    private Object valueToJson(Serializable object)
    {
        // Nested lists, sets and maps are converted recursively; other values are left to
        // JSONObject/JSONArray to accept or reject.
        if(object instanceof List)
            return listToJson((List<Serializable>)object);
        else if(object instanceof Map)
            return mapToJson((Map<String, Serializable>)object);
        else if(object instanceof Set)
            return setToJson((Set<Serializable>)object);
        else return object;
    }

    private <T extends Serializable> JSONArray setToJson(Set<T> set)
    {
        JSONArray array = new JSONArray();
        for(T value : set)
        {
            Object converted = valueToJson(value);
            // Null elements are dropped, so the array can be shorter than the set.
            if(converted != null)
            {
                array.put(converted);
            }
        }

        return array;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    JSONObject mapToJson(Map<String, Serializable> map)
    {
        JSONObject dump = new JSONObject();
        for(Map.Entry<String, Serializable> entry : map.entrySet())
        {
            try
            {
                // putOpt stores nothing when the key or the value is null. An entry that
                // JSONObject rejects is skipped, and the remaining entries are still written.
                dump.putOpt(entry.getKey(), valueToJson(entry.getValue()));
            } catch (JSONException e)
            {
                continue;
            }
        }
        return dump;
    }

    private JSONArray listToJson(List<Serializable> list)
    {
        JSONArray jsonArray = new JSONArray();
        for(Serializable obj : list)
        {
            Object converted = valueToJson(obj);
            if(converted != null)
            {
                jsonArray.put(converted);
            }
        }
        return jsonArray;
    }

}
