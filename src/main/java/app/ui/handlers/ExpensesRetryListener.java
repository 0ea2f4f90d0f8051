/*
 * Dialog button listener that retries by calling the expenses activity's printReport each time the
 * button is pressed, whatever the dialog or button id.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.lannoren.lannoren.reports.ReportsExpensesActivity;

public final class ExpensesRetryListener implements DialogInterface.OnClickListener {
  @Override
  public final void onClick(DialogInterface dialog, int id) {
    activity.printReport();
  }
  public ExpensesRetryListener(ReportsExpensesActivity activity) {this.activity = activity;}
  public final ReportsExpensesActivity activity;
}
