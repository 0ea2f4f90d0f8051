package app.listeners;

import android.content.DialogInterface;

/**
 * AlertDialog dismisses itself after a button click, so nothing else is needed here.
 */
public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No-op: Just dismiss the dialog
    }
}
