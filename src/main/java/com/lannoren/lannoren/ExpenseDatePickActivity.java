package com.lannoren.lannoren;

import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Date picker for the expense screen. Shows the date given in the "Date" extra (yyyy-MM-dd); OK
 * reopens ExpensesActivity with the picked date, Back reopens it unchanged. "Dest" "2" is the
 * only destination the callers send (the expense screen).
 */
public class ExpenseDatePickActivity extends AppCompatActivity {

    public DatePicker datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_date_pick);
        datePicker = findViewById(R.id.dpExpenseDate);
        String date = getIntent().getStringExtra("Date");
        if (date != null && date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            datePicker.updateDate(Integer.parseInt(date.substring(0, 4)),
                    Integer.parseInt(date.substring(5, 7)) - 1, Integer.parseInt(date.substring(8, 10)));
        }
        findViewById(R.id.btnExpenseDateOk).setOnClickListener(v -> back(String.format(Locale.US, "%04d-%02d-%02d",
                datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth())));
    }

    private void back(String date) {
        Intent intent = new Intent(getApplicationContext(), ExpensesActivity.class);
        if (date != null) {
            intent.putExtra("Date", date);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        back(null);
    }
}
