/*
 * Reports whether the support RecyclerView class can be loaded, probing once and caching the
 * answer for later calls.
 */
package com.nornera.android.core.util;

import com.nornera.android.core.log.LogTags;

public class RecyclerViewUtils {

  private static final String TAG = LogTags.getTag(RecyclerViewUtils.class);

  private static final String RECYCLER_VIEW_CLASS = "android.support.v7.widget.RecyclerView";

  private static Boolean recyclerViewAvailable = null;

  public static boolean isRecyclerViewAvailable() {
    synchronized (RecyclerViewUtils.class) {
      if (recyclerViewAvailable == null) {
        try {
          // Class.forName throws rather than returning null, so reaching the comparison means the
          // class was found.
          recyclerViewAvailable = Class.forName(RECYCLER_VIEW_CLASS) != null;
        } catch (ClassNotFoundException e) {
          recyclerViewAvailable = false;
        }
      }
      return recyclerViewAvailable;
    }
  }

}
