/*
 * Volley success listener shared by two screens, with the mode given at construction choosing
 * between them. Mode 0 expects a JSON object from the activation code resend and turns its "S"
 * status word into a toast on ActivateAccount. Any other mode expects a JSON array and fills the
 * renewal form on RenewSubscriptionActivity from its objects. Both paths end by dismissing the
 * host's progress dialog.
 */
package app.handlers;

import android.widget.Toast;

import com.lannoren.lannoren.activities.ActivateAccount;
import com.lannoren.lannoren.activities.RenewSubscriptionActivity;
import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Response;
import app.toast.ToastUtils;

public final class MultiResponseHandler implements Response.Listener {

    /**
     * Must be ActivateAccount when mode is 0 and RenewSubscriptionActivity for any other mode, or
     * the cast in onResponse throws ClassCastException.
     */
    public final AppCompatActivity host;
    public final int mode;

    public MultiResponseHandler(final AppCompatActivity host, final int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void onResponse(final Object response) {
        switch (this.mode) {
            case 0:
                final ActivateAccount activateAccount = (ActivateAccount) this.host;
                final JSONObject arrResponse = (JSONObject) response;
                // Stays empty when "S" is absent or cannot be read as a string, which ends in the
                // "Unknown error" toast.
                String resendActivationCode = "";
                try {
                    if (arrResponse.has("S")) {
                        resendActivationCode = arrResponse.getString("S");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast toast = null;
                // Every status ends in a toast, including SUCCESS, so the activation screen stays
                // open after a resend.
                if ("ACTIVATED".equals(resendActivationCode)) {
                    toast = ToastUtils.warning(activateAccount, "This account already activated", true);
                } else if ("BANNED".equals(resendActivationCode)) {
                    toast = ToastUtils.warning(activateAccount, "Not allowed to activate", true);
                } else if ("FAILED".equals(resendActivationCode)) {
                    toast = ToastUtils.warning(activateAccount, "Failed to resend the activation code", true);
                } else if ("REQUESTED".equals(resendActivationCode)) {
                    toast = ToastUtils.warning(activateAccount, "Please try again in a few minutes", true);
                } else if ("SUCCESS".equals(resendActivationCode)) {
                    toast = ToastUtils.success(activateAccount, "Activation code resent. Please check your email", true);
                } else {
                    toast = ToastUtils.error(activateAccount, "Unknown error", Toast.LENGTH_LONG, true);
                }
                toast.show();
                activateAccount.progressDialog.dismiss();
                break;

            default:
                final RenewSubscriptionActivity renewActivity = (RenewSubscriptionActivity) this.host;
                // Objects are applied in order, and each may carry any subset of the keys. When a
                // key appears in several objects, the last one wins.
                final JSONArray arr = (JSONArray) response;
                try {
                    for (int i = 0; i < arr.length(); i++) {
                        final JSONObject obj = arr.getJSONObject(i);
                        // dirName is only stored on the activity, not shown on screen here.
                        if (obj.has("DIR_NAME")) {
                            renewActivity.dirName = obj.getString("DIR_NAME");
                        }
                        if (obj.has("PAY_FIRST_NAME")) {
                            renewActivity.firstNameView.setText(obj.getString("PAY_FIRST_NAME"));
                        }
                        if (obj.has("PAY_LAST_NAME")) {
                            renewActivity.lastNameView.setText(obj.getString("PAY_LAST_NAME"));
                        }
                        if (obj.has("PAY_ADDRESS_LINE_1")) {
                            renewActivity.addressView.setText(obj.getString("PAY_ADDRESS_LINE_1"));
                        }
                        if (obj.has("PAY_POSTAL_CODE")) {
                            renewActivity.postalCodeView.setText(obj.getString("PAY_POSTAL_CODE"));
                        }
                        if (obj.has("PAY_CITY")) {
                            renewActivity.cityView.setText(obj.getString("PAY_CITY"));
                        }
                        if (obj.has("COUNTRY")) {
                            // Selects the first spinner entry equal to the COUNTRY string; with no
                            // match, the current selection is kept.
                            for (int cnt = 0; cnt < renewActivity.countrySpinner.getCount(); cnt++) {
                                if (renewActivity.countrySpinner.getItemAtPosition(cnt).equals(obj.getString("COUNTRY"))) {
                                    renewActivity.countrySpinner.setSelection(cnt);
                                    break;
                                }
                            }
                        }
                        if (obj.has("PAY_EMAL")) {
                            renewActivity.emailView.setText(obj.getString("PAY_EMAL"));
                        }
                        if (obj.has("PAY_MOBILE_1")) {
                            renewActivity.mobileView.setText(obj.getString("PAY_MOBILE_1"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sits outside the try, so the dialog closes whether or not parsing failed. A
                // JSONException stops the loop with the earlier fields already filled.
                renewActivity.progressDialog.dismiss();
                break;
        }
    }
}
