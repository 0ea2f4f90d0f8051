package app.handlers;

import com.lannoren.lannoren.activities.DownloadDataActivity;

import utils.ToastUtils;

public final class DownloadErrorCallback implements i2.r_2.a_2 {
    public final DownloadDataActivity activity;

    public DownloadErrorCallback(DownloadDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void c(i2.v_2 error) {
        DownloadDataActivity activity = this.activity;
        activity.progressDialog.dismiss();
        ToastUtils.error(activity.getApplicationContext(), error.getMessage(), 0, true).show();
    }
}
