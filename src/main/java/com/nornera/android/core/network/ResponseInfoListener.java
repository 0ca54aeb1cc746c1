/*
 * Single-method callback receiving a Context and a RequestRecord.
 */
package com.nornera.android.core.network;

import android.content.Context;

public interface ResponseInfoListener
{
  void onResponseInfo(Context context, RequestRecord record);
}
