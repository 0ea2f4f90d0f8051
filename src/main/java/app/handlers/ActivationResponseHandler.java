/*
 * Handles the server's reply to an account activation request for the ActivateAccount screen. The
 * reply is cast to a JSON object, and its "S" field holds a status word. Each known word maps to a
 * warning or error toast. On "SUCCESS" the handler hides the keyboard, opens BusinessProfile with
 * the account email and a new-member flag, and finishes the activation screen.
 */
package app.handlers;

import android.content.Intent;
import android.widget.Toast;

import com.lannoren.lannoren.activities.ActivateAccount;
import com.lannoren.lannoren.activities.BusinessProfile;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Response;
import app.toast.ToastUtils;

public final class ActivationResponseHandler implements Response.Listener {

    public final ActivateAccount activity;

    public ActivationResponseHandler(final ActivateAccount activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(final Object response) {
        final JSONObject arrResponse = (JSONObject) response;
        // Stays empty when "S" is absent or cannot be read, which falls to the final else and
        // shows "Unknown error".
        String activateAccount = "";
        try {
            if (arrResponse.has("S")) {
                activateAccount = arrResponse.getString("S");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast toast = null;
        if ("ACTIVATED".equals(activateAccount)) {
            toast = ToastUtils.warning(this.activity, "This account already activated", true);
        } else if ("INCORRECT".equals(activateAccount)) {
            toast = ToastUtils.warning(this.activity, "Activation code incorrect", true);
        } else if ("UNKNOWN".equals(activateAccount)) {
            toast = ToastUtils.error(this.activity, "Unknown error", Toast.LENGTH_LONG, true);
        } else if ("SUCCESS".equals(activateAccount)) {
            this.activity.hideKeyboard();
            final Intent businessProfileIntent = new Intent(this.activity.getApplicationContext(), BusinessProfile.class);
            businessProfileIntent.putExtra("email", this.activity.email);
            businessProfileIntent.putExtra("newMember", true);
            this.activity.startActivity(businessProfileIntent);
            this.activity.finish();
            // Returns before the shared show and dismiss steps, since toast is still null on this
            // path and the activity is already finishing.
            return;
        } else {
            toast = ToastUtils.error(this.activity, "Unknown error", Toast.LENGTH_LONG, true);
        }

        toast.show();
        this.activity.progressDialog.dismiss();
    }
}
