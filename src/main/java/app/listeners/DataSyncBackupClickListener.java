/*
 * Handles confirmation of a data backup. It shows a spinner that can't be dismissed, stores it on
 * the sync activity's progressDialog field, then runs DataSyncConnectCheck on a new thread so the
 * UI thread is free while the work runs.
 */
package app.listeners;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.lannoren.lannoren.DataSyncConnectCheck;
import com.lannoren.lannoren.DataSyncActivity;

@SuppressWarnings("all")
public final class DataSyncBackupClickListener implements DialogInterface.OnClickListener {

    private final DataSyncActivity activity;

    public DataSyncBackupClickListener(DataSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        this.activity.progressDialog = new ProgressDialog(this.activity);
        this.activity.progressDialog.setTitle("Creating data backup and uploading to Northwind data server");
        this.activity.progressDialog.setMessage("Please wait...");
        this.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.activity.progressDialog.setCancelable(false);
        this.activity.progressDialog.show();
        // The worker gets the same activity object that holds the dialog.
        new Thread(new DataSyncConnectCheck(this.activity)).start();
    }
}
