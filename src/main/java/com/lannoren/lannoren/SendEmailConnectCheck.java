/*
 * Checks that backend_url answers with HTTP 200 before queuing SendEmailTask. A different code or
 * an IOException shows "Server not connected" on the send button and dismisses the progress
 * dialog, which the task otherwise dismisses when it finishes.
 */
package com.lannoren.lannoren;

import android.content.res.Resources;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class SendEmailConnectCheck implements Runnable {

    public final SendEmailActivity activity;

    @Override
    public final void run() {
        HttpURLConnection urlc = null;
        try {
            Resources res = activity.getResources();
            URL url = new URL(res.getString(R.string.backend_url));
            urlc = (HttpURLConnection)url.openConnection();
            urlc.setConnectTimeout(10000);
            urlc.connect();
            if (urlc.getResponseCode() == 200) {
                activity.new SendEmailTask().execute();
            }
            else {
                Snackbar.make(activity.findViewById(R.id.btnSend), "Server not connected", Snackbar.LENGTH_SHORT).show();
                activity.progressDialog.dismiss();
            }
        }
        catch (IOException e) {
            Snackbar.make(activity.findViewById(R.id.btnSend), "Server not connected", Snackbar.LENGTH_SHORT).show();
            activity.progressDialog.dismiss();
            e.printStackTrace();
        }
        finally {
            // The probe connection is closed after execute has returned; SendEmailTask opens its
            // own request through MultipartRequest, so closing this one does not affect the send.
            if (urlc != null) {
                urlc.disconnect();
            }
        }
    }

    public SendEmailConnectCheck(SendEmailActivity activity) {
        this.activity = activity;
    }
}
