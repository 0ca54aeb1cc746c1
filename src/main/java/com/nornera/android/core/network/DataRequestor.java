/*
 * Sends one DataPacket per call by building a one-off AbstractRequest. When the executor asks for
 * the request, it builds headers from the endpoint, sets the packet bytes as the body, adds
 * content-type and gzip headers chosen from the packet's codes and signs the request if a signer
 * is enabled. RequestExecutor runs the request, and the raw response bytes go to the caller's
 * callback, which may be null.
 */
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
    private final ResponseInfoListener responseInfoListener;
    private final Signer signer;
    private final SignErrorListener signErrorListener;
    /**
     * Set only in the constructor, copied from the builder, where it defaults to true.
     */
    private boolean connectivityCheckEnabled;

    @VisibleForTesting
    public DataRequestor(Builder builder)
    {
        // Overwrites the global context, which createRequest and onResponseInfo read later, so the
        // context of the most recently built requestor is the one used.
        CoreContext.setContext(builder.context);

        this.errorParser = builder.errorParser;
        this.responseInfoListener = builder.responseInfoListener;
        this.signer = builder.signer;
        this.signErrorListener = builder.signErrorListener;
        this.connectivityCheckEnabled = builder.connectivityCheckEnabled;
    }

    @Override
    public void send(final DataPacket packet, final Endpoint endpoint, final Callback<byte[]> callback)
    {
        // A fresh request object is built for each send; it captures this packet and endpoint.
        BaseRequest request = new AbstractRequest<byte[]>(errorParser)
        {
            // Returns the bytes unchanged, so parseResponse yields the raw response body.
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
                // Runs when the executor calls createRequest, not when send is called.
                Headers headers = new Headers(CoreContext.getContext(), endpoint);
                headers.setBody(packet.getData());

                HashMap<String, String> headerFields = new HashMap<>();

                // The header map is built fresh for each request, from the packet's content type
                // and encoding codes only.
                if(packet.getContentType() == 1 || packet.getContentType() == 2)
                {
                    headerFields.put("Content-Type", "application/json");
                }

                if(packet.getEncoding() == 101)
                {
                    headerFields.putAll(HttpHeaders.gzipHeaders());
                }

                headers.setHeaders(headerFields);

                // Signing runs after the body and headers are set; it is skipped when there is no
                // signer or the signer is disabled.
                if(signer != null && signer.isEnabled())
                {
                    signer.sign(headers, signErrorListener);
                }

                return headers;
            }

            @Override
            public void onResponseInfo(RequestRecord responseInfo)
            {
                // The listener is optional; response info is dropped when none was set.
                if(responseInfoListener != null)
                {
                    responseInfoListener.onResponseInfo(CoreContext.getContext(), responseInfo);
                }
            }
        };

        // The connectivity check defaults to true in the builder.
        request.setConnectivityCheckEnabled(connectivityCheckEnabled);

        // This wrapper lets callers pass a null callback: results are then discarded.
        RequestExecutor.execute(request, new Callback<byte[]>()
        {
            @Override
            public void onSuccess(byte[] result)
            {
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
        private Signer signer;
        private ResponseInfoListener responseInfoListener = null;
        private SignErrorListener signErrorListener;
        private boolean connectivityCheckEnabled = true;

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

        public Builder setSigner(Signer val)
        {
            signer = val;
            return this;
        }

        public Builder setResponseInfoListener(ResponseInfoListener val)
        {
            responseInfoListener = val;
            return this;
        }

        public Builder setSignErrorListener(SignErrorListener val)
        {
            signErrorListener = val;
            return this;
        }

        public Builder setConnectivityCheckEnabled(boolean val)
        {
            connectivityCheckEnabled = val;
            return this;
        }

        public DataRequestor build()
        {
            // build checks nothing; each field keeps its default when its setter was not called.
            return new DataRequestor(this);
        }
    }
}
