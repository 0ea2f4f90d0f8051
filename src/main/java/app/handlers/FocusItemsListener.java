/*
 * A dialog listener that moves focus to the ItemsActivity's code input when any button is pressed,
 * ignoring which dialog or button fired it.
 */
package app.handlers;

import android.content.DialogInterface;

import com.lannoren.lannoren.activities.ItemsActivity;

public final class FocusItemsListener implements DialogInterface.OnClickListener {

    public final ItemsActivity activity;

    public FocusItemsListener(final ItemsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface arg0, final int arg1) {
        activity.codeInput.requestFocus();
    }
}
