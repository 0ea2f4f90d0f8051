/*
 * Routes clicks for four screens by action code: the data sync download button, leaving the credit
 * invoices list, leaving the items screen, and leaving the daily summary report. The sync branch
 * walks a chain of checks on the activity's fields. It either starts a download, directly or
 * through a selection screen, or falls through to a short snackbar naming the first check that
 * failed. Each other branch builds an Intent, starts the target screen and finishes the current
 * one.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;

import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.DataSyncActivity;
import com.lannoren.lannoren.R;
import com.lannoren.lannoren.ReportsActivity;
import com.lannoren.lannoren.TransActivity;
import com.lannoren.lannoren.activities.CreditInvoicesActivity;
import com.lannoren.lannoren.activities.DashboardActivity;
import com.lannoren.lannoren.activities.ItemsActivity;
import com.lannoren.lannoren.activities.SelectAndDownloadDataActivity;
import com.lannoren.lannoren.reports.DailySummaryActivity;
import com.lannoren.lannoren.reports.ReportCustomerOutstandingActivity;

import java.util.Objects;
import java.util.Timer;

public final class DataSyncNavClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Must match the cast of the chosen branch: action 0 needs DataSyncActivity, 1
     * CreditInvoicesActivity, 2 ItemsActivity, and any other value DailySummaryActivity.
     */
    public final Activity activity;

    public DataSyncNavClickListener(Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                DataSyncActivity dataSyncActivity = (DataSyncActivity) activity;
                // This message stays when remoteFolder is "N/A" in any letter case, and then no
                // further check runs.
                String message = "Data sync disabled";
                Button snackbarAnchor = dataSyncActivity.syncBillsButton;
                // User type 1 skips the checkbox choice and the pendingCount check, and passes
                // only the version gate. getInstall() must not return null, or intValue() throws.
                if (dataSyncActivity.session.getInstall().intValue() == 1) {
                    if (!"N/A".equalsIgnoreCase(dataSyncActivity.remoteFolder)) {
                        // pendingTotal must be at least the supported_desktop_version resource
                        // parsed as an integer. For example, with the resource "5", a pendingTotal
                        // of 4 gives the upgrade message. A resource that is not an integer throws
                        // NumberFormatException.
                        if (dataSyncActivity.pendingTotal >= Integer.parseInt(dataSyncActivity.getResources().getString(R.string.supported_desktop_version))) {
                            dataSyncActivity.confirmDownload();
                            return;
                        }
                        message = "Please upload data form latest version of Labtech POS desktop application";
                    }
                } else if (!"N/A".equalsIgnoreCase(dataSyncActivity.remoteFolder)) {
                    // With the checkbox ticked, the user picks what to download on a separate
                    // screen, which replaces this one.
                    if (dataSyncActivity.selectWhatToDownloadCheckBox.isChecked()) {
                        if (dataSyncActivity.pendingCount > 0) {
                            if (dataSyncActivity.pendingTotal >= Integer.parseInt(dataSyncActivity.getResources().getString(R.string.supported_desktop_version))) {
                                dataSyncActivity.startActivity(new Intent(dataSyncActivity.getApplicationContext(), SelectAndDownloadDataActivity.class));
                                dataSyncActivity.finish();
                                return;
                            }
                            message = "Please upload data form latest version of Labtech POS desktop application";
                        } else {
                            message = "Not enough points to perform the task";
                        }
                    } else {
                        // Reads the stored download key for this store. The last row wins, and no
                        // row leaves an empty string.
                        Cursor settingCursor = dataSyncActivity.database.getSettingValue1(dataSyncActivity.storeId, "DATA DOWNLOAD KEY");
                        String downloadedKey = "";
                        while (settingCursor.moveToNext()) {
                            downloadedKey = settingCursor.getString(0);
                        }
                        settingCursor.close();
                        // A stored key equal to the activity's current downloadKey shows "Latest
                        // update downloaded" and stops before pendingCount is looked at.
                        if (downloadedKey.equals(dataSyncActivity.downloadKey)) {
                            message = "Latest update downloaded";
                        } else if (dataSyncActivity.pendingCount > 0) {
                            if (dataSyncActivity.pendingTotal >= Integer.parseInt(dataSyncActivity.getResources().getString(R.string.supported_desktop_version))) {
                                dataSyncActivity.confirmDownload();
                                return;
                            }
                            message = "Please upload data form latest version of Labtech POS desktop application";
                        } else {
                            message = "Not enough points to perform the task";
                        }
                    }
                }
                // Reached only when no download was started; -1 is Snackbar.LENGTH_SHORT.
                Snackbar.make(snackbarAnchor, message, -1).show();
                return;
            case 1:
                CreditInvoicesActivity creditInvoicesActivity = (CreditInvoicesActivity) activity;
                // BILLING returns to the billing screen and passes the customer as "name [code]",
                // the same bracket form ReportLaunchClickListener splits back into a code. Any
                // other destination, including null, goes to the outstanding report.
                Intent intent = "BILLING".equals(creditInvoicesActivity.destination)
                        ? new Intent(creditInvoicesActivity.getApplicationContext(), TransActivity.class)
                        : new Intent(creditInvoicesActivity.getApplicationContext(), ReportCustomerOutstandingActivity.class);
                if ("BILLING".equals(creditInvoicesActivity.destination)) {
                    intent.putExtra("CUS_CODE", creditInvoicesActivity.customerName + " [" + creditInvoicesActivity.customerCode + "]");
                }
                creditInvoicesActivity.startActivity(intent);
                creditInvoicesActivity.finish();
                return;
            case 2:
                ItemsActivity itemsActivity = (ItemsActivity) activity;
                Objects.requireNonNull(itemsActivity);
                itemsActivity.startActivity(new Intent(itemsActivity.getApplicationContext(), DashboardActivity.class));
                itemsActivity.finish();
                return;
            default:
                DailySummaryActivity dailySummaryActivity = (DailySummaryActivity) activity;
                Objects.requireNonNull(dailySummaryActivity);
                // reportTimer is static, so it is cancelled, purged and cleared before leaving.
                // Without this, tasks already scheduled on it would still run after this screen
                // finishes. The null check covers a timer that was never started.
                Timer timer = DailySummaryActivity.reportTimer;
                if (timer != null) {
                    timer.cancel();
                    DailySummaryActivity.reportTimer.purge();
                    DailySummaryActivity.reportTimer = null;
                }
                Intent reportsIntent = new Intent(dailySummaryActivity.getApplicationContext(), ReportsActivity.class);
                dailySummaryActivity.startActivity(reportsIntent);
                dailySummaryActivity.finish();
                return;
        }
    }
}
