/*
 * Display ad that adds a markup string to the base fields, reading and writing it after the base
 * keys.
 */
package com.nornera.android.ads.models;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.util.AdStringUtils;
import com.nornera.android.core.network.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayAd extends BaseAd
{

  @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
  public String markup;

  public DisplayAd()
  {
    super();
  }

  public DisplayAd(JSONObject json, String adUnitType) throws SerializationException
  {
    super(json, adUnitType);
  }

  @Override
  public void parseFromJSON(JSONObject json) throws SerializationException
  {
    super.parseFromJSON(json);

    try
    {
      if (json.has("markup"))
      {
        this.markup = json.getString("markup");
      }
    }
    catch (JSONException e)
    {
      // The JSONException's stack trace is copied onto the new exception, but the JSONException is
      // not attached as a cause.
      SerializationException se =
          new SerializationException("Invalid JSONMapping for Advertisement");
      se.setStackTrace(e.getStackTrace());
      throw se;
    }
  }

  @Override
  public JSONObject parseToJSON()
  {
    JSONObject adJson = super.parseToJSON();

    // No failure here escapes; the base keys are returned even if adding the markup fails.
    try
    {
      if (markup != null)
      {
        adJson.put("markup", markup);
      }
    }
    catch (Exception e)
    {

    }
    return adJson;
  }

  public String getMarkup()
  {
    return markup;
  }

  public boolean isMarkupValid()
  {
    // The null and blank check is left to AdStringUtils.
    return AdStringUtils.isNotBlank(markup);
  }

  @Override
  public String getAdContentType()
  {
    return "display";
  }

  @Override
  public boolean isVideo()
  {
    return false;
  }
}
