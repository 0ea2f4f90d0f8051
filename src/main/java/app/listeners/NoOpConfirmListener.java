/*
 * DialogInterface click handler that takes no action for any button it serves.
 */
package app.listeners;

import android.content.DialogInterface;

public final class NoOpConfirmListener implements DialogInterface.OnClickListener {

    public NoOpConfirmListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
