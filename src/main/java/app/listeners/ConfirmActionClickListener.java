package app.listeners;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lannoren.lannoren.activities.SendSMSServerCheck;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Mode-dispatched positive listener for two dialogs:
 *
 *  • mode 0 = SettingsActivity's "Confirm Data Clear!" Yes button: clears the shop data and logs out.
 *  • any other mode = SendSMSActivity's Yes button: shows a progress dialog and sends on a background thread.
 */
public final class ConfirmActionClickListener implements DialogInterface.OnClickListener {
    /** 0 = SettingsActivity clear, any other value = SendSMSActivity send. */
    public final int mode;

    public final AppCompatActivity target;

    public ConfirmActionClickListener(AppCompatActivity target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The target must be the activity for the mode, or the cast throws ClassCastException.
        switch (mode) {
            // mode 0 = SettingsActivity
            case 0:
                com.lannoren.lannoren.SettingsActivity settingsActivity =
                        (com.lannoren.lannoren.SettingsActivity) target;
                // on positive
                settingsActivity.database.deleteCompanyData(settingsActivity.shopId);
                // Shop data is cleared before logging out. Login then opens and this screen is
                // finished, so the cleared settings are not returned to.
                settingsActivity.session.clearKeepCompany();
                // Launching the login activity
                Intent intent = new Intent(settingsActivity.getApplicationContext(), com.lannoren.lannoren.activities.UserLoginActivity.class);
                settingsActivity.startActivity(intent);
                settingsActivity.finish();
                break;

            // any other mode = SendSMSActivity
            default:
                com.lannoren.lannoren.activities.SendSMSActivity smsActivity =
                        (com.lannoren.lannoren.activities.SendSMSActivity) target;
                // on yes
                smsActivity.progressDialog = new ProgressDialog(smsActivity);
                smsActivity.progressDialog.setTitle("Sending SMS");
                smsActivity.progressDialog.setMessage("Please wait...");
                smsActivity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Not cancelable, so the user cannot dismiss it while sending; it stays up until
                // dismissed in code.
                smsActivity.progressDialog.setCancelable(false);
                smsActivity.progressDialog.show();

                // Sending runs off the UI thread so the spinner keeps animating.
                new Thread(new SendSMSServerCheck(smsActivity)).start();
                break;
        }
    }
}
