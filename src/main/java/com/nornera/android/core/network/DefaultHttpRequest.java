/*
 * Request description with caching turned off: both constructors install a DISABLED cache policy
 * after the base setup.
 */
package com.nornera.android.core.network;

import android.content.Context;

public class DefaultHttpRequest extends Headers
{
  public DefaultHttpRequest(Context context, Endpoint endpoint)
  {
    super(context, endpoint);
    setCachePolicy(CachePolicy.disabled());
  }

  public DefaultHttpRequest(Context context, String baseUrl)
  {
    super(context, baseUrl);
    setCachePolicy(CachePolicy.disabled());
  }
}
