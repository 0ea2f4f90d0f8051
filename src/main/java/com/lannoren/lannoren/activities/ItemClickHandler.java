/*
 * Supplies a list item click callback whose click and long-click handlers both ignore the position
 * and do nothing.
 */
package com.lannoren.lannoren.activities;

import com.lannoren.lannoren.RecyclerItemTouchListener;

public final class ItemClickHandler implements RecyclerItemTouchListener.ItemClickCallback {
    @Override
    public void onItemLongClick(int position) {

    }

    @Override
    public void onItemClick(int position) {

    }
}
