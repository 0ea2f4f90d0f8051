/*
 * Dialog button listener for GrnActivity that moves focus to the agent input, so the user lands on
 * that field after closing the alert.
 */
package app.handlers;

import android.content.DialogInterface;

import com.lannoren.lannoren.activities.GrnActivity;

public final class GrnFocusDialogListener implements DialogInterface.OnClickListener {

    public final GrnActivity activity;

    public GrnFocusDialogListener(final GrnActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.activity.agentInput.requestFocus();
    }
}
