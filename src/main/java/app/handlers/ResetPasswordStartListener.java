/*
 * A dialog listener for ResetPasswordStep2. It shows a "Please wait..." progress dialog that the
 * user cannot cancel, then runs ResetPasswordStep2ServerCheck on a new thread.
 */
package app.handlers;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.lannoren.lannoren.activities.ResetPasswordStep2;

public final class ResetPasswordStartListener implements DialogInterface.OnClickListener {

    public final ResetPasswordStep2 activity;

    public ResetPasswordStartListener(final ResetPasswordStep2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        // A new dialog replaces whatever the field held, and it is assigned before the thread
        // starts so it is in place for the check.
        this.activity.progressDialog = new ProgressDialog(this.activity);
        this.activity.progressDialog.setMessage("Please wait...");
        this.activity.progressDialog.setIndeterminate(false);
        this.activity.progressDialog.setCancelable(false);
        this.activity.progressDialog.show();
        new Thread(new ResetPasswordStep2ServerCheck(this.activity)).start();
    }
}
