/*
 * Item-click callback whose tap and long-press handlers both do nothing, for lists that need a
 * listener but no action.
 */
package com.lannoren.lannoren.reports;

import com.lannoren.lannoren.RecyclerItemTouchListener;

public final class EmptyItemListener implements RecyclerItemTouchListener.ItemClickCallback {

    @Override
    public final void onItemClick(int pos) {
        /* no-op */
    }

    @Override
    public final void onItemLongClick(int pos) {
        /* no-op */
    }
}
