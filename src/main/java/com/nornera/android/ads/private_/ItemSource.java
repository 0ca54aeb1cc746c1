/*
 * Read-only view of an item collection and its view types, letting callers treat BaseAdapter and
 * RecyclerView.Adapter sources alike.
 */
package com.nornera.android.ads.private_;

public interface ItemSource
{

    public int getCount();

    public int getItemViewType(int position);

    public int getViewTypeCount();

    public int getNextUniqueViewType();

    public Object getItem(int position);

    public long getItemId(int position);
}
