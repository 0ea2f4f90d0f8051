/*
 * Checks, on a worker thread started by ResetOrRefreshDialogListener, that the vendor server
 * answers before a password reset is requested. It connects with a 10-second connect timeout,
 * reads the status and always disconnects. A 200 calls ResetPasswordStep1.requestPasswordReset.
 * Any other status, or an IOException, shows a short "Server not connected" snackbar anchored to
 * the reset button and dismisses the activity's progress dialog.
 */
package app.handlers;

import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.R;
import com.lannoren.lannoren.activities.ResetPasswordStep1;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ResetPasswordServerCheck implements Runnable {

    public final ResetPasswordStep1 activity;

    public ResetPasswordServerCheck(final ResetPasswordStep1 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            final URL url = new URL(activity.getString(R.string.vendor_url));
            final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            final int responseCode;
            try {
                // The timeout is set before connect, so it applies to this attempt: 10 * 1000 =
                // 10000 ms.
                conn.setConnectTimeout(10 * 1000);
                conn.connect();
                responseCode = conn.getResponseCode();
            } finally {
                // Disconnecting in finally releases the connection even if reading the status
                // throws.
                conn.disconnect();
            }

            if (responseCode == 200) {
                // Valid server response
                // Call server
                ResetPasswordStep1.requestPasswordReset(activity);
            } else {
                // The snackbar is anchored to the reset button view found in the activity's
                // layout.
                final Snackbar mSnackbar = Snackbar.make(activity.findViewById(R.id.btnRP1ResetPassword), "Server not connected", Snackbar.LENGTH_SHORT);
                mSnackbar.show();
                activity.progressDialog.dismiss();
            }
        } catch (final IOException e) {
            final Snackbar mSnackbar = Snackbar.make(activity.findViewById(R.id.btnRP1ResetPassword), "Server not connected", Snackbar.LENGTH_SHORT);
            mSnackbar.show();
            activity.progressDialog.dismiss();
            // The trace is printed after the user has been told, so a failure is also visible in
            // the log.
            e.printStackTrace();
        }
    }
}
