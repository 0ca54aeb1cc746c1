/*
 * Turns a response body into a JSONObject through the shared JSON parser. Because it extends
 * AbstractRequest without a type argument, parseResponse returns a plain Object that callers must
 * cast.
 */
package com.nornera.android.core.network;

import org.json.JSONObject;

public abstract class JsonRequest extends AbstractRequest
{
	public JSONObject parseJson(final byte[] responseData)
		throws Exception
	{
		return ResponseParser.JSON_PARSER.parse(responseData);
	}

	/**
	 * @param config the request configuration
	 */
	protected JsonRequest(final RequestConfig config)
	{
		super(config);
	}

	@Override
	public Object parseResponse(byte[] data)
		throws Throwable
	{
		return parseJson(data);
	}
}
