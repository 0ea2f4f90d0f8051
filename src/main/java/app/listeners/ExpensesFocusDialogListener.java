package app.listeners;

import android.content.DialogInterface;

import com.lannoren.lannoren.ExpensesActivity;

/**
 * Moves focus back to amountLabel when the dialog's button is pressed.
 */
public final class ExpensesFocusDialogListener implements DialogInterface.OnClickListener {
    public final ExpensesActivity activity;

    public ExpensesFocusDialogListener(ExpensesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.lblAmount.requestFocus();
    }
}
