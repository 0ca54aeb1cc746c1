package com.nornera.android.core.network;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;

import java.util.HashMap;

/**
 * Sends binary data directly to a given {@link Endpoint}.
 */
public class DataRequestor implements Requestor<byte[]>
{
    private static final String LOG_TAG = LogTags.getTag(DataRequestor.class);

    private final RequestConfig errorParser;
    private final ResponseInfoListener errorListener;
    private final Signer interceptor;
    private final SignErrorListener retryPolicy;
    private boolean async;

    @VisibleForTesting
    public DataRequestor(Builder builder)
    {
        // Building a requestor also replaces the shared CoreContext with the builder's context.
        CoreContext.setContext(builder.context);

        this.errorParser = builder.errorParser;
        this.errorListener = builder.errorListener;
        this.interceptor = builder.interceptor;
        this.retryPolicy = builder.retryPolicy;
        this.async = builder.async;
    }

    @Override
    public void send(final DataPacket packet, final Endpoint endpoint, final Callback<byte[]> callback)
    {
        BaseRequest request = new AbstractRequest<byte[]>(errorParser)
        {
            public byte[] passThrough(byte[] data) throws Throwable
            {
                return data;
            }

            @Override
            public byte[] parseResponse(byte[] data) throws Throwable
            {
                return passThrough(data);
            }

            @Override
            public Headers createRequest() throws Throwable
            {
                Headers headers = new Headers(CoreContext.getContext(), endpoint);
                headers.setBody(packet.getData());

                HashMap<String, String> headerFields = new HashMap<>();

                // RecordSerializer emits content type 1, so its packets get the JSON header.
                if(packet.getContentType() == 1 || packet.getContentType() == 2)
                {
                    headerFields.put("Content-Type", "application/json");
                }

                // RecordSerializer emits encoding 100, so gzip headers are added only for packets
                // built elsewhere.
                if(packet.getEncoding() == 101)
                {
                    headerFields.putAll(HttpHeaders.gzipHeaders());
                }

                headers.setHeaders(headerFields);

                // Signing runs last, after the body and header fields are set, and is skipped when
                // there is no signer or it is disabled.
                if(interceptor != null && interceptor.isEnabled())
                {
                    interceptor.sign(headers, retryPolicy);
                }

                return headers;
            }

            @Override
            public void onResponseInfo(RequestRecord responseInfo)
            {
                if(errorListener != null)
                {
                    errorListener.onResponseInfo(CoreContext.getContext(), responseInfo);
                }
            }
        };

        // The async flag is passed to setCacheable and defaults to true in the builder.
        request.setCacheable(async);

        RequestExecutor.execute(request, new Callback<byte[]>()
        {
            @Override
            public void onSuccess(byte[] result)
            {
                // A null callback is allowed; results are then discarded.
                if(callback != null)
                {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(CommunicationException e)
            {
                if(callback != null)
                {
                    callback.onError(e);
                }
            }
        });
    }

    public static class Builder
    {
        private Context context;
        private RequestConfig errorParser;
        private Signer interceptor;
        private ResponseInfoListener errorListener = null;
        private SignErrorListener retryPolicy;
        private boolean async = true;

        public Builder setContext(Context val)
        {
            context = val;
            return this;
        }

        public Builder setErrorParser(RequestConfig val)
        {
            errorParser = val;
            return this;
        }

        public Builder setInterceptor(Signer val)
        {
            interceptor = val;
            return this;
        }

        public Builder setErrorListener(ResponseInfoListener val)
        {
            errorListener = val;
            return this;
        }

        public Builder setRetryPolicy(SignErrorListener val)
        {
            retryPolicy = val;
            return this;
        }

        public Builder setAsync(boolean val)
        {
            async = val;
            return this;
        }

        public DataRequestor build()
        {
            return new DataRequestor(this);
        }
    }
}
