/*
 * Dialog button listener that, whichever button is pressed, moves focus to the address input of
 * the NewCustomerActivity given to its constructor.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lannoren.lannoren.NewCustomerActivity;

public final class SecondFieldFocusListener implements DialogInterface.OnClickListener {
    public final NewCustomerActivity activity;

    public SecondFieldFocusListener(NewCustomerActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.addressInput.requestFocus();
    }
}
