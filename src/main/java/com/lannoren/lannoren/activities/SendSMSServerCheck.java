package com.lannoren.lannoren.activities;

import android.content.res.Resources;

import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

// Checks whether the backend server is reachable before sending SMS
public final class SendSMSServerCheck implements Runnable {

    /**
     * The activity supplies the resources, views, progress dialog and SendSmsTask used below.
     */
    public final SendSMSActivity activity;

    public SendSMSServerCheck(SendSMSActivity activity) {
        this.activity = activity;
    }

    // Starts the SMS task when the server answers, otherwise reports the failure
    @Override
    public final void run() {
        // The probe targets backend_url, not web_url, and blocks, so it must run off the main
        // thread.
        HttpURLConnection urlc = null;
        try {
            // Checks whether the backend URL responds
            Resources resources = activity.getResources();
            urlc = (HttpURLConnection) new URL(resources.getString(R.string.backend_url)).openConnection();
            urlc.setConnectTimeout(10000);
            urlc.connect();
            // On 200 the progress dialog stays up for SendSmsTask. Both failure paths dismiss it.
            int responseCode = urlc.getResponseCode();
            if (responseCode == 200) {
                activity.new SendSmsTask().execute();
            } else {
                Snackbar.make(activity.findViewById(R.id.btnSendSMS), "Server not connected", Snackbar.LENGTH_SHORT).show();
                activity.progressDialog.dismiss();
            }
        } catch (IOException err) {
            // Displays sever not connected message
            Snackbar.make(activity.findViewById(R.id.btnSendSMS), "Server not connected", Snackbar.LENGTH_SHORT).show();
            activity.progressDialog.dismiss();
            err.printStackTrace();
        } finally {
            if (urlc != null) {
                urlc.disconnect();
            }
        }
    }
}
