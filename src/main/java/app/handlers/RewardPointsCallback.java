/*
 * Turns a Volley JSON reply about reward points into a toast on the download screen. An "S" value
 * of 1 counts as success; anything else, including a missing key or a parse error, shows an error
 * toast. The wording depends on whether actionType is "A".
 */
package app.handlers;

import android.widget.Toast;

import com.lannoren.lannoren.activities.SelectAndDownloadDataActivity;

import app.toast.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Response;

public final class RewardPointsCallback implements Response.Listener {


    public final SelectAndDownloadDataActivity activity;
    public final String actionType;


    public RewardPointsCallback(SelectAndDownloadDataActivity activity) {
        this.activity = activity;
        // actionType is final and set only here.
        this.actionType ="B";
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject json = (JSONObject) response;
        Toast toast;
        final int mSuccess = 1;
        int int_ERROR_CONNECTION_URL_MISMATCH = SelectAndDownloadDataActivity.DEFAULT_VALUE;
        // Stays 0 unless "S" is read, so a reply without it is reported as a failure.
        int user_answer = 0;

        try {
            if (json.has("S")) {
                user_answer = json.getInt("S");
            }
            if (json.has("P")) {
                json.getInt("P");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both the success and the failure messages depend on this test.
        boolean isAdd = "A".equals(actionType);
        if (user_answer == mSuccess) {
            if (isAdd) {
                toast = ToastUtils.success(activity, "Congratulations!. You earned a reward point", true);
            } else {
                toast = ToastUtils.info(activity, "One reward point used to perform the task", false);
            }
        } else {
            toast = ToastUtils.error(activity, isAdd ? "Failed to earn reward points" : "Failed to use reward points", Toast.LENGTH_LONG, false);
        }
        toast.show();
    }
}
