/*
 * A dialog listener that returns focus to the last-name field of a RenewSubscriptionActivity when
 * a dialog button is pressed, whichever button or dialog it is.
 */
package app.handlers;

import android.content.DialogInterface;

import com.lannoren.lannoren.activities.RenewSubscriptionActivity;

public final class FocusRenewalFieldListener implements DialogInterface.OnClickListener {

    public final RenewSubscriptionActivity activity;

    public FocusRenewalFieldListener(final RenewSubscriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface arg0, final int arg1) {
        activity.lastNameView.requestFocus();
    }
}
