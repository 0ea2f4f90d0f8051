/*
 * Volley response listener that copies reward points and an expiry date from a JSON object into
 * SubscriptionExpiredActivity. It acts only when the object has the "ID" key: it then reads the
 * points from "I" and the date text from "Y", stores the points, dismisses the progress dialog and
 * fills both labels. Without "ID" nothing changes and the dialog stays shown.
 */
package app.handlers;

import com.lannoren.lannoren.activities.SubscriptionExpiredActivity;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Response;

public final class RewardPointsFetchHandler implements Response.Listener {
    public final SubscriptionExpiredActivity activity;

    public RewardPointsFetchHandler(SubscriptionExpiredActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        SubscriptionExpiredActivity a = activity;
        JSONObject jo = (JSONObject) response;
        int points = 0;
        String date = "";
        try {
            if (jo.has("ID")) {
                points = jo.getInt("I");
                a.rewardPoints = points;
                date = jo.getString("Y");
                a.progressDialog.dismiss();
                a.expiryDateLabel.setText(date);
                a.rewardPointsLabel.setText("Total Reward Points You Have: " +
                        Integer.toString(points));
            }
        } catch (JSONException e) {
            // A missing "I" or "Y" ends up here, and the dialog is still dismissed. A points value
            // stored before the failure stays stored.
            e.printStackTrace();
            a.progressDialog.dismiss();
        }
    }
}
