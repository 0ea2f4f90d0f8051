/*
 * Renews an expired subscription by spending one reward point, running on a worker thread. It
 * first probes the vendor URL with a 10-second connect timeout. On a 200 it saves the current
 * timestamp, an expiry one day ahead and a point balance one lower. It then deducts one point with
 * updateRewardPoints using "B", opens DashboardActivity and finishes. Any other status, or an
 * IOException, shows "Server not connected" anchored to the renew-by-points button and dismisses
 * the progress dialog.
 */
package app.handlers;

import android.content.Intent;

import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.R;
import com.lannoren.lannoren.activities.DashboardActivity;
import com.lannoren.lannoren.activities.SubscriptionExpiredActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class SubscriptionServerCheck implements Runnable {

    public final SubscriptionExpiredActivity activity;

    public SubscriptionServerCheck(final SubscriptionExpiredActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            final URL url = new URL(activity.getString(R.string.vendor_url));
            final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10 * 1000);
            // Only the connect phase is bounded by the 10000 ms timeout set above.
            conn.connect();

            if (conn.getResponseCode() == 200) {
                // Valid server response
                // Save prefs.
                final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                final String datetime = df.format(new Date());
                // Save expiry date
                final java.util.Date currentDate = new java.util.Date();
                // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which still fits in an int before
                // being widened to long. Any moment on one calendar day therefore gives the next
                // day's date.
                final long newTime = currentDate.getTime() + (1000 * 60 * 60 * 24);
                final java.util.Date renew_date = new java.util.Date(newTime);
                // Only the date part of the expiry is kept, in yyyy-MM-dd form.
                final DateFormat expiryDateDate = new SimpleDateFormat("yyyy-MM-dd");
                final String expiry_date = expiryDateDate.format(renew_date);
                // The saved balance is one less than the activity's current points, e.g. 5 becomes
                // "4", matching the single point deducted below.
                final String rewardPoints = Integer.toString(activity.rewardPoints - 1);
                // Local preferences are saved before the server-side deduction is requested.
                SubscriptionExpiredActivity.saveSubscriptionPrefs(activity, datetime, rewardPoints, expiry_date);
                // Deduct 1 point reward
                SubscriptionExpiredActivity.updateRewardPoints(activity, activity.session.getEmail(), "B", 1);
                // launch db activity
                final Intent i = new Intent(activity.getApplicationContext(), DashboardActivity.class);
                activity.startActivity(i);
                activity.finish();
            } else {
                // Anchored to the renew-by-points button, so the message appears under the control
                // the user pressed.
                final Snackbar mSnackbar = Snackbar.make(activity.findViewById(R.id.btnSubExpRenewByRewardPoints), "Server not connected", Snackbar.LENGTH_SHORT);
                mSnackbar.show();
                activity.progressDialog.dismiss();
            }
        } catch (final IOException e) {
            final Snackbar mSnackbar = Snackbar.make(activity.findViewById(R.id.btnSubExpRenewByRewardPoints), "Server not connected", Snackbar.LENGTH_SHORT);
            mSnackbar.show();
            activity.progressDialog.dismiss();
            e.printStackTrace();
        }
    }
}
