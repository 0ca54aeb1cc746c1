/*
 * Persists device-registration state as strings, numbers and flags in one preference namespace.
 * Each accessor fetches the PreferenceStore through store(), which needs the Context the
 * constructor hands to CoreContext, so an instance must be built before any call. Object values
 * pass through their serializers as JSON text. When reading or writing one fails with
 * SerializationException, the key is removed and a read returns null, so a corrupt entry is
 * dropped instead of failing again on the next call.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.network.SerializationException;
import com.nornera.android.core.network.SharedPrefsManager;
import com.nornera.android.engagement.request.PushProvider;
import com.nornera.android.engagement.user.EngageUser;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDeviceStoreImpl implements EngageState
{

  private static final String NAMESPACE = "com.nornera.android.engagement.core.data.local.DeviceRegistry";
  private static final String STATE_KEY = "register_device_state";
  private static final String OPT_IN_STATE_KEY = "opt_in_state";
  private static final String USER_OPT_IN_KEY = "user_opt_in_setting";
  private static final String REGISTERED_CONFIG_KEY = "registered_config";
  private static final String REGISTERED_CONFIG_TIMESTAMP_KEY = "registered_config_timestamp";
  private static final String PUSH_PROVIDER = "push_provider";
  private static final String PUSH_NOTIFICATIONS_ENABLED_KEY = "push_notifications_enabled";
  private static final String USER_KEY = "user";
  private static final String USER_ADDRESS_KEY = "user_address";
  private static final String CONFIG_VERSION_KEY = "registered_config_version";

  private static final String LAST_REGISTERED_DEVICE = "last_registered_device";
  private static final String LAST_FAILED_REQUEST_KEY = "last_failed_request";

  public RegisterDeviceStoreImpl(Context context)
  {
    CoreContext.setContext(context);
  }

  @Override
  public RegisterDeviceConfig getState()
  {
    try
    {
      String value = store().getString(REGISTERED_CONFIG_KEY);
      // fromJson can return null for values that fail its builder checks. That path returns null
      // without removing the stored entry, unlike the catch below.
      return value != null ? RegisterDeviceConfigSerializer.fromJson(value) : null;
    }
    catch (SerializationException e)
    {
      store().remove(REGISTERED_CONFIG_KEY).commit();
      return null;
    }
  }

  @Override
  public void setState(RegisterDeviceConfig state)
  {
    // A null state is ignored, leaving any previously stored config in place.
    if (state != null)
    {
      try
      {
        String json = RegisterDeviceConfigSerializer.toJson(state);
        store().putString(REGISTERED_CONFIG_KEY, json).commit();
      }
      catch (SerializationException e)
      {
        store().remove(REGISTERED_CONFIG_KEY).commit();
      }
    }
  }

  @Override
  public void setLastUpdate(long timestamp)
  {
    store().putLong(REGISTERED_CONFIG_TIMESTAMP_KEY, timestamp).commit();
  }

  @Override
  public long getLastUpdate()
  {
    // Returns 0 when no update has ever been recorded.
    return store().getLongOrDefault(REGISTERED_CONFIG_TIMESTAMP_KEY, 0L);
  }

  @Override
  @Nullable
  public PushProvider getPushProvider()
  {
    try
    {
      String value = store().getString(PUSH_PROVIDER);
      return value != null ? PushProviderSerializer.deserialize(value) : null;
    }
    catch (SerializationException e)
    {
      // Same handling as getState: an unreadable provider entry is deleted so later reads return
      // null without throwing.
      store().remove(PUSH_PROVIDER).commit();
      return null;
    }
  }

  @Override
  public void setPushProvider(@NonNull PushProvider pushProvider)
  {
    try
    {
      String pushProviderJson = PushProviderSerializer.serialize(pushProvider);
      store().putString(PUSH_PROVIDER, pushProviderJson).commit();
    }
    catch (SerializationException e)
    {
      store().remove(PUSH_PROVIDER).commit();
    }
  }

  @Override
  public void clearPushProvider()
  {
    store().remove(PUSH_PROVIDER).commit();
  }

  @Override
  public boolean isPushNotificationsEnabled()
  {
    // Defaults to true when the flag was never written, so push counts as enabled until
    // setPushNotificationsEnabled(false) is called.
    return store().getBooleanOrDefault(PUSH_NOTIFICATIONS_ENABLED_KEY, true);
  }

  @Override
  public void setPushNotificationsEnabled(boolean enabled)
  {
    store().putBoolean(RegisterDeviceStoreImpl.PUSH_NOTIFICATIONS_ENABLED_KEY, enabled).commit();

  }

  @Override
  public void setUser(@NonNull EngageUser engageUser)
  {

    try
    {
      String userJson = EngageUserSerializer.serialize(engageUser);
      store().putString(RegisterDeviceStoreImpl.USER_KEY, userJson).commit();
    }
    catch (SerializationException e)
    {
      store().remove(RegisterDeviceStoreImpl.USER_KEY).commit();
    }
  }

  @Nullable
  @Override
  public EngageUser getUser()
  {
    try
    {
      String value = store().getString(USER_KEY);
      return value != null ? EngageUserSerializer.deserialize(value) : null;
    }
    catch (SerializationException e)
    {
      store().remove(USER_KEY).commit();
      return null;
    }
  }

  @Override
  public void clearUser()
  {
    store().remove(USER_KEY).commit();
  }


  /**
   * Stores the address as AddressWrapper JSON under USER_ADDRESS_KEY; getPendingMessage reverses
   * this and clearPendingMessage deletes it.
   */
  @Override
  public void setPendingMessage(@NonNull UserAddress userAddress)
  {
    try
    {
      String addressJson = new AddressWrapper(userAddress).parseToJSON().toString();
      store().putString(RegisterDeviceStoreImpl.USER_ADDRESS_KEY, addressJson).commit();
    }
    catch (SerializationException e)
    {
      store().remove(USER_ADDRESS_KEY).commit();
    }
  }

  @Nullable
  @Override
  public UserAddress getPendingMessage()
  {
    try
    {
      String value = store().getString(USER_ADDRESS_KEY);
      // A malformed JSON string and a failed AddressWrapper conversion both land in the catch,
      // which drops the entry.
      return value != null ? new AddressWrapper(new JSONObject(value)).toModel() : null;
    }
    catch (SerializationException | JSONException e)
    {
      store().remove(USER_ADDRESS_KEY).commit();
      return null;
    }

  }

  @Override
  public void clearPendingMessage()
  {
    store().remove(RegisterDeviceStoreImpl.USER_ADDRESS_KEY).commit();
  }

  // Increments the stored config version and returns the new value.
  @Override
  public synchronized int getRetryCount()
  {
    // Synchronized, so two callers on this instance cannot read the same old value and both store
    // it. With no stored version, the first call returns 0 + 1 = 1.
    int version = readConfigVersion() + 1;
    store().putInt(CONFIG_VERSION_KEY, version).commit();
    return version;
  }

  private int readConfigVersion()
  {
    return store().getIntOrDefault(CONFIG_VERSION_KEY, 0);
  }

  /**
   * Removes only the five keys listed. The registered config, its timestamp, push provider, push
   * flag, user, address and version counter all survive a reset.
   */
  @Override
  public void reset()
  {
    SharedPrefsManager.PreferenceStore store = store();
    store.remove(LAST_REGISTERED_DEVICE)
        .remove(LAST_FAILED_REQUEST_KEY)
        .remove(STATE_KEY)
        .remove(OPT_IN_STATE_KEY)
        .remove(USER_OPT_IN_KEY)
        .commit();
  }

  /**
   * Looks the namespaced store up again on every call rather than caching it, using whatever
   * context CoreContext currently holds.
   */
  private SharedPrefsManager.PreferenceStore store()
  {
    return SharedPrefsManager.getInstance(CoreContext.getContext()).getPreferences
        (NAMESPACE);
  }
}
