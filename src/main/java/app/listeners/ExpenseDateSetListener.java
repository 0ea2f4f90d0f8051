/*
 * Applies a date picked in a DatePickerDialog to the expenses screen. It shows the date as
 * yyyy-MM-dd, stores it as the activity's expenseDate, reloads the expense list and tells the
 * adapter to redraw.
 */
package app.listeners;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import com.lannoren.lannoren.ExpensesActivity;

import java.util.Calendar;

public final class ExpenseDateSetListener implements DatePickerDialog.OnDateSetListener {

    public final ExpensesActivity activity;

    public ExpenseDateSetListener(ExpensesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // DatePicker months are zero-based like Calendar.MONTH, so month passes through unchanged.
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        String date = DateFormat.format("yyyy-MM-dd", calendar).toString();
        this.activity.lblExpoenseDate.setText(date);
        this.activity.expenseDate = date;
        this.activity.populateExpenses();
        this.activity.expenseAdapter.notifyDataSetChanged();
    }
}
