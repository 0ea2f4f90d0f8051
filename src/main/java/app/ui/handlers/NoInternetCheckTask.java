/*
 * Runnable that probes the vendor URL with a 10-second connect timeout and dismisses the
 * activity's loading dialog on every path. On HTTP 200 nothing else happens. Any other status, or
 * an IOException, replaces the invoicing summary screen with NoInternetActivity. The finally block
 * releases the connection whenever one was opened.
 */
package app.ui.handlers;

import android.content.Intent;

import com.lannoren.lannoren.R;
import com.lannoren.lannoren.activities.NoInternetActivity;
import com.lannoren.lannoren.reports.RemoteReportInvoicingSummaryActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NoInternetCheckTask implements Runnable{
  @Override
  public final void run() {
    HttpURLConnection connection = null;
    try {
      URL url = new URL(activity.getString(R.string.vendor_url));
      connection = (HttpURLConnection) url.openConnection();
      connection.setConnectTimeout(10000);
      connection.connect();
      int code = connection.getResponseCode();
      // Any code other than 200, including other 2xx codes such as 204, is treated the same as a
      // thrown IOException.
      if (code != 200) {
        activity.loadingDialog.dismiss();
        Intent intent = new Intent(activity.getApplicationContext(), NoInternetActivity.class);
        activity.startActivity(intent);
        activity.finish();
      } else {
        activity.loadingDialog.dismiss();
      }
    } catch (IOException e) {
      activity.loadingDialog.dismiss();
      Intent intent = new Intent(activity.getApplicationContext(), NoInternetActivity.class);
      activity.startActivity(intent);
      activity.finish();
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  public NoInternetCheckTask(RemoteReportInvoicingSummaryActivity activity) {this.activity = activity;}
  public final RemoteReportInvoicingSummaryActivity activity;
}
