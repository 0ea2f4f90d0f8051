/*
 * Volley callback serving two screens: errors are reported on ActivateAccount, and successful
 * replies are handled on DashboardActivity, so the host must match whichever callback fires. A
 * reply with an "ID" key supplies a company id under "I" and a licensed-till value under "Y". When
 * isNotExpired returns false for that value, the dashboard saves the current time, company id and
 * licensed-till value, then enables the menu buttons.
 */
package app.handlers;

import android.widget.Toast;

import com.lannoren.lannoren.activities.ActivateAccount;
import com.lannoren.lannoren.activities.DashboardActivity;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.toast.ToastUtils;

public final class SyncResponseCallback implements Response.ErrorListener, Response.Listener {

    public final AppCompatActivity host;

    public SyncResponseCallback(final AppCompatActivity host) {
        this.host = host;
    }

    @Override
    public void onErrorResponse(final VolleyError volleyError) {
        final ActivateAccount activity = (ActivateAccount) this.host;
        // Dismissed before the message is read; a null message falls back to the error's
        // description.
        activity.progressDialog.dismiss();
        Toast toast = ToastUtils.error(activity.getApplicationContext(), Objects.toString(volleyError.getMessage(), volleyError.toString()), Toast.LENGTH_SHORT, true);
        toast.show();
    }

    @Override
    public void onResponse(final Object response) {
        final DashboardActivity dashboardActivity = (DashboardActivity) this.host;
        final JSONObject responseJson = (JSONObject) response;
        try {
            // Without an "ID" key nothing happens and the progress dialog stays open. A missing
            // "I" or "Y" throws JSONException, which is caught below.
            if (responseJson.has("ID")) {
                final int comId = responseJson.getInt("I");
                final String licensedTill = responseJson.getString("Y");
                dashboardActivity.progressDialog.dismiss();
                if (!dashboardActivity.isNotExpired(licensedTill)) {
                    // Formatted with the default locale and time zone.
                    SimpleDateFormat sdfn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    final String currentDT = sdfn.format(new Date());
                    dashboardActivity.saveLicenseInfo(currentDT, Integer.toString(comId), licensedTill);
                    dashboardActivity.enableMenuButtons();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dashboardActivity.progressDialog.dismiss();
        }
    }
}
