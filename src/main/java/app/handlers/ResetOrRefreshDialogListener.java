/*
 * A dialog listener that acts on its type. Type 0 starts a password reset on ResetPasswordStep1 by
 * showing a wait dialog and checking the server on a new thread. Any other type prints the
 * collection on ReportsBillingPaymentsDetailsActivity. The target is cast to match the type, so a
 * mismatched pair throws ClassCastException.
 */
package app.handlers;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.lannoren.lannoren.activities.ResetPasswordStep1;
import com.lannoren.lannoren.reports.ReportsBillingPaymentsDetailsActivity;
import androidx.appcompat.app.AppCompatActivity;

public final class ResetOrRefreshDialogListener implements DialogInterface.OnClickListener {

    public final int type;
    public final AppCompatActivity target;

    public ResetOrRefreshDialogListener(final AppCompatActivity target, final int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        switch (type) {
            case 0:
            final ResetPasswordStep1 resetActivity = (ResetPasswordStep1) target;
            // The dialog is created and shown on the UI thread before the worker starts;
            // ResetPasswordServerCheck and ResetPasswordResponseHandler later dismiss it through
            // this same field.
            resetActivity.progressDialog = new ProgressDialog(resetActivity);
            resetActivity.progressDialog.setMessage("Please wait...");
            // setCancelable(false) keeps the user from closing the wait dialog while the check
            // runs.
            resetActivity.progressDialog.setIndeterminate(false);
            resetActivity.progressDialog.setCancelable(false);
            resetActivity.progressDialog.show();
            // Let's check the server.
            new Thread(new ResetPasswordServerCheck(resetActivity)).start();
                break;
            // Every type other than 0 prints the collection.
            default:
            final ReportsBillingPaymentsDetailsActivity collectionsActivity = (ReportsBillingPaymentsDetailsActivity) target;
            collectionsActivity.printCollection();
                break;
        }
    }
}
