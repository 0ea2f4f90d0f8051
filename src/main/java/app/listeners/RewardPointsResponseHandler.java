/*
 * Handles the reply to a reward point request for DataSyncActivity. It reads status "S" and point
 * balance "P", picks a toast from the status and the action, then always writes the balance to the
 * label and to pendingCount. Missing or unreadable keys keep their default of 0.
 */
package app.listeners;

import android.widget.Toast;

import com.lannoren.lannoren.DataSyncActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.toast.ToastUtils;
import com.android.volley.Response;

public final class RewardPointsResponseHandler implements Response.Listener {
    public final DataSyncActivity activity;
    public final String action;

    public RewardPointsResponseHandler(DataSyncActivity activity, String action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onResponse(Object responseObj) {
        DataSyncActivity dataSyncActivity = this.activity;
        String action = this.action;
        JSONObject response = (JSONObject)responseObj;
        int getRewardPoints = 0;
        // Only 1 counts as success, so a reply without "S" is reported as a failure.
        int st2 = 0;

        try {
            if (response.has("S")) {
                st2 = response.getInt("S");
            }

            if (response.has("P")) {
                getRewardPoints = response.getInt("P");
                // A negative balance is shown as 0, so -3 becomes 0.
                if (getRewardPoints < 0) {
                    getRewardPoints = 0;
                }
            }
        } catch (JSONException e) {
            // Parsing stops at the first bad key, but the toast and label updates below still run
            // with whatever was read.
            e.printStackTrace();
        }

        // "A" means a point is earned, anything else means a point is used
        boolean isEarn = "A".equals(action);
        Toast resultToast;
        if (st2 == 1) {
            if (isEarn) {
                resultToast = ToastUtils.success(dataSyncActivity, "Congratulations!. You earned a reward point", true);
            } else {
                resultToast = ToastUtils.info(dataSyncActivity, "One reward point used to perform the task", false);
            }
        } else {
            String failureMessage = isEarn ? "Failed to earn reward points" : "Failed to use reward points";
            resultToast = ToastUtils.error(dataSyncActivity, failureMessage, Toast.LENGTH_LONG, false);
        }

        resultToast.show();
        // Runs on failure too, so a reply without "P" shows 0 points.
        dataSyncActivity.rewardPointsText.setText("Total Reward Points You Have: " + getRewardPoints);
        dataSyncActivity.pendingCount = getRewardPoints;
    }
}
