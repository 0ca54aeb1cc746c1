/*
 * Declares the contract for a store of queued events: adding, reading all or only pending ones,
 * looking up by id, marking as sent, trimming, deleting and flushing.
 */
package com.nornera.android.core.network;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface EventQueue
{
	/**
	 * Numeric event states shared by implementations of this contract.
	 */
	int STATUS_PENDING	= 1;
	int STATUS_SENT		= 2;
	int STATUS_FAILED	= 3;

	/**
	 * Retained only in source, so it is absent from compiled classes.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@interface SourceOnly {}

	int enqueue(EventEntry event);

	List<EventEntry> getEvents(boolean onlyPending);

	void trimEvents();

	void deleteEvents(List<String> ids);

	void flush();

	void markAsSent(List<String> ids);

	List<EventEntry> getEventsByIds(List<String> ids);
}
