/*
 * Native ad model that adds text, image URLs and a rating to the base fields. It reads them after
 * the base keys in parseFromJSON and writes only the non-null ones in parseToJSON. The JSON
 * constructor fixes the unit type to native, while the no-argument one leaves every field null.
 */
package com.nornera.android.ads.models;

import com.nornera.android.core.network.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAd extends BaseAd
{

  private String title;
  private String description;
  private String highlightText;
  private String iconUrl;
  private String imageUrl;
  private String callToAction;
  private String expirationText;
  /**
   * Boxed, so a missing rating stays null, distinct from a rating of 0.
   */
  private Double rating;

  public NativeAd()
  {
    super();
  }

  public NativeAd(JSONObject json) throws SerializationException
  {
    // Passes the fixed unit type; parseFromJSON then runs from the base constructor.
    super(json, "native");
  }

  @Override
  public void parseFromJSON(JSONObject json) throws SerializationException
  {
    super.parseFromJSON(json);

    try
    {
      // Both a missing key and an explicit JSON null leave the field null.
      if (json.has("title") && !json.isNull("title"))
      {
        this.title = json.getString("title");
      }

      if (json.has("description") && !json.isNull("description"))
      {
        this.description = json.getString("description");
      }

      if (json.has("highlight_text") && !json.isNull("highlight_text"))
      {
        this.highlightText = json.getString("highlight_text");
      }

      if (json.has("icon_url") && !json.isNull("icon_url"))
      {
        this.iconUrl = json.getString("icon_url");
      }

      if (json.has("image_url") && !json.isNull("image_url"))
      {
        this.imageUrl = json.getString("image_url");
      }

      if (json.has("call_to_action") && !json.isNull("call_to_action"))
      {
        this.callToAction = json.getString("call_to_action");
      }

      if (json.has("expiration_text") && !json.isNull("expiration_text"))
      {
        this.expirationText = json.getString("expiration_text");
      }

      // Unlike the strings, rating has no isNull check. An explicit null therefore reaches
      // getDouble, which throws, and the whole parse fails with a SerializationException.
      if (json.has("rating"))
      {
        this.rating = json.getDouble("rating");
      }
    }
    catch (JSONException e)
    {
      throw new SerializationException("Invalid JSONMapping for Advertisement", e);
    }
  }

  @Override
  public JSONObject parseToJSON()
  {
    JSONObject adJson = super.parseToJSON();

    try
    {
      // A failed put is ignored, and the object built so far is returned.
      if (title != null)
      {
        adJson.put("title", title);
      }
      if (description != null)
      {
        adJson.put("description", description);
      }
      if (highlightText != null)
      {
        adJson.put("highlight_text", highlightText);
      }
      if (iconUrl != null)
      {
        adJson.put("icon_url", iconUrl);
      }
      if (imageUrl != null)
      {
        adJson.put("image_url", imageUrl);
      }
      if (callToAction != null)
      {
        adJson.put("call_to_action", callToAction);
      }
      if (expirationText != null)
      {
        adJson.put("expiration_text", expirationText);
      }
      if (rating != null)
      {
        adJson.put("rating", rating);
      }
    }
    catch (JSONException e)
    {

    }
    return adJson;

  }

  @Override
  public boolean isVideo()
  {
    return false;
  }

  public String getTitle()
  {
    return title;
  }

  public String getDescription()
  {
    return description;
  }

  public String getHighlightText()
  {
    return highlightText;
  }

  public String getIconUrl()
  {
    return iconUrl;
  }

  public String getImageUrl()
  {
    return imageUrl;
  }

  public String getCallToAction()
  {
    return callToAction;
  }

  public String getExpirationText()
  {
    return expirationText;
  }

  public Double getRating()
  {
    return rating;
  }

  @Override
  public String getAdContentType()
  {
    return "native";
  }

}
