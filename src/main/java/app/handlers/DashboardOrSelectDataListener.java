/*
 * A dialog listener whose onClick branches on a type fixed at construction: 0 for the dashboard
 * instance and 1 for the select-data instance. Both branches do nothing, so either instance only
 * lets its dialog close.
 */
package app.handlers;

import android.content.DialogInterface;

public final class DashboardOrSelectDataListener implements DialogInterface.OnClickListener {

    public static final DashboardOrSelectDataListener dashboardInstance = new DashboardOrSelectDataListener(0);
    public static final DashboardOrSelectDataListener selectDataInstance = new DashboardOrSelectDataListener(1);
    public final int type;

    public DashboardOrSelectDataListener(final int type) {
        this.type = type;
    }

    @Override
    public void onClick(final DialogInterface arg0, final int arg1) {
        switch (type) {
            case 0:
                // Do nothing
                break;
            // Every type other than 0, including 1, lands here.
            default:
                // Do nothing
                break;
        }
    }
}
