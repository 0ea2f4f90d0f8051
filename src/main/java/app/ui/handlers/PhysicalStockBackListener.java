/*
 * Back-button handler for the physical stock report. It starts ReportsActivity and then finishes
 * the stock activity, so the stock screen does not stay on the back stack behind ReportsActivity.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.lannoren.lannoren.ReportsActivity;
import com.lannoren.lannoren.reports.ReportPhysicalStockActivity;

public final class PhysicalStockBackListener implements View.OnClickListener {
  @Override
  public final void onClick(View v) {
    Intent homeIntent = new Intent(activity.getApplicationContext(), ReportsActivity.class);
    activity.startActivity(homeIntent);
    activity.finish();
  }

  public PhysicalStockBackListener(ReportPhysicalStockActivity activity) {
    this.activity = activity;
  }
  public final ReportPhysicalStockActivity activity;
}
