package com.nornera.android.engagement.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.network.SerializationException;
import com.nornera.android.engagement.user.EngageUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializes a {@link EngageUser}
 */
public class EngageUserSerializer
{

	/**
	 * Transforms an EngageUser into a json object
	 *
	 * @param user The user to serialize
	 * @return The generated json
	 * @throws SerializationException
	 */
	static JSONObject toJson(EngageUser user) throws SerializationException
	{
		try
		{
			JSONObject jsonModel = new JSONObject();
			// putOpt skips null values, so a user whose id is null serializes to an empty object.
			jsonModel.putOpt("user_id", user.getUserId());
			return jsonModel;
		}
		catch (JSONException e)
		{
			throw new SerializationException("User has failed");
		}
	}

	/**
	 * Serialize a EngageUser
	 *
	 * @param user The user to serialize
	 * @throws SerializationException
	 */
	public static String serialize(@NonNull EngageUser user) throws SerializationException
	{
		return toJson(user).toString();
	}

	/**
	 * Deserialize an EngageUser from a json object
	 *
	 * @param json The json to read
	 * @return The deserialized user
	 * @throws SerializationException
	 */
	static EngageUser fromJson(@NonNull JSONObject json) throws SerializationException
	{
		try
		{
			// "user_id" is required here: a missing key raises JSONException, which becomes a
			// SerializationException.
			return new EngageUser(json.getString("user_id"));
		}
		catch (JSONException e)
		{
			throw new SerializationException("UserSerialization has failed");
		}
	}

	/**
	 * Deserialize a EngageUser
	 *
	 * @param data The user to deserialize
	 * @return The EngageUser with the deserialization result
	 * @throws SerializationException
	 */
	public static EngageUser deserialize(String data) throws SerializationException
	{
		try
		{
			// Malformed JSON text ends in the same SerializationException as a missing "user_id",
			// so callers handle a single exception type.
			return fromJson(new JSONObject(data));
		}
		catch (JSONException e)
		{
			throw new SerializationException("UserSerialization has failed");
		}
	}

}
