/*
 * Receives the date chosen in a picker dialog and formats it as year-month-day text. It shows that
 * text in the payments screen's date field and keeps the same string on the activity.
 */
package app.handlers;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import com.lannoren.lannoren.activities.PaymentsActivity;

import java.util.Calendar;

public final class PaymentDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final PaymentsActivity activity;
    public PaymentDateSetListener(PaymentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Starts from the current time so only the date fields change. monthOfYear is zero-based,
        // like Calendar.MONTH, so it is passed through unchanged.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.YEAR, year);
        String date = DateFormat.format("yyyy-MM-dd", c).toString();
        activity.paymentDateText.setText(date);
        // store local variable
        activity.currentDate = date;
    }
}
