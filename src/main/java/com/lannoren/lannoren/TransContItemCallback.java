/*
 * Item callback whose tap and long-press handlers ignore the position and do nothing.
 */
package com.lannoren.lannoren;

public final class TransContItemCallback implements RecyclerItemTouchListener.ItemClickCallback {

    @Override
    public final void onItemClick(int position) {
    }

    @Override
    public final void onItemLongClick(int position) {
    }
}
