/*
 * Handles back-style navigation for three screens, chosen by the action code. Action 0 on the
 * transaction screen asks about removing an empty transaction, or otherwise returns to the screen
 * named by backTarget. Action 1 opens the codes screen for stock locations from GRN. The default
 * goes from the expenses report back to the reports list.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.lannoren.lannoren.ReportsActivity;
import com.lannoren.lannoren.TransActivity;
import com.lannoren.lannoren.TransContActivity;
import com.lannoren.lannoren.activities.CodesActivity;
import com.lannoren.lannoren.activities.GrnActivity;
import com.lannoren.lannoren.reports.ReportsBillingValueSummaryActivity;
import com.lannoren.lannoren.reports.ReportsExpensesActivity;

import androidx.appcompat.app.AppCompatActivity;

public final class NavigationClickListener4 implements View.OnClickListener {
    public final AppCompatActivity target;
    public final int action;

    public NavigationClickListener4(AppCompatActivity target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (this.action) {
            case 0:
                TransContActivity transCont = (TransContActivity) this.target;
                int cartSize = transCont.cartItems.size();
                // With an empty cart, nothing navigates from this method; the Yes and No handlers
                // decide what happens next.
                if ( cartSize == 0 ) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(transCont);
                    dialog.setTitle("Remove Trans");
                    dialog.setMessage("No items found.\nPress YES to remove trans.\nPress NO to keep empty trans.");
                    // Cancel is disabled so Back cannot dismiss the prompt; one of the two
                    // handlers always runs.
                    dialog.setCancelable(false);
                    RemoveTransListener handler = new RemoveTransListener(transCont);
                    dialog.setPositiveButton("Yes", handler);
                    TransBackClickListener handler3 = new TransBackClickListener(transCont);
                    dialog.setNegativeButton("No", handler3);
                    dialog.show();
                } else {
                    Intent i = null;
                    String backTarget = transCont.backTarget;
                    // Only an exact "TRANS" returns to the transaction list. A null or any other
                    // value opens the billing value summary with BACK_TO set to "REPORTS".
                    if ( "TRANS".equals(backTarget) ) {
                        i = new Intent(transCont.getApplicationContext(), TransActivity.class);
                    } else {
                        i = new Intent(transCont.getApplicationContext(), ReportsBillingValueSummaryActivity.class);
                        i.putExtra("BACK_TO", "REPORTS");
                    }
                    transCont.startActivity(i);
                    // The transaction screen is finished after the new screen starts, so Back does
                    // not return to it.
                    transCont.finish();
                }
                break;
            case 1:
                GrnActivity grn = (GrnActivity) this.target;
                Intent codesIntent = new Intent(grn.getApplicationContext(), CodesActivity.class);
                // "type" selects the stock-location codes, and backTo "GRN" is the same label that
                // ActivityLauncherListener action 2 checks to return to GrnActivity.
                codesIntent.putExtra("type", "STOCK LOCATIONS");
                codesIntent.putExtra("backTo", "GRN");
                grn.startActivity(codesIntent);
                grn.finish();
                break;
            default:
                ReportsExpensesActivity reportsExpenses = (ReportsExpensesActivity) this.target;
                reportsExpenses.startActivity(new Intent(reportsExpenses.getApplicationContext(), ReportsActivity.class));
                reportsExpenses.finish();
                break;
        }
    }
}
