/*
 * Dialog button listener that moves input focus to the bank account spinner of the payments
 * screen.
 */
package app.handlers;

import android.content.DialogInterface;

import com.lannoren.lannoren.activities.PaymentsActivity;

public final class PaymentsThirdFocusListener implements DialogInterface.OnClickListener {

    public final PaymentsActivity activity;

    public PaymentsThirdFocusListener(PaymentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.bankAccountSpinner.requestFocus();
    }
}
