/*
 * Dialog click listener that moves input focus to the mobile field of RenewSubscriptionActivity,
 * so the user is returned to that field once the dialog button is pressed.
 */
package app.handlers;

import android.content.DialogInterface;

import com.lannoren.lannoren.activities.RenewSubscriptionActivity;

public final class RenewFirstFocusClickListener implements DialogInterface.OnClickListener {
    public final RenewSubscriptionActivity activity;

    public RenewFirstFocusClickListener(RenewSubscriptionActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.mobileView.requestFocus();
    }
}
