package app.listeners;

import android.content.DialogInterface;

/**
 * Dialog button listener that does nothing; the dialog itself closes the
 * dialog when the button is pressed.
 */
public final class NoOpDialogListenerD implements DialogInterface.OnClickListener {

    /**
     * Left empty so the button only closes the dialog and nothing else happens.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Intentionally empty.
    }
}
