package app.handlers;

import android.content.Context;

import com.lannoren.lannoren.activities.ResetPasswordStep2;
import com.lannoren.lannoren.activities.SubscriptionExpiredActivity;

import java.util.Objects;

import utils.ToastUtils;

public final class ErrorToastCallback implements i2.r_2.a_2 {
    public final f.j_2 target;
    public final int mode;

    public ErrorToastCallback(f.j_2 activity, int mode) {
        this.mode = mode;
        this.target = activity;
    }

    @Override
    public final void c(i2.v_2 error) {
        switch (this.mode) {
            case 0:
                ResetPasswordStep2 activity = (ResetPasswordStep2) this.target;
                activity.progressDialog.dismiss();
                String message = error.getMessage();
                Objects.requireNonNull(message);
                ToastUtils.error(activity.getApplicationContext(), message, 0, true).show();
                return;
            default:
                Context applicationContext = ((SubscriptionExpiredActivity) this.target).getApplicationContext();
                int i = SubscriptionExpiredActivity.REQUEST_CODE;
                ToastUtils.error(applicationContext, error.getMessage(), 0, true).show();
                return;
        }
    }
}
