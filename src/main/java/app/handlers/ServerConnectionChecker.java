/*
 * Runnable that checks whether the service URL answers before sign-up goes ahead. It connects over
 * HTTP and reads the status code. Only 200 leads to SignUpActivity.sendSignUpRequest. Any other
 * code or an IOException shows a "Server not connected" snackbar and dismisses the progress
 * dialog.
 */
package app.handlers;

import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.R;
import com.lannoren.lannoren.activities.SignUpActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ServerConnectionChecker implements Runnable {

    public final SignUpActivity activity;

    public ServerConnectionChecker(final SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            final URL url = new URL(activity.getString(R.string.service_url));
            final HttpURLConnection con = (HttpURLConnection) url.openConnection();
            final int responseCode;
            try {
                // Only the connect phase is bounded, at 10 seconds; no read timeout is set here.
                con.setConnectTimeout(10000);
                con.connect();
                responseCode = con.getResponseCode();
            } finally {
                // Disconnecting in finally releases the connection even when connect or
                // getResponseCode throws.
                con.disconnect();
            }
            if (responseCode == 200) {
                SignUpActivity.sendSignUpRequest(this.activity);
            } else {
                Snackbar.make(this.activity.findViewById(R.id.btnNewMemberSignUp), "Server not connected", Snackbar.LENGTH_SHORT).show();
                this.activity.progressDialog.dismiss();
            }
        } catch (IOException e) {
            Snackbar.make(this.activity.findViewById(R.id.btnNewMemberSignUp), "Server not connected", Snackbar.LENGTH_SHORT).show();
            this.activity.progressDialog.dismiss();
            e.printStackTrace();
        }
    }
}
