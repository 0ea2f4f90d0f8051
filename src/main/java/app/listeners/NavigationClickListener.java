/*
 * Routes clicks by action code. Codes 0 and 1 leave the data sync and reports screens for the
 * dashboard, code 2 saves the current transaction, and any other code opens the physical stock
 * report from the item details screen. Each branch casts host to its own activity type, so a
 * mismatched code throws ClassCastException.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lannoren.lannoren.DataSyncActivity;
import com.lannoren.lannoren.ReportsActivity;
import com.lannoren.lannoren.TransContActivity;
import com.lannoren.lannoren.activities.DashboardActivity;
import com.lannoren.lannoren.activities.ItemDetailsActivity;
import com.lannoren.lannoren.reports.ReportPhysicalStockActivity;

public final class NavigationClickListener implements View.OnClickListener {

    public final int action;
    public final Activity host;

    public NavigationClickListener(Activity host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                final DataSyncActivity activity = ((DataSyncActivity) host);
                activity.startActivity(new Intent(activity.getApplicationContext(), DashboardActivity.class));
                // Finishing after starting the dashboard removes this screen, so Back does not
                // return to it.
                activity.finish();
                break;
            }
            case 1: {
                final ReportsActivity activity = ((ReportsActivity) host);
                activity.startActivity(new Intent(activity.getApplicationContext(), DashboardActivity.class));
                activity.finish();
                break;
            }
            case 2: {
                ((TransContActivity) host).saveTransaction();
                break;
            }
            default: {
                final ItemDetailsActivity activity = ((ItemDetailsActivity) host);
                Intent intent = new Intent(activity.getApplicationContext(), ReportPhysicalStockActivity.class);
                // The five filters and the destination are trimmed and passed as extras C1 to C5
                // and DEST; each must be non-null or trim throws NullPointerException.
                intent.putExtra("C1", activity.filter1.trim());
                intent.putExtra("C2", activity.filter2.trim());
                intent.putExtra("C3", activity.filter3.trim());
                intent.putExtra("C4", activity.filter4.trim());
                intent.putExtra("C5", activity.filter5.trim());
                intent.putExtra("DEST", activity.destination.trim());
                activity.startActivity(intent);
                activity.finish();
                break;
            }
        }
    }
}
