/*
 * Holds an ad view's size and its view, screen and parent rectangles in pixels, each with a
 * counterpart converted to dp through ScreenInfo. Every setter copies the given values into an
 * owned object and recomputes the converted one at once, so each pair stays in step only as long
 * as callers go through the setters. copy builds a new instance by replaying the setters. equals
 * and hashCode compare the context and all eight values.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.nornera.android.core.network.Size;
import com.nornera.android.core.util.ScreenInfo;

public class ViewportState
{

    // Core
    @NonNull
    private final Context appContext;
    /**
     * Converter for the adjusted values; it is not part of equals or hashCode.
     */
    private final ScreenInfo layoutCalculator;

    // Owner state
    @NonNull
    private final Size size;
    @NonNull
    private final Size maxSize;

    // Ad state
    @NonNull
    private final Rect viewRect, viewRectAdjusted;
    @NonNull
    private final Rect screenRect, screenRectAdjusted;
    @NonNull
    private final Rect parentRect, parentRectAdjusted;

    public ViewportState(Context context, ScreenInfo layoutCalculator)
    {
        // The application context is kept instead of the one passed in, so the state does not hold
        // on to a shorter-lived context such as an activity.
        this.appContext = context.getApplicationContext();
        this.layoutCalculator = layoutCalculator;

        this.size = new Size();
        this.maxSize = new Size();

        this.viewRect = new Rect();
        this.viewRectAdjusted = new Rect();
        this.screenRect = new Rect();
        this.screenRectAdjusted = new Rect();
        this.parentRect = new Rect();
        this.parentRectAdjusted = new Rect();
    }

    public void setSize(int width, int height)
    {
        this.size.set(width, height);
        // maxSize receives the dp conversion of size, so it changes on every setSize call and has
        // no setter of its own.
        this.layoutCalculator.convertSizePxToDp(size, maxSize);
    }

    @NonNull
    public Size getSize()
    {
        // Returns the internal object; changing it directly skips the dp conversion and leaves
        // maxSize out of step.
        return size;
    }

    @NonNull
    public Size getMaxSize()
    {
        return maxSize;
    }

    public void setViewRect(Rect viewRect)
    {
        // Rect.set copies the fields, so later changes to the caller's Rect do not affect this
        // state.
        this.viewRect.set(viewRect);
        this.layoutCalculator.convertRectPxToDp(viewRect, this.viewRectAdjusted);
    }

    @NonNull
    public Rect getViewRect()
    {
        return viewRect;
    }

    @NonNull
    public Rect getViewRectAdjusted()
    {
        return viewRectAdjusted;
    }

    public void setScreenRect(Rect screenRect)
    {
        this.screenRect.set(screenRect);
        this.layoutCalculator.convertRectPxToDp(screenRect, this.screenRectAdjusted);
    }

    @NonNull
    Rect getScreenRect()
    {
        return screenRect;
    }

    @NonNull
    public Rect getScreenRectAdjusted()
    {
        return screenRectAdjusted;
    }

    public void setParentRect(Rect parentRect)
    {
        this.parentRect.set(parentRect);
        this.layoutCalculator.convertRectPxToDp(parentRect, this.parentRectAdjusted);
    }

    @NonNull
    Rect getParentRect()
    {
        return parentRect;
    }

    @NonNull
    public Rect getParentRectAdjusted()
    {
        return parentRectAdjusted;
    }

    public ViewportState copy()
    {
        ViewportState copy = new ViewportState(this.appContext, this.layoutCalculator);
        // Casts size back to int for setSize, which refills maxSize in the copy.
        copy.setSize((int) getSize().width, (int) getSize().height);
        copy.setViewRect(getViewRect());
        copy.setParentRect(getParentRect());
        copy.setScreenRect(getScreenRect());
        return copy;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        ViewportState that = (ViewportState) o;

        // Compares application contexts, so states built in different activities of one app can
        // still be equal.
        if (!appContext.equals(that.appContext))
        {
            return false;
        }
        if (!size.equals(that.size))
        {
            return false;
        }
        if (!maxSize.equals(that.maxSize))
        {
            return false;
        }
        if (!viewRect.equals(that.viewRect))
        {
            return false;
        }
        if (!viewRectAdjusted.equals(that.viewRectAdjusted))
        {
            return false;
        }
        if (!screenRect.equals(that.screenRect))
        {
            return false;
        }
        if (!screenRectAdjusted.equals(that.screenRectAdjusted))
        {
            return false;
        }
        if (!parentRect.equals(that.parentRect))
        {
            return false;
        }
        return parentRectAdjusted.equals(that.parentRectAdjusted);
    }

    @Override
    public int hashCode()
    {
        // Combines the same nine fields that equals compares, multiplying by 31 at each step.
        int result = appContext.hashCode();
        result = 31 * result + size.hashCode();
        result = 31 * result + maxSize.hashCode();
        result = 31 * result + viewRect.hashCode();
        result = 31 * result + viewRectAdjusted.hashCode();
        result = 31 * result + screenRect.hashCode();
        result = 31 * result + screenRectAdjusted.hashCode();
        result = 31 * result + parentRect.hashCode();
        result = 31 * result + parentRectAdjusted.hashCode();
        return result;
    }
}
