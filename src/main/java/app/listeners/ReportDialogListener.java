/*
 * Dialog click listener with two shared instances, clearAction and reportAction, told apart by
 * action code; both switch branches are empty, so a click does nothing for either.
 */
package app.listeners;

import android.content.DialogInterface;

public final class ReportDialogListener implements DialogInterface.OnClickListener {

    public static final ReportDialogListener clearAction = new ReportDialogListener(0);
    public static final ReportDialogListener reportAction = new ReportDialogListener(1);
    public final int action;

    public ReportDialogListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0: {
                break;
            }
            default: {
                break;
            }
        }
    }
}
