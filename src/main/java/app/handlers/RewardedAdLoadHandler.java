package app.handlers;

import android.util.Log;

import com.lannoren.lannoren.activities.SubscriptionExpiredActivity;

public final class RewardedAdLoadHandler extends c4.b_2 {

    public final SubscriptionExpiredActivity activity;

    public RewardedAdLoadHandler(final SubscriptionExpiredActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Called when the ad fails to load
     */
    @Override
    public void a(final l3.j_2 loadAdError) {
        activity.progressDialog.dismiss();
        Log.d("ADMOB", loadAdError.toString());
        activity.helper = null;
        SubscriptionExpiredActivity.enableButtons(activity);
    }

    /**
     * Called when the ad has loaded.
     */
    @Override
    public void b(final Object ad) {
        final c4.a_2 rewardedAd = (c4.a_2) ad;
        activity.progressDialog.dismiss();
        activity.helper = rewardedAd;
        if (activity.helper != null) {
            /**
             * Called when the user should be rewarded for interacting with the ad.
            */
            activity.helper.d(activity, new RewardedAdListener(this));

            /**
             * Set the full screen content callback.
             */
            activity.helper.c(new FullScreenAdCallback(this));
        } else {
            Log.d("ADMOB", "The rewarded ad wasn't ready yet.");
            SubscriptionExpiredActivity.enableButtons(activity);
        }
    }
}
