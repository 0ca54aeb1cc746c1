/*
 * Declares a parser from raw response bytes to a typed result, plus one shared JSON parser built
 * on JsonUtils.fromBytes that JsonRequest and TokenRequest reuse.
 */
package com.nornera.android.core.network;

import com.nornera.android.core.util.JsonUtils;

import org.json.JSONObject;

public interface ResponseParser<T>
{
	public ResponseParser<JSONObject> JSON_PARSER = new ResponseParser<JSONObject>()
	{
		@Override
		public JSONObject parse(final byte[] data)
			throws Exception
		{
			return JsonUtils.fromBytes(data);
		}
	};

	public T parse(byte[] responseData)
		throws Exception;
}
