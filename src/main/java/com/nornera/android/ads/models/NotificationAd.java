/*
 * Notification ad model that adds text, icon and image URLs, an HTML URL and markup, and sound and
 * vibration flags to the base fields. Only the JSON constructor exists, so every instance comes
 * from parsed data. After parsing, an image URL is kept only when an icon URL is present too.
 */
package com.nornera.android.ads.models;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.network.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

@ApiAccess
public class NotificationAd extends BaseAd
{

  private static final long serialVersionUID = 5383736211745408229L;

  private String title;
  private String description;
  private String iconUrl;
  private String imageUrl;
  private String htmlUrl;
  private String html;
  private boolean soundEnabled;
  private boolean vibrationEnabled;

  public NotificationAd(JSONObject json) throws SerializationException
  {
    super(json, "notification");
  }

  @Override
  public void parseFromJSON(JSONObject json) throws SerializationException
  {
    super.parseFromJSON(json);

    // optString with a null fallback leaves a missing key null instead of an empty string.
    title = json.optString("title", null);
    description = json.optString("description", null);
    htmlUrl = json.optString("html_url", null);
    try
    {
      // The markup key fills html; a failure while reading it is ignored, and html stays null.
      if (json.has("markup"))
      {
        html = json.getString("markup");
      }
    }
    catch (JSONException e)
    {
    }

    // Missing flags default to enabled.
    soundEnabled = json.optBoolean("sound_enabled", true);
    vibrationEnabled = json.optBoolean("vibration_enabled", true);
    iconUrl = json.optString("icon_url", null);
    imageUrl = json.optString("image_url", null);

    // Without an icon, the image is used as the icon instead
    if (iconUrl == null)
    {
      // For example, only image_url "a" gives iconUrl "a" and imageUrl null, while having both
      // keys keeps both values.
      iconUrl = imageUrl;
      imageUrl = null;
    }
  }

  @Override
  public JSONObject parseToJSON()
  {
    JSONObject adJson = super.parseToJSON();

    try
    {
      // putOpt skips null values, so absent fields write no key, while both flags are always
      // written.
      adJson.putOpt("title", title);
      adJson.putOpt("description", description);
      adJson.putOpt("icon_url", iconUrl);
      adJson.putOpt("image_url", imageUrl);
      adJson.putOpt("html_url", htmlUrl);
      if (html != null)
      {
        adJson.put("markup", html);
      }
      adJson.putOpt("sound_enabled", soundEnabled);
      adJson.putOpt("vibration_enabled", vibrationEnabled);
    }
    catch (Exception e)
    {
    }
    return adJson;
  }

  public String getIconUrl()
  {
    return iconUrl;
  }

  public String getImageUrl()
  {
    return imageUrl;
  }

  public String getTitle()
  {
    return title;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public String getDescription()
  {
    return description;
  }

  public String getHtmlUrl()
  {
    return htmlUrl;
  }

  public String getHtml()
  {
    return html;
  }

  public boolean isSoundEnabled()
  {
    return soundEnabled;
  }

  public boolean isVibrationEnabled()
  {
    return vibrationEnabled;
  }

  @Override
  public boolean isVideo()
  {
    return false;
  }

  @Override
  public String getAdContentType()
  {
    return "notification";
  }
}
