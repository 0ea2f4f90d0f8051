/*
 * Dialog button listener for RenewSubscriptionActivity that moves focus to the address field, so
 * the user lands there after closing the alert.
 */
package app.handlers;

import android.content.DialogInterface;

import com.lannoren.lannoren.activities.RenewSubscriptionActivity;

public final class RenewFocusListenerT implements DialogInterface.OnClickListener {

    public final RenewSubscriptionActivity activity;

    public RenewFocusListenerT(final RenewSubscriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.activity.addressView.requestFocus();
    }
}
