/*
 * Provides clearAction and sendSmsAction, with action codes 0 and 1, as shared dialog click
 * listeners; each switch branch is empty, so a click does nothing whichever instance is used.
 */
package app.listeners;

import android.content.DialogInterface;

public final class SettingsDialogListener implements DialogInterface.OnClickListener {

    public static final SettingsDialogListener clearAction = new SettingsDialogListener(0);
    public static final SettingsDialogListener sendSmsAction = new SettingsDialogListener(1);
    public final int action;

    public SettingsDialogListener(int action) {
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
