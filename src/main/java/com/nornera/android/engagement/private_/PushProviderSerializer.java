/*
 * Converts a PushProvider to and from a JSON string holding its name and token. serialize builds
 * the object with toJSONObject and turns it into text. deserialize parses the text and passes it
 * to fromJSONObject, which feeds only the keys present into a PushProvider.Builder. Every JSON
 * failure on either path is rethrown as SerializationException.
 */
package com.nornera.android.engagement.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.network.SerializationException;
import com.nornera.android.engagement.request.PushProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class PushProviderSerializer
{

  static JSONObject toJSONObject(PushProvider pushProvider) throws SerializationException
  {
    try
    {
      JSONObject json = new JSONObject();
      // putOpt skips a null value, so a provider with no name or token yields an object without
      // that key.
      json.putOpt("push_provider_name", pushProvider.getName());
      json.putOpt("push_provider_token", pushProvider.getToken());
      return json;
    }
    catch (JSONException e)
    {
      throw new SerializationException("PushProviderSerialization has failed");
    }
  }

  public static String serialize(@NonNull PushProvider pushProvider) throws SerializationException
  {
    return toJSONObject(pushProvider).toString();
  }

  static PushProvider fromJSONObject(@NonNull JSONObject jsonObject) throws SerializationException
  {

    PushProvider.Builder builder = new PushProvider.Builder();
    try
    {
      // Absent keys leave the builder untouched, so a field that was null when written reads back
      // as unset rather than failing.
      if (jsonObject.has("push_provider_name"))
      {
        builder.setName(jsonObject.getString("push_provider_name"));
      }
      if (jsonObject.has("push_provider_token"))
      {
        builder.setToken(jsonObject.getString("push_provider_token"));
      }
    }
    catch (JSONException e)
    {
      throw new SerializationException("PushProviderSerialization has failed");
    }
    return builder.build();
  }

  public static PushProvider deserialize(String json) throws SerializationException
  {
    try
    {
      return fromJSONObject(new JSONObject(json));
    }
    catch (JSONException e)
    {
      throw new SerializationException("PushProviderSerialization has failed");
    }
  }
}
