/*
 * Checks that the server at web_url answers with HTTP 200, then either starts the backup path or
 * shows a "Server not connected" Snackbar on the sync button. The connection is only a probe: it
 * is closed before either branch runs. Every outcome other than a queued upload ends by dismissing
 * the activity's progress dialog, so that dialog must already be showing.
 */
package com.lannoren.lannoren;

import android.content.res.Resources;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DataSyncConnectCheck implements Runnable {

    public final DataSyncActivity activity;

    @Override
    public final void run() {
        try {
            Resources res = activity.getResources();
            URL url = new URL(res.getString(R.string.web_url));
            HttpURLConnection urlc = (HttpURLConnection)url.openConnection();
            urlc.setConnectTimeout(10000);
            urlc.setReadTimeout(10000);
            int responseCode;
            try {
                urlc.connect();
                responseCode = urlc.getResponseCode();
            } finally {
                // Disconnecting in finally also covers a failing connect or getResponseCode, so
                // the connection is released before the IOException reaches the outer catch.
                urlc.disconnect();
            }
            if (responseCode == 200) {
                // The database backup runs before BackupUploadTask is started.
                DataSyncActivity.backupDatabase(activity);
                activity.new BackupUploadTask().execute();
            }
            else {
                Snackbar.make(activity.findViewById(R.id.btnSyncBills), "Server not connected", Snackbar.LENGTH_SHORT).show();
                activity.progressDialog.dismiss();
            }
        }
        catch (IOException e) {
            Snackbar.make(activity.findViewById(R.id.btnSyncBills), "Server not connected", Snackbar.LENGTH_SHORT).show();
            activity.progressDialog.dismiss();
            e.printStackTrace();
        }
    }

    public DataSyncConnectCheck(DataSyncActivity activity) {
        this.activity = activity;
    }
}
