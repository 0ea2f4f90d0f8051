package com.lannoren.lannoren.activities;

import android.content.DialogInterface;

/**
 * Dialog buttons close the dialog by themselves. This listener is for buttons that need no further
 * action.
 */
public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    // Override the onClick method to specify the action when the dialog button is clicked
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Here, we do nothing (no operation) when the dialog button is clicked
        // The parameters dialog and which are not used in this implementation
    }
}
