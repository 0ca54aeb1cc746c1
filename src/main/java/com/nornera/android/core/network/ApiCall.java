/*
 * Abstract request that supplies credentials, configures request headers and receives the parsed
 * response data.
 */
package com.nornera.android.core.network;

public abstract class ApiCall<T> extends AbstractRequest<T>
{
    protected ApiCall() { }

    public abstract AccessToken getCredentials();

    public abstract void configureRequest(Headers request);

    public abstract void handleResponse(T data);
}
