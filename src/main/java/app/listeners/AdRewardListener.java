/*
 * When the user earns an ad reward, credits the reward amount as points for the session's email
 * under type "A". It then re-enables the sync buttons and schedules a single RetryTask run one
 * minute later.
 */
package app.listeners;

import android.util.Log;

import com.lannoren.lannoren.DataSyncActivity;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.Timer;

public final class AdRewardListener implements OnUserEarnedRewardListener {
    public final AdLoadListener owner;

    public AdRewardListener(AdLoadListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onUserEarnedReward(RewardItem rewardItem) {
        Log.d("ADMOB", "The user earned the reward.");
        int rewardAmount = rewardItem.getAmount();



        DataSyncActivity.updatePoints(owner.activity, owner.activity.session.getEmail(), "A", rewardAmount);
        DataSyncActivity.enableButtons(owner.activity);

        // The delay is in milliseconds, so 60000 is 60 seconds. Each reward creates its own Timer
        // and background thread.
        new Timer().schedule(new RetryTask(owner.activity), 60000L);


    }
}
