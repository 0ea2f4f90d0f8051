/*
 * Dispatches clicks for four screens by action code: leaving item categories, opening the billing
 * item summary report, saving the business profile, and renewing an expired subscription. Each
 * branch casts the held activity to its own screen type. The report branch is gated by a stored
 * setting, and the profile branch validates the form before asking for confirmation. The other
 * branches start the next screen and finish the current one.
 */
package app.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Toast;

import com.lannoren.lannoren.ItemCategoryActivity;
import com.lannoren.lannoren.ReportsActivity;
import com.lannoren.lannoren.TransActivity;
import com.lannoren.lannoren.activities.BusinessProfile;
import com.lannoren.lannoren.activities.DashboardActivity;
import com.lannoren.lannoren.activities.RenewSubscriptionActivity;
import com.lannoren.lannoren.activities.SubscriptionExpiredActivity;
import com.lannoren.lannoren.reports.ReportBillingItemSummaryActivity;


import java.util.Objects;
import app.toast.ToastUtils;

public final class MultiScreenClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Must be the screen type the selected branch casts to, or a ClassCastException is thrown.
     */
    public final Activity activity;

    public MultiScreenClickListener(Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                ItemCategoryActivity itemCategoryActivity = (ItemCategoryActivity) activity;
                // loadMethod 0 returns to the reports list, and any other value returns to the
                // dashboard.
                Intent intent = itemCategoryActivity.loadMethod == 0
                        ? new Intent(itemCategoryActivity.getApplicationContext(), ReportsActivity.class)
                        : new Intent(itemCategoryActivity.getApplicationContext(), DashboardActivity.class);
                itemCategoryActivity.startActivity(intent);
                itemCategoryActivity.finish();
                return;
            case 1:
                TransActivity transActivity = (TransActivity) activity;
                int isDisabled = 0;
                // The setting is looked up by the user id. The last row wins, and a missing row
                // leaves 0, which allows the report.
                Cursor cursor = transActivity.dbHelper.getSettingValue1(transActivity.userId, "settings_disable_billing_item_summary_report");
                while (cursor.moveToNext()) {
                    isDisabled = cursor.getInt(0);
                }
                cursor.close();
                if (isDisabled == 0) {
                    Intent reportIntent = new Intent(transActivity.getApplicationContext(), ReportBillingItemSummaryActivity.class);
                    // TRANS_TYPE is sent as a String and SYNC_BILLS as an int 0, so readers must
                    // use the matching getter types.
                    reportIntent.putExtra("CANCELLED_BILLS", transActivity.showCancelledBills);
                    reportIntent.putExtra("SYNC_BILLS", 0);
                    reportIntent.putExtra("TRANS_TYPE", Integer.toString(transActivity.transType));
                    reportIntent.putExtra("BACK_TO", "BILLING");
                    transActivity.startActivity(reportIntent);
                    transActivity.finish();
                    return;
                }
                // A nonzero setting keeps the user on the billing screen.
                transActivity.showNotAuthorizedDialog();
                return;
            case 2:
                BusinessProfile businessProfile = (BusinessProfile) activity;
                businessProfile.hideKeyboard();
                // Every field is trimmed and copied into the activity before validation, so the
                // activity holds the edited values even when the check fails.
                businessProfile.businessName = businessProfile.nameInput.getText().toString().trim();
                businessProfile.businessAddress = businessProfile.addressInput.getText().toString().trim();
                businessProfile.country = businessProfile.countrySpinner.getSelectedItem().toString();
                businessProfile.hotline = businessProfile.hotlineInput.getText().toString().trim();
                businessProfile.landPhone = businessProfile.landPhoneInput.getText().toString().trim();
                businessProfile.mobile = businessProfile.mobileInput.getText().toString().trim();
                businessProfile.website = businessProfile.websiteInput.getText().toString().trim();
                businessProfile.contactEmail = businessProfile.emailInput.getText().toString().trim();
                // Only the first missing field is reported, in the order name, address, mobile.
                // For example, a blank name and a blank mobile show only the name message.
                boolean isValid = true;
                String errorMessage = "";
                if ("".equals(businessProfile.businessName)) {
                    errorMessage = "Please enter business name";
                    isValid = false;
                } else if ("".equals(businessProfile.businessAddress)) {
                    errorMessage = "Please enter business address";
                    isValid = false;
                } else if ("".equals(businessProfile.mobile)) {
                    errorMessage = "Please enter mobile number";
                    isValid = false;
                }
                if (!isValid) {
                    ToastUtils.error(businessProfile, errorMessage, Toast.LENGTH_LONG, false).show();
                    // Focus is chosen by comparing the message text, so any change to these
                    // messages must be made in both places.
                    if ("Please enter business name".equals(errorMessage)) {
                        businessProfile.nameInput.requestFocus();
                    } else if ("Please enter business address".equals(errorMessage)) {
                        businessProfile.addressInput.requestFocus();
                    } else if ("Please enter mobile number".equals(errorMessage)) {
                        businessProfile.mobileInput.requestFocus();
                    }
                }
                if (isValid) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(businessProfile);
                    builder.setTitle("Update Business Profile");
                    builder.setMessage("Are you sure you want to update business profile ?");
                    builder.setCancelable(false);
                    // Yes hands off to ConfirmClickListener2 with action 1. The dialog cannot be
                    // cancelled with back or an outside touch.
                    builder.setPositiveButton("Yes", new ConfirmClickListener2(businessProfile, 1));
                    builder.setNegativeButton("No", DialogChoiceListener.businessProfileClick);
                    builder.show();
                    return;
                }
                return;
            default:
                // Any action other than 0, 1 or 2 lands here.
                SubscriptionExpiredActivity activityExpired = (SubscriptionExpiredActivity) activity;
                int requestCode = SubscriptionExpiredActivity.REQUEST_CODE;
                Objects.requireNonNull(activityExpired);
                Intent paymentIntent = new Intent(activityExpired.getApplicationContext(), RenewSubscriptionActivity.class);
                paymentIntent.putExtra("type_of_payment", "license_renewal");
                paymentIntent.putExtra("back_to", "subscription_expired");
                activityExpired.startActivity(paymentIntent);
                activityExpired.finish();
                return;
        }
    }
}
