/*
 * Dialog button listener whose click does nothing, leaving AlertDialog's default dismissal as the
 * only effect.
 */
package app.handlers;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {

    public CancelDialogListener() {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
