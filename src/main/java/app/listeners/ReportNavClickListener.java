/*
 * Navigation click listener whose mode picks both the activity type that target is cast to and the
 * screen that opens next. Each branch starts the new activity from the target's application
 * context and then finishes the target, so the screen being left is removed rather than kept
 * underneath. A mode that does not match the runtime type of target fails with ClassCastException
 * at the cast.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Mode-dispatched click listener for three navigation buttons:
 *
 *  • mode 0 = ExpensesActivity (→ CodesActivity for expense type)
 *  • mode 1 = ResetPasswordStep1 (→ DownloadDataActivity)
 *  • any other mode = ReportsBillingPaymentsDetailsActivity (→ ReportsActivity)
 */
public final class ReportNavClickListener implements View.OnClickListener {
    /** 0 = ExpensesActivity, 1 = ResetPasswordStep1, any other value = ReportsBillingPaymentsDetailsActivity. */
    public final int mode;

    public final AppCompatActivity target;

    /**
     * Mode and target are fixed at construction, so a given instance always takes the same branch.
     */
    public ReportNavClickListener(AppCompatActivity target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // Any mode other than 0 or 1, negatives included, takes the default branch.
        switch (mode) {
            // mode 0 = ExpensesActivity
            case 0:
                com.lannoren.lannoren.ExpensesActivity expensesActivity =
                        (com.lannoren.lannoren.ExpensesActivity) target;
                // Launching the codes activity
                Intent expIntent = new Intent(expensesActivity.getApplicationContext(), com.lannoren.lannoren.activities.CodesActivity.class);
                // Passes "EXPENSES" and "Expenses" to CodesActivity as string extras keyed type
                // and backTo.
                expIntent.putExtra("type", "EXPENSES");
                expIntent.putExtra("backTo", "Expenses");
                expensesActivity.startActivity(expIntent);
                expensesActivity.finish();
                break;

            // mode 1 = ResetPasswordStep1
            case 1:
                com.lannoren.lannoren.activities.ResetPasswordStep1 step1 =
                        (com.lannoren.lannoren.activities.ResetPasswordStep1) target;
                // No extras are passed here, unlike the sign-up path, which sets ADD_BUSINESS when
                // it opens the same DownloadDataActivity.
                step1.startActivity(new Intent(step1.getApplicationContext(), com.lannoren.lannoren.activities.DownloadDataActivity.class));
                step1.finish();
                break;

            // any other mode = ReportsBillingPaymentsDetailsActivity
            default:
                com.lannoren.lannoren.reports.ReportsBillingPaymentsDetailsActivity reportsPaymentsActivity =
                        (com.lannoren.lannoren.reports.ReportsBillingPaymentsDetailsActivity) target;
                // Launching the reports activity
                Intent mainIntent = new Intent(reportsPaymentsActivity.getApplicationContext(), com.lannoren.lannoren.ReportsActivity.class);
                reportsPaymentsActivity.startActivity(mainIntent);
                reportsPaymentsActivity.finish();
                break;
        }
    }
}
