/*
 * A dialog button listener with an empty body, exposed as one shared instance, so a dialog button
 * can be given a handler that performs no action.
 */
package app.handlers;

import android.content.DialogInterface;

public final class DashboardIgnoreListener implements DialogInterface.OnClickListener {

    public static final DashboardIgnoreListener instance = new DashboardIgnoreListener();

    @Override
    public void onClick(final DialogInterface arg0, final int arg1) {
        // Do nothing
    }
}
