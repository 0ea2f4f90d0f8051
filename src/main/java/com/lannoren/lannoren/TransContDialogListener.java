/*
 * Click handler that does nothing; the AlertDialog closes itself when its button is pressed.
 */
package com.lannoren.lannoren;

import android.content.DialogInterface;

public final class TransContDialogListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
