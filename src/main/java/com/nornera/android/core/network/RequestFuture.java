package com.nornera.android.core.network;

/**
 * Tracks the state of one request, moving from null through RUNNING to FINISHED or CANCELED, and
 * holds its task and HTTP call for cancellation.
 */
public final class RequestFuture<T>
{

	private final BaseRequest<T> request;
	private HttpCall cancelable;
	private Task worker;
	private TaskState state;

	RequestFuture(BaseRequest<T> request)
	{
		this.request = request;
	}

	/**
	 * CANCELED is never overwritten. Finishing also cancels the HTTP call if it is still open.
	 */
	public synchronized void finish()
	{
		if (state != TaskState.CANCELED)
		{
			state = TaskState.FINISHED;
		}

		if (cancelable != null && !cancelable.isCanceled() && !cancelable.isFinished())
		{
			cancelable.cancel();
		}
	}

	public synchronized boolean isFinished()
	{
		return state == TaskState.FINISHED;
	}

	public synchronized boolean isPending()
	{
		// A null state, before markRunning, counts as pending.
		return state != TaskState.CANCELED && state != TaskState.FINISHED;
	}

	/**
	 * This is the single check-and-set that lets only one outcome reach the callback.
	 */
	synchronized boolean tryFinish()
	{
		boolean pending = isPending();
		if (pending)
		{
			finish();
		}
		return pending;
	}

	public synchronized void markRunning()
	{
		if (state != TaskState.CANCELED)
		{
			state = TaskState.RUNNING;
		}
	}

	/**
	 * Cancel always wins: the state becomes CANCELED even if the request has already finished.
	 */
	public void cancel()
	{
		synchronized (this)
		{
			state = TaskState.CANCELED;

			if (worker != null)
			{
				worker.cancel();
			}

			if (cancelable != null)
			{
				cancelable.cancel();
			}

			synchronized (this)
			{
				this.notifyAll();
			}

		}
	}

	public BaseRequest<T> getRequest()
	{
		return request;
	}

	/**
	 * The cancelable can be null if it has not been set yet
	 *
	 * @return the {@link HttpCall} associated with this future
	 */
	HttpCall getCancelable()
	{
		return cancelable;
	}

	/**
	 * Sets the {@link HttpCall} which is {@link HttpCall#cancel() cancelled} when this future finishes while
	 * the call is still open, or is cancelled.
	 *
	 * @param cancelable the cancelable to set
	 */
	synchronized void setCancelable(HttpCall cancelable)
	{
		this.cancelable = cancelable;
	}

	void setWorker(Task worker)
	{
		this.worker = worker;
	}
}
