package app.handlers;

import com.lannoren.lannoren.activities.DashboardActivity;
import com.lannoren.lannoren.activities.RenewSubscriptionActivity;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ToastUtils;

public final class RenewSubscriptionCallback implements i2.r_2.a_2, i2.r_2.b_2 {
    public final f.j_2 activity;

    public RenewSubscriptionCallback(f.j_2 activity) {
        this.activity = activity;
    }

    @Override
    public final void c(i2.v_2 error) {
        DashboardActivity dashboardActivity = (DashboardActivity) this.activity;
        dashboardActivity.progressDialog.dismiss();
    }

    @Override
    public final void a(Object obj) {
        RenewSubscriptionActivity activity = (RenewSubscriptionActivity) this.activity;
        JSONObject response = (JSONObject) obj;
        int i = RenewSubscriptionActivity.UNSET_VALUE;
        activity.getClass();
        Integer statusNumber = -1;
        Integer points = 0;
        String expiryString = "";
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

        if (statusNumber == 1) {
            ToastUtils.success(activity, "Payment succeeded", false).show();
        } else {
            ToastUtils.error(activity, "Payment not succeeded", 1, false).show();
        }

        String lastTime = android.support.v4.media.a_2.a(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        String pointsString = points.toString();
        try {
            m1.d_2.a_2 builder = new m1.d_2.a_2(activity.getApplicationContext());
            builder.b();
            m1.d_2 config = builder.a();
            
            m1.a_2 appPreferences = (m1.a_2) m1.a_2.a(activity.getApplicationContext(), config);
            
            m1.a_2.a_3 editor = (m1.a_2.a_3) appPreferences.edit();
            editor.putString("last_time", lastTime);
            editor.apply();

            m1.a_2.a_3 editor2 = (m1.a_2.a_3) appPreferences.edit();
            editor2.putString("reward_points", pointsString);
            editor2.apply();

            m1.a_2.a_3 editor3 = (m1.a_2.a_3) appPreferences.edit();
            editor3.putString("expiry_date", expiryString);
            editor3.apply();

            m1.a_2.a_3 editor4 = (m1.a_2.a_3) appPreferences.edit();
            editor4.putString("reward_expiry_date", expiryString);
            editor4.apply();

        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
