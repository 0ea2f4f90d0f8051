package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Mode-dispatched positive listener for two dialogs:
 *
 *  • mode 0 = SettingsActivity: opens a second dialog asking to confirm the data clear.
 *  • any other mode = ReportBillingItemSummaryActivity: prints the summary.
 */
public final class ClearDataConfirmListener implements DialogInterface.OnClickListener {
    /** 0 = SettingsActivity clear, any other value = ReportBillingItemSummaryActivity print. */
    public final int mode;

    public final AppCompatActivity target;

    public ClearDataConfirmListener(AppCompatActivity target, int mode) {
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
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(settingsActivity);
                alertDialogBuilder.setTitle("Confirm Data Clear!");
                alertDialogBuilder.setMessage("Are you sure, This action can't undone once started ?");
                // Back and outside touches cannot dismiss it, so the user must answer Yes or No.
                alertDialogBuilder.setCancelable(false);
                // Only this second Yes clears the data, through ConfirmActionClickListener mode 0,
                // which also logs out.
                alertDialogBuilder.setPositiveButton("Yes", new ConfirmActionClickListener(settingsActivity, 0));
                alertDialogBuilder.setNegativeButton("No", SettingsDialogListener.clearAction);
                alertDialogBuilder.show();
                break;

            // any other mode = ReportBillingItemSummaryActivity
            default:
                com.lannoren.lannoren.reports.ReportBillingItemSummaryActivity reportActivity =
                        (com.lannoren.lannoren.reports.ReportBillingItemSummaryActivity) target;
                reportActivity.printSummary();
                break;
        }
    }
}
