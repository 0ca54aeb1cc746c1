/*
 * Holds what one executed request leaves behind: its headers, response, latency, wall-clock
 * timestamp and network snapshot. It is built through the nested Builder and handed by
 * RequestExecutor to the request's onResponseInfo. Every getter except getTimestamp returns null
 * when the part it reads was never set, so callers must handle null rather than expect zero.
 */
package com.nornera.android.core.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class RequestRecord
{
	private long timestamp;
	private Headers request;
	private HttpResponse response;
	/**
	 * Boxed so that a record built without setLatencyValue reports null. RequestExecutor measures
	 * it across header creation, the HTTP call and parsing.
	 */
	private Long latency;
	private NetworkInfoSnapshot networkInfo;

	public RequestRecord(Builder builder)
	{
		this.timestamp = builder.timestamp;
		this.request = builder.request;
		this.response = builder.response;
		this.latency = builder.latency;
		this.networkInfo = builder.networkInfo;
	}

	public void setLatency(long latency)
	{
		this.latency = latency;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	@Nullable
	public Long getLatency()
	{
		return latency;
	}

	@Nullable
	public Integer getRequestBodySize()
	{
		if (request != null && request.getBody() != null)
		{
			return request.getBody().length;
		}

		return null;
	}

	@Nullable
	public String getServiceUrl()
	{
		if (request != null)
		{
			// Drops everything from the first question mark to the end, so
			// /v1/items?page=2&size=10 becomes /v1/items.
			return request.getUrl().replaceAll("\\?.*$", ""); // removes the parameters part
		}

		return null;
	}

	@Nullable
	public Integer getStatusCode()
	{
		if (response != null)
		{
			return response.getStatusCode();
		}

		return null;
	}

	/**
	 * Tri-state: null without a response. RequestExecutor sets an error on a successful response
	 * whose body fails to parse, so a record can carry a success status code and still return true
	 * here.
	 */
	@Nullable
	public Boolean hasError()
	{
		if (response != null)
		{
			return response.getError() != null;
		}

		return null;
	}

	@Nullable
	public String getErrorMessage()
	{
		if (response != null && response.getError() != null)
		{
			return response.getError().getErrorMessage();
		}

		return null;
	}

	@Nullable
	public Boolean isCached()
	{
		if (response != null)
		{
			return response.isBodyCached();
		}

		return null;
	}

	@Nullable
	public Integer getResponseBodySize()
	{
		if (response != null)
		{
			return response.getBodyLength();
		}

		return null;
	}

	public String getConnectionType()
	{
		if (networkInfo != null)
		{
			return networkInfo.getNetworkType();
		}

		return null;
	}

	public String getConnectionSubtype()
	{
		if (networkInfo != null)
		{
			return networkInfo.getNetworkSubtype();
		}

		return null;
	}

	public String getContentType()
	{
		if (response != null)
		{
			return response.getContentType();
		}

		return null;
	}

	public static class Builder
	{
		private Headers request;
		private HttpResponse response;
		private NetworkInfoSnapshot networkInfo;
		/**
		 * Left at 0 unless setTimestamp is called, whereas latency stays null.
		 */
		private long timestamp;
		private Long latency;

		public Builder setRequest(@NonNull Headers request)
		{
			this.request = request;
			return this;
		}

		public Builder setResponse(@NonNull HttpResponse response)
		{
			this.response = response;
			return this;
		}

		public Builder setTimestamp(long timestamp)
		{
			this.timestamp = timestamp;
			return this;
		}

		public Builder setLatencyValue(Long latency)
		{
			this.latency = latency;
			return this;
		}

		public Builder setNetworkInfo(NetworkInfoSnapshot networkInfo)
		{
			this.networkInfo = networkInfo;
			return this;
		}

		public RequestRecord build()
		{
			return new RequestRecord(this);
		}
	}
}
