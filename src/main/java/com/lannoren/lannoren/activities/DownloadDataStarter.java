package com.lannoren.lannoren.activities;

import android.content.res.Resources;

import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

// Define a final class "DownloadDataStarter" that implements the Runnable interface
public final class DownloadDataStarter implements Runnable {

    // Declare a final field "activity" to store the reference to a DownloadDataActivity instance
    public final DownloadDataActivity activity;

    // Constructor for the DownloadDataStarter class that accepts a DownloadDataActivity instance as a parameter
    public DownloadDataStarter(DownloadDataActivity activity) {
        super();
        this.activity = activity;
    }

    // Override the "run" method from the Runnable interface
    @Override
    public final void run() {
        // This probes web_url and must run off the main thread. On 200 the dialog is dismissed,
        // and the archive URL is built as web_url + "files/" + companyFolder + "/temp/mssql/" +
        // email + "_6.zip", with '@' and '.' removed from the email. web_url therefore needs a
        // trailing '/'. Emails that differ only in those characters map to the same file.
        HttpURLConnection urlc = null;
        try {
            // Get the application resources
            Resources resources = this.activity.getResources();

            // Create a URL object using the web_url resource value
            URL url = new URL(resources.getString(R.string.web_url));

            // Open an HTTP connection
            urlc = (HttpURLConnection) url.openConnection();

            // Set the connection timeout to 10,000 milliseconds (10 seconds)
            urlc.setConnectTimeout(10000);
            urlc.setReadTimeout(10000);

            // Connect to the URL
            urlc.connect();

            // Check if the response code is 200 (OK)
            if (urlc.getResponseCode() == 200) {
                // Dismiss the progress dialog
                this.activity.dialog.dismiss();

                // Build the download URL of the archive
                this.activity.archiveUrl =
                        resources.getString(R.string.web_url) +
                                "files/" +
                                this.activity.companyFolder +
                                "/temp/mssql/" +
                                this.activity.session.getEmail()
                                        .replace("@", "")
                                        .replace(".", "") +
                                "_6.zip";

                // Start downloading the file asynchronously
                this.activity.new SyncCompanyTask().execute(new String[]{this.activity.archiveUrl});

            } else {
                // Show a Snackbar with an error message
                Snackbar snackbar = Snackbar.make(this.activity.findViewById(R.id.btnStartDownloadData),
                        "Server not connected 1", Snackbar.LENGTH_SHORT);

                // The suffix "1" marks a non-200 reply, while "2" below marks an IOException, so
                // the two failures can be told apart on screen.
                this.activity.dialog.dismiss();
                this.activity.enableControlsLater();

                // Show the Snackbar
                snackbar.show();
            }
        } catch (IOException e) {
            // Catch an IOException and show a Snackbar with an error message
            Snackbar snackbar = Snackbar.make(this.activity.findViewById(R.id.btnStartDownloadData),
                    "Server not connected 2", Snackbar.LENGTH_SHORT);

            // Controls are re-enabled on this path as well, so a failed probe always leaves the
            // screen usable again.
            this.activity.dialog.dismiss();
            this.activity.enableControlsLater();

            // Show the Snackbar
            snackbar.show();

            // Print the stack trace for debugging
            e.printStackTrace();
        } finally {
            if (urlc != null) {
                urlc.disconnect();
            }
        }
    }
}
