/*
 * Volley response listener for a reward-point change. It reads a success flag from "S" and a
 * balance from "P", shows a toast chosen by that flag and by whether actionCode is "A" (earning)
 * or anything else (using a point), then writes the balance into the activity's label and field.
 */
package app.handlers;

import android.widget.Toast;

import com.lannoren.lannoren.activities.SubscriptionExpiredActivity;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Response;
import app.toast.ToastUtils;

public final class RewardPointsUpdateHandler implements Response.Listener {
    public final SubscriptionExpiredActivity activity;
    public final String actionCode;

    public RewardPointsUpdateHandler(SubscriptionExpiredActivity activity, String actionCode) {
        this.activity = activity;
        this.actionCode = actionCode;
    }

    @Override
    public void onResponse(Object response) {
        SubscriptionExpiredActivity a = activity;
        String action = actionCode;
        JSONObject jo = (JSONObject) response;
        int success = 0;
        int points = 0;
        try {
            // Missing keys keep their 0 defaults, so a reply without "S" counts as a failure and
            // one without "P" sets the balance to 0. A JSONException keeps whatever was read
            // before it.
            if (jo.has("S")) {
                success = jo.getInt("S");
            }
            if (jo.has("P")) {
                points = jo.getInt("P");
                // A negative balance is clamped to 0.
                if (points < 0) {
                    points = 0;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean isEarning = "A".equals(action);
        // With S = 1 and action "A" a success toast is shown, and with S = 1 and any other action
        // a warning toast. Any other S gives an error toast that says earning or using, depending
        // on the action.
        Toast st = success == 1 ? (isEarning ?
                ToastUtils.success(a, "Congratulations!. You " + "earned a reward " + "point", true) :
                ToastUtils.warning(a, "One reward point used to " + "perform the task", false)) : ToastUtils
                .error(a, isEarning ? "Failed to earn reward points" : "Failed to use reward points", Toast
                        .LENGTH_LONG, false);
        st.show();
        // The label and field are updated whether or not the change succeeded.
        a.rewardPointsLabel.setText("Total Reward Points You Have: " + points);
        a.rewardPoints = points;
    }
}
