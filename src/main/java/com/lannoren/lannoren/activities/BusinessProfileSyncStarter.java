package com.lannoren.lannoren.activities;

import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

// Implements the Runnable interface, making it suitable for execution by a thread or executor.
public final class BusinessProfileSyncStarter implements Runnable {

    // The profile screen whose sync task is started once the server is reachable
    public final BusinessProfile profile;

    // Constructor that takes a BusinessProfile instance to initialize the class field
    public BusinessProfileSyncStarter(BusinessProfile profile) {
        super();
        this.profile = profile;
    }

    // Override method from Runnable interface, containing the code to be executed by the thread
    @Override
    public final void run() {
        // This is blocking network I/O, so it must run off the main thread. A 200 status starts
        // SyncProfileTask and leaves the progress dialog showing for it. Any other status, or an
        // IOException, shows "Server not connected" and dismisses the dialog.
        HttpURLConnection urlc = null;
        try {
            // Open a connection to the specified URL and set a default timeout
            URL url = new URL(profile.getString(R.string.vendor_url));
            urlc = (HttpURLConnection) url.openConnection();
            // The connect phase and the status read are each bounded to 10 seconds.
            urlc.setConnectTimeout(10000);
            urlc.setReadTimeout(10000);
            urlc.connect();

            // Check if the connection response code is 200 (HTTP OK)
            if (urlc.getResponseCode() == 200) {
                // If the connection is successful, start the sync task in the BusinessProfile class
                profile.new SyncProfileTask().execute();
            } else {
                // If the connection is unsuccessful, show a message in a Snackbar
                Snackbar snackbar = Snackbar.make(profile.findViewById(R.id.btnBPUpdate), "Server not connected", Snackbar.LENGTH_SHORT);
                snackbar.show();

                // Dismiss the progress dialog as the connection has failed
                profile.progressDialog.dismiss();
            }
        } catch (IOException e) {
            // Show error message in a Snackbar if an IOException occurs
            Snackbar snackbar = Snackbar.make(profile.findViewById(R.id.btnBPUpdate), "Server not connected", Snackbar.LENGTH_SHORT);
            snackbar.show();

            // Dismiss the progress dialog as the connection has failed
            profile.progressDialog.dismiss();

            // Print the stack trace for debugging purposes
            e.printStackTrace();
        } finally {
            if (urlc != null) {
                urlc.disconnect();
            }
        }
    }
}
