/*
 * Dialog button listener for RenewSubscriptionActivity that moves focus to the city field, so the
 * user lands there after closing the alert.
 */
package app.handlers;

import android.content.DialogInterface;

import com.lannoren.lannoren.activities.RenewSubscriptionActivity;

public final class RenewFocusListenerY implements DialogInterface.OnClickListener {

    public final RenewSubscriptionActivity activity;

    public RenewFocusListenerY(final RenewSubscriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.activity.cityView.requestFocus();
    }
}
