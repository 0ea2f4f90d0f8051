/*
 * One shared instance serves as a dialog click listener whose onClick does nothing.
 */
package app.listeners;

import android.content.DialogInterface;

public final class SettingsOkListener implements DialogInterface.OnClickListener {

    public static final SettingsOkListener instance = new SettingsOkListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
