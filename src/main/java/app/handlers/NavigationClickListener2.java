/*
 * One view click listener serves three screens, chosen by the type passed in with the target
 * activity. Type 0 sends the dashboard to SubscriptionExpiredActivity. Type 1 sends
 * RenewSubscriptionActivity to either subscription management or data sync. Any other type checks
 * the SMS form on SendSMSActivity and asks for confirmation before sending. In each branch the
 * target is cast to the activity that branch expects, so pairing a type with the wrong activity
 * throws ClassCastException on click.
 */
package app.handlers;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import app.listeners.ConfirmActionClickListener;
import app.listeners.SettingsDialogListener;
import com.lannoren.lannoren.DataSyncActivity;
import com.lannoren.lannoren.activities.DashboardActivity;
import com.lannoren.lannoren.activities.RenewSubscriptionActivity;
import com.lannoren.lannoren.activities.SendSMSActivity;
import com.lannoren.lannoren.activities.SubscriptionExpiredActivity;
import androidx.appcompat.app.AppCompatActivity;

public final class NavigationClickListener2 implements View.OnClickListener {

    /**
     * Selects the branch in onClick: 0 for the dashboard, 1 for renewal, and any other value for
     * sending SMS.
     */
    public final int type;
    public final AppCompatActivity target;

    public NavigationClickListener2(final AppCompatActivity target, final int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onClick(final View view) {
        switch (type) {
            case 0: {
            final DashboardActivity dashboard2 = (DashboardActivity) target;
            // Go to manage subscription
            final Intent i2 = new Intent(dashboard2.getApplicationContext(), SubscriptionExpiredActivity.class);
            dashboard2.startActivity(i2);
            // Finishing the dashboard takes it off the back stack once the subscription screen
            // opens.
            dashboard2.finish();
                break;
            }
            case 1:
            final RenewSubscriptionActivity renewSubscription = (RenewSubscriptionActivity) target;
            // Launch manage subscription if payment type is a license renewal.
            // Launch data sync if coming back from data sync.
            if ("license_renewal".equals(renewSubscription.typeOfPayment)) {
                final Intent i = new Intent(renewSubscription.getApplicationContext(), SubscriptionExpiredActivity.class);
                renewSubscription.startActivity(i);
            } else if ("data_sync".equals(renewSubscription.getIntent().getStringExtra("back_to"))) {
                final Intent i = new Intent(renewSubscription.getApplicationContext(), DataSyncActivity.class);
                renewSubscription.startActivity(i);
            } else {
                // The fallback opens the same screen as a license renewal, so only a return from
                // data sync leads elsewhere.
                final Intent i = new Intent(renewSubscription.getApplicationContext(), SubscriptionExpiredActivity.class);
                renewSubscription.startActivity(i);
            }
            // Runs after every branch above, so the renewal screen always closes.
            renewSubscription.finish();
                break;
            default:
            final SendSMSActivity sms = (SendSMSActivity) target;
            // Trimming makes input that is only whitespace count as empty in the checks below;
            // both trimmed values are stored on the activity.
            sms.smsMessage = sms.messageInput.getText().toString().trim();
            sms.recipientNumber = sms.receiverInput.getText().toString().trim();

            boolean submit = true;
            // The default focus target, replaced by whichever check fails.
            View invalidField = sms.messageInput;

            // Checks run in order (sender, then number, then message) and stop at the first
            // failure, so only one problem is reported per tap. The spinner gets focus but, unlike
            // the text fields, no error text.
            if (sms.senderIdSpinner.getSelectedItem().toString().equals("Please Select")) {
                submit = false;
                invalidField = sms.senderIdSpinner;
            } else if ("".equals(sms.recipientNumber)) {
                sms.receiverInput.setError("Receiving number cannot be empty");
                invalidField = sms.receiverInput;
                submit = false;
            } else if ("".equals(sms.smsMessage)) {
                sms.messageInput.setError("Message cannot be empty");
                invalidField = sms.messageInput;
                submit = false;
            }
            // Send sms
            if (!submit) {
                invalidField.requestFocus();
            } else {
                // The dialog cannot be cancelled, so the user must answer Yes, which goes to
                // ConfirmActionClickListener with action 1, or No, which goes to
                // SettingsDialogListener.sendSmsAction.
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        sms);
                // Set title
                builder.setTitle("Sending SMS");
                // Set dialog message
                builder.setMessage("You are about to send SMS. Do you really want to proceed ?");
                // set cancelable to false
                builder.setCancelable(false);
                // Setup the positive button
                builder.setPositiveButton("Yes", new ConfirmActionClickListener(sms, 1));
                // Setup the negative button
                builder.setNegativeButton("No", SettingsDialogListener.sendSmsAction);
                builder.show();
            }
                break;
        }
    }
}
