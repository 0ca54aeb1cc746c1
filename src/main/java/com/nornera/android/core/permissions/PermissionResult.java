/*
 * Immutable outcome for one requested name: whether it is authorized now, and whether that differs
 * from before the request.
 */
package com.nornera.android.core.permissions;

public class PermissionResult
{

  private final boolean authorized;
  private final boolean changed;

  public PermissionResult(boolean authorized, boolean changed)
  {
    this.authorized = authorized;
    this.changed = changed;
  }

  public boolean isAuthorized()
  {
    return authorized;
  }

  /**
   * @return true when the request changed the grant
   */
  public boolean hasChanged()
  {
    return changed;
  }
}
