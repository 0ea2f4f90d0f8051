/*
 * Handles a dialog button press on one of three screens picked by kind: 0 replaces
 * TransContActivity with TransActivity, 1 finishes DashboardActivity and removes its task, and any
 * other value starts a data download on SelectAndDownloadDataActivity. The button index which is
 * never read, so every button wired to this listener acts the same. The download path disables the
 * screen's controls, shows a blocking progress dialog, stores the archive URL in lastUrl and
 * passes it to that activity's CompanyDetailsSyncTask.
 */
package app.listeners;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;

import com.lannoren.lannoren.R;
import com.lannoren.lannoren.TransActivity;
import com.lannoren.lannoren.TransContActivity;
import com.lannoren.lannoren.activities.DashboardActivity;
import com.lannoren.lannoren.activities.SelectAndDownloadDataActivity;

import java.util.Objects;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Dialog button listener shared by several screens; {@code kind} selects which action runs.
 */
public final class DialogActionListener2 implements DialogInterface.OnClickListener {

    public final AppCompatActivity host;
    public final int kind;

    public DialogActionListener2(AppCompatActivity host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                final TransContActivity self = (TransContActivity) host;
                Objects.requireNonNull(self);
                final Intent intent = new Intent(self.getApplicationContext(), TransActivity.class);
                self.startActivity(intent);
                self.finish();
                break;
            }
            case 1: {
                final DashboardActivity self = (DashboardActivity) host;
                self.finishAndRemoveTask();
                break;
            }
            default: {
                // Starts downloading the data archive for this user
                final SelectAndDownloadDataActivity self = (SelectAndDownloadDataActivity) host;
                // The download, process and record count controls are disabled before the task
                // starts, so they cannot be used again from this screen while the download runs.
                self.downloadButton.setEnabled(false);
                self.processButton.setEnabled(false);
                self.recordCountSpinner.setEnabled(false);
                self.progressDialog = new ProgressDialog(self);
                self.progressDialog.setTitle("Processing Data");
                self.progressDialog.setMessage("Please wait...");
                // Style 1 is the horizontal bar style, and its maximum is set to 0 here.
                self.progressDialog.setProgressStyle(1);
                final int maxValue = 0;
                self.progressDialog.setMax(maxValue);
                // Not cancelable, so Back cannot dismiss the dialog while the task runs.
                self.progressDialog.setCancelable(false);
                self.progressDialog.show();
                final Resources resources = self.getResources();
                final StringBuilder sb = new StringBuilder();
                ResourceUtils.appendResource(resources, R.string.web_url, sb, "files/");
                // The URL is the web_url text, then "files/", companyFolder, "/temp/mssql/", the
                // e-mail without "@" and ".", and "_6.zip". lastUrl holds it before the task
                // starts.
                self.lastUrl = sb.append(self.companyFolder).append("/temp/mssql/").append(self.session.getEmail().replace("@", "").replace(".", "")).append("_6.zip").toString();
                // The task is an inner class of the activity, so it is created through self;
                // execute passes the URL as its single argument.
                self.new CompanyDetailsSyncTask().execute(self.lastUrl);
                break;
            }
        }
    }
}
