/*
 * Each mode picks both the activity the host is cast to and the action. Mode 0 opens the new
 * customer screen from the transaction screen, passing the transaction type and the selected trade
 * route. Mode 1 returns from GRN to the dashboard, and mode 2 opens subscription renewal for point
 * packs. Any other mode asks to confirm printing the billing value summary when it has rows. Every
 * navigation branch finishes the host after starting the next screen. The print confirmation
 * passes Yes to RenewOrReportsClickListener with sub-mode 1 and No to the shared
 * ModeNoOpClickListener.reportsInstance.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.lannoren.lannoren.NewCustomerActivity;
import com.lannoren.lannoren.TransActivity;
import com.lannoren.lannoren.activities.DashboardActivity;
import com.lannoren.lannoren.activities.GrnActivity;
import com.lannoren.lannoren.activities.RenewSubscriptionActivity;
import com.lannoren.lannoren.activities.SubscriptionExpiredActivity;
import com.lannoren.lannoren.reports.ReportsBillingValueSummaryActivity;

import app.handlers.ModeNoOpClickListener;
import app.handlers.RenewOrReportsClickListener;
import androidx.appcompat.app.AppCompatActivity;

public final class NavigationClickListener3 implements View.OnClickListener {

    /**
     * Values 0 to 2 pick their own branch; every other value opens the print confirmation.
     */
    public final int mode;
    public final AppCompatActivity host;

    public NavigationClickListener3(AppCompatActivity host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                TransActivity transActivity = (TransActivity) this.host;
                Intent customerPage = new Intent(transActivity.getApplicationContext(), NewCustomerActivity.class);
                // transType is sent as text; NavigateClickListener mode 0 sends it back when the
                // customer screen is left.
                customerPage.putExtra("TRANS_TYPE", Integer.toString(transActivity.transType));
                // The spinner's text, which can be "ALL", goes to the new customer screen.
                customerPage.putExtra("TRADE_ROUTE", transActivity.tradeRouteSpinner.getSelectedItem().toString());
                transActivity.startActivity(customerPage);
                transActivity.finish();
                break;

            case 1:
                GrnActivity grnActivity = (GrnActivity) this.host;
                grnActivity.startActivity(new Intent(grnActivity.getApplicationContext(), DashboardActivity.class));
                grnActivity.finish();
                break;

            case 2:
                SubscriptionExpiredActivity subscriptionExpiredActivity = (SubscriptionExpiredActivity) this.host;
                Intent intent = new Intent(subscriptionExpiredActivity.getApplicationContext(), RenewSubscriptionActivity.class);
                intent.putExtra("type_of_payment", "point_packs");
                subscriptionExpiredActivity.startActivity(intent);
                subscriptionExpiredActivity.finish();
                break;

            default:
                ReportsBillingValueSummaryActivity valueSummaryActivity = (ReportsBillingValueSummaryActivity) this.host;
                // With no summary rows the click does nothing.
                if (valueSummaryActivity.billingSummary.size() > 0) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(valueSummaryActivity);
                    alertBuilder.setTitle("Print");
                    alertBuilder.setMessage("Do you really want to proceed ?");
                    // Only Yes or No can close this dialog.
                    alertBuilder.setCancelable(false);
                    alertBuilder.setPositiveButton("Yes", new RenewOrReportsClickListener(valueSummaryActivity, 1));
                    alertBuilder.setNegativeButton("No", ModeNoOpClickListener.reportsInstance);
                    alertBuilder.show();
                }
                break;
        }

    }
}
