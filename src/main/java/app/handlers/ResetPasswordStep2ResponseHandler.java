/*
 * Handles the server's reply to a password reset. It reads the status string under key S and maps
 * it to a message, and only SUCCESS moves on to DownloadDataActivity. The activity's progress
 * dialog is dismissed after every outcome, including unknown ones.
 */
package app.handlers;

import android.content.Intent;
import android.widget.Toast;

import com.lannoren.lannoren.activities.DownloadDataActivity;
import com.lannoren.lannoren.activities.ResetPasswordStep2;

import org.json.JSONException;
import org.json.JSONObject;

import app.toast.ToastUtils;
import com.android.volley.Response;

public final class ResetPasswordStep2ResponseHandler implements Response.Listener {
    public final ResetPasswordStep2 activity;

    public ResetPasswordStep2ResponseHandler(ResetPasswordStep2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(Object obj) {
        ResetPasswordStep2 activity = this.activity;
        // The listener is raw, so the reply arrives as Object and is cast; a reply that is not a
        // JSONObject throws ClassCastException here.
        JSONObject response = (JSONObject) obj;
        String errorCode = "";
        try {
            if (response.has("S")) {
                errorCode = response.getString("S");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A missing S key or a JSONException leaves errorCode empty, which falls through to the
        // "Unknown error" branch.
        if ("UNKNOWN".equals(errorCode) || "BANNED".equals(errorCode)) {
            ToastUtils.warning(activity, "Not allowed to reset password", true).show();
        } else if ("INCORRECT".equals(errorCode)) {
            ToastUtils.warning(activity, "Incorrect verification code", true).show();
        } else if ("SUCCESS".equals(errorCode)) {
            ToastUtils.success(activity, "Password changed. Please Sign-in", true).show();
            activity.startActivity(new Intent(activity.getApplicationContext(), DownloadDataActivity.class));
            activity.finish();
        } else {
            ToastUtils.error(activity, "Unknown error", Toast.LENGTH_LONG, true).show();
        }
        activity.progressDialog.dismiss();
    }
}
