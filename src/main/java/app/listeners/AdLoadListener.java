/*
 * Handles the result of loading a rewarded ad for DataSyncActivity: a loaded ad is kept in the
 * activity's fileCache and shown at once. On failure, or when no ad is given, the progress dialog
 * is dismissed and the activity's buttons are re-enabled.
 */
package app.listeners;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.lannoren.lannoren.DataSyncActivity;

import java.util.Timer;

public final class AdLoadListener extends RewardedAdLoadCallback {
    public final DataSyncActivity activity;

    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        activity.progressDialog.dismiss();
        Log.d("ADMOB", error.toString());

        activity.fileCache = null;
        DataSyncActivity.enableButtons(activity);
    }

    @Override
    public final void onAdLoaded(RewardedAd ad) {
        activity.progressDialog.dismiss();
        activity.fileCache = ad;

        if (ad != null) {
            ad.show(activity, new AdRewardListener(this));
            activity.fileCache.setFullScreenContentCallback(new AdContentCallback(this));
        } else {
            Log.d("ADMOB", "The rewarded ad wasn't ready yet.");
            DataSyncActivity.enableButtons(activity);
            // A null ad schedules RetryTask once, 60000 ms later.
            new Timer().schedule(new RetryTask(activity), 60000L);
        }
    }

    public AdLoadListener(DataSyncActivity activity) {
        this.activity = activity;
    }
}
