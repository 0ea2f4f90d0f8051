package app.listeners;

import android.util.Log;

import com.lannoren.lannoren.DataSyncActivity;

import java.util.Timer;

public final class AdLoadListener extends c4.b_2 {
    public final DataSyncActivity activity;

    @Override
    public final void a(l3.j_2 error) {
        activity.progressDialog.dismiss();
        Log.d("ADMOB", error.toString());

        activity.fileCache = null;
        DataSyncActivity.enableButtons(activity);
    }

    @Override
    public final void b(Object object) {
        c4.a_2 ad = (c4.a_2) object;
        activity.progressDialog.dismiss();
        activity.fileCache = ad;

        if (ad != null) {
            ad.d(activity, new AdRewardListener(this));
            activity.fileCache.c(new AdContentCallback(this));
        } else {
            Log.d("ADMOB", "The rewarded ad wasn't ready yet.");
            DataSyncActivity.enableButtons(activity);
            new Timer().schedule(new AdRetryTask(activity), 60000L);
        }
    }

    public AdLoadListener(DataSyncActivity activity) {
        this.activity = activity;
    }
}
