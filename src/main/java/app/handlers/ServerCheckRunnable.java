/*
 * Checks that the storefront server answers by opening a connection to the storefront_url resource
 * with a 10-second connect timeout. On status 200 it goes on to request the data download. On any
 * other status, or on an IO error, it shows a snackbar, re-enables the screen's controls and
 * dismisses its progress dialog.
 */
package app.handlers;

import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.R;
import com.lannoren.lannoren.activities.DownloadDataActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ServerCheckRunnable implements Runnable {
    public final DownloadDataActivity activity;

    public ServerCheckRunnable(DownloadDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            URL url = new URL(activity.getString(R.string.storefront_url));
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            int responseCode;
            // disconnect sits in finally, so the connection is released even when connect or
            // getResponseCode throws. The code is kept in a local to be checked afterwards.
            try {
                urlc.setConnectTimeout(10000);
                urlc.connect();
                responseCode = urlc.getResponseCode();
            } finally {
                urlc.disconnect();
            }
            // Only 200 counts as reachable; redirects and other success codes take the error path.
            if (responseCode == 200) {
                DownloadDataActivity.requestDownloadData(activity);
            } else {
                // Display error message to user via Snackbar
                Snackbar.make(activity.findViewById(R.id.btnStartDownloadData), "Server not connected", Snackbar.LENGTH_SHORT).show();
                // enable controls
                activity.enableControlsLater();
                // dismiss the progress dialog
                activity.dialog.dismiss();
            }

        } catch (IOException e) {
            Snackbar.make(activity.findViewById(R.id.btnStartDownloadData), "Server not connected", Snackbar.LENGTH_SHORT).show();
            // enable controls
            activity.enableControlsLater();
            // dismiss the progress dialog
            activity.dialog.dismiss();
            e.printStackTrace();
        }
    }
}
