/*
 * Serves each RequestApi call by building an anonymous request object and passing it to
 * RequestExecutor, then wrapping the result in a RequestHandle. Each request's createRequest
 * builds the headers, sets the body and signs it. Its parseResponse turns the bytes into the
 * callback's type, and onResponseInfo forwards timing data to the analytics manager. The
 * constructor stores the builder's context in CoreContext, and every createRequest reads it back
 * from there. Tracking reports fan out into one request per URL and join the outcomes into a
 * single callback.
 */
package com.nornera.android.engagement.private_;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.network.AbstractRequest;
import com.nornera.android.core.network.BaseRequest;
import com.nornera.android.core.network.Callback;
import com.nornera.android.core.network.CommunicationException;
import com.nornera.android.core.network.ConfigSnapshot;
import com.nornera.android.core.network.DateUtils;
import com.nornera.android.core.network.Endpoint;
import com.nornera.android.core.network.Headers;
import com.nornera.android.core.network.HttpHeaders;
import com.nornera.android.core.network.InvalidResponseException;
import com.nornera.android.core.network.NetworkUnavailableException;
import com.nornera.android.core.network.NetworkUtils;
import com.nornera.android.core.network.RequestConfig;
import com.nornera.android.core.network.RequestExecutor;
import com.nornera.android.core.network.RequestHandle;
import com.nornera.android.core.network.RequestRecord;
import com.nornera.android.core.network.SignErrorListener;
import com.nornera.android.core.network.Signer;
import com.nornera.android.core.network.Task;
import com.nornera.android.core.network.ThreadPools;
import com.nornera.android.core.network.ThrowingRunnable;
import com.nornera.android.core.profile.Profile;
import com.nornera.android.core.profile.ProfileRequest;
import com.nornera.android.core.util.BitmapUtils;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.ValueHolder;
import com.nornera.android.location.InLocoPrivate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements the networking interface for the public engage api
 */
public class EngageApiClient implements RequestApi
{

	/**
	 * One RequestConfig instance is shared by every request this class creates.
	 */
	private static final RequestConfig responseParser = new RequestConfig();

	private static final String logTag = LogTags.getTag(RequestApi.class);

	private final NetworkUtils networkUtils;
	private final DateUtils dateUtils;
	/**
	 * Optional: when null, or when it reports itself disabled, requests go out unsigned.
	 */
	private final Signer requestInterceptor;
	private final ProfileRequest profileProvider;
	private final SignErrorListener signErrorListener;

	private EngageApiClient(Builder builder)
	{
		// Requests read this context back through CoreContext.getContext() when they build their
		// headers, so it must be set before any request is created.
		CoreContext.setContext(builder.context);
		this.networkUtils = builder.networkUtils;
		this.dateUtils = builder.dateUtils;
		this.requestInterceptor = builder.requestInterceptor;
		this.profileProvider = builder.profileProvider;
		// Built once from the builder's logger and passed to the signer on every signRequest call.
		this.signErrorListener = new ErrorLogHandler(builder.logger, EngageStages.mainStage, logTag);
	}

	@Override
	public RequestHandle registerPush(final VersionedConfig config, Callback<Void> c)
	{
		AbstractRequest<Void> request = new AbstractRequest<Void>(responseParser)
		{

			@Override
			public Void parseResponse(byte[] data) throws Throwable
			{
				// The response body is ignored; a completion without an exception counts as
				// success.
				return null;
			}

			@Override
			public Headers createRequest() throws Throwable
			{
				Headers headers = new Headers(CoreContext.getContext(), EngageUrls.getPushRegisterUrl());
				applyHeaders(headers);
				headers.setBody(RegisterJsonBuilder.toJson(config));
				// Signing runs last, so the signer sees the finished headers and body.
				signRequest(headers);
				return headers;
			}

			@Override
			public void onResponseInfo(RequestRecord info)
			{
				reportResponseInfo(info);
			}
		};
		// Whether the request checks connectivity follows isConnectivityCheckEnabled(), which is read again
		// each time a request is created.
		request.setConnectivityCheckEnabled(isConnectivityCheckEnabled());
		return RequestHandle.create(RequestExecutor.execute(request, c));
	}

	@Override
	public List<RequestHandle> reportReceived(List<String> datum, Callback<Void> c)
	{
		// Received, impression and engaged reports all go through reportAll; only the URL list the
		// caller passes differs.
		return reportAll(datum, c);
	}

	@Override
	public List<RequestHandle> reportImpressions(List<String> datum, Callback<Void> c)
	{
		return reportAll(datum, c);
	}

	@Override
	public List<RequestHandle> reportEngaged(List<String> datum, Callback<Void> c)
	{
		return reportAll(datum, c);
	}

	/**
	 * Sends one POST per URL and reports a single outcome to c once every request has completed.
	 * With an empty collection no request is made, and c is not called.
	 */
	private List<RequestHandle> reportAll(Collection<String> urls, final Callback<Void> c)
	{
		// Starts at the number of URLs; each completion decrements it once, and the completion
		// that reaches zero invokes c.
		final AtomicInteger remainingCount = new AtomicInteger(urls.size());
		// Holds the latest failure, since each onError overwrites it.
		final ValueHolder<CommunicationException> errors = new ValueHolder<>();
		final List<RequestHandle> handles = new ArrayList<>();
		// When offline, no request is made, and the error is posted on the background pool so that
		// c is still called asynchronously, as on the normal path.
		if (!networkUtils.isConnected())
		{
			Task.builder().setScheduler(ThreadPools.getBackgroundPool()).addStep(new ThrowingRunnable()
			{

				@Override
				public void run()
				{
					if (c != null)
					{
						c.onError(new NetworkUnavailableException());
					}
				}
			}).buildAndStart();
			return new ArrayList<>();
		}
		for (final String url : urls)
		{
			BaseRequest request = new BaseRequest(responseParser)
			{
				@Override
				public Void parseResponse(byte[] data) throws Throwable
				{
					return null;
				}

				@Override
				public Headers createRequest() throws Throwable
				{
					Validator.notNull(url, "Register url");
					Headers headers = new Headers(CoreContext.getContext(), Endpoint.post(url));
					applyHeaders(headers);
					// The body is a timestamp built from dateUtils, so this path needs dateUtils
					// set in the builder.
					headers.setBody(TimestampJsonBuilder.toJson(dateUtils));
					signRequest(headers);
					return headers;
				}

				@Override
				public void onResponseInfo(RequestRecord info)
				{
					reportResponseInfo(info);
				}
			};
			request.setConnectivityCheckEnabled(isConnectivityCheckEnabled());
			RequestHandle handle = RequestHandle.create(RequestExecutor.execute(request, new Callback<Void>()
			{
				@Override
				public void onSuccess(Void data)
				{
					// The last completion reports the stored error if any earlier request failed;
					// otherwise it reports success.
					if (c != null && remainingCount.decrementAndGet() == 0)
					{
						CommunicationException error = errors.get();
						if (error != null)
						{
							c.onError(error);
						}
						else
						{
							c.onSuccess(null);
						}
					}
				}

				@Override
				public void onError(CommunicationException error)
				{
					if (c != null)
					{
						// The error is stored before decrementing so a later final success still
						// sees it; for example, with URLs a and b, if a fails then b succeeds, the
						// count goes 2, 1, 0 and c gets a's error.
						errors.set(error);
						if (remainingCount.decrementAndGet() == 0)
						{
							c.onError(error);
						}
					}
				}
			}));
			// The handles are in the same order as the URLs.
			handles.add(handle);
		}
		return handles;
	}

	@Override
	public RequestHandle fetchImage(final String url, Callback<Bitmap> c)
	{
		AbstractRequest<Bitmap> request = new AbstractRequest<Bitmap>(responseParser)
		{

			@TargetApi(12)
			@Override
			public Bitmap parseResponse(byte[] data) throws Throwable
			{
				// A null body is turned into an InvalidResponseException, which reports the
				// failure for this URL.
				if (data == null)
				{
					throw new InvalidResponseException("Null response for image request at url " + url);
				}
				Bitmap contents = BitmapUtils.decodeSampledBitmap(data, null, 0, 0);
				// A bitmap that decodes to zero bytes counts as a failure, just like one that
				// fails to decode; getByteCount needs API 12, hence the annotation.
				if (contents == null || contents.getByteCount() == 0)
				{
					throw new InvalidResponseException("The bitmap could not be decoded for url " + url);
				}
				return contents;
			}

			@Override
			public Headers createRequest()
			{
				Validator.notNullNorEmpty(url, "url");
				// The raw URL string is used with accept-any headers and no body or JSON headers,
				// unlike the other requests.
				Headers headers = new Headers(CoreContext.getContext(), url);
				headers.setHeaders(HttpHeaders.anyAcceptHeaders());
				signRequest(headers);
				return headers;
			}

			@Override
			public void onResponseInfo(RequestRecord info)
			{
				reportResponseInfo(info);
			}

		};
		request.setConnectivityCheckEnabled(isConnectivityCheckEnabled());
		return RequestHandle.create(RequestExecutor.execute(request, c));
	}

	@Override
	public RequestHandle fetchEngageConfig(final Callback<byte[]> c)
	{
		AbstractRequest<byte[]> request = new AbstractRequest<byte[]>(responseParser)
		{
			@Override
			public byte[] parseResponse(byte[] data) throws Throwable
			{
				// The configuration bytes are passed to the callback without parsing.
				return data;
			}

			@Override
			public Headers createRequest() throws Throwable
			{
				// The profile is rebuilt each time the request is created, so the body reflects
				// the device state at send time; this needs profileProvider set in the builder.
				Profile profile = profileProvider.buildProfile();
				Headers headers = new Headers(CoreContext.getContext(), EngageUrls.getEngageConfigUrl());
				headers.addHeader("Content-Type", "application/json");
				headers.setBody(DeviceInfoPayload.toJson(profile));
				signRequest(headers);
				return headers;
			}

			@Override
			public void onResponseInfo(RequestRecord info)
			{
				reportResponseInfo(info);
			}
		};
		request.setConnectivityCheckEnabled(isConnectivityCheckEnabled());
		return RequestHandle.create(RequestExecutor.execute(request, c));
	}

	@Nullable
	@Override
	public Address geocode(@NonNull Locale locale, @NonNull String address)
	{
		// Runs synchronously on the caller's thread and returns whatever the geocoding call
		// yields, which may be null.
		return InLocoPrivate.requestGeocodingAddress(CoreContext.getContext(), locale, address);
	}

	private static void applyHeaders(Headers headers)
	{
		// Shared by push registration and tracking reports; the image and configuration requests
		// set their own headers.
		headers.addHeader("Content-Type", "application/json");
		headers.addHeader("Accept", "application/vnd.sdkvendor.messaging-v1+json");
	}

	private void reportResponseInfo(RequestRecord info)
	{
		ServiceLocator.getAnalyticsManager().onResponseInfo(CoreContext.getContext(), info);
	}

	private void signRequest(Headers headers)
	{
		// Signing failures go to signErrorListener rather than being thrown here.
		if (requestInterceptor != null && requestInterceptor.isEnabled())
		{
			requestInterceptor.sign(headers, signErrorListener);
		}
	}

	private boolean isConnectivityCheckEnabled()
	{
		// Read fresh on each call; without a config snapshot, the library default applies.
		ConfigSnapshot config = ServiceLocator.getConfigSource().getConfig();
		return config != null ? config.isConnectivityCheckEnabled() : ConfigSnapshot.DEFAULT_CONNECTIVITY_CHECK_ENABLED;
	}

	/**
	 * Nothing is checked at build time: reportAll needs networkUtils and dateUtils, and
	 * fetchEngageConfig needs profileProvider.
	 */
	public static class Builder
	{

		private Context context;
		private NetworkUtils networkUtils;
		private DateUtils dateUtils;
		private Signer requestInterceptor;
		private Logger logger;
		private ProfileRequest profileProvider;

		public Builder setContext(Context context)
		{
			this.context = context;
			return this;
		}

		public Builder setNetworkUtils(NetworkUtils networkUtils)
		{
			this.networkUtils = networkUtils;
			return this;
		}

		public Builder setDateUtils(DateUtils dateUtils)
		{
			this.dateUtils = dateUtils;
			return this;
		}

		public Builder setRequestInterceptor(Signer requestInterceptor)
		{
			this.requestInterceptor = requestInterceptor;
			return this;
		}

		public Builder setLogger(Logger logger)
		{
			this.logger = logger;
			return this;
		}

		public Builder setProfileProvider(ProfileRequest profileProvider)
		{
			this.profileProvider = profileProvider;
			return this;
		}

		public EngageApiClient build()
		{
			return new EngageApiClient(this);
		}
	}
}
