package com.lannoren.lannoren.activities;

import android.content.res.Resources;

import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

// This is the final class "SelectAndDownloadStarter" that implements the Runnable interface and is responsible for downloading a file from a URL
public final class SelectAndDownloadStarter implements Runnable {

    // Declare a final field "activity" to store the reference to a SelectAndDownloadDataActivity instance
    public final SelectAndDownloadDataActivity activity;

    // Declare a final field "url" to store the file URL to be downloaded
    public final String url;

    // Constructor for the SelectAndDownloadStarter class that accepts a SelectAndDownloadDataActivity instance and a URL as parameters
    public SelectAndDownloadStarter(SelectAndDownloadDataActivity activity, String url) {
        super();
        this.activity = activity;
        this.url = url;
    }

    // Override the "run" method from the Runnable interface
    @Override
    public final void run() {
        // web_url is only probed for reachability. The file downloaded is this.url, the one passed
        // in, because the local url shadows that field. This blocks, so it must run off the main
        // thread.
        try {
            // Get the application resources
            Resources resources = this.activity.getResources();

            // Create a URL object using the web_url resource value
            URL url = new URL(resources.getString(R.string.web_url));

            // Open an HTTP connection
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();

            // Set the connection timeout to 10,000 milliseconds (10 seconds)
            urlc.setConnectTimeout(10000);
            urlc.setReadTimeout(10000);

            // Connect to the URL and read the response code, then release the connection
            int responseCode;
            try {
                urlc.connect();
                responseCode = urlc.getResponseCode();
            } finally {
                urlc.disconnect();
            }

            // Check if the response code is 200 (OK)
            if (responseCode == 200) {
                // Only on the first successful connection
                if (this.activity.retryCount == 0) {
                    // retryCount limits the points update to the first successful probe on this
                    // activity instance. Later runs only download.
                    SelectAndDownloadDataActivity.updatePoints(this.activity, this.activity.session.getEmail(), 1);

                    // Set retryCount to 1
                    this.activity.retryCount = 1;
                }

                // Start downloading the file asynchronously
                this.activity.new DataDownloadTask().execute(new String[]{this.url});
            } else {
                // Show a Snackbar with an error message
                Snackbar.make(this.activity.findViewById(R.id.btnDownloadFromServer),
                        "Server not connected 1", Snackbar.LENGTH_SHORT).show();
                this.activity.progressDialog.dismiss();
                SelectAndDownloadDataActivity.scheduleNextTask(this.activity);
            }
        } catch (IOException e) {
            // Catch an IOException and show a Snackbar with an error message
            Snackbar.make(this.activity.findViewById(R.id.btnDownloadFromServer),
                    "Server not connected 2", Snackbar.LENGTH_SHORT).show();
            this.activity.progressDialog.dismiss();
            SelectAndDownloadDataActivity.scheduleNextTask(this.activity);
            // Print the stack trace for debugging
            e.printStackTrace();
        }
    }
}
