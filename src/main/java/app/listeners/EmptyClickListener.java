/*
 * A dialog button handler that does nothing, for buttons whose only effect is closing the dialog.
 */
package app.listeners;

import android.content.DialogInterface;

@SuppressWarnings("all")
public final class EmptyClickListener implements DialogInterface.OnClickListener {

    public EmptyClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
    }
}
