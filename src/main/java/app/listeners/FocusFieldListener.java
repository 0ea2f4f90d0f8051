/*
 * Dialog button listener that, whichever button is pressed, moves focus to the first-name input of
 * the NewCustomerActivity given to its constructor.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lannoren.lannoren.NewCustomerActivity;

public final class FocusFieldListener implements DialogInterface.OnClickListener {
    public final NewCustomerActivity activity;

    public FocusFieldListener(NewCustomerActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.firstNameInput.requestFocus();
    }
}
