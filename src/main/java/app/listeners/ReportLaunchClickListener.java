/*
 * Handles clicks on four screens by action code: reloading item categories, opening a customer's
 * last invoices from billing, picking an image on the business profile screen, and renewing an
 * expired subscription with reward points. Each branch casts the held activity to its screen type
 * and either acts on that screen directly or opens another one.
 */
package app.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.lannoren.lannoren.ItemCategoryActivity;
import com.lannoren.lannoren.TransActivity;
import com.lannoren.lannoren.activities.BusinessProfile;
import com.lannoren.lannoren.activities.SubscriptionExpiredActivity;
import com.lannoren.lannoren.reports.ReportsCustomerLastInvoicesActivity;

import app.handlers.IgnoreClickListenerTwo;
import app.handlers.ModeNoOpClickListener;
import app.handlers.RenewOrReportsClickListener;

public final class ReportLaunchClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Must be the screen type the chosen branch casts to: ItemCategoryActivity, TransActivity,
     * BusinessProfile, or SubscriptionExpiredActivity for any other action.
     */
    public final Activity activity;

    public ReportLaunchClickListener(Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Declared before the switch and used only by case 1, where it stays empty unless a code
        // is found.
        String customerCode = "";
        switch (action) {
            case 0:
                ItemCategoryActivity itemCategoryActivity = (ItemCategoryActivity) activity;
                itemCategoryActivity.loadCategory1("");
                return;
            case 1:
                TransActivity transActivity = (TransActivity) activity;
                // When the customer field is disabled, the fixed code CASH is sent instead of
                // parsing the text.
                if (transActivity.customerCodeInput.isEnabled()) {
                    String customer = transActivity.customerCodeInput.getText().toString();
                    // The code is the text between the last '[' and the last ']', e.g. "Name
                    // [C001]" gives "C001". Without both brackets it stays empty. If the last ']'
                    // comes before the last '[', it also stays empty.
                    if (customer.length() > 0 && customer.contains("[") && customer.contains("]")
                            && customer.lastIndexOf("]") > customer.lastIndexOf("[")) {
                        customerCode = customer.substring(customer.lastIndexOf("[") + 1, customer.lastIndexOf("]"));
                    }
                } else {
                    customerCode = "CASH";
                }
                Intent intent = new Intent(transActivity.getApplicationContext(), ReportsCustomerLastInvoicesActivity.class);
                intent.putExtra("TRANS_TYPE", transActivity.transType);
                intent.putExtra("BACK_TO", "BILLING");
                intent.putExtra("CUS_CODE", customerCode);
                // CUS_NAME carries the whole field text, brackets included, while CUS_CODE carries
                // only the parsed part.
                intent.putExtra("CUS_NAME", transActivity.customerCodeInput.getText().toString());
                transActivity.startActivity(intent);
                transActivity.finish();
                return;
            case 2:
                BusinessProfile businessProfile = (BusinessProfile) activity;
                businessProfile.hideKeyboard();
                Intent imageIntent = new Intent();
                imageIntent.setType("image/*");
                imageIntent.setAction("android.intent.action.GET_CONTENT");
                // Same GET_CONTENT image request as the email screen uses. The result goes to the
                // launcher's registered callback.
                businessProfile.imagePickerLauncher.launch(imageIntent);
                return;
            default:
                SubscriptionExpiredActivity subscriptionActivity = (SubscriptionExpiredActivity) activity;
                AlertDialog.Builder builder;
                // Renewal needs at least one reward point. Yes then hands off to
                // RenewOrReportsClickListener with action 0. With zero or fewer points, only a
                // dialog with an ok button is shown.
                if (subscriptionActivity.rewardPoints > 0) {
                    builder = new AlertDialog.Builder(subscriptionActivity);
                    builder.setTitle("Renew Subscription");
                    builder.setMessage("One reward point will be used to renew subscription per one user session.\nAre you sure you want to continue ?");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Yes", new RenewOrReportsClickListener(subscriptionActivity, 0));
                    builder.setNegativeButton("No", ModeNoOpClickListener.expiredInstance);
                } else {
                    builder = new AlertDialog.Builder(subscriptionActivity)
                            .setTitle("Not enough reward points")
                            .setMessage("You don't have enough reward points to renew subscription")
                            .setCancelable(false)
                            .setPositiveButton("ok", new IgnoreClickListenerTwo());
                }
                builder.show();
                return;
        }
    }
}
