/*
 * Reads the four inputs into the activity's fields and validates the type, then the amount. It
 * looks up the company id for the session's email and inserts the expense, with the current time
 * appended to the screen's date. The day's list is reloaded and the inputs cleared only after the
 * insert call. Focus then returns to the type field.
 */
package app.listeners;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;

import com.lannoren.lannoren.ExpensesActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * "Add" of ExpensesActivity: records the typed expense on the screen's date, flags the data for
 * syncing and reloads the day's list and total. A blank type or an amount that is not above zero
 * is refused with a message whose OK returns to that field.
 */
public final class AddExpenseClickListener implements View.OnClickListener {

    public final ExpensesActivity activity;

    public AddExpenseClickListener(ExpensesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.strExpenseType = activity.txtExpenseType.getText().toString().trim();
        activity.strCheqCCNum = activity.txtCheqCCNum.getText().toString().trim();
        activity.strExpenseRemarks = activity.txtExpenseRemarks.getText().toString().trim();
        double amount;
        try {
            // Text that is not a number, including an empty field, becomes 0.0 and is then refused
            // by the amount check below.
            amount = Double.parseDouble(activity.lblAmount.getText().toString().trim());
        } catch (NumberFormatException e) {
            amount = 0.0;
        }

        if ("".equals(activity.strExpenseType)) {
            new AlertDialog.Builder(activity).setTitle("Message").setMessage("Please enter expense type")
                    .setCancelable(false).setPositiveButton("ok", new ExpenseCancelListener(activity)).show();
            return;
        }
        if (amount <= 0.0) {
            new AlertDialog.Builder(activity).setTitle("Message").setMessage("Please enter amount")
                    .setCancelable(false).setPositiveButton("ok", new ExpensesFocusDialogListener(activity)).show();
            return;
        }
        activity.expenseAmount = amount;

        int companyId = 0;
        Cursor cursorCompany = activity.db.getCompanyId(activity.session.getEmail());
        // The last row wins; with no row companyId stays 0 and the expense is saved under company
        // 0.
        while (cursorCompany.moveToNext()) {
            companyId = cursorCompany.getInt(0);
        }
        cursorCompany.close();

        // Only the time comes from the clock; the stored value is expenseDate followed by the
        // time, e.g. " 14:05:09".
        String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        activity.db.insertExpense(companyId, activity.expenseDate + " " + time, activity.strExpenseType,
                activity.strCheqCCNum, activity.strExpenseRemarks, amount, activity.session.getModUser());
        // Setting the flag to "1" marks the data for the automatic sync.
        activity.db.saveSetting(companyId, "data_auto_sync_flag", "1");

        activity.populateExpenses();
        // Runs after populateExpenses so the adapter redraws with the reloaded rows.
        activity.expenseAdapter.notifyDataSetChanged();
        activity.txtExpenseType.setText("");
        activity.txtCheqCCNum.setText("");
        activity.txtExpenseRemarks.setText("");
        activity.lblAmount.setText("");
        activity.txtExpenseType.requestFocus();
    }
}
