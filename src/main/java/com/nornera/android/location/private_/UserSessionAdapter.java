/*
 * Converts a UserSession to and from a JSON string through the JsonModel base class. The
 * @JsonField names tie the three fields to session_id, session_start_time and session_end_time.
 * serialize copies a session into a new adapter and has the base emit JSON. deserialize passes
 * parsed JSON to the base constructor and builds a new UserSession from the fields afterwards.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.network.JsonModel;
import com.nornera.android.core.network.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSessionAdapter extends JsonModel
{
    @JsonField(name = "session_id")
    private String sessionId;

    @JsonField(name = "session_start_time")
    private long sessionStartTime;

    @JsonField(name = "session_end_time")
    private long sessionEndTime;

    private UserSessionAdapter(JSONObject json) throws SerializationException
    {
        super(json);
    }

    /**
     * Copies the id, start time and end time. The session must not be null.
     */
    private UserSessionAdapter(UserSession userSession) throws SerializationException
    {
        sessionId = userSession.getId();
        sessionStartTime = userSession.getStartTime();
        sessionEndTime = userSession.getEndTime();
    }

    public static String serialize(@NonNull UserSession session) throws SerializationException
    {
        UserSessionAdapter adapter = new UserSessionAdapter(session);
        return adapter.parseToJSON().toString();
    }

    public static UserSession deserialize(String data) throws SerializationException
    {
        try
        {
            return new UserSessionAdapter(new JSONObject(data)).toSession();
        }
        catch (JSONException e)
        {
            // Malformed text is rethrown as SerializationException, the single failure type
            // callers handle.
            throw new SerializationException("UserSessionAdapter has failed", e);
        }
    }

    private UserSession toSession()
    {
        return new UserSession(sessionId, sessionStartTime, sessionEndTime);
    }
}
