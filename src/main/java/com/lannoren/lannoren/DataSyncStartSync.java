/*
 * Probes web_url with a 10 second connect and read timeout and acts on the status code before
 * closing the connection.
 */
package com.lannoren.lannoren;

import android.content.res.Resources;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Same probe as DataSyncConnectCheck. On 200 it exports the data XML and then starts
 * DataUploadTask.
 */
public final class DataSyncStartSync implements Runnable {

    public final DataSyncActivity activity;

    @Override
    public final void run() {
        HttpURLConnection urlc = null;
        try {
            Resources res = activity.getResources();
            URL url = new URL(res.getString(R.string.web_url));
            urlc = (HttpURLConnection)url.openConnection();
            urlc.setConnectTimeout(10000);
            urlc.setReadTimeout(10000);
            urlc.connect();
            // getResponseCode can itself throw IOException, which lands in the catch below with
            // the same Snackbar and dismissal as a non-200 reply.
            if (urlc.getResponseCode() == 200) {
                // The XML export runs to completion before DataUploadTask is queued.
                activity.exportDataXml();
                activity.new DataUploadTask().execute();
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
        finally {
            // Here the connection stays open through the XML export and is only closed after the
            // upload task has been queued or the failure handled. The null test covers a failure
            // before openConnection returned.
            if (urlc != null) {
                urlc.disconnect();
            }
        }
    }

    public DataSyncStartSync(DataSyncActivity activity) {
        this.activity = activity;
    }
}
