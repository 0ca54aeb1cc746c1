/*
 * Adapts a RecyclerView.Adapter to ItemSource. The adapter declares no view type count, so both
 * the count and a free type are derived by reading the view type of every current position, which
 * costs one pass over all items per call.
 */
package com.nornera.android.ads.private_;

import android.support.v7.widget.RecyclerView;

import com.nornera.android.ads.R;

import java.util.HashSet;
import java.util.Set;

public class RecyclerAdapterItemSource implements ItemSource
{

    private RecyclerView.Adapter adapter;

    public RecyclerAdapterItemSource(RecyclerView.Adapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public int getCount()
    {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position)
    {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount()
    {
        return this.collectViewTypes().size();
    }

    @Override
    public int getNextUniqueViewType()
    {
        // Starts at the R.id.ilm_native_ad resource id and counts up past every type in use; for
        // example, if that id and the next one are both used, the id plus two is returned.
        int i = R.id.ilm_native_ad;
        final Set<Integer> type = this.collectViewTypes();
        while (type.contains(i))
        {
            i++;
        }

        return i;
    }

    @Override
    public long getItemId(int position)
    {
        return adapter.getItemId(position);
    }


    private Set<Integer> collectViewTypes()
    {
        Set<Integer> viewTypes = new HashSet<>();
        int itemCount = adapter.getItemCount();
        for (int position = 0; position < itemCount; position++)
        {
            viewTypes.add(adapter.getItemViewType(position));
        }

        return viewTypes;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }
}
