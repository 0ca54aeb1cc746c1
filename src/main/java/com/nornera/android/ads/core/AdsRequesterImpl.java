/*
 * Implements every ads HTTP call on top of RequestExecutor by building an anonymous BaseRequest
 * for each: createRequest assembles the Headers (endpoint, params, body) and parseResponse turns
 * the raw bytes into the callback's type. Only the ad request uses its own RequestConfig, which
 * turns ad server errors into exceptions, and only it may be signed. requestAll and load add their
 * own coordination with atomics: one counts outstanding tracking calls, the other races a file
 * download against a timer. Instances come only from the Builder, whose fields are copied once.
 */
package com.nornera.android.ads.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.models.AdRequestParam;
import com.nornera.android.ads.private_.AdsEndpoints;
import com.nornera.android.ads.private_.AdsErrorReporter;
import com.nornera.android.core.profile.ProfileRequest;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.network.BaseRequest;
import com.nornera.android.core.network.Callback;
import com.nornera.android.core.network.CommunicationException;
import com.nornera.android.core.network.Endpoint;
import com.nornera.android.core.network.Headers;
import com.nornera.android.core.network.RequestConfig;
import com.nornera.android.core.network.RequestExecutor;
import com.nornera.android.core.network.RequestHandle;
import com.nornera.android.core.network.Signer;
import com.nornera.android.core.network.Task;
import com.nornera.android.core.network.ThreadPools;
import com.nornera.android.core.util.BitmapUtils;
import com.nornera.android.core.util.JsonUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AdsRequesterImpl implements AdsRequester
{
    private static final String TAG = LogTags.getTag(AdsRequesterImpl.class);

    private final Context context;
    private final NorneRaOptions options;
    private final Signer signer;
    private final Logger logger;
    private final ProfileRequest profileProvider;
    /**
     * Shared by every requestAd call and created once in the constructor with the ad error handler
     * attached; the other requests here are built without a config.
     */
    private final RequestConfig adRequestConfig;

    private AdsRequesterImpl(Builder builder)
    {
        this.context = builder.context;
        this.options = builder.options;
        this.signer = builder.signer;
        this.logger = builder.logger;
        this.profileProvider = builder.profileProvider;
        this.adRequestConfig = new RequestConfig();
        this.adRequestConfig.addErrorHandler(AdvertisementException.ERROR_HANDLER);
    }

    @Override
    public void request(final Callback<byte[]> callback)
    {
        RequestExecutor.execute(new BaseRequest<byte[]>()
        {
            @Override
            public Headers createRequest()
            {
                // The config request carries the app's ads key as its only added parameter.
                return new Headers(context, AdsEndpoints.getConfigEndpoint())
                        .addParam("ads_key", options.getAdsKey());
            }

            @Override
            public byte[] parseResponse(byte[] responseData)
            {
                return responseData;
            }
        }, callback);
    }

    @Override
    public RequestHandle requestAd(final AdRequestParam requestParam, Callback<JSONObject> callback)
    {
        BaseRequest<JSONObject> request = new BaseRequest<JSONObject>(adRequestConfig)
        {
            @Override
            public Headers createRequest() throws Throwable
            {
                Headers headers = new Headers(context, new Endpoint(AdsEndpoints.getAdForEndpoint()));
                // ad_unit_id is added only when set; otherwise the request goes out without it.
                if (requestParam.getAdUnitId() != null)
                {
                    headers.addParam("ad_unit_id", requestParam.getAdUnitId());
                }
                // The body is set before signing, so the signer is handed the headers with their
                // body already in place.
                headers.setBody(requestParam.buildParams(context, profileProvider));
                if (signer != null && signer.isEnabled())
                {
                    // Signing errors are routed to an AdsErrorReporter built from the logger, the
                    // default reporter and this class's tag.
                    signer.sign(headers, new AdsErrorReporter(logger, AdErrorReporter.DEFAULT, TAG));
                }
                return headers;
            }

            @Override
            public JSONObject parseResponse(byte[] responseData) throws Throwable
            {
                // The body is parsed as JSON; a parse failure is thrown out of parseResponse.
                return JsonUtils.fromBytes(responseData);
            }
        };
        // The connectivity check is switched off for ad requests only; the other requests here
        // leave it untouched.
        request.setConnectivityCheckEnabled(false);
        return RequestHandle.create(RequestExecutor.execute(request, callback));
    }

    @Override
    public void request(final String url, Callback<Void> callback)
    {
        RequestExecutor.execute(new BaseRequest<Void>()
        {
            @Override
            public Headers createRequest()
            {
                return new Headers(context, Endpoint.get(url));
            }

            @Override
            public Void parseResponse(byte[] responseData)
            {
                return null;
            }
        }, callback);
    }

    @Override
    public void requestWithElapsedTime(String url, long elapsedMillis, Callback<Void> callback)
    {
        // Plain concatenation: the URL must already end in its parameter, so a URL ending in
        // "elapsed=" with 1500 ms becomes one ending in "elapsed=1500".
        request(url + elapsedMillis, callback);
    }

    @Override
    public void requestAll(Set<String> urls, final Callback<Void> callback)
    {
        // Nothing to request counts as success, reported at once on the caller's thread.
        if (urls == null || urls.isEmpty())
        {
            if (callback != null)
            {
                callback.onSuccess(null);
            }
            return;
        }
        // pending counts outstanding URLs and failed latches the first error; together they give
        // the caller a single final callback.
        final AtomicInteger pending = new AtomicInteger(urls.size());
        final AtomicBoolean failed = new AtomicBoolean(false);
        for (String url : urls)
        {
            request(url, new Callback<Void>()
            {
                @Override
                public void onSuccess(Void value)
                {
                    // Only the last success reports, and only when no failure was seen. With three
                    // URLs the count goes 3, 2, 1, 0, and the call that reaches 0 fires.
                    if (pending.decrementAndGet() == 0 && !failed.get() && callback != null)
                    {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onError(CommunicationException error)
                {
                    // The first error is reported at once; later errors and any remaining
                    // successes are swallowed.
                    if (failed.compareAndSet(false, true) && callback != null)
                    {
                        callback.onError(error);
                    }
                }
            });
        }
    }

    @Override
    public void downloadBitmap(String url, Callback<Bitmap> callback)
    {
        // Uses the URL as its own cache key and passes no config, view or size bounds.
        requestImage(url, callback, url, null, null, 0, 0);
    }

    @Override
    public RequestHandle requestImage(final String url, Callback<Bitmap> callback, String cacheKey,
                                      final Bitmap.Config config, final ImageView imageView,
                                      final int maxWidth, final int maxHeight)
    {
        BaseRequest<Bitmap> request = new BaseRequest<Bitmap>()
        {
            @Override
            public Headers createRequest()
            {
                return new Headers(context, Endpoint.get(url));
            }

            @Override
            public Bitmap parseResponse(byte[] responseData)
            {
                // A null decode means the bytes could not be decoded as an image; throwing here
                // keeps parseResponse from returning null.
                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(responseData, imageView, maxWidth, maxHeight);
                if (bitmap == null)
                {
                    throw new IllegalArgumentException("Not an image: " + url);
                }
                // A bitmap decoded in a different config is copied into the requested one as an
                // immutable bitmap; with config null the decoded bitmap is kept as it is.
                if (config != null && bitmap.getConfig() != config)
                {
                    bitmap = bitmap.copy(config, false);
                }
                return bitmap;
            }
        };
        return RequestHandle.create(RequestExecutor.execute(request, callback));
    }

    @Override
    public void load(final String url, final Callback<String> callback, long timeoutMillis)
    {
        // The cache file name derives from the URL's hashCode, so the same URL always writes to
        // one file; a hashCode of 255 gives "ilm_ff".
        final File file = new File(context.getCacheDir(), "ilm_" + Integer.toHexString(url.hashCode()));
        BaseRequest<String> request = new BaseRequest<String>()
        {
            @Override
            public Headers createRequest()
            {
                return new Headers(context, Endpoint.get(url));
            }

            @Override
            public String parseResponse(byte[] responseData) throws Throwable
            {
                // Writes the whole body in one call and closes the stream even when the write
                // throws; the callback then receives the file's absolute path.
                FileOutputStream out = new FileOutputStream(file);
                try
                {
                    out.write(responseData);
                }
                finally
                {
                    out.close();
                }
                return file.getAbsolutePath();
            }
        };
        // The answer (or the timeout) is delivered on the main thread, where the caller sets up its
        // views.
        final AtomicBoolean done = new AtomicBoolean(false);
        final RequestHandle handle = RequestHandle.create(RequestExecutor.execute(request, new Callback<String>()
        {
            @Override
            public void onSuccess(final String path)
            {
                // Both outcomes hop onto the step scheduler before checking the flag, the same
                // scheduler the timer runs on.
                ThreadPools.getStepScheduler().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (done.compareAndSet(false, true))
                        {
                            // Only the first of success, error and timeout reaches the caller's
                            // callback.
                            callback.onSuccess(path);
                        }
                    }
                });
            }

            @Override
            public void onError(final CommunicationException error)
            {
                ThreadPools.getStepScheduler().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (done.compareAndSet(false, true))
                        {
                            callback.onError(error);
                        }
                    }
                });
            }
        }));
        // The timer fires timeoutMillis after the request starts. If the download has not claimed
        // the flag by then, it cancels the request and reports a CommunicationException naming the
        // URL.
        Task.builder()
                .setScheduler(ThreadPools.getStepScheduler())
                .addRunnableStep(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (done.compareAndSet(false, true))
                        {
                            handle.cancel();
                            callback.onError(new CommunicationException("Timed out loading " + url));
                        }
                    }
                })
                .setDelay(timeoutMillis)
                .buildAndStart();
    }

    /**
     * Collects the dependencies; every setter returns the builder for chaining, and build passes
     * it to the private constructor.
     */
    public static class Builder
    {
        private Context context;
        private NorneRaOptions options;
        private Signer signer;
        private Logger logger;
        private ProfileRequest profileProvider;

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setOptions(NorneRaOptions options)
        {
            this.options = options;
            return this;
        }

        public Builder setSigner(Signer signer)
        {
            this.signer = signer;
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

        public AdsRequesterImpl build()
        {
            return new AdsRequesterImpl(this);
        }
    }
}
