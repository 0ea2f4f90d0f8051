/*
 * Dialog click listener that moves input focus to the first-name field of
 * RenewSubscriptionActivity, so the user is returned to that field once the dialog button is
 * pressed.
 */
package app.handlers;

import android.content.DialogInterface;

import com.lannoren.lannoren.activities.RenewSubscriptionActivity;

public final class RenewOtherFocusClickListener implements DialogInterface.OnClickListener {
    public final RenewSubscriptionActivity activity;

    public RenewOtherFocusClickListener(RenewSubscriptionActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.firstNameView.requestFocus();
    }
}
