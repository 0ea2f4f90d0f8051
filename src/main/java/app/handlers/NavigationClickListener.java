/*
 * Click handler for navigation and picker buttons on several screens. The constructor's mode
 * chooses the action and the activity type the host is cast to. Mode 0 leaves activation for the
 * data download screen with the add-business flag, and mode 1 asks the dashboard to open items.
 * Mode 2 shows a date picker starting at today for payments, and mode 3 returns from SMS to the
 * dashboard. Any other mode leaves the billing item summary for reports or transactions.
 */
package app.handlers;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;

import com.lannoren.lannoren.ReportsActivity;
import com.lannoren.lannoren.TransActivity;
import com.lannoren.lannoren.activities.ActivateAccount;
import com.lannoren.lannoren.activities.DashboardActivity;
import com.lannoren.lannoren.activities.DownloadDataActivity;
import com.lannoren.lannoren.activities.PaymentsActivity;
import com.lannoren.lannoren.activities.SendSMSActivity;
import com.lannoren.lannoren.reports.ReportBillingItemSummaryActivity;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

public final class NavigationClickListener implements View.OnClickListener {

    public final AppCompatActivity host;
    public final int mode;

    public NavigationClickListener(final AppCompatActivity host, final int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void onClick(final View v) {
        switch (this.mode) {
            case 0:
                final ActivateAccount activity0 = (ActivateAccount) this.host;
                activity0.hideKeyboard();
                final Intent downloadBusinessIntent = new Intent(activity0.getApplicationContext(), DownloadDataActivity.class);
                // The flag is the string "1", so the receiving screen has to read it with
                // getStringExtra.
                downloadBusinessIntent.putExtra("ADD_BUSINESS", "1");
                activity0.startActivity(downloadBusinessIntent);
                // Modes 0 and 3 and the default case finish the current screen after starting the
                // next, so Back does not return to it.
                activity0.finish();
                break;
            case 1:
                final DashboardActivity activity1 = (DashboardActivity) this.host;
                activity1.openItems();
                break;
            case 2:
                final PaymentsActivity activity2 = (PaymentsActivity) this.host;
                final Calendar calendar = Calendar.getInstance();
                final int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, the same base DatePickerDialog takes, so it is
                // passed unchanged.
                final int month = calendar.get(Calendar.MONTH);
                final int day = calendar.get(Calendar.DAY_OF_MONTH);
                new DatePickerDialog(activity2, new PaymentDateSetListener(activity2), year, month, day).show();
                break;
            case 3:
                final SendSMSActivity activity3 = (SendSMSActivity) this.host;
                final Intent intent = new Intent(activity3.getApplicationContext(), DashboardActivity.class);
                activity3.startActivity(intent);
                activity3.finish();
                break;
            default:
                final ReportBillingItemSummaryActivity activity4 = (ReportBillingItemSummaryActivity) this.host;
                Intent intent2;
                // Constant-first equals sends a null backTo to TransActivity instead of
                // throwing.
                if ("REPORTS".equals(activity4.backTo)) {
                    intent2 = new Intent(activity4.getApplicationContext(), ReportsActivity.class);
                } else {
                    intent2 = new Intent(activity4.getApplicationContext(), TransActivity.class);
                    // TRANS_TYPE is forwarded only when this screen was itself launched with it,
                    // and only on the TransActivity path.
                    if (activity4.getIntent().getStringExtra("TRANS_TYPE") != null) {
                        intent2.putExtra("TRANS_TYPE", activity4.getIntent().getStringExtra("TRANS_TYPE"));
                    }
                }
                activity4.startActivity(intent2);
                activity4.finish();
                break;
        }
    }
}
