/*
 * Handles the reward from the rewarded ad that RewardedAdLoadHandler shows. It logs the event,
 * credits the reward amount to the session user with updateRewardPoints using "A", and then
 * re-enables the activity's buttons.
 */
package app.handlers;

import android.util.Log;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.lannoren.lannoren.activities.SubscriptionExpiredActivity;

public final class RewardedAdListener implements OnUserEarnedRewardListener {

    public final RewardedAdLoadHandler loader;

    public RewardedAdListener(final RewardedAdLoadHandler loader) {
        this.loader = loader;
    }

    @Override
    public void onUserEarnedReward(final RewardItem rewardItem) {
        Log.d("ADMOB", "The user earned the reward.");
        // The amount is taken as reported by the ad SDK's RewardItem, with no scaling.
        final int rewardAmount = rewardItem.getAmount();
        // Add to the rewarded points
        SubscriptionExpiredActivity.updateRewardPoints(loader.activity, loader.activity.session.getEmail(), "A", rewardAmount);
        SubscriptionExpiredActivity.enableButtons(loader.activity);
    }
}
