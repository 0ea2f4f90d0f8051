/*
 * Lets a RecyclerView report taps and long presses on its items. Intercepted touch events go to a
 * GestureDetector whose ItemGestureListener resolves the item position and calls the
 * ItemClickCallback given at construction.
 */
package com.lannoren.lannoren;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    public final GestureDetector gestureDetector;

    public RecyclerItemTouchListener(final Context context, final RecyclerView recyclerView, final ItemClickCallback itemClickCallback) {
        gestureDetector = new GestureDetector(context, new ItemGestureListener(recyclerView, itemClickCallback));
    }

    @Override
    public final boolean onInterceptTouchEvent(final RecyclerView recyclerView, final MotionEvent motionEvent) {
        final View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

        // Events over empty space never reach the detector. A true result, as when the detector
        // handles the up of a tap, makes RecyclerView take the gesture from the child and send
        // later events to the empty onTouchEvent below.
        return childView != null && gestureDetector.onTouchEvent(motionEvent);
    }

    /**
     * Positions are adapter positions, or -1 when no item is under the touch.
     */
    public interface ItemClickCallback {
        void onItemClick(int position);
        void onItemLongClick(int position);
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent)
    {
        //interface method override
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
    {
        //interface method override
    }
}
