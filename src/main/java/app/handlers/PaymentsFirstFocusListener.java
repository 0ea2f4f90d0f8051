/*
 * Dialog button listener that moves input focus to the cheque or card number field of the payments
 * screen.
 */
package app.handlers;

import android.content.DialogInterface;

import com.lannoren.lannoren.activities.PaymentsActivity;

public final class PaymentsFirstFocusListener implements DialogInterface.OnClickListener {

    public final PaymentsActivity activity;

    public PaymentsFirstFocusListener(PaymentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.cheqCcNumberInput.requestFocus();
    }
}
