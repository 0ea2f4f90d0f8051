/*
 * Handles a swipe on the expense list. It flags the swiped expense's row in the expenses table,
 * removes it from the adapter, recomputes the day's total from the database and offers an undo
 * Snackbar. The undo action is a RemoveExpenseUndoListener given the company id, the expense and
 * its old position, and it reaches the activity through this callback.
 */
package app.listeners;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.ExpensesActivity;
import com.lannoren.lannoren.R;

import java.util.ArrayList;

import app.adapters.ExpenseList;
import app.data.AppDatabaseHelper;
import app.data.Expense;
import android.graphics.Color;

public final class ExpenseSwipeCallback extends SwipeToDeleteCallback {

    public final ExpensesActivity activity;

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        ExpenseList adapter = this.activity.expenseAdapter;
        Expense expense = adapter.items.get(position);
        // The company id comes from the last row returned for the session email; with no rows it
        // stays 0.
        Cursor cursor = this.activity.db.getCompanyId(this.activity.session.getEmail());
        int companyId = 0;

        while(cursor.moveToNext()) {
            companyId = cursor.getInt(0);
        }
        cursor.close();

        AppDatabaseHelper database = this.activity.db;
        Integer company = companyId;
        Integer expenseId = expense.id;
        SQLiteDatabase writableDatabase = database.getWritableDatabase();
        // Flag the expense as removed; only unsynced rows are affected
        ContentValues values = new ContentValues();
        values.put("FINACT", 1);
        writableDatabase.update("expenses", values, "MAS_EXPENSE_ID = ? AND COM_ID = ? AND SYNC = 0 ",
                new String[]{Integer.toString(expenseId), Integer.toString(company)});
        adapter.items.remove(position);
        adapter.notifyItemRemoved(position);
        // The total is summed from a fresh database query for the current expenseDate, not from
        // the adapter list; amounts 10.5 and 4.25 display as 14.75.
        double total = 0.0;
        ArrayList<Expense> expenses = database.getFilteredExpenses(company,
                this.activity.expenseDate, this.activity.expenseDate, "ALL", "ALL");

        for(int index = 0; index < expenses.size(); ++index) {
            total += expenses.get(index).amount;
        }

        this.activity.lblExpenseTotal.setText(String.format("%.2f", total));

        Snackbar snackbar = Snackbar.make(this.activity.findViewById(R.id.btnAddExpense), "Item was removed from the list.", Snackbar.LENGTH_LONG);
        // The position is captured now so undo can reinsert the expense where it was.
        snackbar.setAction("UNDO", new RemoveExpenseUndoListener(this, companyId, expense, position));
        snackbar.setActionTextColor(Color.YELLOW);
        snackbar.show();
    }

    public ExpenseSwipeCallback(ExpensesActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }
}
