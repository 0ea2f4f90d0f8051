/*
 * Dialog button handler for the expenses screen that moves input focus back to the expense type
 * field when clicked, whichever button fired it.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lannoren.lannoren.ExpensesActivity;

public final class ExpenseCancelListener implements DialogInterface.OnClickListener {

    public final ExpensesActivity activity;

    public ExpenseCancelListener(ExpensesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.txtExpenseType.requestFocus();
    }
}
