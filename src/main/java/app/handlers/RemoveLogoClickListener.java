/*
 * On a dialog click, shows a "Removing logo" progress message on the BusinessProfile and starts
 * BusinessProfileRetryStarter on a new thread, so that work runs off the UI thread while the
 * message is showing.
 */
package app.handlers;

import android.content.DialogInterface;

import com.lannoren.lannoren.activities.BusinessProfile;
import com.lannoren.lannoren.activities.BusinessProfileRetryStarter;

public final class RemoveLogoClickListener implements DialogInterface.OnClickListener {
    public final BusinessProfile activity;

    public RemoveLogoClickListener(BusinessProfile activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BusinessProfile a = activity;
        a.showProgress("Removing logo.. Please wait...");
        (new Thread(new BusinessProfileRetryStarter(a))).start();
    }
}
