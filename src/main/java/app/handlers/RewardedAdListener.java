package app.handlers;

import android.os.RemoteException;
import android.util.Log;

import com.lannoren.lannoren.activities.SubscriptionExpiredActivity;

import u4.k60;
import u4.p90;

public final class RewardedAdListener implements l3.m_2 {

    public final RewardedAdLoadHandler loader;

    public RewardedAdListener(final RewardedAdLoadHandler loader) {
        this.loader = loader;
    }

    @Override
    public void a(final r3.g_2 rewardItem) {
        Log.d("ADMOB", "The user earned the reward.");
        int rewardAmount = 0;
        final k60 amountItem = (k60) rewardItem.j;
        if (amountItem != null) {
            try {
                rewardAmount = amountItem.a();
            } catch (final RemoteException e) {
                p90.h("Could not forward getAmount to RewardItem", e);
            }

        }
        final k60 typeItem = (k60) rewardItem.j;
        if (typeItem != null) {
            try {
                typeItem.d();
            } catch (final RemoteException e) {
                p90.h("Could not forward getType to RewardItem", e);
            }
        }
        // Add to the rewarded points
        SubscriptionExpiredActivity.updateRewardPoints(loader.activity, loader.activity.session.getLoggedInUser(), "A", rewardAmount);
        SubscriptionExpiredActivity.enableButtons(loader.activity);
    }
}
