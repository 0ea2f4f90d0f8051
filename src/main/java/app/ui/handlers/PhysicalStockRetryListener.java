/*
 * Dialog button listener that retries the stock printout by calling the physical stock activity's
 * printStock each time the button is pressed, whatever the dialog or button id.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.lannoren.lannoren.reports.ReportPhysicalStockActivity;

public final class PhysicalStockRetryListener implements DialogInterface.OnClickListener {
  @Override
  public final void onClick(DialogInterface dialog, int id) {
    activity.printStock();
  }
  public PhysicalStockRetryListener(ReportPhysicalStockActivity activity) {this.activity = activity;}
  public final ReportPhysicalStockActivity activity;
}
