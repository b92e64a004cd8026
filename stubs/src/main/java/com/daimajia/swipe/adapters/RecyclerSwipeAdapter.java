// Stand-in for daimajia's AndroidSwipeLayout (not served by any reachable registry): the base of a
// RecyclerView adapter whose rows are SwipeLayouts.
package com.daimajia.swipe.adapters;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** The id of the SwipeLayout in the row at position. */
    public abstract int getSwipeLayoutResourceId(int position);
}
