/*
 * Timer task that re-enables the earn rewards button of DataSyncActivity when it fires, running
 * the change on the UI thread.
 */
package app.listeners;

import com.lannoren.lannoren.DataSyncActivity;

import java.util.TimerTask;

public final class RetryTask extends TimerTask {
    public RetryTask(DataSyncActivity dashboardActivity) {
        this.activity = dashboardActivity;
    }

    public final DataSyncActivity activity;

    @Override
    public final void run() {
        // TimerTask.run runs on the timer's background thread, and views may only be changed on
        // the UI thread, so the update is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                RetryTask.this.activity.earnRewardsButton.setEnabled(true);
            }
        });
    }
}
