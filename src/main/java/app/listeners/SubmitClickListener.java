/*
 * Handles four submit-style buttons, with mode choosing both the activity that target is cast to
 * and the action taken. The sign-in and sign-up modes copy trimmed input from the activity's
 * widgets into its fields and validate them in a fixed order. Validation stops at the first
 * failure, showing an error toast and focusing the offending field; only when every check passes
 * does it show a non-cancelable progress dialog and start a background thread given the activity.
 * The print mode asks for confirmation only when the report has items. A mode that does not match
 * target's runtime type fails with ClassCastException.
 */
package app.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import app.handlers.ServerCheckRunnable;
import app.handlers.ServerConnectionChecker;
import app.ui.handlers.PhysicalStockNoOpListener;
import app.ui.handlers.PhysicalStockRetryListener;
import app.toast.ToastUtils;

/**
 * Mode-dispatched click listener for four buttons:
 *
 *  • mode 0 = ExpensesActivity: returns to DashboardActivity.
 *  • mode 1 = DownloadDataActivity sign-in: validates email and password, then signs in
 *             on a background thread.
 *  • mode 2 = SignUpActivity sign-up: validates email, passwords and terms agreement, then
 *             signs up on a background thread.
 *  • any other mode = ReportPhysicalStockActivity print: opens a confirm dialog when there are items.
 */
public final class SubmitClickListener implements View.OnClickListener {
    /** 0 = ExpensesActivity back, 1 = download sign-in, 2 = sign-up, any other value = print stock report. */
    public final int mode;

    public final Activity target;

    /**
     * Mode and target are fixed at construction, so each instance always takes the same branch.
     */
    public SubmitClickListener(Activity target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // error is set and read only in mode 1; mode 2 keeps its own loginError.
        boolean error;
        switch (mode) {
            // mode 0 = ExpensesActivity
            case 0:
                com.lannoren.lannoren.ExpensesActivity expensesActivity =
                        (com.lannoren.lannoren.ExpensesActivity) target;
                // Launching the dashboard activity
                Intent mainIntent = new Intent(expensesActivity.getApplicationContext(), com.lannoren.lannoren.activities.DashboardActivity.class);
                expensesActivity.startActivity(mainIntent);
                // The expenses screen is finished after the dashboard starts, so it is not kept
                // underneath.
                expensesActivity.finish();
                break;

            // mode 1 = DownloadDataActivity sign-in submit
            case 1:
                com.lannoren.lannoren.activities.DownloadDataActivity downloadActivity =
                        (com.lannoren.lannoren.activities.DownloadDataActivity) target;
                // hide keyboard
                downloadActivity.hideKeyboard();
                // get data and store it to a variable once we click login button
                downloadActivity.email = downloadActivity.txtDataDownloadEmail.getText().toString().trim().toLowerCase();
                // The email is trimmed and lowercased, while the password is only trimmed, so
                // surrounding spaces are dropped but the password's case is kept.
                downloadActivity.password = downloadActivity.txtDataDownloadPassword.getText().toString().trim();
                // false/true for pos system
                downloadActivity.isFullSync = downloadActivity.chkDownloadPOSSystemData.isChecked();
                error = false;

                // check email/password if they are empty
                if ("".equals(downloadActivity.email)) {
                    ToastUtils.error(downloadActivity, "Please enter email address", Toast.LENGTH_LONG, false).show();
                    downloadActivity.txtDataDownloadEmail.requestFocus();
                    error = true;
                } else if (!Patterns.EMAIL_ADDRESS.matcher(downloadActivity.email).matches()) {
                    ToastUtils.error(downloadActivity, "Email address not valid", Toast.LENGTH_LONG, false).show();
                    downloadActivity.txtDataDownloadEmail.requestFocus();
                    error = true;
                }

                // check password
                if (!error) {
                    // The password is checked only when the email passed, so each click shows at
                    // most one toast.
                    if ("".equals(downloadActivity.password)) {
                        ToastUtils.error(downloadActivity, "Please enter password", Toast.LENGTH_LONG, false).show();
                        downloadActivity.txtDataDownloadPassword.requestFocus();
                        error = true;
                    }
                }

                // when requirements are done - start sign-in
                if (!error) {
                    // open up a progress dialog
                    downloadActivity.dialog = new ProgressDialog(downloadActivity);
                    downloadActivity.dialog.setMessage("Signing in.. Please wait...");
                    downloadActivity.dialog.setIndeterminate(false);
                    downloadActivity.dialog.setCancelable(false);
                    downloadActivity.dialog.show();
                    // Both buttons, both fields and the checkbox are disabled so nothing can be
                    // resubmitted or edited while ServerCheckRunnable runs; this listener never
                    // re-enables them.
                    downloadActivity.btnSignUp.setEnabled(false);
                    downloadActivity.btnStartDownloadData.setEnabled(false);
                    downloadActivity.txtDataDownloadEmail.setEnabled(false);
                    downloadActivity.txtDataDownloadPassword.setEnabled(false);
                    downloadActivity.chkDownloadPOSSystemData.setEnabled(false);

                    // continue on a background thread
                    new Thread(new ServerCheckRunnable(downloadActivity)).start();
                }
                // On a failed check the branch ends with only the toast and the focus change.
                break;

            // mode 2 = SignUpActivity signup submit
            case 2:
                // validation result
                boolean loginError = false;

                // get instance
                com.lannoren.lannoren.activities.SignUpActivity signUpActivity = (com.lannoren.lannoren.activities.SignUpActivity) target;
                // hide keyboard
                signUpActivity.hideKeyboard();

                // get inputs
                signUpActivity.email = signUpActivity.emailInput.getText().toString().trim().toLowerCase();
                signUpActivity.password = signUpActivity.passwordInput.getText().toString().trim();
                // pendingToken holds the repeat-password entry, trimmed the same way as the
                // password.
                signUpActivity.pendingToken = signUpActivity.repeatPasswordInput.getText().toString().trim();
                signUpActivity.agreedToTerms = signUpActivity.agreeSwitch.isChecked();
                // verify email
                if ("".equals(signUpActivity.email)) {
                    ToastUtils.error(signUpActivity, "Please enter your email", Toast.LENGTH_LONG, false).show();
                    signUpActivity.emailInput.requestFocus();
                    loginError = true;
                } else if (!Patterns.EMAIL_ADDRESS.matcher(signUpActivity.email).matches()) {
                    ToastUtils.error(signUpActivity, "Email address not valid", Toast.LENGTH_LONG, false).show();
                    signUpActivity.emailInput.requestFocus();
                    loginError = true;
                }
                //check password
                if (!loginError) {
                    if ("".equals(signUpActivity.password)) {
                        ToastUtils.error(signUpActivity, "Please enter password", Toast.LENGTH_LONG, false).show();
                        signUpActivity.passwordInput.requestFocus();
                        loginError = true;
                    } else {
                        // Checks run in this order: password empty, repeat empty, mismatch,
                        // length, terms; each later check runs only when all earlier ones pass.
                        // Both empty-field messages have the same text, so the focused field is
                        // what tells them apart.
                        if ("".equals(signUpActivity.pendingToken)) {
                            ToastUtils.error(signUpActivity, "Please enter password", Toast.LENGTH_LONG, false).show();
                            signUpActivity.repeatPasswordInput.requestFocus();
                            loginError = true;
                        } else {
                            if (!signUpActivity.password.equals(signUpActivity.pendingToken)) {
                                ToastUtils.error(signUpActivity, "Passwords do not match", Toast.LENGTH_LONG, false).show();
                                signUpActivity.passwordInput.requestFocus();
                                loginError = true;
                            } else if (signUpActivity.password.trim().length() <= 5) {
                                ToastUtils.error(signUpActivity, "Password length should grater than 5 characters", Toast.LENGTH_LONG, false).show();
                                signUpActivity.passwordInput.requestFocus();
                                loginError = true;
                            } else if (!signUpActivity.agreedToTerms) {
                                // A missing terms agreement still moves focus to the password
                                // field, not to the switch.
                                ToastUtils.error(signUpActivity, "You should agreed to our Privacy Policy and Terms of Use", Toast.LENGTH_LONG, false).show();
                                signUpActivity.passwordInput.requestFocus();
                                loginError = true;
                            }
                        }
                    }
                }

                // when requirements are done - start sign-up
                if (!loginError) {
                    // open up a progress dialog
                    signUpActivity.progressDialog = new ProgressDialog(signUpActivity);
                    signUpActivity.progressDialog.setMessage("Signing up.. Please wait...");
                    signUpActivity.progressDialog.setIndeterminate(false);
                    signUpActivity.progressDialog.setCancelable(false);
                    // Unlike sign-in, no inputs are disabled here; only the progress dialog is
                    // shown before ServerConnectionChecker starts.
                    signUpActivity.progressDialog.show();
                    // continue on a background thread
                    new Thread(new ServerConnectionChecker(signUpActivity)).start();
                }
                break;

            // any other mode = ReportPhysicalStockActivity print
            default:
                // With an empty items list the click does nothing; otherwise a non-cancelable
                // confirmation dialog opens.
                if (((com.lannoren.lannoren.reports.ReportPhysicalStockActivity) target).items.size() > 0) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(target);
                    alertDialogBuilder.setTitle("Print");
                    alertDialogBuilder.setMessage("Do you really want to proceed ?");
                    alertDialogBuilder.setCancelable(false);
                    // Yes passes the report activity to PhysicalStockRetryListener, and No uses
                    // the shared PhysicalStockNoOpListener.instance.
                    alertDialogBuilder.setPositiveButton("Yes", new PhysicalStockRetryListener((com.lannoren.lannoren.reports.ReportPhysicalStockActivity) target));
                    alertDialogBuilder.setNegativeButton("No", PhysicalStockNoOpListener.instance);
                    alertDialogBuilder.show();
                }
                break;
        }
    }
}
