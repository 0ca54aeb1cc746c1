/*
 * Bundles the context, request parameters and response parser of one ad request with the two
 * callbacks that finish it; subclasses pick the response type T and decide what to do with the
 * result.
 */
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.models.AdRequestParam;

/**
 * One ad request: the request parameters, the parser of the answer and the callbacks. AdsCore
 * calls exactly one of onResponse and onFailure, on the main thread.
 */
public abstract class AdRequestTask<T extends AdResponse>
{
    private final Context context;
    private final AdRequestParam requestParam;
    private final AdResponseParser parser;

    public AdRequestTask(Context context, AdRequestParam requestParam, AdResponseParser parser)
    {
        this.context = context;
        this.requestParam = requestParam;
        this.parser = parser;
    }

    public Context getContext()
    {
        return context;
    }

    public AdRequestParam getRequestParam()
    {
        return requestParam;
    }

    public AdResponseParser getParser()
    {
        return parser;
    }

    /**
     * Receives the parsed answer, whose ad and directions may each be null.
     */
    public abstract void onResponse(T response);

    public abstract void onFailure(AdError error);
}
