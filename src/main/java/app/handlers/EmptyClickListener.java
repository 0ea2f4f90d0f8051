/*
 * Dialog click listener with an empty body, so a click adds nothing.
 */
package app.handlers;

import android.content.DialogInterface;

public final class EmptyClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
