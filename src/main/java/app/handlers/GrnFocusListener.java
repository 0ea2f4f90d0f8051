/*
 * Dialog button listener that moves input focus to the supplier invoice field of the
 * goods-received screen.
 */
package app.handlers;

import android.content.DialogInterface;

import com.lannoren.lannoren.activities.GrnActivity;

public final class GrnFocusListener implements DialogInterface.OnClickListener {

    public final GrnActivity activity;

    public GrnFocusListener(GrnActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.supplierInvoiceInput.requestFocus();
    }

}
