/*
 * Empty OK-button handler for the not-authorized dialog, which closes on its own.
 */
package com.lannoren.lannoren.reports;

import android.content.DialogInterface;

public final class NotAuthorizedOkListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int id) {

    }
}
