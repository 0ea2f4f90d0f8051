/*
 * Dialog button listener that returns input focus to the payments screen's amount field, ignoring
 * both the dialog and the button it reports.
 */
package app.handlers;

import android.content.DialogInterface;

import com.lannoren.lannoren.activities.PaymentsActivity;

public final class PaymentsFocusListener2 implements DialogInterface.OnClickListener {
    public final PaymentsActivity activity;

    public PaymentsFocusListener2(PaymentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.amountInput.requestFocus();
    }
}
