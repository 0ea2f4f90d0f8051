/*
 * Handles the confirm button of the account-activation dialog: it normalizes the typed email,
 * shows a progress message, and runs ActivateAccountServerCheck on a new background thread.
 */
package app.handlers;

import android.content.DialogInterface;

import com.lannoren.lannoren.activities.ActivateAccount;

public final class ActivateAccountClickListener implements DialogInterface.OnClickListener {

    public final ActivateAccount activity;

    public ActivateAccountClickListener(ActivateAccount activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The trimmed, lower-cased email is stored on the activity before the thread is started.
        activity.email = activity.emailField.getText().toString().trim().toLowerCase();
        activity.showProgress("Please wait...");
        Thread runnable = new Thread(new ActivateAccountServerCheck(activity));
        runnable.start();
    }
}
