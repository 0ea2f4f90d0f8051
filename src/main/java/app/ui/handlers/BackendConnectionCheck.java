/*
 * Probes the backend URL from a background thread and, on HTTP 200, hands the activity and the
 * stored timestamp string to DailySummaryActivity.fetchAppData. Any other status, or an I/O
 * failure, shows a short "Server not connected" snackbar instead.
 */
package app.ui.handlers;

import android.content.res.Resources;

import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.R;
import com.lannoren.lannoren.reports.DailySummaryActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Checks that the backend answers before refreshing the daily summary. */
public final class BackendConnectionCheck implements Runnable {
  @Override
  public final void run() {
    HttpURLConnection connection = null;
    try {
      Resources res = activity.getResources();
      URL url = new URL(res.getString(R.string.backend_url));
      connection = (HttpURLConnection) url.openConnection();
      // The connect step gives up after 10 seconds, so an unreachable host lands in the
      // IOException branch rather than holding this thread.
      connection.setConnectTimeout(10000);
      connection.connect();
      int code = connection.getResponseCode();
      if (code == 200) {
        DailySummaryActivity.fetchAppData(activity, lastUpdated);
      } else {
        Snackbar.make(
            activity.findViewById(R.id.lblDS_Last_Updated), "Server not connected", Snackbar.LENGTH_SHORT
        )
            .show();
      }
    } catch (IOException e) {
      // Only the failure path re-enables the refresh button, and it goes through runOnUiThread
      // because run executes off the UI thread.
      activity.runOnUiThread(() -> activity.refreshButton.setEnabled(true));
      Snackbar.make(
          activity.findViewById(R.id.lblDS_Last_Updated), "Server not connected", Snackbar.LENGTH_SHORT
      )
          .show();
      e.printStackTrace();
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  public BackendConnectionCheck(DailySummaryActivity activity, String lastUpdated) {
    this.activity = activity;
    this.lastUpdated = lastUpdated;
  }

  public final String lastUpdated;
  public final DailySummaryActivity activity;
}
