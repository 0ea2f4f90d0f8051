/*
 * Volley error listener shared by two screens, where mode picks the behaviour and the activity
 * type the stored target is cast to. Mode 0 expects a ResetPasswordStep2, closes its progress
 * dialog and shows an error toast. Every other mode expects a SubscriptionExpiredActivity and only
 * shows the toast.
 */
package app.handlers;

import android.content.Context;
import android.widget.Toast;

import com.lannoren.lannoren.activities.ResetPasswordStep2;
import com.lannoren.lannoren.activities.SubscriptionExpiredActivity;

import java.util.Objects;

import app.toast.ToastUtils;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ErrorToastCallback implements Response.ErrorListener {
    public final AppCompatActivity target;
    public final int mode;

    public ErrorToastCallback(AppCompatActivity activity, int mode) {
        this.mode = mode;
        this.target = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        switch (this.mode) {
            case 0:
                ResetPasswordStep2 activity = (ResetPasswordStep2) this.target;
                activity.progressDialog.dismiss();
                // getMessage can be null for a Throwable, so the error's toString is the fallback
                // text.
                String message = error.getMessage() != null ? error.getMessage() : error.toString();
                Objects.requireNonNull(message);
                ToastUtils.error(activity.getApplicationContext(), message, Toast.LENGTH_SHORT, true).show();
                return;
            default:
                Context applicationContext = ((SubscriptionExpiredActivity) this.target).getApplicationContext();
                int i = SubscriptionExpiredActivity.REQUEST_CODE;
                // Duration 0 is the value of Toast.LENGTH_SHORT. This path shows the raw
                // getMessage with no fallback.
                ToastUtils.error(applicationContext, error.getMessage(), 0, true).show();
                return;
        }
    }
}
