/*
 * A dialog click listener whose onClick does nothing, so pressing its button triggers no action.
 */
package app.handlers;

import android.content.DialogInterface;

public final class IgnoreClickListenerThree implements DialogInterface.OnClickListener {

    @Override
    public void onClick(final DialogInterface arg0, final int arg1) {

    }
}
