package app.listeners;

import android.content.DialogInterface;

/**
 * Dialog click listener that does nothing.
 */
public final class NoOpClickListener2 implements DialogInterface.OnClickListener {

    /**
     * The click adds no action of its own.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // no-op
    }
}
