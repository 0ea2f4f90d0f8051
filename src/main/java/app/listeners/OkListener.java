/*
 * Dialog button listener with an empty body; the button press only closes the dialog.
 */
package app.listeners;

import android.content.DialogInterface;

public final class OkListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

    }
}
