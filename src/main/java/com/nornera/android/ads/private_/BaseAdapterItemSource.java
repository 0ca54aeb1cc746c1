/*
 * Adapts a BaseAdapter to ItemSource by forwarding each call to the wrapped adapter.
 */
package com.nornera.android.ads.private_;

import android.widget.BaseAdapter;

public class BaseAdapterItemSource implements ItemSource
{

    private BaseAdapter adapter;

    public BaseAdapterItemSource(BaseAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public int getCount()
    {
        return adapter.getCount();
    }

    @Override
    public int getItemViewType(int position)
    {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount()
    {
        return adapter.getViewTypeCount();
    }

    @Override
    public int getNextUniqueViewType()
    {
        // BaseAdapter view types run from 0 to getViewTypeCount() - 1, so the count itself is the
        // first unused type; for example, with 3 types the next unique one is 3.
        return adapter.getViewTypeCount();
    }

    @Override
    public Object getItem(int position)
    {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position)
    {
        return adapter.getItemId(position);
    }
}
