/*
 * Runs one action per click, chosen by the mode given at construction, after casting the host to
 * the activity that mode expects; a host of another type makes the cast throw ClassCastException.
 * The three navigation modes start the dashboard and then finish the host. The two confirm
 * branches hand Yes to ResetOrRefreshDialogListener with a sub-mode, 0 for the password reset and
 * 1 for printing, and No to one of the shared ResetOrReportsDialogListener instances.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.lannoren.lannoren.TransActivity;
import com.lannoren.lannoren.activities.BusinessProfile;
import com.lannoren.lannoren.activities.DashboardActivity;
import com.lannoren.lannoren.activities.ResetPasswordStep1;
import com.lannoren.lannoren.activities.SubscriptionExpiredActivity;
import com.lannoren.lannoren.reports.ReportsBillingPaymentsDetailsActivity;

import app.handlers.ResetOrRefreshDialogListener;
import app.handlers.ResetOrReportsDialogListener;
import androidx.appcompat.app.AppCompatActivity;
import app.toast.ToastUtils;

/**
 * Modes 0, 1 and 3 go back to the dashboard, mode 2 validates the e-mail
 * address and asks to confirm the password reset, any other mode asks to
 * confirm printing the payments details report.
 */
public final class ActionClickListener2 implements View.OnClickListener {

    /**
     * Fixed per instance; values 0 to 3 pick their own branch, and every other value, negative
     * ones included, falls to the payments report branch.
     */
    public final int mode;
    /**
     * Must be an instance of the activity class that the branch for mode casts it to.
     */
    public final AppCompatActivity host;

    public ActionClickListener2(AppCompatActivity host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                TransActivity transActivity = (TransActivity) this.host;
                transActivity.startActivity(new Intent(transActivity.getApplicationContext(), DashboardActivity.class));
                // Finishing after starting the dashboard removes this screen, so Back from the
                // dashboard does not return to it.
                transActivity.finish();
                break;

            case 1:
                BusinessProfile settingsBusinessProfileActivity = (BusinessProfile) this.host;
                settingsBusinessProfileActivity.startActivity(new Intent(settingsBusinessProfileActivity.getApplicationContext(), DashboardActivity.class));
                settingsBusinessProfileActivity.finish();
                break;

            case 2:
                ResetPasswordStep1 resetPasswordStep1 = (ResetPasswordStep1) this.host;
                resetPasswordStep1.hideKeyboard();
                resetPasswordStep1.email = resetPasswordStep1.emailField.getText().toString().trim().toLowerCase();
                // Stays 1 only when both checks pass; either failure sets 0, shows a long toast
                // and puts focus back on the field, so no dialog opens.
                int chk = 1;
                // The empty case is tested first so it gets its own message rather than the "not
                // valid" one from the pattern check.
                if ("".equals(resetPasswordStep1.email)) {
                    chk = 0;
                    ToastUtils.error(resetPasswordStep1, "Please enter email address", Toast.LENGTH_LONG, false).show();
                    resetPasswordStep1.emailField.requestFocus();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(resetPasswordStep1.email).matches()) {
                    chk = 0;
                    ToastUtils.error(resetPasswordStep1, "Email address not valid", Toast.LENGTH_LONG, false).show();
                    resetPasswordStep1.emailField.requestFocus();
                }
                if (chk != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(resetPasswordStep1);
                    builder.setTitle("Reset Password");
                    builder.setMessage("Are you sure you want to reset password ?");
                    // Not cancelable, so Back or a touch outside cannot close it; only Yes or No
                    // can.
                    builder.setCancelable(false);
                    builder.setPositiveButton("Yes", new ResetOrRefreshDialogListener(resetPasswordStep1, 0));
                    builder.setNegativeButton("No", ResetOrReportsDialogListener.resetInstance);
                    builder.show();
                }
                break;

            case 3:
                SubscriptionExpiredActivity subscriptionExpiredActivity = (SubscriptionExpiredActivity) this.host;
                subscriptionExpiredActivity.startActivity(new Intent(subscriptionExpiredActivity.getApplicationContext(), DashboardActivity.class));
                subscriptionExpiredActivity.finish();
                break;

            default:
                ReportsBillingPaymentsDetailsActivity paymentsDetailsActivity = (ReportsBillingPaymentsDetailsActivity) this.host;
                // With an empty payment list the click does nothing.
                if (paymentsDetailsActivity.paymentList.size() > 0) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(paymentsDetailsActivity);
                    alertBuilder.setTitle("Print");
                    alertBuilder.setMessage("Do you really want to proceed ?");
                    alertBuilder.setCancelable(false);
                    alertBuilder.setPositiveButton("Yes", new ResetOrRefreshDialogListener(paymentsDetailsActivity, 1));
                    alertBuilder.setNegativeButton("No", ResetOrReportsDialogListener.reportsInstance);
                    alertBuilder.show();
                }
                break;
        }

    }
}
