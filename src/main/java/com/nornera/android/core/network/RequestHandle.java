package com.nornera.android.core.network;

import java.util.ArrayList;

/**
 * A public handle over a RequestFuture. The callback list is only stored here, never invoked.
 */
public final class RequestHandle
{
	private RequestFuture task;
	private ArrayList<Callback> callbacks;

	private RequestHandle(RequestFuture task)
	{
		this.task = task;
		callbacks = new ArrayList<Callback>();
	}

	public void cancel()
	{
		if (task != null)
		{
			task.cancel();
		}
	}

	public static RequestHandle create(RequestFuture task)
	{
		return new RequestHandle(task);
	}

	/**
	 * isDone and isFinished throw NullPointerException when task is null, while cancel tolerates a
	 * null task.
	 */
	public boolean isDone()
	{
		return !task.isPending();
	}

	public boolean isFinished()
	{
		return task.isFinished();
	}

	/**
	 * Adds a callback to the internal callback list
	 *
	 * @param callback the callback to add
	 */
	public void addCallback(Callback callback)
	{
		callbacks.add(callback);
	}

	/**
	 * Returns the internal callback list.
	 *
	 * @return the internal callback list
	 */
	public ArrayList<Callback> getCallbacks()
	{
		// Returns the live list, so changes made by the caller affect this handle.
		return callbacks;
	}

}
