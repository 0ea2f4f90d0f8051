/*
 * Click handler that acts only when the activity's backTo equals "BILLING": it opens TransActivity
 * with the customer and transaction type, then closes this report screen. Other values do nothing.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.lannoren.lannoren.TransActivity;
import com.lannoren.lannoren.reports.ReportsCustomerLastInvoicesActivity;

public final class CustomerInvoiceTransListener implements View.OnClickListener {

  @Override
  public final void onClick(View v) {
    if ("BILLING".equals(activity.backTo)) {
      Intent transactionIntent = new Intent(activity.getApplicationContext(), TransActivity.class);
      // The CUS_CODE extra is filled from the incoming intent's CUS_NAME extra, so the transaction
      // screen gets whatever the caller stored under that key.
      transactionIntent.putExtra("CUS_CODE", intent.getStringExtra("CUS_NAME"));
      transactionIntent.putExtra("TRANS_TYPE", activity.transType.toString());
      activity.startActivity((transactionIntent));
      activity.finish();
    }
  }

  public CustomerInvoiceTransListener(ReportsCustomerLastInvoicesActivity activity, Intent intent) {
    this.activity = activity;
    this.intent = intent;
  }

  public final ReportsCustomerLastInvoicesActivity activity;
  public final Intent intent;
}
