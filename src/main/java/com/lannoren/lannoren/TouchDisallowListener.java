package com.lannoren.lannoren;

import android.view.MotionEvent;
import android.view.View;

// stops the parent from intercepting touches so the view can scroll itself
public final class TouchDisallowListener implements View.OnTouchListener {
    /**
     * Returns false so the view still handles the touch itself.
     */
    @Override public boolean onTouch(final View v, final MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
