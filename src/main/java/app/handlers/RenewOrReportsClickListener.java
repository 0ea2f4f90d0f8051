/*
 * Dialog click listener whose mode picks the action. Mode 0 treats the target as a
 * SubscriptionExpiredActivity, shows a non-cancelable progress dialog and starts
 * SubscriptionServerCheck on a new thread. Any other mode treats the target as a
 * ReportsBillingValueSummaryActivity and prints its summary. A target of the wrong type for its
 * mode throws ClassCastException on click.
 */
package app.handlers;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.lannoren.lannoren.activities.SubscriptionExpiredActivity;
import com.lannoren.lannoren.reports.ReportsBillingValueSummaryActivity;
import androidx.appcompat.app.AppCompatActivity;

public final class RenewOrReportsClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final AppCompatActivity target;

    public RenewOrReportsClickListener(AppCompatActivity target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                SubscriptionExpiredActivity a = (SubscriptionExpiredActivity) target;
                // A new dialog is put in the activity's field before the thread starts, so that
                // field refers to the dialog now showing.
                a.progressDialog = new ProgressDialog(a);
                a.progressDialog.setMessage("Renewing Subscription.. Please wait...");
                a.progressDialog.setIndeterminate(false);
                a.progressDialog.setCancelable(false);
                a.progressDialog.show();
                new Thread(new SubscriptionServerCheck(a)).start();
                break;
            }
            default: {
                ReportsBillingValueSummaryActivity a = (ReportsBillingValueSummaryActivity) target;
                a.printSummary();
                break;
            }
        }
    }
}
