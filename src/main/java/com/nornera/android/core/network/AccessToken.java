/*
 * Holds app credentials and a bearer token with its lifetime for one service, persisted through
 * the PersistentJsonModel base. setCredentials replaces the credentials, clears the token and
 * saves. parseResponse then fills in the token, lifetime and refresh time from an authentication
 * reply. Subclasses supply only the service name.
 */
package com.nornera.android.core.network;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.DebugConfig;
import com.nornera.android.core.log.LogTags;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AccessToken extends PersistentJsonModel
{

    private static final String LOG_TAG = LogTags.getTag(AccessToken.class);
    private static final long SERIAL_VERSION_UID = -8310323902235603016L;

    /**
     * The JsonField annotations name the JSON keys for these four fields; lastRefreshTime carries
     * none.
     */
    @JsonModel.JsonField(name = "app_id")
    private String appId;
    @JsonModel.JsonField(name = "app_secret")
    private String appSecret;
    @JsonModel.JsonField(name = "access_token")
    private String accessToken = "";
    @JsonModel.JsonField(name = "expires_in")
    private long expiresIn = DEFAULT_EXPIRES_IN;
    /**
     * Starts at 0; setCredentials sets it to 1, and parseResponse sets it to the current
     * wall-clock time in milliseconds.
     */
    private long lastRefreshTime = 0;

    private static final long DEFAULT_EXPIRES_IN = 7000000;

    public AccessToken(int version)
    {
        super(version);
    }

    public AccessToken(Context context, int version, String appId, String appSecret)
    {
        super(version);
        setCredentials(context, appId, appSecret);
    }

    public abstract String getServiceName();

    public String getAppId()
    {
        return appId;
    }

    public String getAppSecret()
    {
        return appSecret;
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public long getExpiresIn()
    {
        return expiresIn;
    }

    public long getLastRefreshTime()
    {
        return lastRefreshTime;
    }

    public boolean hasAccessToken()
    {
        return accessToken != null && !accessToken.isEmpty();
    }

    public void setCredentials(Context context, String appId, String appSecret)
    {
        // If either argument is null, nothing changes and nothing is saved. Otherwise the old
        // token is dropped, so hasAccessToken turns false until a new response is parsed.
        if (appId != null && appSecret != null)
        {
            this.appId = appId;
            this.appSecret = appSecret;
            this.accessToken = "";
            this.expiresIn = DEFAULT_EXPIRES_IN;
            this.lastRefreshTime = 1;

            save(context);
        }
    }

    public void setAccessToken(String token)
    {
        this.accessToken = token;
    }

    public void setExpiresIn(long time)
    {
        this.expiresIn = time;
    }

    private void resetExpiresIn()
    {
        this.expiresIn = DEFAULT_EXPIRES_IN;
    }

    public void setLastRefreshTime(long time)
    {
        this.lastRefreshTime = time;
    }

    public boolean isConfigured()
    {
        return appId != null && appSecret != null;
    }

    public String getAccessTokenKey()
    {
        return "access_token";
    }

    /**
     * Populates the access token information from an authentication response
     */
    public void parseResponse(JSONObject response)
    {
        try
        {
            if (response.has("access_token"))
                accessToken = response.getString("access_token");

            // A missing access_token key keeps the previous token, while a missing expires_in key
            // resets the lifetime to the default. A null response throws NullPointerException,
            // which the catch below does not cover.
            if (response.has("expires_in"))
            {
                expiresIn = response.getLong("expires_in");
                // The reply value is scaled by 1000, so expires_in 3600 is stored as 3600000.
                expiresIn = expiresIn * 1000l;
            }
            else
            {
                resetExpiresIn();
            }

            lastRefreshTime = System.currentTimeMillis();
        }
        catch (JSONException e)
        {
            // On a type error, fields already assigned keep their new values and lastRefreshTime
            // is not updated.
            if (DebugConfig.isDebugEnabled()) Log.w(LOG_TAG, "Authentication Error", e);
        }
    }

    @Override
    public boolean clear(Context context) {
        return super.clear(context);
    }

    @Override
    public synchronized boolean restore(Context context) {
        return super.restore(context);
    }
}
