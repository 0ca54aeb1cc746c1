/*
 * Fetches an access token with basic auth made from the app id and secret and a client-credentials
 * body, then hands the parsed JSON to the shared AccessToken. RequestExecutor runs it when a
 * request's access token is empty or a 401 comes back, then retries the original request.
 * configureRequest then adds the stored token as a header.
 */
package com.nornera.android.core.network;

import android.content.Context;

import com.nornera.android.core.util.Validator;

import org.json.JSONObject;

public class TokenRequest extends ApiCall
{
	private final Context context;
	private final AccessToken credentials;

	@Override
	public void handleResponse(Object parsedObject)
	{
		deliverJson((JSONObject) parsedObject);
	}

	@Override
	public Object parseResponse(byte[] responseData)
		throws Throwable
	{
		return parseJson(responseData);
	}

	public TokenRequest(Context context, AccessToken credentials)
	{
		// Keeps the application context, so the stored reference does not tie this object to the
		// lifetime of the component passed in.
		this.context = context.getApplicationContext();
		this.credentials = credentials;
	}

	public JSONObject parseJson(byte[] responseData)
		throws Exception
	{
		return ResponseParser.JSON_PARSER.parse(responseData);
	}

	@Override
	public Headers createRequest()
		throws Throwable
	{
		Validator.notNull(credentials, "Authentication Token");
		final DefaultHttpRequest headers = new DefaultHttpRequest(context, new Endpoint(1, credentials.getServiceName()));
		headers.getHeaders().putAll(HttpHeaders.basicAuthHeaders(credentials.getAppId(), credentials.getAppSecret()));
		headers.getHeaders().putAll(HttpHeaders.jsonAcceptHeaders());
		headers.setBody(HttpHeaders.clientCredentialsBody());
		return headers;
	}

	/**
	 * Delivery changes the shared AccessToken, and the retried request then reads it in
	 * configureRequest.
	 */
	public void deliverJson(JSONObject parsedObject)
	{
		credentials.parseResponse(parsedObject);
	}

	@Override
	public AccessToken getCredentials()
	{
		return credentials;
	}

	@Override
	public void configureRequest(Headers headers)
	{
		// When the token key is null or empty, no header is added and the request goes out without
		// authentication.
		if (!Validator.isNullOrEmpty(credentials.getAccessTokenKey()))
		{
			headers.addHeader(credentials.getAccessTokenKey(), credentials.getAccessToken());
		}
	}
}
