/*
 * Forwards a dialog button press to saveTransaction on the TransContActivity given at
 * construction, whichever dialog and button sent it.
 */
package app.listeners;

import android.content.DialogInterface;

/**
 * Dialog listener for TransContActivity that calls
 * {@link com.lannoren.lannoren.TransContActivity#saveTransaction()}.
 */
public final class TransContDialogListener implements DialogInterface.OnClickListener {

    public final com.lannoren.lannoren.TransContActivity activity;

    public TransContDialogListener(com.lannoren.lannoren.TransContActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.saveTransaction();
    }
}
