/*
 * Handles both outcomes of a subscription renewal request. A success reply is read for STATUS,
 * POINTS and EXPIRY, a toast reports whether STATUS was 1, and the current time, points and expiry
 * are then saved in encrypted shared preferences. The error side expects a DashboardActivity while
 * the success side expects a RenewSubscriptionActivity. The instance must therefore be built with
 * the activity matching the callback that will fire.
 */
package app.handlers;

import com.lannoren.lannoren.activities.DashboardActivity;
import com.lannoren.lannoren.activities.RenewSubscriptionActivity;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

import app.toast.ToastUtils;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import java.util.Date;
import android.content.SharedPreferences;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

public final class RenewSubscriptionCallback implements Response.ErrorListener, Response.Listener {
    public final AppCompatActivity activity;

    public RenewSubscriptionCallback(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        DashboardActivity dashboardActivity = (DashboardActivity) this.activity;
        dashboardActivity.progressDialog.dismiss();
    }

    @Override
    public final void onResponse(Object obj) {
        RenewSubscriptionActivity activity = (RenewSubscriptionActivity) this.activity;
        JSONObject response = (JSONObject) obj;
        int i = RenewSubscriptionActivity.UNSET_VALUE;
        activity.getClass();
        // Defaults apply to any key that is absent: status -1 counts as a failed payment, points
        // become 0 and expiry stays empty.
        Integer statusNumber = -1;
        Integer points = 0;
        String expiryString = "";
        // A JSONException stops reading the remaining keys, but the toast and the stores below
        // still run with whatever was read.
        try {
            if (response.has("STATUS")) {
                statusNumber = response.getInt("STATUS");
            }
            if (response.has("POINTS")) {
                points = response.getInt("POINTS");
            }
            if (response.has("EXPIRY")) {
                expiryString = response.getString("EXPIRY").toLowerCase();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Comparing the Integer with the literal 1 unboxes it, so this is a value comparison.
        if (statusNumber == 1) {
            ToastUtils.success(activity, "Payment succeeded", false).show();
        } else {
            // The 1 in the duration position matches Toast.LENGTH_LONG.
            ToastUtils.error(activity, "Payment not succeeded", 1, false).show();
        }

        // The timestamp uses the device's default locale and time zone.
        String lastTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
        String pointsString = points.toString();
        try {
            MasterKey.Builder builder = new MasterKey.Builder(activity.getApplicationContext());
            builder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
            MasterKey config = builder.build();
            
            // Anything reading these values must open the same file name with the same master key
            // and encryption schemes to decrypt them.
            SharedPreferences appPreferences = EncryptedSharedPreferences.create(activity.getApplicationContext(), "secret_shared_prefs", config, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            
            SharedPreferences.Editor editor = appPreferences.edit();
            editor.putString("last_time", lastTime);
            editor.apply();

            // Each value goes through its own editor, and apply queues the write without waiting
            // for it. The same EXPIRY text is stored under both expiry_date and
            // reward_expiry_date.
            SharedPreferences.Editor editor2 = appPreferences.edit();
            editor2.putString("reward_points", pointsString);
            editor2.apply();

            SharedPreferences.Editor editor3 = appPreferences.edit();
            editor3.putString("expiry_date", expiryString);
            editor3.apply();

            SharedPreferences.Editor editor4 = appPreferences.edit();
            editor4.putString("reward_expiry_date", expiryString);
            editor4.apply();

        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
