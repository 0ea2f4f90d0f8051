package com.lannoren.lannoren.reports;

import com.lannoren.lannoren.RecyclerItemTouchListener;

//Row touches on the collection list are ignored
public final class RowEventListener implements RecyclerItemTouchListener.ItemClickCallback{

    /**
     * The tap position is unused; rows open nothing from here.
     */
    @Override
    public final void onItemClick(int p) {
    }

    @Override
    public final void onItemLongClick(int position) {
    }
}
