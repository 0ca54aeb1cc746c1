/*
 * Re-declares BaseRequest's createRequest and parseResponse as abstract, so every subclass must
 * still supply both the outgoing headers and the byte parser.
 */
package com.nornera.android.core.network;

public abstract class AbstractRequest<T> extends BaseRequest<T>
{
	public AbstractRequest()
	{
	}

	public AbstractRequest(RequestConfig config)
	{
		super(config);
	}

	@Override
	public abstract Headers createRequest()
		throws Throwable;

	@Override
	public abstract T parseResponse(byte[] data)
		throws Throwable;
}
