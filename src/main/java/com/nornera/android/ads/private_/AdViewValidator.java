/*
 * Static helpers that inspect a view's place in the hierarchy and on screen: detaching it, finding
 * scrolling ancestors, checking attachment, measuring screen bounds and grading how much of it is
 * visible. getVisibilityState is the core check, and isViewVisible is a boolean over it. Listener
 * removal and attachment tests pick the platform call by API level.
 */
package com.nornera.android.ads.private_;

import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.nornera.android.core.util.RecyclerViewUtils;
import com.nornera.android.core.util.ScreenInfo;

public final class AdViewValidator
{
    /* Reusable Rect instance */
    private static final Rect scratchRect = new Rect();

    public static boolean removeFromParent(View view)
    {
        // Returns true only when the parent is a ViewGroup and the view was removed; a null view,
        // no parent or a non-ViewGroup parent leaves everything unchanged.
        if (view != null
                && view.getParent() != null
                && view.getParent() instanceof ViewGroup)
        {
            ViewGroup root = (ViewGroup) view.getParent();
            root.removeView(view);
            return true;
        }

        return false;
    }

    public static boolean isInScrollContainer(@Nullable View view)
    {
        if (view == null)
            return false;

        ViewParent p = view.getParent();

        while (p != null)
        {
            // The availability check runs first, so the RecyclerView type test is only evaluated
            // when RecyclerViewUtils reports that class present.
            if (p instanceof ScrollView
                    || p instanceof ListView
                    || p instanceof GridView
                    || (RecyclerViewUtils.isRecyclerViewAvailable() && p instanceof RecyclerView))
            {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }

    public static void removeLayoutListener(@Nullable final ViewTreeObserver viewTreeObserver, final ViewTreeObserver.OnGlobalLayoutListener listener)
    {
        if (viewTreeObserver == null)
            return;

        // removeOnGlobalLayoutListener exists from API 16; older devices need the earlier
        // removeGlobalOnLayoutListener name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            viewTreeObserver.removeGlobalOnLayoutListener(listener);
        }
        else
        {
            viewTreeObserver.removeOnGlobalLayoutListener(listener);
        }
    }

    public static boolean isAttached(@Nullable View view)
    {
        if (view == null)
            return false;

        // isAttachedToWindow exists from API 19; before that a non-null Handler stands in, since a
        // view only has one while attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            return view.isAttachedToWindow();
        }
        else
        {
            return view.getHandler() != null;
        }
    }

    public static boolean computeScreenBounds(@Nullable View view, Rect screenRect)
    {
        if (view == null)
            return false;

        int[] loc = new int[2];
        view.getLocationOnScreen(loc);

        // Example: a 100x50 view drawn at screen position (10, 20) yields the rect (10, 20, 110,
        // 70). A null view returns false and leaves screenRect untouched.
        screenRect.set(
                loc[0],
                loc[1],
                loc[0] + view.getWidth(),
                loc[1] + view.getHeight());

        return true;
    }

    public static boolean isViewVisible(@Nullable View view)
    {
        // With a threshold of 0 the area test is skipped, so state 2 never occurs and this is true
        // only for state 3.
        return getVisibilityState(view, 0) != 1;
    }

    /**
     * Returns 1 if the view is not visible, 2 if it is visible but below the
     * given percentage threshold, and 3 if it is visible.
     */
    public static int getVisibilityState(@Nullable View view, int viewabilityThreshold)
    {
        ScreenInfo screenInfo = AdsServiceLocator.getScreenInfo();

        if (view == null
                || view.getWindowVisibility() != View.VISIBLE
                || !isAttached(view)
                || !screenInfo.isScreenOn())
        {
            return 1;
        }

        // Check the visibility of the view and all its parent views
        Object parent;
        // Walks from the view itself up to the first non-View parent; any hidden or fully
        // transparent link in the chain makes the view not visible.
        for (parent = view; parent instanceof View; parent = ((View) parent).getParent())
        {
            if (((View) parent).getVisibility() != View.VISIBLE)
            {
                return 1;
            }

            if (((View) parent).getAlpha() <= 0.0f)
            {
                return 1;
            }
        }

        // On API 23 and below, a walk that ends on null rather than on a non-View root is treated
        // as not visible.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
        {
            if (view.getVisibility() == View.VISIBLE)
            {
                // The parent chain ended without reaching a root
                if (parent == null)
                    return 1;
            }
        }

        // This returns false if the View is clipped to 0x0.
        if (!view.getGlobalVisibleRect(scratchRect))
        {
            return 1;
        }

        // If less than the threshold percentage of the view is visible,
        // it is reported as visible below the threshold.
        if (viewabilityThreshold > 0)
        {
            // scratchRect now holds the visible part from getGlobalVisibleRect and is overwritten
            // by every call. Products use long so large views cannot overflow int. Example: a
            // 100x200 view with a 100x50 visible rect and threshold 50 gives 5000*100 = 500000 <
            // 20000*50 = 1000000, so state 2; a zero-size view skips this and returns 3.
            long clippedArea = (long) scratchRect.height() * scratchRect.width();
            long totalArea = (long) view.getHeight() * view.getWidth();

            if (totalArea > 0 && (clippedArea * 100) < (totalArea * viewabilityThreshold))
            {
                return 2;
            }
        }

        return 3;
    }

    public static boolean isDescendantOf(View ancestor, View child, boolean equalTest)
    {
        // A null child returns equalTest; otherwise the walk starts at the child itself, so a
        // child equal to ancestor returns true whatever equalTest is.
        if (child == null)
            return equalTest;

        for (Object parent = child; parent instanceof View; parent = ((View) parent).getParent())
            if ((View) parent == ancestor)
                return true;

        return false;
    }
}
