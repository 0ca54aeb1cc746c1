/*
 * Parses UTF-8 JSON bytes into an object.
 */
package com.nornera.android.core.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class JsonUtils
{

  private JsonUtils()
  {
  }

  public static JSONObject fromBytes(byte[] data) throws JSONException
  {
    // A top-level array or malformed text throws JSONException.
    return new JSONObject(new String(data, StandardCharsets.UTF_8));
  }
}
