/*
 * Checks that the vendor URL from the string resources answers, and on an HTTP 200 calls
 * RenewSubscriptionActivity.fetchPaymentProfile with the activity and the session's email. Any
 * other status or an I/O error shows a "Server not connected" snackbar on the continue button and
 * dismisses the activity's progress dialog, which must already exist.
 */
package app.handlers;

import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.R;
import com.lannoren.lannoren.activities.RenewSubscriptionActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class RenewSubscriptionServerCheck implements Runnable {
    public final RenewSubscriptionActivity activity;

    public RenewSubscriptionServerCheck(RenewSubscriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection urlc = (HttpURLConnection) (new URL(activity.getString(R.string.vendor_url))
                    .openConnection());
            // The 10000 ms limit covers only the connect phase.
            urlc.setConnectTimeout(10000);
            urlc.connect();
            if (urlc.getResponseCode() == 200) {
                RenewSubscriptionActivity.fetchPaymentProfile(this.activity, this.activity.session
                        .getEmail());
            } else {
                Snackbar
                        .make(activity.findViewById(R.id.btnContinue), "Server not connected",
                                Snackbar.LENGTH_SHORT)
                        .show();
                this.activity.progressDialog.dismiss();
            }
        } catch (IOException e) {
            Snackbar
                    .make(activity.findViewById(R.id.btnContinue), "Server not connected",
                            Snackbar.LENGTH_SHORT)
                    .show();
            this.activity.progressDialog.dismiss();
            e.printStackTrace();
        }
    }
}
