/*
 * Turns a request for permissions or groups into a permissions fragment on the calling Activity,
 * then answers the listener when any result comes back. Each request is held in a shared pending
 * list. It snapshots every requested name's grant when created, and compares that with the grants
 * read again on completion. Any result, or a failure to show the fragment, completes every pending
 * request at once. The fragment's answers are never read; the grants are read again instead.
 */
package com.nornera.android.core.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.CoreListener;
import com.nornera.android.core.util.FragmentFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Requests permissions through the fragment the SDK's FragmentFactory creates, added to the
 * calling Activity. What is already granted, or asked without an Activity, is answered at once
 * from the current grants. A permission group stands for its members and is authorized when any
 * member is granted.
 */
public class DefaultPermissionChecker implements PermissionChecker
{

  static final String TAG = LogTags.getTag(DefaultPermissionChecker.class);

  static final String LOCATION_GROUP = "android.permission-group.LOCATION";

  /**
   * Maps a group name to its member permissions; names not listed here, other groups included, are
   * treated as plain permissions.
   */
  private static final Map<String, String[]> GROUPS = new HashMap<>();

  static
  {
    GROUPS.put(LOCATION_GROUP, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
  }

  private final Logger logger;
  private final CoreListener listener;
  /**
   * Requests waiting for a fragment result, guarded by their own monitor because results and
   * failures arrive on the UI thread.
   */
  private final List<PendingRequest> pendingRequests = new ArrayList<>();

  public DefaultPermissionChecker(Logger logger, CoreListener listener)
  {
    this.logger = logger;
    this.listener = listener;
  }

  @Override
  public void requestPermissions(Context context, String[] permissions, boolean showRationale, PermissionsListener permissionsListener)
  {
    // Built first, so the grants before anything is asked are recorded for the changed flag.
    PendingRequest request = new PendingRequest(context, permissions, permissionsListener);
    Set<String> toAsk = new LinkedHashSet<>();
    for (String name : permissions)
    {
      for (String permission : expand(name))
      {
        // A denied permission is asked unless showRationale is false and the system says the user
        // refused it before. The cast to Activity is reached only after the instanceof check fails
        // to short-circuit. Example: showRationale false and ACCESS_FINE_LOCATION refused earlier
        // means it is skipped.
        if (isPermissionDenied(context, permission)
            && (showRationale || !(context instanceof Activity)
                || !wasRefused((Activity) context, permission)))
        {
          toAsk.add(permission);
        }
      }
    }

    // Nothing to ask, no Activity to host a fragment, or no FragmentFactory to build one: the
    // listener is answered now from the current grants, so hasChanged is false unless a grant
    // changed since construction.
    if (toAsk.isEmpty() || !(context instanceof Activity) || !(listener instanceof FragmentFactory))
    {
      request.complete();
      return;
    }

    // Added before the fragment is posted, so a result cannot arrive before the request is
    // pending.
    synchronized (pendingRequests)
    {
      pendingRequests.add(request);
    }
    final Activity activity = (Activity) context;
    final Bundle arguments = new Bundle();
    arguments.putStringArray(PermissionsFragment.ARG_PERMISSIONS, toAsk.toArray(new String[0]));
    // Fragment transactions must run on the UI thread; the caller may be on any thread.
    activity.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          Fragment fragment = ((FragmentFactory) listener).create(activity, arguments);
          // Added without a view under TAG; state loss is allowed so a commit after
          // onSaveInstanceState does not throw.
          activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
        catch (Throwable throwable)
        {
          logger.logError(TAG, throwable, SdkConfig.LogLevels.ERROR);
          // Without a fragment no result will ever come, so pending requests are answered from the
          // current grants instead of waiting forever.
          completePending();
        }
      }
    });
  }

  @Override
  public boolean isPermissionDenied(Context context, String permission)
  {
    return context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
  }

  @Override
  public void onPermissionsResult(String[] permissions, boolean[] granted, boolean[] showRationale)
  {
    // The answers are ignored; complete() reads the grants again for every pending request.
    completePending();
  }

  private void completePending()
  {
    List<PendingRequest> requests;
    synchronized (pendingRequests)
    {
      // Copied and cleared under the lock, then completed outside it, so listener code never runs
      // while holding the lock. A request a listener makes waits for the next result.
      requests = new ArrayList<>(pendingRequests);
      pendingRequests.clear();
    }
    for (PendingRequest request : requests)
    {
      request.complete();
    }
  }

  /**
   * The system offers a rationale for a permission the user refused before.
   */
  private static boolean wasRefused(Activity activity, String permission)
  {
    return activity.shouldShowRequestPermissionRationale(permission);
  }

  private static List<String> expand(String name)
  {
    String[] members = GROUPS.get(name);
    // Example: LOCATION_GROUP gives FINE and COARSE location; "android.permission.CAMERA" gives a
    // one-element list of itself.
    return members != null ? Arrays.asList(members) : Arrays.asList(name);
  }

  private class PendingRequest
  {

    private final Context context;
    private final String[] names;
    private final Map<String, Boolean> before = new HashMap<>();
    private final PermissionsListener permissionsListener;

    PendingRequest(Context context, String[] names, PermissionsListener permissionsListener)
    {
      // Keeps the application context, so a waiting request does not hold on to the Activity.
      this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
      this.names = names;
      this.permissionsListener = permissionsListener;
      for (String name : names)
      {
        // Duplicate names share one map entry, so the listener gets one result per distinct name.
        before.put(name, isAuthorized(this.context, name));
      }
    }

    private boolean isAuthorized(Context context, String name)
    {
      for (String permission : expand(name))
      {
        if (!isPermissionDenied(context, permission))
        {
          return true;
        }
      }
      return false;
    }

    void complete()
    {
      HashMap<String, PermissionResult> results = new HashMap<>();
      for (String name : names)
      {
        boolean authorized = isAuthorized(context, name);
        // Example: the location group unauthorized before, and the user grants only COARSE:
        // authorized true, changed true. The before entry always exists, because the constructor
        // filled it for every name.
        results.put(name, new PermissionResult(authorized, authorized != before.get(name)));
      }
      if (permissionsListener != null)
      {
        permissionsListener.onPermissionRequestCompleted(results);
      }
    }
  }
}
