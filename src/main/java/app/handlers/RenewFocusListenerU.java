/*
 * Dialog button listener for RenewSubscriptionActivity that moves focus to the country spinner, so
 * the user lands there after closing the alert.
 */
package app.handlers;

import android.content.DialogInterface;

import com.lannoren.lannoren.activities.RenewSubscriptionActivity;

public final class RenewFocusListenerU implements DialogInterface.OnClickListener {

    public final RenewSubscriptionActivity activity;

    public RenewFocusListenerU(final RenewSubscriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.activity.countrySpinner.requestFocus();
    }
}
