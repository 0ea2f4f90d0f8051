/*
 * Dialog button listener that does nothing; the dialog still closes on its own.
 */
package app.listeners;

import android.content.DialogInterface;

public final class DismissDialogListener2 implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
	}
}
