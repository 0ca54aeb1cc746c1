/*
 * Callback receiving either a decoded bitmap or a communication error.
 */
package com.nornera.android.core.network;

import android.graphics.Bitmap;

public interface BitmapCallback
{
  void onSuccess(Bitmap bitmap);

  void onError(CommunicationException e);
}
