/*
 * Handles the server's reply to a password-reset request, sent as a Volley response. It reads the
 * status string under key "S" from the JSON reply. A refused status shows a warning, an accepted
 * one moves to step 2, and anything else shows an error. The progress dialog is dismissed last in
 * every case.
 */
package app.handlers;

import android.widget.Toast;

import com.lannoren.lannoren.activities.ResetPasswordStep1;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Response;
import app.toast.ToastUtils;

public final class ResetPasswordResponseHandler implements Response.Listener {

    public final ResetPasswordStep1 activity;

    public ResetPasswordResponseHandler(final ResetPasswordStep1 activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(final Object response) {
        // The cast assumes the request delivers a JSONObject; any other response type throws
        // ClassCastException here.
        final JSONObject resultSet = (JSONObject) response;

        // Stays empty when "S" is missing or cannot be read, so both cases fall to the "Unknown
        // error" branch.
        String result = "";
        try {
            if (resultSet.has("S")) {
                result = resultSet.getString("S");
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }

        switch (result) {
            // Both UNKNOWN and BANNED give the same refusal warning.
            case "UNKNOWN":
            case "BANNED":
                ToastUtils.warning(activity,
                        "Not allowed to reset password", true).show();
                break;
            // Both REQUESTED and SUCCESS move on to step 2.
            case "REQUESTED":
            case "SUCCESS":
                activity.goToStep2();
                break;
            default:
                ToastUtils.error(activity,
                        "Unknown error", Toast.LENGTH_LONG, true)
                        .show();
                break;
        }
        // Runs after every branch, so the wait dialog never stays open after a reply.
        activity.progressDialog.dismiss();
    }
}
