/*
 * Checks from a background thread that the vendor server answers before a business profile is
 * loaded. It opens an HTTP connection with a 10-second connect timeout, reads the status code and
 * disconnects whether or not the read succeeds. A 200 passes the profile and its companyId to
 * BusinessProfile.fetchBusinessProfile. Any other status, or an IOException, dismisses the
 * profile's progress dialog, opens NoInternetActivity and finishes the profile, so that dialog
 * must already exist when run starts.
 */
package app.handlers;

import android.content.Intent;

import com.lannoren.lannoren.R;
import com.lannoren.lannoren.activities.BusinessProfile;
import com.lannoren.lannoren.activities.NoInternetActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class BusinessProfileServerCheck implements Runnable {

    public final BusinessProfile profile;

    public BusinessProfileServerCheck(final BusinessProfile profile) {
        this.profile = profile;
    }

    @Override
    public void run() {
        try {
            final URL url = new URL(profile.getString(R.string.vendor_url));
            final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only the connect phase is bounded here, at 10 * 1000 = 10000 ms.
            conn.setConnectTimeout(10 * 1000);
            final int responseCode;
            try {
                conn.connect();
                responseCode = conn.getResponseCode();
            } finally {
                // Disconnecting in finally releases the connection even when getResponseCode
                // throws; that IOException still reaches the outer catch below.
                conn.disconnect();
            }

            // Only exactly 200 counts as reachable; any other code, such as 204 or 500, takes the
            // no-internet path.
            if (responseCode == 200) {
                // Valid server response
                // Download business information
                BusinessProfile.fetchBusinessProfile(profile, profile.companyId);
            } else {
                profile.progressDialog.dismiss();
                // Launch no internet activity.
                final Intent i = new Intent(profile.getApplicationContext(), NoInternetActivity.class);
                profile.startActivity(i);
                profile.finish();
            }
        } catch (final IOException e) {
            profile.progressDialog.dismiss();
            // Server did not respond.
            // Launch no internet activity.
            final Intent i = new Intent(profile.getApplicationContext(), NoInternetActivity.class);
            profile.startActivity(i);
            profile.finish();
        }
    }
}
