package com.nornera.android.engagement.private_;

import android.support.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parser of remote messages into {@link RemoteMessage}
 */
public final class MessageDecoder
{

	private DensityProvider settings;

	public MessageDecoder(DensityProvider settings)
	{
		this.settings = settings;
	}

	/**
	 * Parses a bundle into a remote message
	 *
	 * @param data The data to parse
	 * @return The parsed message
	 * @throws JSONException If the data is badly formatted
	 */
	public RemoteMessage parse(Map<String, String> data) throws JSONException
	{
		// The message JSON is carried as a string under the "in_loco_data" key of the push data.
		final String json = data.get("in_loco_data");
		return parse(json);
	}

	/**
	 * Parses a raw json string into a remote message
	 *
	 * @param json The json data
	 * @return The parsed message
	 * @throws JSONException If the data is badly formatted
	 */
	public RemoteMessage parse(String json) throws JSONException
	{
		final JSONObject root = new JSONObject(json);

		// The "id", "content", "actions" and "trackers" keys are all required; a missing one
		// throws JSONException and no message is built.
		final String id = root.getString("id");
		final JSONObject content = root.getJSONObject("content");
		final JSONObject actions = root.getJSONObject("actions");
		final JSONObject trackers = root.getJSONObject("trackers");

		return new RemoteMessage(id, parseContent(content)
				, parseActions(actions)

				, parseTrackers(trackers));
	}

	@VisibleForTesting
	RemoteMessage.Content parseContent(JSONObject content) throws JSONException
	{
		return new RemoteMessage.Content.ContentBuilder()
				.setTitle(content.getString("title"))
				.setMessage(content.getString("message"))

				.setIconUrl(UrlTemplates.formatTemplate(
						content.getString("icon_url")
						, 44
						, 44
						, settings.getDensity()
				))
				.setImageUrl(UrlTemplates.formatTemplate(
						content.getString("image_url")
						, 512
						, 256
						, settings.getDensity()
				))
				.build();
	}

	@VisibleForTesting
	RemoteMessage.Trackers parseTrackers(JSONObject trackers) throws JSONException
	{
		// All three tracker arrays must be present; an empty array yields an empty list.
		return new RemoteMessage.Trackers(
				toStringList(trackers.getJSONArray("received_urls"))
				, toStringList(trackers.getJSONArray("impression_urls"))
				, toStringList(trackers.getJSONArray("engaged_urls"))
		);
	}

	@VisibleForTesting
	RemoteMessage.Actions parseActions(JSONObject actions) throws JSONException
	{
		final JSONArray mainAction = actions.getJSONArray("main_action");
		return new RemoteMessage.Actions(toStringList(mainAction));
	}

	/**
	 * Keeps the array order; a non-string element that can't be read as a string throws
	 * JSONException.
	 */
	private static List<String> toStringList(JSONArray array) throws JSONException
	{
		List<String> list = new ArrayList<>();
		final int length = array.length();
		for (int i = 0; i < length; i++)
		{
			list.add(array.getString(i));
		}
		return list;
	}
}
