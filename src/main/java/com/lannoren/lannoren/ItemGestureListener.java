/*
 * Turns gestures seen by a GestureDetector into item positions of one RecyclerView and reports
 * them to an ItemClickCallback: a single tap goes to onItemClick, a long press to onItemLongClick.
 */
package com.lannoren.lannoren;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final RecyclerItemTouchListener.ItemClickCallback itemClickCallback;
    public final RecyclerView recyclerView;

    public ItemGestureListener(final RecyclerView recyclerView, final RecyclerItemTouchListener.ItemClickCallback itemClickCallback) {
        this.recyclerView = recyclerView;
        this.itemClickCallback = itemClickCallback;
    }

    @Override
    public void onLongPress(final MotionEvent motionEvent) {
        // The child under the event's coordinates is looked up; when there is none, or it has no
        // holder, -1 is passed. RecyclerView.NO_POSITION is also -1, so callbacks see one value
        // for both cases.
        final View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        final RecyclerView.ViewHolder holder = childView != null ? recyclerView.getChildViewHolder(childView) : null;
        itemClickCallback.onItemLongClick(holder != null ? holder.getAbsoluteAdapterPosition() : -1);
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent motionEvent) {
        final View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        final RecyclerView.ViewHolder holder = childView != null ? recyclerView.getChildViewHolder(childView) : null;
        itemClickCallback.onItemClick(holder != null ? holder.getAbsoluteAdapterPosition() : -1);

        // Returning true marks the tap as handled, which the detector passes back to
        // RecyclerItemTouchListener.onInterceptTouchEvent.
        return true;
    }
}
