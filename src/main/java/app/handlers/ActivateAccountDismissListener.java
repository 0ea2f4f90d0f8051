/*
 * Dialog button listener whose click does nothing itself; one shared instance suffices because it
 * holds no state.
 */
package app.handlers;

import android.content.DialogInterface;


public final class ActivateAccountDismissListener implements DialogInterface.OnClickListener {

    public static final ActivateAccountDismissListener INSTANCE = new ActivateAccountDismissListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
