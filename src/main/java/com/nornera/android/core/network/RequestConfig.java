/*
 * Turns the "errors" array of a JSON response into a CommunicationException. Each registered
 * ApiErrorHandler that claims an error's code may first throw its own exception. It returns null
 * when the response has no errors.
 */
package com.nornera.android.core.network;

import android.util.Log;

import com.nornera.android.core.SdkConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RequestConfig
{
    private static final String TAG = "br";

    private final List<ApiErrorHandler> errorHandlers = new ArrayList<>();

    public void addErrorHandler(ApiErrorHandler handler)
    {
        errorHandlers.add(handler);
    }

    public CommunicationException parseErrors(JSONObject response) throws JSONException
    {
        if (response.has("errors"))
        {
            // getJSONArray throws JSONException if "errors" is present but is not an array.
            JSONArray errors = response.getJSONArray("errors");

            if (SdkConfig.isLoggingEnabled())
            {
                Log.d(TAG, "Response errors: " + errors);
            }

            // Request was unsuccessful, generate and return error

            if(errors.length() > 0)
            {
                // The first handler exception stops the loop; the response is attached to it
                // before it is returned.
                try {
                    for (int i = 0; i < errors.length(); i++)
                    {
                        dispatchError( errors.getString(i) );
                    }
                }
                catch (CommunicationException exception)
                {
                    exception.setResponse(response);
                    return exception;
                }

                // Reached when no handler threw: a generic exception is built from the first error
                // string.
                return new CommunicationException("Request error: " + errors.getString(0));
            }

        }
        // Also reached for an empty errors array.
        return null;
    }

    private void dispatchError(String error) throws CommunicationException
    {
        // Example: "auth.expired#detail" gives errorKey "auth.expired" and code "auth". An error
        // such as "#x" leaves an empty key, and nextToken then throws NoSuchElementException.
        String errorKey = error.split("#", 2)[0];
        StringTokenizer errorName = new StringTokenizer(errorKey, ".");
        String errorCodeString = errorName.nextToken();
        for(ApiErrorHandler handler : errorHandlers)
        {
            if(handler.handles(errorCodeString))
            {
                // Every matching handler receives the full key, not just the code; one that throws
                // ends dispatch.
                handler.handle(errorKey);
            }
        }
    }
}
