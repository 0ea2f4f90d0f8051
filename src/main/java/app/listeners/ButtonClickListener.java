/*
 * Dispatches button clicks for four screens by action code, casting host to the matching activity.
 * Code 0 guards and confirms a data upload, code 1 returns from the email screen to the dashboard,
 * code 2 clears the items form, and any other code refreshes the daily summary on a background
 * thread.
 */
package app.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import app.ui.handlers.BackendConnectionCheck;

import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.DataSyncActivity;
import com.lannoren.lannoren.R;
import com.lannoren.lannoren.SendEmailActivity;
import com.lannoren.lannoren.activities.DashboardActivity;
import com.lannoren.lannoren.activities.ItemsActivity;
import com.lannoren.lannoren.reports.DailySummaryActivity;

public final class ButtonClickListener implements View.OnClickListener {

    public final int action;
    public final Activity host;

    public ButtonClickListener(Activity host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                final DataSyncActivity activity = ((DataSyncActivity) host);
                // Upload is blocked outright when the remote folder is the literal "N/A".
                if ("N/A".equals(activity.remoteFolder)) {
                    Snackbar.make(activity.syncBillsButton, "Data sync disabled", -1).show();
                    break;
                }
                // The stored pendingCount field must be positive; getPendingCount is then called
                // for a fresh count, and zero there means there is nothing to upload. A field
                // value of zero or less shows the points message instead.
                if (activity.pendingCount > 0) {
                    if (activity.getPendingCount() == 0) {
                        Snackbar.make(activity.findViewById(R.id.btnSyncBills), "No data found to upload", -1).show();
                        break;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Upload Data");
                    builder.setMessage("You are about to upload data to server. Do you really want to proceed ?");
                    builder.setCancelable(false);
                    // The upload goes on only through ActivityClickListener action 0 on Yes.
                    builder.setPositiveButton("Yes", new ActivityClickListener(activity, 0));
                    builder.setNegativeButton("No", DialogActionListener.dataSyncAction);
                    builder.show();
                } else {
                    Snackbar.make(activity.syncBillsButton, "Not enough points to perform the task", -1).show();
                }
                break;
            }
            case 1: {
                SendEmailActivity activity = ((SendEmailActivity) host);
                activity.startActivity(new Intent(activity.getApplicationContext(), DashboardActivity.class));
                activity.finish();
                break;
            }
            case 2: {
                ((ItemsActivity) host).clearForm();
                break;
            }
            default: {
                final DailySummaryActivity activity = (DailySummaryActivity) host;
                // The refresh button is disabled before the check starts, and
                // BackendConnectionCheck runs on a new thread so onClick returns without waiting
                // for it.
                activity.refreshButton.setEnabled(false);
                new Thread(new BackendConnectionCheck(activity, activity.userId)).start();
                break;
            }
        }
    }
}
