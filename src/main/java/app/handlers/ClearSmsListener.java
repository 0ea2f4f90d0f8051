package app.handlers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lannoren.lannoren.DataSyncActivity;
import com.lannoren.lannoren.activities.ActivateAccount;
import com.lannoren.lannoren.activities.DashboardActivity;
import com.lannoren.lannoren.activities.SendSMSActivity;

/**
 * Click handler of three screens, chosen by mode: 1 is ActivateAccount's "Activate", 2 the
 * dashboard's "Data Sync" and any other value SendSMSActivity's "Clear". The activity must be of
 * the mode's type or the cast throws ClassCastException.
 */
public final class ClearSmsListener implements View.OnClickListener {

    public final Activity activity;
    public final int mode;

    public ClearSmsListener(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 1:
                ActivateAccount activate = (ActivateAccount) activity;
                activate.hideKeyboard();
                // activateAccount posts activationCode, so it is read from the field first.
                activate.activationCode = activate.codeField.getText().toString().trim();
                activate.showProgress("Please wait...");
                new Thread(new ActivateAccountServerRecheck(activate)).start();
                break;
            case 2:
                DashboardActivity dashboard = (DashboardActivity) activity;
                dashboard.startActivity(new Intent(dashboard.getApplicationContext(), DataSyncActivity.class));
                dashboard.finish();
                break;
            default:
                SendSMSActivity sms = (SendSMSActivity) activity;
                sms.messageInput.setText("");
                sms.messageInput.requestFocus();
                break;
        }
    }
}
