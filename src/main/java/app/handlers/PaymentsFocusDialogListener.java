/*
 * Dialog button listener for PaymentsActivity that moves focus to the reference number input;
 * ButtonClickListener attaches it to the missing credit card number alert.
 */
package app.handlers;

import android.content.DialogInterface;

import com.lannoren.lannoren.activities.PaymentsActivity;

public final class PaymentsFocusDialogListener implements DialogInterface.OnClickListener {

    public final PaymentsActivity activity;

    public PaymentsFocusDialogListener(final PaymentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.activity.refNumberInput.requestFocus();
    }
}
