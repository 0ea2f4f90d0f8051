package app.handlers;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.lannoren.lannoren.activities.SubscriptionExpiredActivity;

public final class RewardedAdLoadHandler extends RewardedAdLoadCallback {

    public final SubscriptionExpiredActivity activity;

    public RewardedAdLoadHandler(final SubscriptionExpiredActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Called when the ad fails to load
     */
    @Override
    public void onAdFailedToLoad(final LoadAdError loadAdError) {
        activity.progressDialog.dismiss();
        Log.d("ADMOB", loadAdError.toString());
        activity.helper = null;
        SubscriptionExpiredActivity.enableButtons(activity);
    }

    /**
     * Called when the ad has loaded.
     */
    @Override
    public void onAdLoaded(final RewardedAd rewardedAd) {
        activity.progressDialog.dismiss();
        activity.helper = rewardedAd;
        if (activity.helper != null) {
            /**
             * Called when the user should be rewarded for interacting with the ad.
            */
            activity.helper.show(activity, new RewardedAdListener(this));

            /**
             * Set the full screen content callback.
             */
            activity.helper.setFullScreenContentCallback(new FullScreenAdCallback(this));
        } else {
            Log.d("ADMOB", "The rewarded ad wasn't ready yet.");
            SubscriptionExpiredActivity.enableButtons(activity);
        }
    }
}
