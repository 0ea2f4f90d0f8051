/*
 * A view click listener that, whatever view was tapped, asks the held DashboardActivity to confirm
 * a logout by calling confirmLogout.
 */
package app.handlers;

import android.view.View;

import com.lannoren.lannoren.activities.DashboardActivity;

public final class DashboardReportClickListener implements View.OnClickListener {

    public final DashboardActivity activity;

    public DashboardReportClickListener(final DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View arg0) {
        activity.confirmLogout();
    }
}
