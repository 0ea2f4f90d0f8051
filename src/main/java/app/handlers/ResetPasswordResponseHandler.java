package app.handlers;

import android.widget.Toast;

import com.lannoren.lannoren.activities.ResetPasswordStep1;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResetPasswordResponseHandler implements i2.r_2.b_2 {

    public final ResetPasswordStep1 activity;

    public ResetPasswordResponseHandler(final ResetPasswordStep1 activity) {
        this.activity = activity;
    }

    @Override
    public void a(final Object response) {
        final JSONObject resultSet = (JSONObject) response;

        String result = "";
        try {
            if (resultSet.has("S")) {
                result = resultSet.getString("S");
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }

        switch (result) {
            case "UNKNOWN":
            case "BANNED":
                a9.a_2.d(activity,
                        "Not allowed to reset password", true).show();
                break;
            case "REQUESTED":
            case "SUCCESS":
                activity.goToStep2();
                break;
            default:
                a9.a_2.b(activity,
                        "Unknown error", Toast.LENGTH_LONG, true)
                        .show();
                break;
        }
        activity.progressDialog.dismiss();
    }
}
