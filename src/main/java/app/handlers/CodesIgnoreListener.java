/*
 * A dialog button listener that does nothing, shared through one static instance, so a button can
 * close its dialog without any side effect.
 */
package app.handlers;

import android.content.DialogInterface;

public final class CodesIgnoreListener implements DialogInterface.OnClickListener {

    public static final CodesIgnoreListener instance = new CodesIgnoreListener();

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        // Ignore
    }
}
