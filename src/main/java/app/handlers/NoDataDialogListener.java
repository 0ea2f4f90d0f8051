/*
 * Reacts to a dialog button press by opening a second, non-cancelable alert on the task's
 * activity. The alert says no data was found and asks for an upload from the desktop application,
 * and its only button closes it.
 */
package app.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lannoren.lannoren.activities.DownloadDataActivity;
import com.lannoren.lannoren.activities.NoOpDialogClickListener;

public final class NoDataDialogListener implements DialogInterface.OnClickListener {
    public final DownloadDataActivity.SyncCompanyTask handler;

    public NoDataDialogListener(DownloadDataActivity.SyncCompanyTask handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The alert is built on the task's activity, so that activity must still be alive when the
        // button is pressed.
        new AlertDialog.Builder(handler.activity)
                .setTitle("No data found")
                .setMessage("Please upload data from Storefront Suite desktop application")
                .setCancelable(false)
                .setPositiveButton("ok", new NoOpDialogClickListener())
                .show();
    }
}
