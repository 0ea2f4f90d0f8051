package app.listeners;

import android.os.RemoteException;
import android.util.Log;

import com.lannoren.lannoren.DataSyncActivity;

import java.util.Timer;

import l3.m_2;
import u4.k60;
import u4.p90;

/**
 * Runs when the user earns an ad reward. It credits the amount as points under type "A" and starts
 * a 60-second timer.
 */
public final class AdRewardListener implements m_2 {
    public final AdLoadListener owner;

    public AdRewardListener(AdLoadListener owner) {
        this.owner = owner;
    }

    @Override
    public final void a(r3.g_2 rewardItem) {
        Log.d("ADMOB", "The user earned the reward.");
        // Stays 0 if j is null or the call fails, so 0 points are still sent.
        int rewardAmount = 0;
        if (rewardItem.j != null) {
            try {
                rewardAmount = ((k60) rewardItem.j).a();
            } catch (RemoteException e) {
                p90.h("Could not forward getAmount to RewardItem", e);
            }
        }
        if (rewardItem.j != null) {
            try {
                ((k60) rewardItem.j).d();
            } catch (RemoteException e) {
                p90.h("Could not forward getType to RewardItem", e);
            }
        }



        DataSyncActivity.updatePoints(owner.activity, owner.activity.session.getUserCode(), "A", rewardAmount);
        DataSyncActivity.enableButtons(owner.activity);

        // 60000 ms is 60 s. The task runs on the Timer's background thread.
        new Timer().schedule(new RewardCooldownTask(owner.activity), 60000L);


    }
}
