/*
 * Volley error listener for SubscriptionExpiredActivity that treats every request error the same
 * way, whatever its cause. It ignores the error, dismisses the progress dialog, starts
 * NoInternetActivity, and then finishes the expired screen so it leaves the back stack.
 */
package app.handlers;

import android.content.Intent;

import com.lannoren.lannoren.activities.NoInternetActivity;
import com.lannoren.lannoren.activities.SubscriptionExpiredActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ExpiredNoInternetErrorListener implements Response.ErrorListener {
    public final SubscriptionExpiredActivity activity;

    public ExpiredNoInternetErrorListener(SubscriptionExpiredActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        SubscriptionExpiredActivity a = activity;
        a.progressDialog.dismiss();
        Intent intent = new Intent(a.getApplicationContext(), NoInternetActivity.class);
        a.startActivity(intent);
        a.finish();
    }
}
