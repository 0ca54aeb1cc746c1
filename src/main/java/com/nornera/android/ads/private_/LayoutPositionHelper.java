/*
 * Finds the adapter positions of the first and last visible children of a RecyclerView through the
 * generic LayoutManager and OrientationHelper APIs. Both searches scan the laid-out children, one
 * from the start and one from the end. Each returns the first child whose decorated bounds overlap
 * the padded visible area along the scroll axis.
 */
package com.nornera.android.ads.private_;

import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class LayoutPositionHelper
{
    private final RecyclerView recyclerView;
    private final RecyclerView.LayoutManager layoutManager;

    LayoutPositionHelper(RecyclerView recyclerView)
    {
        if (recyclerView == null)
        {
            throw new NullPointerException("Recycler View is null");
        }
        this.recyclerView = recyclerView;
        // The layout manager is read once here, so the helper keeps using the one the view had at
        // construction.
        layoutManager = recyclerView.getLayoutManager();
    }

    int getItemCount()
    {
        // Returns 0 when the view had no layout manager.
        return layoutManager == null ? 0 : layoutManager.getItemCount();
    }

    int findFirstVisiblePosition()
    {
        View child = findOneVisibleChild(0, layoutManager.getChildCount(), false, true);
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }

    int findLastVisiblePosition()
    {
        // Scans from the last child down to index 0; with no children the loop does not run and
        // NO_POSITION is returned.
        View child = findOneVisibleChild(layoutManager.getChildCount() - 1, -1, false, true);
        return child != null ? recyclerView.getChildAdapterPosition(child) : RecyclerView.NO_POSITION;
    }

    private View findOneVisibleChild(int fromIndex, int toIndex, boolean completelyVisible,
                                     boolean acceptPartiallyVisible)
    {
        OrientationHelper helper;

        if (layoutManager.canScrollVertically())
        {
            helper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        else
        {
            helper = OrientationHelper.createHorizontalHelper(layoutManager);
        }

        int start = helper.getStartAfterPadding();
        int end = helper.getEndAfterPadding();
        // The step direction follows the index order, so one loop serves both forward and backward
        // scans; toIndex is exclusive.
        int next = toIndex > fromIndex ? 1 : -1;
        View partiallyVisible = null;
        for (int i = fromIndex; i != toIndex; i += next)
        {
            View child = layoutManager.getChildAt(i);
            int childStart = helper.getDecoratedStart(child);
            int childEnd = helper.getDecoratedEnd(child);
            // A child counts as visible when it overlaps [start, end). For example, with start 0
            // and end 1000, a child spanning 950 to 1100 overlaps; because both callers pass
            // completelyVisible false, that child is returned.
            if (childStart < end && childEnd > start)
            {
                if (completelyVisible)
                {
                    if (childStart >= start && childEnd <= end)
                    {
                        return child;
                    }
                    else if (acceptPartiallyVisible && partiallyVisible == null)
                    {
                        partiallyVisible = child;
                    }
                }
                else
                {
                    return child;
                }
            }
        }
        return partiallyVisible;
    }
}
