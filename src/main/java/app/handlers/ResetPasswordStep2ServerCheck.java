/*
 * Checks that the server answers before the reset is sent. It connects to the configured
 * server_url, and only an HTTP 200 reply goes on to submitPasswordReset. Any other code, or an
 * IOException, shows a "Server not connected" snackbar and dismisses the progress dialog.
 */
package app.handlers;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.R;
import com.lannoren.lannoren.activities.ResetPasswordStep2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ResetPasswordStep2ServerCheck implements Runnable {
    public final ResetPasswordStep2 activity;

    public ResetPasswordStep2ServerCheck(ResetPasswordStep2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            URL url = new URL(activity.getString(R.string.server_url));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            int responseCode;
            try {
                // The 10000 ms limit applies only to connecting; reading the reply uses the
                // default read timeout.
                connection.setConnectTimeout(10000);
                connection.connect();
                responseCode = connection.getResponseCode();
            } finally {
                // The connection is closed whether or not the code was read; the code is kept in
                // responseCode for the check below.
                connection.disconnect();
            }
            if (responseCode == 200) {
                ResetPasswordStep2.submitPasswordReset(this.activity);
            } else {
                View rootView = this.activity.findViewById(R.id.btnRP2ResetPassword);
                Snackbar.make(rootView, "Server not connected", Snackbar.LENGTH_SHORT).show();
                this.activity.progressDialog.dismiss();
            }
        } catch (IOException e) {
            View rootView = this.activity.findViewById(R.id.btnRP2ResetPassword);
            Snackbar.make(rootView, "Server not connected", Snackbar.LENGTH_SHORT).show();
            this.activity.progressDialog.dismiss();
            e.printStackTrace();
        }
    }
}
