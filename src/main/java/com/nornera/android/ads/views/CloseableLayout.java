/*
 * A FrameLayout with only a context constructor; it adds no behavior beyond the base layout.
 */
package com.nornera.android.ads.views;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A layout that holds ad content shown over the app until it is closed.
 */
public class CloseableLayout extends FrameLayout
{
    public CloseableLayout(Context context)
    {
        super(context);
    }
}
