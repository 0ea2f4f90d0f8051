package com.lannoren.lannoren.activities;

import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

// The class implements the Runnable interface, which means instances of this class
// can be executed by a thread or an Executor.
public final class BusinessProfileRetryStarter implements Runnable {

    // This field holds a reference to the BusinessProfile object passed to the class constructor.
    public final BusinessProfile profile;

    // Constructor for the BusinessProfileRetryStarter class.
    // It takes a BusinessProfile object as its parameter and assigns it to the profile field.
    public BusinessProfileRetryStarter(BusinessProfile profile) {
        super();
        this.profile = profile;
    }

    // This is the method that will be executed when a thread is started for this Runnable.
    @Override
    public final void run() {
        // This is the same reachability probe used for syncing, but a 200 status starts
        // RetryProfileTask instead. It blocks, so it must not run on the main thread. On success
        // the progress dialog is left for the task. Every failure path dismisses it.
        try {
            // Creates a URL object that points to the server we want to connect to.
            URL url = new URL(profile.getString(R.string.vendor_url));

            // Opens a connection to the server using the URL and casts the URLConnection to HttpURLConnection.
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();

            // Sets the connection timeout to 10 seconds (10000 milliseconds).
            urlc.setConnectTimeout(10000);
            urlc.setReadTimeout(10000);

            // Connects to the server and reads the response code, then closes the connection.
            int code;
            try {
                urlc.connect();
                code = urlc.getResponseCode();
            } finally {
                urlc.disconnect();
            }

            // Checks if the HTTP response code from the server is 200 (OK).
            if (code == 200) {

                // Creates and executes a RetryProfileTask for the BusinessProfile object.
                profile.new RetryProfileTask().execute();
            } else {

                // If the connection is not successful, shows a Snackbar with a message.
                Snackbar snackbar = Snackbar.make(profile.findViewById(R.id.btnBPUpdate), "Server not connected", Snackbar.LENGTH_SHORT);
                // The text and the dismissal are the same for a non-200 status and for an
                // IOException.
                snackbar.show();

                // Dismisses the progress dialog for the BusinessProfile object.
                profile.progressDialog.dismiss();
            }
        } catch (IOException e) {

            // If an IOException occurs during the connection process, show a Snackbar with a message.
            Snackbar snackbar = Snackbar.make(profile.findViewById(R.id.btnBPUpdate), "Server not connected", Snackbar.LENGTH_SHORT);
            snackbar.show();

            // Dismisses the progress dialog for the BusinessProfile object.
            profile.progressDialog.dismiss();

            // Prints the exception stack trace.
            e.printStackTrace();
        }
    }
}
