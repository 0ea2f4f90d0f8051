/*
 * Uses the same reachability probe as the upload checks, but its success path builds the per-user
 * archive URL, stores it on the activity and hands it to SyncBusinessDetailsTask.
 */
package com.lannoren.lannoren;

import android.content.res.Resources;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Probes web_url and, on 200, downloads the company's data archive. Failures show a Snackbar and dismiss the progress dialog.
 */
public final class DataSyncDownloadCheck implements Runnable {

    public final DataSyncActivity activity;

    @Override
    public final void run() {
        try {
            Resources res = activity.getResources();
            URL url = new URL(res.getString(R.string.web_url));
            HttpURLConnection urlc = (HttpURLConnection)url.openConnection();
            int responseCode;
            try {
                urlc.setConnectTimeout(10000);
                urlc.setReadTimeout(10000);
                urlc.connect();
                responseCode = urlc.getResponseCode();
            } finally {
                // The probe connection is closed before the response code is acted on, and also
                // when connect or getResponseCode throws.
                urlc.disconnect();
            }
            if (responseCode == 200) {
                activity.remoteZipUrl = res.getString(R.string.web_url) + "files/" + activity.remoteFolder + "/temp/mssql/"
                        + activity.session.getEmail().replace("@", "").replace(".", "") + "_6.zip";
                // The same URL is kept in remoteZipUrl and passed as the task's argument.
                activity.new SyncBusinessDetailsTask().execute(activity.remoteZipUrl);
            }
            else {
                // The "1" and "2" suffixes tell a non-200 reply apart from an IOException.
                Snackbar.make(activity.findViewById(R.id.btnDownloadData), "Server not connected 1", Snackbar.LENGTH_SHORT).show();
                activity.progressDialog.dismiss();
            }
        }
        catch (IOException e) {
            Snackbar.make(activity.findViewById(R.id.btnDownloadData), "Server not connected 2", Snackbar.LENGTH_SHORT).show();
            activity.progressDialog.dismiss();
            e.printStackTrace();
        }
    }

    public DataSyncDownloadCheck(DataSyncActivity activity) {
        this.activity = activity;
    }
}
