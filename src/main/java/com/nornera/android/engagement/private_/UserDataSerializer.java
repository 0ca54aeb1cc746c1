/*
 * Builds the JSON object for device registration from a RegisterDeviceConfig. putOpt skips null
 * values, so unset identifiers, tokens or states are simply absent from the output. When the
 * config has a user address, it is nested under user_attributes via AddressWrapper. If that
 * address fails to serialize, the error is logged and the rest of the object is still returned.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializes the device registration data
 */
public class UserDataSerializer
{

	private static final String logTag = LogTags.getTag(UserDataSerializer.class);

	public static JSONObject toJson(RegisterDeviceConfig config) throws JSONException
	{
		JSONObject jsonModel = new JSONObject();
		jsonModel.putOpt("mad_id", config.getAdvertisingId());
		jsonModel.putOpt("app_id", config.getApplicationId());
		jsonModel.putOpt("ilm_id", config.getPlatformId());
		jsonModel.putOpt("user_id", config.getUserId());

		UserAddress userAddress = config.getUserAddress();
		if (userAddress != null)
		{
			try
			{
				JSONObject userAttributes = new JSONObject();
				// A SerializationException here drops only the user_attributes entry, because
				// jsonModel.putOpt after it is skipped.
				userAttributes.putOpt("address", new AddressWrapper(userAddress).parseToJSON());
				jsonModel.putOpt("user_attributes", userAttributes);
			}
			catch (SerializationException e)
			{
				ServiceLocator.getLogger().logError(logTag, e, EngageStages.configurableModelsStage, false);
			}
		}
		jsonModel.putOpt("provider", config.getPushProvider());
		jsonModel.putOpt("provider_token", config.getPushProviderToken());
		jsonModel.putOpt("push_notifications_enabled", config.isPushNotificationsEnabled());
		jsonModel.putOpt("consent_state", config.getPrivacyConsentState());
		jsonModel.putOpt("ad_tracking_enabled", config.isAdTrackingEnabled());
		return jsonModel;
	}

}
