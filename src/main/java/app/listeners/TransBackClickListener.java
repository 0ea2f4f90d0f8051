/*
 * Leaves TransContActivity when its dialog button is pressed. A backTarget of exactly "TRANS"
 * opens TransActivity, while any other value opens ReportsBillingValueSummaryActivity with BACK_TO
 * set to "REPORTS". Either way, the current activity is finished after the new one starts.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Dialog listener for TransContActivity. Routes back to TransActivity when
 * {@code backTarget} is "TRANS", otherwise to ReportsBillingValueSummaryActivity
 * (with BACK_TO=REPORTS).
 */
public final class TransBackClickListener implements DialogInterface.OnClickListener {

    public final com.lannoren.lannoren.TransContActivity activity;

    public TransBackClickListener(com.lannoren.lannoren.TransContActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent;
        // equals is called on the literal, so a null backTarget does not throw and takes the
        // reports route.
        if ("TRANS".equals(activity.backTarget)) {
            intent = new Intent(activity.getApplicationContext(), com.lannoren.lannoren.TransActivity.class);
        } else {
            intent = new Intent(activity.getApplicationContext(), com.lannoren.lannoren.reports.ReportsBillingValueSummaryActivity.class);
            intent.putExtra("BACK_TO", "REPORTS");
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
