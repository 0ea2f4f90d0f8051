/*
 * Empty dialog button listener: an AlertDialog dismisses itself after the button press.
 */
package app.listeners;

import android.content.DialogInterface;

public final class CancelDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No-op
    }
}
