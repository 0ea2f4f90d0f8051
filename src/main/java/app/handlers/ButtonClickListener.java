/*
 * Shared click handler for buttons on several screens. The mode given at construction picks the
 * action and also the activity type the host is cast to. Mode 0 confirms before resending an
 * activation code, mode 1 goes from the dashboard to reports, and mode 2 validates and records a
 * payment. Any other mode confirms before printing the billing item summary. Mode 2 checks the
 * pay-term field and then the amount, resolves ids from the local database, inserts the payment,
 * updates the invoice's paid amount and resets the form.
 */
package app.handlers;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import app.listeners.ClearDataConfirmListener;
import app.listeners.ReportDialogListener;
import com.lannoren.lannoren.ReportsActivity;
import com.lannoren.lannoren.activities.ActivateAccount;
import com.lannoren.lannoren.activities.DashboardActivity;
import com.lannoren.lannoren.activities.PaymentsActivity;
import com.lannoren.lannoren.reports.ReportBillingItemSummaryActivity;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ButtonClickListener implements View.OnClickListener {

    /**
     * Must be the activity type the chosen mode casts to (ActivateAccount, DashboardActivity,
     * PaymentsActivity or ReportBillingItemSummaryActivity), otherwise onClick throws
     * ClassCastException.
     */
    public final AppCompatActivity host;
    /**
     * Fixed at construction; 0, 1 and 2 select the first three cases, and any other value falls to
     * the billing summary print.
     */
    public final int mode;

    public ButtonClickListener(final AppCompatActivity host, final int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void onClick(final View v) {
        switch (this.mode) {
            case 0:
                final ActivateAccount activateAccount = (ActivateAccount) this.host;
                activateAccount.hideKeyboard();
                final AlertDialog.Builder builder1 = new AlertDialog.Builder(activateAccount);
                builder1.setTitle("Resend Activation Code");
                builder1.setMessage("Are you sure you want to resend activation code?");
                // Not cancelable, so the dialog closes only through Yes or No, and only Yes
                // carries a listener tied to this activity.
                builder1.setCancelable(false);
                builder1.setPositiveButton("Yes", new ActivateAccountClickListener(activateAccount));
                builder1.setNegativeButton("No", ActivateAccountDismissListener.INSTANCE);
                builder1.show();
                break;

            case 1:
                final DashboardActivity dashboardActivity = (DashboardActivity) this.host;
                final Intent intent = new Intent(dashboardActivity.getApplicationContext(), ReportsActivity.class);
                dashboardActivity.startActivity(intent);
                // Finishing the dashboard takes it off the back stack, so Back from reports does
                // not return to it.
                dashboardActivity.finish();
                break;

            case 2:
                final PaymentsActivity paymentsActivity = (PaymentsActivity) this.host;
                // set to 1 only while every check has passed
                int cont = 0;
                // Each pay term checks its own required field in turn. The first empty one raises
                // an alert and leaves cont at 0, so nothing is saved on this click.
                if (paymentsActivity.payTermSpinner.getSelectedItem().toString().equals("CHEQUE")) {
                    if (paymentsActivity.cheqCcNumberInput.getText().toString().equals("")) {
                        new AlertDialog.Builder(paymentsActivity).setTitle("Message")
                                .setMessage("Please enter cheque number")
                                .setCancelable(false)
                                .setPositiveButton("ok", new PaymentsFirstFocusListener(paymentsActivity)).show();
                    } else if (paymentsActivity.chequeDateInput.getText().toString().equals("")) {
                        new AlertDialog.Builder(paymentsActivity).setTitle("Message")
                                .setMessage("Please enter cheque date")
                                .setCancelable(false)
                                .setPositiveButton("ok", new PaymentsSecondFocusListener(paymentsActivity)).show();
                    } else {
                        cont = 1;
                    }
                } else if (paymentsActivity.payTermSpinner.getSelectedItem().toString().equals("BANK DEPOSIT")) {
                    // Compares the selected entry's text with the empty string, so a blank entry
                    // counts as no bank account chosen.
                    if (paymentsActivity.bankAccountSpinner.getSelectedItem().toString().equals("")) {
                        new AlertDialog.Builder(paymentsActivity).setTitle("Message")
                                .setMessage("Please select bank account")
                                .setCancelable(false)
                                .setPositiveButton("ok", new PaymentsThirdFocusListener(paymentsActivity)).show();
                    } else {
                        cont = 1;
                    }
                } else if (paymentsActivity.payTermSpinner.getSelectedItem().toString().equals("CREDIT CARD")) {
                    if (paymentsActivity.refNumberInput.getText().toString().equals("")) {
                        new AlertDialog.Builder(paymentsActivity).setTitle("Message")
                                .setMessage("Please enter credit card number")
                                .setCancelable(false)
                                .setPositiveButton("ok", new PaymentsFocusDialogListener(paymentsActivity)).show();
                    } else {
                        cont = 1;
                    }
                } else {
                    // Any other pay term has no extra required field and goes straight to the
                    // amount checks.
                    cont = 1;
                }

                if (cont == 1) {
                    // Amount checks run in this order: empty, then zero or below, then above the
                    // balance. Each failure shows one alert and resets cont to 0.
                    if (paymentsActivity.amountInput.getText().toString().equals("")) {
                        new AlertDialog.Builder(paymentsActivity).setTitle("Message").setMessage("Please enter amount").setCancelable(false).setPositiveButton("ok", new PaymentsFocusListener(paymentsActivity)).show();
                        cont = 0;
                    } else {
                        // Text that is not a number makes Double.parseDouble throw
                        // NumberFormatException, which this method does not catch.
                        if (Double.parseDouble(paymentsActivity.amountInput.getText().toString().trim()) <= 0) {
                            new AlertDialog.Builder(paymentsActivity).setTitle("Message").setMessage("Please enter amount").setCancelable(false).setPositiveButton("ok", new PaymentsFocusListener2(paymentsActivity)).show();
                            cont = 0;
                        } else {
                            // Both values are trimmed and parsed. An amount of 150.00 against a
                            // balance of 100.00 is rejected, while 100.00 passes because an equal
                            // amount is allowed.
                            if (Double.parseDouble(paymentsActivity.amountInput.getText().toString().trim()) > Double.parseDouble(paymentsActivity.balanceText.getText().toString().trim())) {
                                new AlertDialog.Builder(paymentsActivity).setTitle("Message").setMessage("Paid amount should less or equal to balance amount").setCancelable(false).setPositiveButton("ok", new PaymentsFocusListener3(paymentsActivity)).show();
                                cont = 0;
                            }
                        }
                    }
                }

                if (cont == 1) {
                    // The loop keeps the last row returned, so payTermId stays 0 when the pay term
                    // name has no matching code.
                    final Cursor c2 = paymentsActivity.database.getCodeIdByTypeAndCode1(paymentsActivity.companyId, "PAY TERM", paymentsActivity.payTermSpinner.getSelectedItem().toString());
                    int payTermId = 0;
                    while (c2.moveToNext()) {
                        payTermId = c2.getInt(0);
                    }
                    c2.close();
                    // The paying user follows the same pattern: the last matching row wins, and 0
                    // means none was found.
                    Cursor c3 = paymentsActivity.database.getUserIdByMasterUser(paymentsActivity.userSession.getModUser());
                    int payByRegId = 0;
                    while (c3.moveToNext()) {
                        payByRegId = c3.getInt(0);
                    }
                    int bankRegId = 0;
                    // Only bank deposits look up a bank register id. c3 is closed first because
                    // the variable is reused for this query, which matches the spinner text as
                    // REG_CODE within the current company.
                    if (paymentsActivity.payTermSpinner.getSelectedItem().toString().equals("BANK DEPOSIT")) {
                        c3.close();
                        c3 = paymentsActivity.database.getReadableDatabase().rawQuery("select REG_ID from register where REG_TYPE = 9 and REG_CODE = ? AND COM_ID = ? ", new String[]{paymentsActivity.bankAccountSpinner.getSelectedItem().toString(), Integer.toString(paymentsActivity.companyId)});
                        while (c3.moveToNext()) {
                            bankRegId = c3.getInt(0);
                        }
                    }
                    // Closes whichever cursor c3 holds now: the user lookup for other terms, or
                    // the bank lookup for deposits.
                    c3.close();
                    String chequeCreditCardNo = "";
                    // One value serves both cases: the cheque number for cheques, and the
                    // reference number input for every other pay term.
                    if (paymentsActivity.payTermSpinner.getSelectedItem().toString().equals("CHEQUE")) {
                        chequeCreditCardNo = paymentsActivity.cheqCcNumberInput.getText().toString();
                    } else {
                        chequeCreditCardNo = paymentsActivity.refNumberInput.getText().toString();
                    }
                    final SimpleDateFormat df2 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    final String pTime = df2.format(new Date());
                    // The timestamp is the activity's currentDate, a space, then the clock time as
                    // HH:mm:ss. TRANS_ID comes from the launching intent as a string and is parsed
                    // to int.
                    paymentsActivity.database.insertPayment(paymentsActivity.companyId, Integer.parseInt(paymentsActivity.getIntent().getStringExtra("TRANS_ID")), payByRegId, paymentsActivity.creditInvoice, paymentsActivity.currentDate + " " + pTime, Double.parseDouble(paymentsActivity.amountInput.getText().toString()), payTermId, chequeCreditCardNo, paymentsActivity.chequeDateInput.getText().toString(), bankRegId, paymentsActivity.longitude, paymentsActivity.latitude, 0, 0);
                    // Called before paymentTotalText is read below, so the paid amount is computed
                    // from the refreshed totals.
                    paymentsActivity.refreshPaymentTotals();
                    Double paidAmount = 0.0;
                    // For a credit invoice with a non-zero INV_PAYMENT extra, that amount is
                    // subtracted: a total of 500 with INV_PAYMENT 200 gives 300. Otherwise the
                    // full total is used.
                    if (paymentsActivity.creditInvoice == 1) {
                        if (Double.parseDouble(paymentsActivity.getIntent().getStringExtra("INV_PAYMENT")) != 0.0) {
                            paidAmount = Double.parseDouble(paymentsActivity.paymentTotalText.getText().toString()) - Double.parseDouble(paymentsActivity.getIntent().getStringExtra("INV_PAYMENT"));
                        } else {
                            paidAmount = Double.parseDouble(paymentsActivity.paymentTotalText.getText().toString());
                        }
                    } else {
                        paidAmount = Double.parseDouble(paymentsActivity.paymentTotalText.getText().toString());
                    }
                    paymentsActivity.database.updateInvoicePayment(paymentsActivity.companyId, Integer.parseInt(paymentsActivity.getIntent().getStringExtra("TRANS_ID")), paidAmount, paymentsActivity.creditInvoice);

                    //insert data auto sync flag
                    paymentsActivity.database.saveSetting(paymentsActivity.companyId, "data_auto_sync_flag", "1");
                    // After saving, the inputs are cleared, the amount is reset to 0.00 and focus
                    // returns to the pay term spinner for the next payment. Totals are refreshed
                    // again after the reset.
                    paymentsActivity.adapter.notifyDataSetChanged();
                    paymentsActivity.cheqCcNumberInput.setText("");
                    paymentsActivity.refNumberInput.setText("");
                    paymentsActivity.chequeDateInput.setText("");
                    paymentsActivity.amountInput.setText("0.00");
                    paymentsActivity.payTermSpinner.requestFocus();
                    paymentsActivity.refreshPaymentTotals();
                }
                break;
            default:
                final ReportBillingItemSummaryActivity activity4 = (ReportBillingItemSummaryActivity) this.host;
                // An empty item list makes the click do nothing; otherwise Yes hands off to
                // ClearDataConfirmListener with mode 1.
                if (activity4.itemList.size() > 0) {
                    final AlertDialog.Builder builder2 = new AlertDialog.Builder(activity4);
                    builder2.setTitle("Print");
                    builder2.setMessage("Do you really want to proceed ?");
                    builder2.setCancelable(false);
                    builder2.setPositiveButton("Yes", new ClearDataConfirmListener(activity4, 1));
                    builder2.setNegativeButton("No", ReportDialogListener.reportAction);
                    builder2.show();
                }
        }
    }
}
