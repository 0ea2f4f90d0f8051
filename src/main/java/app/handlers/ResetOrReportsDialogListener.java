/*
 * A dialog listener with a type fixed at construction: 0 for the reset instance and 1 for the
 * reports instance. Both branches of onClick do nothing, so either instance only lets the dialog
 * close.
 */
package app.handlers;

import android.content.DialogInterface;

public final class ResetOrReportsDialogListener implements DialogInterface.OnClickListener {

    public static final ResetOrReportsDialogListener resetInstance = new ResetOrReportsDialogListener(0);
    public static final ResetOrReportsDialogListener reportsInstance = new ResetOrReportsDialogListener(1);
    public final int type;

    public ResetOrReportsDialogListener(final int type) {
        this.type = type;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        switch (type) {
            case 0:

                // Do nothing.
                break;
            // Any type other than 0, including 1, reaches this branch.
            default:
                // Do nothing.
                break;
        }
    }
}
