/*
 * Returns the screen's display density scale, where 1.0 means 160 dpi and 2.0 doubles dp to
 * pixels.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.core.CoreContext;

public class DensityProvider
{
  public DensityProvider(Context context)
  {
    CoreContext.setContext(context);
  }

  public float getDensity()
  {
    return CoreContext.getContext().getResources().getDisplayMetrics().density;
  }

}
