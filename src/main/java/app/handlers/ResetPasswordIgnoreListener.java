/*
 * A dialog button listener with an empty body, shared through one static instance so that
 * password-reset dialogs can offer a button with no action.
 */
package app.handlers;

import android.content.DialogInterface;

public final class ResetPasswordIgnoreListener implements DialogInterface.OnClickListener {

    public static final ResetPasswordIgnoreListener instance = new ResetPasswordIgnoreListener();

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        // Do nothing.
    }
}
