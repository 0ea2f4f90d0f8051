package app.listeners;

import android.content.DialogInterface;

/**
 * Dialog button listener that does nothing when clicked; one shared instance
 * for the new customer screen and one for the business profile screen.
 */
public final class DialogChoiceListener implements DialogInterface.OnClickListener {

    /**
     * The two instances differ only in mode, which onClick does not read, so they behave alike.
     */
    public static final DialogChoiceListener newCustomerClick = new DialogChoiceListener(0);
    public static final DialogChoiceListener businessProfileClick = new DialogChoiceListener(1);

    public final int mode;

    public DialogChoiceListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
