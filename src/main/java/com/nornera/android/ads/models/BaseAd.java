/*
 * Holds the fields shared by the ad models and maps them to and from JSON. The protected
 * constructor stores the unit type and then calls parseFromJSON. Subclasses override it by calling
 * the base version first and then reading their own keys, and parseToJSON works the same way, with
 * each subclass adding keys to the object the base builds. Keys missing from the input leave
 * fields unset, so the URL maps and sets can be null. equals and hashCode cover only the base
 * fields.
 */
package com.nornera.android.ads.models;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.network.JsonMapper;
import com.nornera.android.core.network.Jsonable;
import com.nornera.android.core.network.SerializationException;
import com.nornera.android.core.network.Size;
import com.nornera.android.core.util.SerializationUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAd implements Jsonable, Serializable
{

  private static final long serialVersionUID = 1692143295088426602L;

  private String adId;
  private String adRequestId;
  private String backToApplicationUrl;
  private String creativeId;

  /**
   * Set only by the constructor and never read from or written to JSON, so a round trip through
   * parseToJSON drops it.
   */
  private String adUnitType;
  @VisibleForTesting
  public Size size;
  /**
   * Keyed maps of click and deeplink targets; the lookups below return null when a map was never
   * parsed.
   */
  private HashMap<String, String> clickDestinationUrls;
  private HashMap<String, String> deeplinkUrls;

  private String registerViewabilityUrl;
  private Set<String> registerViewabilityUrls;
  private Set<String> registerPageViewUrls;

  private String registerClickUrl;

  private boolean responsive;
  private int screenOrientation;
  /**
   * Not read from or written to JSON; only setTimestamp sets it, yet it takes part in equals and
   * hashCode.
   */
  private long timestamp;
  private boolean useExternalBrowser;
  private boolean miniBrowserOverviewMode;

  public BaseAd()
  {
  }

  /**
   * parseFromJSON is overridable and runs here, before subclass field initializers. Subclass
   * fields filled by their parseFromJSON must therefore have no initializers, or those would
   * overwrite the parsed values.
   */
  protected BaseAd(JSONObject json, String adUnitType) throws SerializationException
  {
    this.adUnitType = adUnitType;
    parseFromJSON(json);
  }

  @Override
  public void parseFromJSON(JSONObject json) throws SerializationException
  {
    try
    {
      // Each key is read only when present, so a missing key keeps the field's current value.
      if (json.has("campaign_id"))
      {
        adId = json.getString("campaign_id");
      }
      if (json.has("creative_id"))
      {
        this.creativeId = json.getString("creative_id");
      }

      if (json.has("size"))
      {
        // A size value that is not a JSON object makes getJSONObject throw, which ends as a
        // SerializationException.
        size = new Size(json.getJSONObject("size"));
      }

      if (json.has("responsive"))
      {
        responsive = json.getBoolean("responsive");
      }

      if (json.has("orientation"))
      {
        int orientation = json.getInt("orientation");
        // Only 1 and 2 are kept; any other value becomes 0
        switch (orientation)
        {
        case 1:
          this.screenOrientation = 1;
          break;
        case 2:
          this.screenOrientation = 2;
          break;
        default:
          this.screenOrientation = 0;
          break;
        }
      }

      if (json.has("click_destination_urls"))
      {
        clickDestinationUrls = JsonMapper.toStringMap(json.getJSONObject("click_destination_urls"));
      }
      if (json.has("deeplink_urls"))
      {
        deeplinkUrls = JsonMapper.toStringMap(json.getJSONObject("deeplink_urls"));
      }

      if (json.has("viewability_url"))
      {
        registerViewabilityUrl = json.getString("viewability_url");
      }

      if (json.has("viewability_urls"))
      {
        // A HashSet drops duplicate URLs and keeps no order; for example, [a, a, b] stores two
        // entries.
        registerViewabilityUrls = new HashSet<>();
        JSONArray viewabilityUrls = json.getJSONArray("viewability_urls");
        for (int i = 0; i < viewabilityUrls.length(); i++)
        {
          registerViewabilityUrls.add(viewabilityUrls.getString(i));
        }
      }

      if (json.has("page_view_urls"))
      {
        registerPageViewUrls = new HashSet<>();
        JSONArray pageViewUrls = json.getJSONArray("page_view_urls");
        for (int i = 0; i < pageViewUrls.length(); i++)
        {
          registerPageViewUrls.add(pageViewUrls.getString(i));
        }
      }

      if (json.has("click_url"))
      {
        registerClickUrl = json.getString("click_url");
      }

      if (json.has("back_to_application_url"))
      {
        backToApplicationUrl = json.getString("back_to_application_url");
      }

      // Missing flags default to opening links externally and to no overview mode; parseToJSON
      // writes each flag only when it differs from these defaults.
      useExternalBrowser = json.optBoolean("use_external_browser", true);
      miniBrowserOverviewMode = json.optBoolean("overview_mode", false);
      // A missing ad_request_id leaves adRequestId null rather than empty.
      adRequestId = json.optString("ad_request_id", null);

    }
    catch (JSONException e)
    {
      // Any typed read that fails is wrapped, keeping the JSONException as the cause.
      throw new SerializationException("Invalid JSONMapping for Advertisement", e);
    }
  }

  @Override
  public JSONObject parseToJSON()
  {
    JSONObject adJson = new JSONObject();
    try
    {

      if (adId != null)
      {
        adJson.put("campaign_id", adId);
      }
      if (creativeId != null)
      {
        adJson.put("creative_id", creativeId);
      }

      if (size != null)
      {
        adJson.put("size", size.parseToJSON());
      }

      // Unlike the other fields, these two are always written, so a reparsed copy gets the same
      // values even when they are false or 0.
      adJson.put("responsive", responsive);

      adJson.put("orientation", screenOrientation);

      if (clickDestinationUrls != null)
      {
        adJson.put("click_destination_urls", new JSONObject(clickDestinationUrls));
      }
      if (deeplinkUrls != null)
      {
        adJson.put("deeplink_urls", new JSONObject(deeplinkUrls));
      }

      if (registerViewabilityUrl != null)
      {
        adJson.put("viewability_url", registerViewabilityUrl);
      }

      // An empty set is left out, so parsing the output leaves the field null rather than empty,
      // and equals on the two copies is then false.
      if (registerViewabilityUrls != null && !registerViewabilityUrls.isEmpty())
      {
        JSONArray viewabilityUrls = new JSONArray();
        for (String url : registerViewabilityUrls)
        {
          viewabilityUrls.put(url);
        }
        adJson.put("viewability_urls", viewabilityUrls);
      }

      if (registerPageViewUrls != null && !registerPageViewUrls.isEmpty())
      {
        JSONArray pageViewUrls = new JSONArray();
        for (String url : registerPageViewUrls)
        {
          pageViewUrls.put(url);
        }
        adJson.put("page_view_urls", pageViewUrls);
      }

      if (registerClickUrl != null)
      {
        adJson.put("click_url", registerClickUrl);
      }

      if (backToApplicationUrl != null)
      {
        adJson.put("back_to_application_url", backToApplicationUrl);
      }

      if (!useExternalBrowser)
      {
        adJson.put("use_external_browser", useExternalBrowser);
      }

      if (miniBrowserOverviewMode)
      {
        adJson.put("overview_mode", miniBrowserOverviewMode);
      }

      if (adRequestId != null)
      {
        adJson.put("ad_request_id", adRequestId);
      }

    }
    catch (JSONException | SerializationException exception)
    {
    }
    // When a put fails, the keys added before it are still returned; no exception leaves this
    // method.
    return adJson;
  }

  public String getAdUnitType()
  {
    return adUnitType;
  }

  public Size getSize()
  {
    return size;
  }

  /**
   * Each shown subclass returns a fixed tag, which feeds toString and hashCode.
   */
  public abstract String getAdContentType();

  public abstract boolean isVideo();

  public String getBackToApplicationUrl()
  {
    return backToApplicationUrl;
  }

  public void setBackToApplicationUrl(String backToApplicationUrl)
  {
    this.backToApplicationUrl = backToApplicationUrl;
  }

  public String getRegisterClickUrl()
  {
    return registerClickUrl;
  }

  public void setRegisterClickUrl(String registerClickUrl)
  {
    this.registerClickUrl = registerClickUrl;
  }

  public String getRegisterViewabilityUrl()
  {
    return registerViewabilityUrl;
  }

  public void setRegisterViewabilityUrl(String registerViewabilityUrl)
  {
    this.registerViewabilityUrl = registerViewabilityUrl;
  }

  /**
   * The getters and setters hand out and store the sets themselves, so a caller's later changes
   * show in this ad.
   */
  public Set<String> getRegisterViewabilityUrls()
  {
    return registerViewabilityUrls;
  }

  public void setRegisterViewabilityUrls(Set<String> registerViewabilityUrls)
  {
    this.registerViewabilityUrls = registerViewabilityUrls;
  }

  public Set<String> getRegisterPageViewUrls()
  {
    return registerPageViewUrls;
  }

  public void setRegisterPageViewUrls(Set<String> registerPageViewUrls)
  {
    this.registerPageViewUrls = registerPageViewUrls;
  }

  public String getAdId()
  {
    return this.adId;
  }

  public void setAdId(String adId)
  {
    this.adId = adId;
  }

  public String getCreativeId()
  {
    return this.creativeId;
  }

  public void setCreativeId(String creativeId)
  {
    this.creativeId = creativeId;
  }

  @VisibleForTesting
  public HashMap<String, String> getDeeplinkUrls()
  {
    return deeplinkUrls;
  }

  @VisibleForTesting
  public HashMap<String, String> getClickDestinationUrls()
  {
    return clickDestinationUrls;
  }

  /**
   * Looks up one click target by key; returns null when the map is absent or has no such key.
   */
  public String getContentUrl(String key)
  {
    return getUrlFromHash(this.clickDestinationUrls, key);
  }

  public String getFirstContentUrlKey()
  {
    return getFirstKeyFromHash(this.clickDestinationUrls);
  }

  public String getFirstContentUrl()
  {
    return getFirstUrlFromHash(this.clickDestinationUrls);
  }

  public String getDeeplinkUrl(String key)
  {
    return getUrlFromHash(this.deeplinkUrls, key);
  }

  public String getFirstDeeplinkUrl()
  {
    return getFirstUrlFromHash(this.deeplinkUrls);
  }

  public boolean isResponsive()
  {
    return responsive;
  }

  public int getScreenOrientation()
  {
    return screenOrientation;
  }

  /**
   * HashMap order is unspecified, so the first key is whichever key the map yields first, not the
   * first key in the JSON. For an unchanged map it is the key whose value getFirstUrlFromHash
   * returns.
   */
  private String getFirstKeyFromHash(HashMap<String, String> hash)
  {
    if (hash != null)
    {
      for (String urlKey : hash.keySet())
      {
        return urlKey;
      }
    }
    return null;
  }

  private String getFirstUrlFromHash(HashMap<String, String> hash)
  {
    if (hash != null)
    {
      for (String urlKey : hash.keySet())
      {
        return hash.get(urlKey);
      }
    }
    return null;
  }

  private String getUrlFromHash(HashMap<String, String> hash, String key)
  {
    if (hash != null)
    {
      return hash.get(key);
    }
    return null;
  }

  public byte[] toBytes() throws SerializationException
  {
    return SerializationUtils.serialize(this);
  }

  public String getAdRequestId()
  {
    return adRequestId;
  }

  public void setAdRequestId(String adRequestId)
  {
    this.adRequestId = adRequestId;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  public void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
  }

  /**
   * True unless the JSON set use_external_browser to false or the setter changed it.
   */
  public boolean shouldUseExternalBrowser()
  {
    return useExternalBrowser;
  }

  public boolean isOverviewModeEnabled()
  {
    return miniBrowserOverviewMode;
  }

  public void setUseExternalBrowser(boolean useExternalBrowser)
  {
    this.useExternalBrowser = useExternalBrowser;
  }

  public void setOverviewModeEnabled(boolean overviewModeEnabled)
  {
    this.miniBrowserOverviewMode = overviewModeEnabled;
  }

  @Override
  public String toString()
  {
    return "Ad [AdId:" + getAdId() + "], [ContentType:" + getAdContentType() + " ]";
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    // Requires the exact same class, so a DisplayAd never equals a NativeAd. After that only base
    // fields are compared, so subclass fields such as markup do not affect the result.
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    BaseAd that = (BaseAd) o;

    if (adRequestId != null ? !adRequestId.equals(that.adRequestId) : that.adRequestId != null)
    {
      return false;
    }
    if (timestamp != that.timestamp)
    {
      return false;
    }
    if (responsive != that.responsive)
    {
      return false;
    }
    if (screenOrientation != that.screenOrientation)
    {
      return false;
    }
    if(useExternalBrowser != that.useExternalBrowser)
    {
      return false;
    }
    if(miniBrowserOverviewMode != that.miniBrowserOverviewMode)
    {
      return false;
    }
    if (adId != null ? !adId.equals(that.adId) : that.adId != null)
    {
      return false;
    }
    if (creativeId != null ? !creativeId.equals(that.creativeId) : that.creativeId != null)
    {
      return false;
    }
    if (adUnitType != null ? !adUnitType.equals(that.adUnitType) : that.adUnitType != null)
    {
      return false;
    }
    if (size != null ? !size.equals(that.size) : that.size != null)
    {
      return false;
    }
    if (clickDestinationUrls != null ? !clickDestinationUrls.equals(that.clickDestinationUrls)
        : that.clickDestinationUrls != null)
    {
      return false;
    }
    if (deeplinkUrls != null ? !deeplinkUrls.equals(that.deeplinkUrls) : that.deeplinkUrls != null)
    {
      return false;
    }
    if (registerViewabilityUrl != null ? !registerViewabilityUrl.equals(that.registerViewabilityUrl)
        : that.registerViewabilityUrl != null)
    {
      return false;
    }
    if (registerViewabilityUrls != null ? !registerViewabilityUrls.equals(that.registerViewabilityUrls)
        : that.registerViewabilityUrls != null)
    {
      return false;
    }
    if (registerPageViewUrls != null ? !registerPageViewUrls.equals(that.registerPageViewUrls)
        : that.registerPageViewUrls != null)
    {
      return false;
    }
    if (registerClickUrl != null ? !registerClickUrl.equals(that.registerClickUrl) : that.registerClickUrl != null)
    {
      return false;
    }
    return !(backToApplicationUrl != null ? !backToApplicationUrl.equals(that.backToApplicationUrl)
        : that.backToApplicationUrl != null);

  }

  @Override
  public int hashCode()
  {
    // Uses a subset of the fields equals compares, plus getAdContentType, which is constant per
    // class in the shown subclasses, so equal ads get equal hashes. getAdContentType must not
    // return null.
    int result = adId != null ? adId.hashCode() : 0;
    result = 31 * result + (creativeId != null ? creativeId.hashCode() : 0);
    result = 31 * result + getAdContentType().hashCode();
    result = 31 * result + (clickDestinationUrls != null ? clickDestinationUrls.hashCode() : 0);
    result = 31 * result + (deeplinkUrls != null ? deeplinkUrls.hashCode() : 0);
    result = 31 * result + (registerViewabilityUrl != null ? registerViewabilityUrl.hashCode() : 0);
    result = 31 * result + (registerViewabilityUrls != null ? registerViewabilityUrls.hashCode() : 0);
    result = 31 * result + (registerPageViewUrls != null ? registerPageViewUrls.hashCode() : 0);
    result = 31 * result + (registerClickUrl != null ? registerClickUrl.hashCode() : 0);
    result = 31 * result + (backToApplicationUrl != null ? backToApplicationUrl.hashCode() : 0);
    result = 31 * result + (adRequestId != null ? adRequestId.hashCode() : 0);
    // Folds the long into an int by XOR-ing its high and low halves; for example, a timestamp of
    // 2^32 gives 1.
    result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
    return result;
  }
}
