/*
 * Dialog click listener whose click does nothing, held in a static instance so callers can reuse
 * it.
 */
package app.handlers;

import android.content.DialogInterface;

public final class BusinessProfileNoOpClickListener implements DialogInterface.OnClickListener {
    public static final BusinessProfileNoOpClickListener instance = new BusinessProfileNoOpClickListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
