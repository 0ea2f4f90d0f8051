/*
 * Empty button listener, so pressing the button on an AlertDialog only dismisses the dialog.
 */
package app.listeners;

import android.content.DialogInterface;

public final class CloseDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No-op: Just dismiss the dialog
    }
}
