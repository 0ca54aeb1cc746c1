package com.nornera.android.core.network;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.util.Validator;

import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Runs BaseRequest instances on background thread pools and reports the outcome once through a
 * Callback.
 */
public final class RequestExecutor
{
	private RequestExecutor()
	{
	}

	/**
	 * Runs the request immediately on the shared background pool.
	 */
	public static <T> RequestFuture<T> execute(final BaseRequest<T> request, final Callback<T> callback)
	{
		return executeInternal(request, callback, 0, 0, false);
	}

	public static <T> RequestFuture<T> executeWithTimeout(final BaseRequest<T> request,
														  final Callback<T> callback,
														  final long timeout,
														  final TimeUnit timeUnit)
	{
		// Converts the timeout to milliseconds, e.g. 2 SECONDS becomes 2000. A request still
		// running then ends with a timeout error.
		final long timeoutTime = timeUnit == TimeUnit.MILLISECONDS ? timeout : timeUnit.toMillis(timeout);
		return executeInternal(request, callback, 0, timeoutTime, false);
	}

	/**
	 * Starts the request after the given delay in milliseconds on the shared background pool.
	 */
	public static <T> RequestFuture<T> executeDelayed(final BaseRequest<T> request,
													  final Callback<T> callback,
													  final long delay)
	{
		return executeInternal(request, callback, delay, 0, false);
	}

	/**
	 * Submits a request on the exclusive thread pool
	 *
	 * @param request  the request we wish to execute
	 * @param callback the callback that will be called when the request finishes
	 * @param <T>      the type of the object returned by the request
	 * @return the future associated with the request
	 */
	public static <T> RequestFuture executeExclusive(final BaseRequest<T> request,
													 final Callback<T> callback)
	{
		return executeInternal(request, callback, 0, 0, true);
	}

	/**
	 * Builds a Task around awaitResult and returns a future that can cancel it. The callback fires
	 * at most once, and only if the future was still pending.
	 */
	private static <T> RequestFuture<T> executeInternal(final BaseRequest<T> request,
														final Callback<T> callback,
														final long delay,
														final long timeout,
														final boolean useExclusivePool)
	{
		final RequestFuture<T> future = new RequestFuture<T>(request);
		final Task workerTask = Task.builder()
				.setScheduler(useExclusivePool ? ThreadPools.getLimitedBackgroundPool() : ThreadPools.getBackgroundPool())
				.addStep(new ThrowingCallable<T>()
				{
					@Override
					public T call() throws CommunicationException
					{
						return awaitResult(future);
					}
				})
				.setOnSuccess(new ThrowingConsumer<T>()
				{
					@Override
					public void accept(final T result)
					{
						// tryFinish fails after cancel, so a cancelled request never reaches the
						// callback.
						if (future.tryFinish())
						{
							if (callback != null)
							{
								callback.onSuccess(result);
							}
						}
					}
				})
				.setOnFailure(new ErrorHandler()
				{
					@Override
					public void handle(final Throwable throwable)
					{
						// The exception is converted before the pending check, so the conversion
						// runs even when the result is then dropped.
						final CommunicationException requestException = toRequestException(throwable);
						if (future.tryFinish())
						{
							if (callback != null)
							{
								callback.onError(requestException);
							}
						}
					}
				})
				.setDelay(delay)
				.setTimeout(timeout)
				.buildAndStart();

		// The worker is attached after the start, so an early cancel can see a null worker and skip
		// cancelling the task.
		future.setWorker(workerTask);
		return future;
	}

	/**
	 * Performs the request synchronously. When a token is missing or a response is unauthorized,
	 * it first runs the ApiCall and then retries itself recursively.
	 */
	private static <T> T awaitResult(final RequestFuture<T> future)
		throws CommunicationException
	{
		try
		{
			final long startTime = SystemClock.elapsedRealtime();
			// markRunning leaves a CANCELED state untouched.
			future.markRunning();

			final ApiCall<?> apiCall = future.getRequest().getApiCall(); // null indicates that this is not an authenticated request
			// The token branch runs only while the request is still enabled. executeAndDeliver
			// invalidates the request, so the recursive retry skips this branch and cannot loop
			// here.
			if (apiCall != null && future.getRequest().isValid())
			{
				final AccessToken credentials = apiCall.getCredentials();
				if (credentials != null && Validator.isNullOrEmpty(credentials.getAccessToken()))
				{
					executeAndDeliver(apiCall, future); // we need an access token to be able to
														// continue
					return awaitResult(future);
				}
			}

			// This step runs before the HTTP call, so a createRequest failure surfaces as a
			// WrappedException and no RequestRecord is produced.
			final Headers headers = future.getRequest()
					.createRequest();
			if (apiCall != null)
			{
				apiCall.configureRequest(headers); // the API call (if not null) will add its auth header
			}

			future.setCancelable(CallFactory.create(headers, future.getRequest()
					.getConfig(), future.getRequest()
					.isConnectivityCheckEnabled()));
			final HttpResponse response = future.getCancelable().execute();
			// The retry after an unauthorized response also depends on isValid of the request, so
			// a second 401 ends the recursion once executeAndDeliver has invalidated it.
			if (response.isUnauthorized() && apiCall != null && future.getRequest().isValid())
			{
				executeAndDeliver(apiCall, future); // call the API
				return awaitResult(future);

			}

			T parsedObject = null;
			if (response.isSuccessful())
			{
				try
				{
					parsedObject = future.getRequest()
							.parseResponse(response.getBodyBytes());
				}
				catch (final Throwable e)
				{
					// A parse failure invalidates the call and marks the response as failed, so
					// the error is thrown below rather than a null result being returned.
					future.getCancelable()
							.markCanceled();
					response.setError(new WrappedException(e));
				}
			}

			// The latency covers creating, executing and parsing, measured on the monotonic clock.
			// For example, a start at 1000 and an end at 1350 gives 350 ms.
			final long latency = SystemClock.elapsedRealtime() - startTime;
			final NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(CoreContext.getContext());

			final RequestRecord requestRecord = new RequestRecord.Builder()
					.setRequest(headers)
					.setResponse(response)
					.setLatencyValue(latency)
					.setTimestamp(System.currentTimeMillis())
					.setNetworkInfo(new NetworkInfoSnapshot(networkInfo))
					.build();
			// Every completed HTTP exchange is reported here, failed ones included, before any
			// error is thrown.
			future.getRequest()
					.onResponseInfo(requestRecord);

			if (!response.isSuccessful())
			{
				throw response.getError();
			}

			return parsedObject;
		}
		catch (final CommunicationException e)
		{
			// CommunicationException is rethrown unchanged so that nested awaitResult calls do not
			// wrap it twice.
			throw e;
		}
		catch (final Throwable e)
		{
			throw new WrappedException(e);
		}
	}

	public static ApiCall<JSONObject> createRequest(final Context context, final AccessToken accessToken)
	{
		return new TokenRequest(context, accessToken);
	}

	/**
	 * Runs the ApiCall with the config of the original request and then disables that request
	 * before delivering, so its retry skips the token branch.
	 */
	private static <T> void executeAndDeliver(final ApiCall<T> apiCall,
											  final RequestFuture<?> futureForInvalidation)
		throws CommunicationException
	{
		apiCall.setConfig(futureForInvalidation.getRequest()
				.getConfig());
		final T value = awaitResult(new RequestFuture<T>(apiCall));
		futureForInvalidation.getRequest()
				.invalidate();
		apiCall.handleResponse(value);
	}

	/**
	 * Maps any task failure to a CommunicationException. Rejection and timeout cases are checked
	 * first, and an ExecutionException is unwrapped one level.
	 */
	private static CommunicationException toRequestException(Throwable exception)
	{
		if (exception instanceof RejectedExecutionException)
		{
			return new CommunicationException("Communication ThreadPool rejected request", exception);
		}

		// The non-short-circuit | is intentional: all three checks run, and the result is the same
		// as with ||.
		if (exception instanceof TimeoutException | exception instanceof InterruptedException | exception instanceof SocketTimeoutException)
		{
			return new FailedRequestException("Request reached timeout");
		}

		if (exception instanceof CommunicationException)
		{
			return (CommunicationException) exception;
		}

		if (exception instanceof ExecutionException)
		{
			if (exception.getCause() != null)
			{
				exception = exception.getCause();
			}

			if (exception instanceof CommunicationException)
			{
				return (CommunicationException) exception;
			}
			else
			{
				return new WrappedException(exception);
			}
		}

		return new WrappedException(exception);
	}
}
