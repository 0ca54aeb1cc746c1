package com.nornera.android.engagement.private_;

import android.graphics.Bitmap;
import android.location.Address;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.network.Callback;
import com.nornera.android.core.network.RequestHandle;

import java.util.List;
import java.util.Locale;

/**
 * Defines the networking interface for the engage sdk.
 */
public interface RequestApi
{

	/**
	 * Geocodes an address query
	 *
	 * @param locale  The locale of the query
	 * @param address The search query
	 * @return The resulting address
	 */
	@Nullable
	Address geocode(@NonNull Locale locale, @NonNull String address);

	/**
	 * Fetches the engage configuration
	 *
	 * @param c The callback to be called when the response is complete.
	 */
	RequestHandle fetchEngageConfig(Callback<byte[]> c);

	/**
	 * Registers a device in the platform
	 *
	 * @param config The configuration settings for the device
	 * @param c      The callback to be called when the response is complete.
	 */
	RequestHandle registerPush(VersionedConfig config, Callback<Void> c);

	/**
	 * Fetches a remote image and converts it into a bitmap.
	 *
	 * @param url The remote source for the image
	 * @param c   The callback to be called once the image is fetched or an error happens.
	 */
	RequestHandle fetchImage(String url, Callback<Bitmap> c);

	/**
	 * Reports that a message was received.
	 *
	 * @param datum The tracking urls to report to.
	 * @param c     The callback to be called when the report is sent.
	 * @return the requests that were created
	 */
	List<RequestHandle> reportReceived(List<String> datum, Callback<Void> c);

	/**
	 * Reports that a message was impressed.
	 *
	 * @param datum The tracking urls to report to.
	 * @param c     The callback to be called when the report is sent.
	 * @return the requests that were created
	 */
	List<RequestHandle> reportImpressions(List<String> datum, Callback<Void> c);

	/**
	 * Reports that a message was engaged.
	 *
	 * @param datum The tracking urls to report to.
	 * @param c     The callback to be called when the report is sent.
	 * @return the requests that were created
	 */
	List<RequestHandle> reportEngaged(List<String> datum, Callback<Void> c);

}
