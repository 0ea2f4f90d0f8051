package app.listeners;

import android.content.DialogInterface;

/**
 * Dialog button listener that does nothing; the dialog itself closes the
 * dialog when the button is pressed.
 */
public final class NoOpDialogListenerA implements DialogInterface.OnClickListener {

    /**
     * Left empty so pressing this button has no effect beyond closing the dialog.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Intentionally empty.
    }
}
