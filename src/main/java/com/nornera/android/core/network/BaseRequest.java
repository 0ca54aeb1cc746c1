package com.nornera.android.core.network;

/**
 * The base of all executable requests. By default it is enabled, checks connectivity and has no ApiCall.
 */
public abstract class BaseRequest<T>
{
	private boolean enabled = true;
	private boolean connectivityCheckEnabled = true;
	private RequestConfig config;

	protected BaseRequest()
	{
	}

	protected BaseRequest(RequestConfig config)
	{
		this();
		this.config = config;
	}

	public final RequestConfig getConfig()
	{
		return config;
	}

	/**
	 * Tests if this request is still enabled and has an {@link ApiCall}.
	 * <p/>
	 * Used by the {@link RequestExecutor}.
	 *
	 * @return true if it's valid, false otherwise
	 */
	public boolean isValid()
	{
		// This is always false unless a subclass overrides getApiCall.
		return enabled && getApiCall() != null;
	}

	/**
	 * Disables this request, so that {@link #isValid()} returns false.
	 * <p/>
	 * Used by the {@link RequestExecutor}.
	 */
	public void invalidate()
	{
		enabled = false;
	}

	public void setConfig(RequestConfig config)
	{
		this.config = config;
	}

	public boolean isConnectivityCheckEnabled()
	{
		return connectivityCheckEnabled;
	}

	public void setConnectivityCheckEnabled(boolean connectivityCheckEnabled)
	{
		this.connectivityCheckEnabled = connectivityCheckEnabled;
	}

	/**
	 * Creates the low-level {@link Headers} of this request.
	 *
	 * @return the created {@link Headers}
	 * @throws Throwable if the request cannot be created
	 */
	public abstract Headers createRequest()
		throws Throwable;

	/**
	 * Parses the Response and prepares it for delivery.
	 *
	 * @param responseData the raw response data sent by the server
	 * @return the parsed object
	 */
	public abstract T parseResponse(byte[] responseData)
		throws Throwable;

	/**
	 * Method invoked when receiving some important information about the response object. This can be overriden to act
	 * based on that information.
	 *
	 * @param record contains the information about the response.
	 */
	public void onResponseInfo(RequestRecord record)
		throws Throwable
	{
	}

	/**
	 * A non-null ApiCall makes the executor fetch tokens and add auth headers for this request.
	 */
	public ApiCall<?> getApiCall()
	{
		return null;
	}
}
