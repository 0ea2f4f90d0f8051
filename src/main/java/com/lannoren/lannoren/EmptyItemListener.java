/*
 * Supplies an item click callback whose click and long-click handlers both do nothing.
 */
package com.lannoren.lannoren;

public final class EmptyItemListener implements RecyclerItemTouchListener.ItemClickCallback {
    @Override
    public final void onItemClick(int position) {

    }

    @Override
    public final void onItemLongClick(int position) {

    }
}
