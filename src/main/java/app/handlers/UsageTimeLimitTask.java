/*
 * A TimerTask that limits use of the app to a daily time window per user. Each run moves to the UI
 * thread and reads three settings through dbHelper.getSettingValue1: an enable flag, then "from"
 * and "to" times in HH:mm form. If the flag is not 1, nothing happens. If it is 1 and the current
 * minute of the day is not in the window from-inclusive to to-exclusive, it stops syncTimer,
 * clears the session but keeps the company, finishes the activity and ends the process.
 */
package app.handlers;

import android.database.Cursor;

import com.lannoren.lannoren.activities.UserLoginActivity;

import java.text.SimpleDateFormat;
import java.util.TimerTask;
import java.util.Date;

public final class UsageTimeLimitTask extends TimerTask {

    public final UserLoginActivity activity;
    public final Integer userId;

    public UsageTimeLimitTask(final UserLoginActivity activity, final Integer userId) {
        super();
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public final void run() {
        // The work is posted to the UI thread, so the database reads and the finish happen on the
        // activity's main thread rather than the timer thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cursor timeSettings = activity.dbHelper.getSettingValue1(userId, "settings_limit_app_usability_by_time");
                int allowUsingByTime = 0;
                // The last row read wins; with no row the flag stays 0 and the time limit is not
                // enforced.
                while (timeSettings.moveToNext()) {
                    allowUsingByTime = timeSettings.getInt(0);
                }
                if (allowUsingByTime == 1) {
                    // Get the current time
                    final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    final String currentTime = sdf.format(new Date());
                    // Get the current time in 24 hrs block.
                    final String[] timbitsBlock = currentTime.split(":", 2);
                    int currHr = Integer.parseInt(timbitsBlock[0]);
                    int currMin = Integer.parseInt(timbitsBlock[1]);

                    // Without a stored value the previous time is kept.
                    timeSettings.close();
                    timeSettings = activity.dbHelper.getSettingValue1(userId, "settings_limit_app_usability_by_time_from");
                    String fromTime = currentTime;
                    while (timeSettings.moveToNext()) {
                        fromTime = timeSettings.getString(0);
                    }

                    // A stored empty start time counts as outside the window and leads to logout.
                    if (!"".equals(fromTime)) {
                        final String[] fromBlock = fromTime.split(":", 2);

                        final int fromHr = Integer.parseInt(fromBlock[0]);
                        final int fromMin = Integer.parseInt(fromBlock[1]);


                        // Times are compared as minutes since midnight: for example at 09:30 the
                        // current value is 570, and a start of 08:00 is 480, so 570 >= 480 passes.
                        if ((currHr * 60 + currMin) >= (fromHr * 60 + fromMin)) {
                            timeSettings.close();
                            timeSettings = activity.dbHelper.getSettingValue1(userId, "settings_limit_app_usability_by_time_to");
                            // With no "to" row, toTime equals fromTime. The current time is
                            // already at or after the start, so it cannot also be before the end,
                            // and the user is logged out.
                            String toTime = fromTime;
                            while (timeSettings.moveToNext()) {
                                toTime = timeSettings.getString(0);
                            }
                            if ("".equals(toTime)) {
                                allowUsingByTime = 0;
                            } else {
                                final String[] fromBlock1 = toTime.split(":", 2);

                                final int toHr = Integer.parseInt(fromBlock1[0]);
                                final int toMin = Integer.parseInt(fromBlock1[1]);
                                // The end is exclusive: with an end of 17:00 (1020), 16:59 (1019)
                                // is allowed and 17:00 is not.
                                if ((currHr * 60 + currMin) < (toHr * 60 + toMin)) {
                                    allowUsingByTime = 1;
                                } else {
                                    allowUsingByTime = 0;
                                }
                            }

                        } else {
                            allowUsingByTime = 0;
                        }
                    } else {
                        allowUsingByTime = 0;
                    }

                    if (allowUsingByTime == 0) {
                        // If time not allowed, then logout.
                        if (activity.syncTimer != null) {
                            activity.syncTimer.cancel();
                            activity.syncTimer.purge();
                        }
                        activity.sessionPrefs.clearKeepCompany();
                        activity.finish();
                        // System.exit ends the process, so the cursor close below is not reached
                        // on this path.
                        System.exit(0);
                    }
                }
                // This closes whichever cursor was opened last; each earlier one is closed before
                // the variable is reassigned.
                timeSettings.close();
            }
        });
    }
}
