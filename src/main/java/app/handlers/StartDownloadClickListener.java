/*
 * On a dialog button press, shows a non-cancelable spinner progress dialog and disables the
 * download, process and batch-size controls. It then starts SelectAndDownloadStarter for the
 * chosen data type on a new thread, so the download work runs outside the click handler.
 */
package app.handlers;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.lannoren.lannoren.activities.SelectAndDownloadDataActivity;
import com.lannoren.lannoren.activities.SelectAndDownloadStarter;

public final class StartDownloadClickListener implements DialogInterface.OnClickListener {
    public final SelectAndDownloadDataActivity activity;
    public final String dataType;
    public StartDownloadClickListener(SelectAndDownloadDataActivity activity, final String dataType) {
        this.activity = activity;
        this.dataType = dataType;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // initialize and show a progress dialog
        activity.progressDialog = new ProgressDialog(activity);
        // set progress dialog title
        activity.progressDialog.setTitle("Downloading Data");
        activity.progressDialog.setMessage("Please wait...");
        // indicate that maximum is not known
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        activity.progressDialog.setMax(0);
        // Not cancelable, so the dialog stays up until code elsewhere dismisses it.
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();

        // disable buttons
        activity.downloadButton.setEnabled(false);
        activity.processButton.setEnabled(false);
        activity.recordCountSpinner.setEnabled(false);

        // create a thread to start downloading
        Thread workerThread = new Thread(new SelectAndDownloadStarter(activity, dataType));
        // The starter gets the activity and the data type. This listener itself never re-enables
        // the controls or closes the dialog.
        workerThread.start();
    }
}
