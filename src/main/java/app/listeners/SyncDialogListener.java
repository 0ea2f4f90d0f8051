/*
 * Dialog button listener that starts a business-details sync. It creates a non-cancelable progress
 * dialog, stores it in the activity's progressDialog field and shows it, then runs a download
 * check on a new background thread that receives the same activity.
 */
package app.listeners;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.lannoren.lannoren.DataSyncActivity;
import com.lannoren.lannoren.DataSyncDownloadCheck;

public final class SyncDialogListener implements DialogInterface.OnClickListener {
    public final DataSyncActivity activity;

    public SyncDialogListener(DataSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setTitle("Syncing Business Details");
        activity.progressDialog.setMessage("Please wait...");
        activity.progressDialog.setProgressStyle(1);
        activity.progressDialog.setMax(0);
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();
        // The dialog is already shown and set on the activity before this thread starts, so the
        // check begins with it on screen.
        new Thread(new DataSyncDownloadCheck(activity)).start();
    }
}
