/*
 * Handles navigation and confirmation clicks for five screens, chosen by action code. Settings
 * gets a stock reset confirmation whose Yes button goes to StockResetConfirmListener. Dashboard,
 * customer selection and the remote invoicing summary each open their next screen and finish.
 * Payments goes to either the transaction screen or the credit invoices list, depending on its
 * creditInvoice flag.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.lannoren.lannoren.ReportsActivity;
import com.lannoren.lannoren.SettingsActivity;
import com.lannoren.lannoren.TransActivity;
import com.lannoren.lannoren.TransContActivity;
import com.lannoren.lannoren.activities.CreditInvoicesActivity;
import com.lannoren.lannoren.activities.DashboardActivity;
import com.lannoren.lannoren.activities.GrnActivity;
import com.lannoren.lannoren.activities.PaymentsActivity;
import com.lannoren.lannoren.activities.SelectCustomerActivity;
import com.lannoren.lannoren.reports.RemoteReportInvoicingSummaryActivity;

import java.util.Objects;
import androidx.appcompat.app.AppCompatActivity;

public final class ScreenNavClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Must match the cast of the chosen branch: 0 needs SettingsActivity, 1 DashboardActivity, 2
     * PaymentsActivity, 3 SelectCustomerActivity, and any other value
     * RemoteReportInvoicingSummaryActivity.
     */
    public final AppCompatActivity screen;

    public ScreenNavClickListener(AppCompatActivity screen, int action) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                SettingsActivity settingsActivity = (SettingsActivity) screen;
                Objects.requireNonNull(settingsActivity);
                AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity);
                builder.setTitle("Confirm Stock Reset!");
                builder.setMessage("You are about to reset stock to zero. Do you really want to proceed ?");
                // Not cancellable, so the user must answer Yes or No. Nothing is reset by this
                // click itself.
                builder.setCancelable(false);
                builder.setPositiveButton("Yes", new StockResetConfirmListener(settingsActivity));
                builder.setNegativeButton("No", SettingsOkListener.instance);
                builder.show();
                return;
            case 1:
                DashboardActivity dashboardActivity = (DashboardActivity) screen;
                Objects.requireNonNull(dashboardActivity);
                Intent intent = new Intent(dashboardActivity.getApplicationContext(), GrnActivity.class);
                dashboardActivity.startActivity(intent);
                dashboardActivity.finish();
                return;
            case 2:
                PaymentsActivity paymentsActivity = (PaymentsActivity) screen;
                Intent paymentsIntent;
                // creditInvoice 0 returns to the transaction screen and forwards the BILL_TYPE,
                // TRANS_ID and TRANS_TYPE extras this screen received. A missing extra is
                // forwarded as null.
                if (paymentsActivity.creditInvoice == 0) {
                    paymentsIntent = new Intent(paymentsActivity.getApplicationContext(), TransContActivity.class);
                    paymentsIntent.putExtra("BILL_TYPE", paymentsActivity.getIntent().getStringExtra("BILL_TYPE"));
                    paymentsIntent.putExtra("TRANS_ID", paymentsActivity.getIntent().getStringExtra("TRANS_ID"));
                    paymentsIntent.putExtra("TRANS_TYPE", paymentsActivity.getIntent().getStringExtra("TRANS_TYPE"));
                    paymentsIntent.putExtra("BACK_TO", "TRANS");
                } else {
                    // Any other value opens credit invoices for the same CUS_ID, with DESTINATION
                    // set to OUTSTANDING_REPORT.
                    paymentsIntent = new Intent(paymentsActivity.getApplicationContext(), CreditInvoicesActivity.class);
                    paymentsIntent.putExtra("CUS_ID", paymentsActivity.getIntent().getStringExtra("CUS_ID"));
                    paymentsIntent.putExtra("DESTINATION", "OUTSTANDING_REPORT");
                }
                paymentsActivity.startActivity(paymentsIntent);
                // Only the transaction path finishes this screen. On the credit path
                // PaymentsActivity stays in the back stack under the new screen.
                if (paymentsActivity.creditInvoice == 0) {
                    paymentsActivity.finish();
                    return;
                }
                return;
            case 3:
                SelectCustomerActivity selectCustomerActivity = (SelectCustomerActivity) screen;
                Objects.requireNonNull(selectCustomerActivity);
                Intent selectIntent = new Intent(selectCustomerActivity.getApplicationContext(), TransActivity.class);
                selectCustomerActivity.startActivity(selectIntent);
                selectCustomerActivity.finish();
                return;
            default:
                RemoteReportInvoicingSummaryActivity reportActivity = (RemoteReportInvoicingSummaryActivity) screen;
                Objects.requireNonNull(reportActivity);
                Intent reportsIntent = new Intent(reportActivity.getApplicationContext(), ReportsActivity.class);
                reportActivity.startActivity(reportsIntent);
                reportActivity.finish();
                return;
        }
    }
}
