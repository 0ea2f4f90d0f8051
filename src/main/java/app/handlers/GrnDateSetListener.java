/*
 * Reacts to a date chosen for the goods-received list: it formats the date as yyyy-MM-dd in the
 * activity's date field, reloads the list for that date, and refreshes the adapter.
 */
package app.handlers;

import android.app.DatePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import com.lannoren.lannoren.activities.GrnActivity;

import java.util.Calendar;

public final class GrnDateSetListener implements DatePickerDialog.OnDateSetListener {

    public final GrnActivity activity;


    public GrnDateSetListener(GrnActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
        Calendar newDate = Calendar.getInstance();
        newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // DatePicker months are zero-based, like Calendar.MONTH, so monthOfYear is passed through
        // unchanged.
        newDate.set(Calendar.MONTH, monthOfYear);
        newDate.set(Calendar.YEAR, year);
        String dateSaved = DateFormat.format("yyyy-MM-dd", newDate).toString();
        activity.dateText.setText(dateSaved);
        // The trimmed text of the date field is passed for both date arguments, together with the
        // current cancelled-list flag.
        activity.loadGrns(1, activity.showCancelled, activity.dateText.getText().toString().trim(), activity.dateText.getText().toString().trim());
        activity.adapter.notifyDataSetChanged();
    }

}
