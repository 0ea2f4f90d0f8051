package app.handlers;

import android.content.DialogInterface;

import com.lannoren.lannoren.activities.RenewSubscriptionActivity;

/**
 * On any button, moves focus to the agreement switch of the renew screen.
 */
public final class RenewThirdFocusClickListener implements DialogInterface.OnClickListener {
    public final RenewSubscriptionActivity activity;

    public RenewThirdFocusClickListener(RenewSubscriptionActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.agreedSwitch.requestFocus();
    }
}
