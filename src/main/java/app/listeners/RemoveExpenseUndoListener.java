/*
 * Reverses an expense swipe from the undo Snackbar. It sets the expense's row flag back to 0, puts
 * the expense back in the adapter at its old index, scrolls to it and recomputes the day's total.
 * All its state comes from the constructor, captured by ExpenseSwipeCallback at swipe time, and it
 * reaches the activity through that callback.
 */
package app.listeners;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import java.util.ArrayList;

import app.adapters.ExpenseList;
import app.data.AppDatabaseHelper;
import app.data.Expense;

public final class RemoveExpenseUndoListener implements View.OnClickListener {

    public final ExpenseSwipeCallback swipeCallback;
    public final int companyId;
    public final Expense expense;
    public final int removedIndex;

    @Override
    public final void onClick(View view) {
        AppDatabaseHelper database = this.swipeCallback.activity.db;
        Integer company = this.companyId;
        Integer expenseId = this.expense.id;
        SQLiteDatabase writableDatabase = database.getWritableDatabase();
        // Restore the expense as active
        ContentValues values = new ContentValues();
        values.put("FINACT", 0);
        // This WHERE clause has no SYNC condition, so it matches the row by expense id and company
        // id alone.
        writableDatabase.update("expenses", values, "MAS_EXPENSE_ID = ? AND COM_ID = ? ",
                new String[]{Integer.toString(expenseId), Integer.toString(company)});
        ExpenseList adapter = this.swipeCallback.activity.expenseAdapter;
        // removedIndex must not exceed the current list size, or ArrayList.add throws
        // IndexOutOfBoundsException.
        adapter.items.add(this.removedIndex, this.expense);
        adapter.notifyItemInserted(this.removedIndex);
        this.swipeCallback.activity.recyclerView.scrollToPosition(this.removedIndex);
        ArrayList<Expense> expenses = database.getFilteredExpenses(company,
                this.swipeCallback.activity.expenseDate, this.swipeCallback.activity.expenseDate, "ALL", "ALL");
        double total = 0.0;

        for(int index = 0; index < expenses.size(); ++index) {
            total += expenses.get(index).amount;
        }

        this.swipeCallback.activity.lblExpenseTotal.setText(String.format("%.2f", total));
    }

    public RemoveExpenseUndoListener(ExpenseSwipeCallback swipeCallback, int companyId, Expense expense, int removedIndex) {
        this.swipeCallback = swipeCallback;
        this.companyId = companyId;
        this.expense = expense;
        this.removedIndex = removedIndex;
    }
}
