/*
 * Timer task that starts a fresh thread on every tick to run BackendConnectionCheck, passing the
 * activity's userId as the second argument.
 */
package app.ui.handlers;

import com.lannoren.lannoren.reports.DailySummaryActivity;

import java.util.TimerTask;

public final class DailySummaryRefreshTask extends TimerTask {

  @Override
  public final void run() {
    new Thread(new BackendConnectionCheck(activity, activity.userId)).start();
  }

  public DailySummaryRefreshTask(DailySummaryActivity activity) {
    this.activity = activity;
  }

  public final DailySummaryActivity activity;
}
