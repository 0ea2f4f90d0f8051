/*
 * Dialog click listener whose onClick is empty, so a click triggers no further work.
 */
package app.listeners;

import android.content.DialogInterface;

public final class NoOpCancelListener implements DialogInterface.OnClickListener {

    public NoOpCancelListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
