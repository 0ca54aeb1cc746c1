/*
 * Scroll listener that turns each RecyclerView scroll event into an onItemsScrolled call carrying
 * the first and last visible adapter positions and the item count. One LayoutPositionHelper is
 * kept per RecyclerView in a WeakHashMap, so one listener can serve several views without keeping
 * them from being collected.
 */
package com.nornera.android.ads.private_;

import android.support.v7.widget.RecyclerView;

import java.util.WeakHashMap;

public abstract class RecyclerScrollListener extends RecyclerView.OnScrollListener
{

    private WeakHashMap<RecyclerView, LayoutPositionHelper> layoutHelpers = new WeakHashMap<>();

    protected RecyclerScrollListener()
    {
    }

    /**
     * Final, so subclasses react through onItemsScrolled; the visible positions are NO_POSITION
     * when no child is laid out.
     */
    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        LayoutPositionHelper helper = getLayoutHelper(recyclerView);

        onItemsScrolled(recyclerView, dx, dy,
                helper.findFirstVisiblePosition(),
                helper.findLastVisiblePosition(),
                helper.getItemCount());
    }

    private LayoutPositionHelper getLayoutHelper(RecyclerView recyclerView)
    {
        LayoutPositionHelper layoutPositionHelper = layoutHelpers.get(recyclerView);
        if (layoutPositionHelper == null)
        {
            layoutPositionHelper = new LayoutPositionHelper(recyclerView);
            layoutHelpers.put(recyclerView, layoutPositionHelper);
        }

        return layoutPositionHelper;
    }

    public void onItemsScrolled(RecyclerView recyclerView, int dx, int dy,
                                int firstVisibleItem, int lastVisibleItem, int totalItemCount)
    {
        // Override in subclass
    }
}
