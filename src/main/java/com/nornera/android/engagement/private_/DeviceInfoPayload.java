/*
 * Copies a Profile's device, app, network and consent values into one object, then emits them
 * either as JSON or as a map of named parameters. Both static entry points build a throwaway
 * instance from the profile and serialize it at once, so no instance outlives the call. The JSON
 * path relies on the inherited parseToJSON and the JsonField names. The map path, buildParams,
 * repeats those names as keys by hand, so a key renamed in one place must be renamed in the other.
 */
package com.nornera.android.engagement.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.network.JsonModel;
import com.nornera.android.core.network.SerializationException;
import com.nornera.android.core.profile.Profile;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Device info built from a profile, as JSON or as a map of parameters.
 */
public class DeviceInfoPayload extends JsonModel
{

  /**
   * Each JsonField name here is also used as a literal key in buildParams.
   */
  @JsonField(name = "model")
  private String model;
  @JsonField(name = "manufacturer")
  private String manufacturer;
  @JsonField(name = "mad_id")
  private String madId;
  @JsonField(name = "sim_country_iso_list")
  private List<String> simCountryIsoList;
  @JsonField(name = "net_country_iso_list")
  private List<String> netCountryIsoList;
  @JsonField(name = "sim_operator_list")
  private List<String> simOperatorList;
  @JsonField(name = "net_operator_list")
  private List<String> netOperatorList;

  @JsonField(name = "device")
  private String device;
  @JsonField(name = "density_ratio")
  private Float densityRatio;
  @JsonField(name = "os")
  private String os;
  @JsonField(name = "os_version")
  private String osVersion;
  @JsonField(name = "con")
  private String connection;
  @JsonField(name = "mob_con_type")
  private String mobileConnectionType;
  @JsonField(name = "app_id")
  private String appId;
  @JsonField(name = "app_package_name")
  private String appPackageName;
  @JsonField(name = "sdk_code_version")
  private Integer sdkCodeVersion;
  @JsonField(name = "ilm_id")
  private String ilmId;
  @JsonField(name = "ts")
  private Long timestamp;
  @JsonField(name = "tz")
  private String timeZone;
  @JsonField(name = "privacy_consent")
  private String privacyConsent;

  /**
   * Leaves every field null; the static methods use only the private profile constructor.
   */
  public DeviceInfoPayload()
  {
  }

  /**
   * Takes each value straight from the profile getters, so a getter that returns null leaves that
   * field null.
   */
  private DeviceInfoPayload(@NonNull Profile profile)
  {

    // Set profile data.
    this.timeZone = profile.getTimeZone();
    this.timestamp = profile.getTimestamp();
    this.appPackageName = profile.getAppPackageName();
    this.sdkCodeVersion = profile.getSdkCodeVersion();
    this.os = profile.getOs();
    // The version is stored as text through String.valueOf, so both outputs carry it as a string.
    this.osVersion = String.valueOf(profile.getOsVersion());
    this.model = profile.getModel();
    this.manufacturer = profile.getManufacturer();
    this.densityRatio = profile.getDensityRatio();
    this.device = profile.getDevice();
    this.madId = profile.getAdvertisingId();
    this.ilmId = profile.getIlmId();
    this.appId = profile.getAppId();
    // The four lists are stored by reference here and are copied only when the map is built.
    this.simOperatorList = profile.getSimOperatorList();
    this.simCountryIsoList = profile.getSimCountryIsoList();
    this.netCountryIsoList = profile.getNetworkCountryIsoList();
    this.netOperatorList = profile.getNetworkOperatorList();
    this.connection = profile.getConnection();
    this.mobileConnectionType = profile.getMobileConnectionType();
    this.privacyConsent = profile.getPrivacyConsent();
  }

  public static JSONObject toJson(@NonNull Profile profile) throws SerializationException
  {
    // Any failure during serialization reaches the caller as a SerializationException.
    return new DeviceInfoPayload(profile).parseToJSON();
  }

  public static Map<String, Serializable> toMap(@NonNull Profile profile)
  {
    return new DeviceInfoPayload(profile).buildParams();
  }

  /**
   * The first fourteen keys are always present, with null values allowed by HashMap. The lists and
   * the two connection strings are added only when non-null and non-empty.
   */
  private Map<String, Serializable> buildParams()
  {
    HashMap<String, Serializable> params = new HashMap<>();
    params.put("tz", this.timeZone);
    params.put("ts", this.timestamp);
    params.put("app_package_name", this.appPackageName);
    params.put("sdk_code_version", this.sdkCodeVersion);
    params.put("os", this.os);
    params.put("os_version", this.osVersion);
    params.put("model", this.model);
    params.put("manufacturer", this.manufacturer);
    params.put("device", this.device);
    params.put("density_ratio", this.densityRatio);
    params.put("mad_id", this.madId);
    params.put("ilm_id", this.ilmId);
    params.put("app_id", this.appId);
    params.put("privacy_consent", this.privacyConsent);

    // A list is wrapped in a new ArrayList because the map's values must be Serializable, and
    // ArrayList is. For example, an empty SIM country list leaves its key out, while a one-entry
    // list adds the key with a copy.
    if (!Validator.isNullOrEmpty(this.simCountryIsoList))
    {
      params.put("sim_country_iso_list", new ArrayList<>(this.simCountryIsoList));
    }
    if (!Validator.isNullOrEmpty(this.netCountryIsoList))
    {
      params.put("net_country_iso_list", new ArrayList<>(this.netCountryIsoList));
    }
    if (!Validator.isNullOrEmpty(this.simOperatorList))
    {
      params.put("sim_operator_list", new ArrayList<>(this.simOperatorList));
    }
    if (!Validator.isNullOrEmpty(this.netOperatorList))
    {
      params.put("net_operator_list", new ArrayList<>(this.netOperatorList));
    }
    // Unlike the other scalars, the connection values are dropped when empty instead of being
    // stored as null or an empty string.
    if (!Validator.isNullOrEmpty(this.connection))
    {
      params.put("con", this.connection);
    }
    if (!Validator.isNullOrEmpty(this.mobileConnectionType))
    {
      params.put("mob_con_type", this.mobileConnectionType);
    }
    return params;
  }


}
