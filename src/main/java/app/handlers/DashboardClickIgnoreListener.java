/*
 * A view click listener that does nothing, shared through one static instance so that a tap on a
 * view triggers no action.
 */
package app.handlers;

import android.view.View;

public final class DashboardClickIgnoreListener implements View.OnClickListener {

    public static final DashboardClickIgnoreListener instance = new DashboardClickIgnoreListener();

    @Override
    public void onClick(final View view) {
        // Ignore
    }
}
