/*
 * Checks the vendor URL the same way as the resend check, but an HTTP 200 leads to
 * ActivateAccount.activateAccount. The connection is closed as soon as the status is read, before
 * either branch runs, so the activation call does not hold it open. Any other status or an I/O
 * error shows the "Server not connected" snackbar and dismisses the activity's progress dialog.
 */
package app.handlers;

import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.R;
import com.lannoren.lannoren.activities.ActivateAccount;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ActivateAccountServerRecheck implements Runnable {
    public final ActivateAccount activity;

    public ActivateAccountServerRecheck(ActivateAccount activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection urlc = (HttpURLConnection) (new URL(activity.getString(R.string.vendor_url))
                    .openConnection());
            urlc.setConnectTimeout(10000);
            int responseCode;
            // The inner finally disconnects even when connect or getResponseCode throws, and the
            // IOException still reaches the outer catch.
            try {
                urlc.connect();
                responseCode = urlc.getResponseCode();
            } finally {
                urlc.disconnect();
            }
            if (responseCode == 200) {
                ActivateAccount.activateAccount(this.activity);
            } else {
                Snackbar.make(activity.findViewById(R.id.btnActivateAccount), "Server not connected", Snackbar.LENGTH_SHORT)
                        .show();
                this.activity.progressDialog.dismiss();
            }
        } catch (IOException e) {
            Snackbar.make(activity.findViewById(R.id.btnActivateAccount), "Server not connected", Snackbar.LENGTH_SHORT)
                    .show();
            this.activity.progressDialog.dismiss();
            e.printStackTrace();
        }
    }
}
