package app.listeners;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;

import java.util.Calendar;

/**
 * Mode-dispatched click listener for three buttons:
 *
 *  • mode 0 = ExpensesActivity: opens a DatePickerDialog set to today.
 *  • mode 1 = DownloadDataActivity: navigates to SignUpActivity.
 *  • any other mode = SignUpActivity: hides the keyboard and navigates to DownloadDataActivity
 *             with ADD_BUSINESS=1.
 */
public final class NavigateOnClickListener implements View.OnClickListener {
    /** 0 = ExpensesActivity date picker, 1 = DownloadDataActivity, any other value = SignUpActivity. */
    public final int mode;

    public final Activity target;

    public NavigateOnClickListener(Activity target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // The target must be the activity for the mode, or the cast throws ClassCastException.
        switch (mode) {
            // mode 0 = ExpensesActivity date picker
            case 0:
                com.lannoren.lannoren.ExpensesActivity expensesActivity =
                        (com.lannoren.lannoren.ExpensesActivity) target;
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, the same convention DatePickerDialog uses, so it
                // is passed unchanged.
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        expensesActivity,
                        new ExpenseDateSetListener(expensesActivity), year, month, day);
                datePickerDialog.show();
                break;

            // mode 1 = DownloadDataActivity sign-up link
            case 1:
                com.lannoren.lannoren.activities.DownloadDataActivity downloadActivity =
                        (com.lannoren.lannoren.activities.DownloadDataActivity) target;
                // Launching the sign-up activity
                Intent downloadIntent = new Intent(downloadActivity.getApplicationContext(), com.lannoren.lannoren.activities.SignUpActivity.class);
                downloadActivity.startActivity(downloadIntent);
                downloadActivity.finish();
                break;

            // any other mode = SignUpActivity
            default:
                com.lannoren.lannoren.activities.SignUpActivity signUpActivity =
                        (com.lannoren.lannoren.activities.SignUpActivity) target;
                signUpActivity.hideKeyboard();
                Intent signUpIntent = new Intent(signUpActivity.getApplicationContext(), com.lannoren.lannoren.activities.DownloadDataActivity.class);
                // ADD_BUSINESS is sent as the string "1", not an int, so it must be read as a
                // string extra.
                signUpIntent.putExtra("ADD_BUSINESS", "1");
                signUpActivity.startActivity(signUpIntent);
                // Finishing keeps sign-up and download screens from stacking when the user
                // switches between them.
                signUpActivity.finish();
                break;
        }
    }
}
