/*
 * Handles two buttons by action code. Code 0 asks for confirmation on the settings screen before
 * all records are cleared, and any other code opens the expenses for the dashboard's selected
 * business. host must be the matching activity subclass or the cast fails.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.lannoren.lannoren.SettingsActivity;
import com.lannoren.lannoren.activities.DashboardActivity;
import androidx.appcompat.app.AppCompatActivity;

public final class ConfirmClickListener implements View.OnClickListener {

    public final int action;
    public final AppCompatActivity host;

    public ConfirmClickListener(AppCompatActivity host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                SettingsActivity activity = (SettingsActivity) host;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Confirm Data Clear!");
                builder.setMessage("You are about to delete all records from database. Do you really want to proceed ?");
                builder.setCancelable(false);
                // Only Yes reaches ClearDataConfirmListener; No uses
                // ReportDialogListener.clearAction, whose onClick does nothing.
                builder.setPositiveButton("Yes", new ClearDataConfirmListener(activity, 0));
                builder.setNegativeButton("No", ReportDialogListener.clearAction);
                builder.show();
                break;
            default:
                final DashboardActivity activity1 = ((DashboardActivity) host);
                activity1.openExpenses(activity1.selectedBusinessId);
                break;
        }
    }
}
