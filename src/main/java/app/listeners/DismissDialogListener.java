package app.listeners;

import android.content.DialogInterface;

/**
 * Stateless shared handler; use INSTANCE instead of new objects.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing to do; the dialog closes itself
    }
}
