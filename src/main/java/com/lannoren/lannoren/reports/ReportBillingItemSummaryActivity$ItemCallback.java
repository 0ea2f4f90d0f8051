package com.lannoren.lannoren.reports;

import com.lannoren.lannoren.RecyclerItemTouchListener;

/**
 * Both callbacks are empty, so tapping or long-pressing a row does nothing.
 */
public final class ReportBillingItemSummaryActivity$ItemCallback implements RecyclerItemTouchListener.ItemClickCallback {

    @Override
    public final void onItemClick(int position) {
    }

    @Override
    public final void onItemLongClick(int position) {
    }
}
