/*
 * Wraps the Google Play services activity recognition client so callers can start and stop
 * periodic activity updates and activity transition updates, each sent to a fixed PendingIntent.
 * initialize must run after construction and before any request. It sets the enabled flag once and
 * creates the client and both intents only when enabled, so without it every request reports "not
 * enabled" and every removal does nothing. Request outcomes arrive through Task listeners and go
 * to the single registered callback, routed through the optional TaskExecutor when one was given.
 * Removals report nothing back.
 */
package com.nornera.android.location.private_;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.GooglePlayServices;
import com.nornera.android.core.util.TaskExecutor;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.geofencing.ActivityPendingIntents;

import java.util.List;
import java.util.Set;

public class ActivityRecognitionManager {
	private static final String TAG = LogTags.getTag(ActivityRecognitionManager.class);

	private PendingIntent updatesPendingIntent;
	private PendingIntent transitionsPendingIntent;

	private ActivityRecognitionCallback callback;

	private TaskExecutor mainThreadRunner;
	private ActivityRecognitionClient activityRecognitionClient;
	/**
	 * Stays false until initialize runs, which sends every request and removal method down its
	 * disabled branch.
	 */
	private boolean enabled;

	/**
	 * Stores the context in the shared CoreContext; every later lookup in this class reads it from
	 * there, not from a field.
	 */
	public ActivityRecognitionManager(Context context) {
		CoreContext.setContext(context);
	}

	/**
	 * mainThreadRunner may be null, in which case callbacks run directly in the Task listener.
	 * Calling this again re-checks availability, but the intents and client are replaced only when
	 * enabled comes out true.
	 */
	public void initialize(@Nullable TaskExecutor mainThreadRunner) {
		this.mainThreadRunner = mainThreadRunner;

		enabled = isActivityRecognitionAvailable();

		if (enabled) {
			updatesPendingIntent = ActivityPendingIntents.getActivityUpdatesIntent(CoreContext.getContext());
			transitionsPendingIntent = ActivityPendingIntents.getActivityTransitionsIntent(CoreContext.getContext());

			activityRecognitionClient = ActivityRecognition.getClient(CoreContext.getContext());
		}
	}

	/**
	 * Stops only periodic activity updates; transition updates stay registered until
	 * removeTransitionUpdates is called.
	 */
	public void stopActivityUpdates() {
		removeActivityUpdates();
	}

	/**
	 * Perform actual activity updates request to GMS.
	 */
	@SuppressLint("MissingPermission")
	public void requestActivityUpdates(long detectionIntervalMillis) {
		// The disabled branch reports failure synchronously on the caller's thread, without going
		// through mainThreadRunner.
		if (enabled && activityRecognitionClient != null) {
			Task requestActivityUpdates = activityRecognitionClient.requestActivityUpdates(detectionIntervalMillis, updatesPendingIntent);
			requestActivityUpdates
					.addOnSuccessListener(new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void aVoid) {
							// Both outcomes go through mainThreadRunner when one is present, so
							// the callback runs on that executor whatever thread the listener
							// fires on.
							if (mainThreadRunner != null) {
								mainThreadRunner.execute(new Runnable() {
									@Override
									public void run() {
										notifyUpdatesRequested();
									}
								});
							}
							else {
								notifyUpdatesRequested();
							}
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull final Exception e) {
							if (mainThreadRunner != null) {
								mainThreadRunner.execute(new Runnable() {
									@Override
									public void run() {
										onUpdatesFailed(e.getMessage());
									}
								});
							}
							else {
								onUpdatesFailed(e.getMessage());
							}
						}
					});
		}
		else {
			onUpdatesFailed("not enabled");
		}
	}

	/**
	 * Perform the actual activity updates removal request to GMS.
	 */
	@SuppressLint("MissingPermission")
	public void removeActivityUpdates() {
		if (enabled && activityRecognitionClient != null) {
			// Both listeners ignore the outcome, so a failed removal is silent and the callback is
			// not told.
			Task removeRequest = activityRecognitionClient.removeActivityUpdates(updatesPendingIntent);
			removeRequest
					.addOnSuccessListener(new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void aVoid) {
							// do nothing
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {
							// do nothing
						}
					});
		}

	}

    /**
     * Perform actual activity transitions request to GMS.
     * @param transitions the transitions to listen for updates
     */
    @SuppressLint("MissingPermission")
    public void requestTransitionUpdates(final Set<ActivityTransitionInfo> transitions, @NonNull ActivityResultParser resultParser) {
    	if (this.enabled && activityRecognitionClient != null) {
			// resultParser turns the given transition descriptions into GMS ActivityTransition
			// objects, and the request covers exactly that list.
			List<ActivityTransition> snapshotTransitions = resultParser.toActivityTransitions(transitions);
			ActivityTransitionRequest request = new ActivityTransitionRequest(snapshotTransitions);
			Task requestTransitions = activityRecognitionClient.requestActivityTransitionUpdates(request, transitionsPendingIntent);
			requestTransitions
					.addOnSuccessListener(new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void aVoid) {
							if (mainThreadRunner != null) {
								mainThreadRunner.execute(new Runnable() {
									@Override
									public void run() {
										notifyTransitionsRequested();
									}
								});
							}
							else {
								notifyTransitionsRequested();
							}
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull final Exception e) {
							if (mainThreadRunner != null) {
								mainThreadRunner.execute(new Runnable() {
									@Override
									public void run() {
										// The same set the caller passed, captured as final, is
										// handed back so the callback knows which transitions were
										// not registered.
										onTransitionsFailed(transitions, e.getMessage());
									}
								});
							}
							else {
								onTransitionsFailed(transitions, e.getMessage());
							}
						}
					});
		}
		else {
    		onTransitionsFailed(transitions, "not enabled");
		}

	}

	/**
	 * Perform the actual activity transitions removal request to GMS.
	 */
	@SuppressLint("MissingPermission")
	public void removeTransitionUpdates() {
		if (enabled && activityRecognitionClient != null) {
			Task removeRequest = activityRecognitionClient.removeActivityTransitionUpdates(transitionsPendingIntent);
			removeRequest
					.addOnSuccessListener(new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void aVoid) {
							// do nothing
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {
							// do nothing
						}
					});
		}
	}

	/**
	 * The callback is read at notification time, so one set after a request still receives that
	 * request's later result; null turns notifications off.
	 */
	public void setCallback(ActivityRecognitionCallback callback) {
		this.callback = callback;
	}

	private void onUpdatesFailed(String error) {
		if (callback != null) {
			callback.onUpdatesFailed();
		}
	}

	private void onTransitionsFailed(Set<ActivityTransitionInfo> transitions, String error) {
		if (callback != null) {
			callback.onTransitionsFailed(transitions);
		}
	}

	/**
	 * Requires both Play services support for activity recognition and the named permission; if
	 * either is missing the manager stays disabled.
	 */
	private boolean isActivityRecognitionAvailable(){
    	return GooglePlayServices.isActivityRecognitionAvailable(CoreContext.getContext())
				&& Validator.isPermissionEnabled(CoreContext.getContext(), "com.google.android.gms.permission.ACTIVITY_RECOGNITION");
	}

    private void notifyUpdatesRequested() {
    	if (callback != null) {
    		callback.onUpdatesRequested();
		}
    }

	private void notifyTransitionsRequested() {
		if (callback != null) {
			callback.onTransitionsRequested();
		}
	}

	/**
	 * Each request method ends in one of its pair, requested or failed, and a transitions failure
	 * carries the set that was requested.
	 */
	public interface ActivityRecognitionCallback {
		void onUpdatesRequested();
		void onTransitionsFailed(Set<ActivityTransitionInfo> transitions);
		void onUpdatesFailed();

		void onTransitionsRequested();
	}
}
