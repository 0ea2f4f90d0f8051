/*
 * Shows expenses filtered by a date range, a category and a subcategory, with a running total, and
 * can print the same filter as a receipt. Any change to a date or a spinner calls updateTotal,
 * which reloads the expenses list from the database and rewrites the total; the caller then calls
 * notifyDataSetChanged. The date fields, spinner selections and the shared calendar are the state
 * that every reload and the printout read. printReport needs the Bluetooth permission: without it,
 * it asks with request code 1, and onRequestPermissionsResult calls it again once that request is
 * granted. It then picks a 2-inch or 3-inch layout from a stored setting and hands one PrintJob to
 * a PrintTask.
 */
package com.lannoren.lannoren.reports;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import com.lannoren.lannoren.R;
import com.lannoren.lannoren.RecyclerItemTouchListener;
import com.lannoren.lannoren.ReportsActivity;
import com.lannoren.lannoren.activities.UserLoginActivity;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.adapters.ExpenseList;
import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.data.Expense;
import app.listeners.ActionClickListener6;
import app.listeners.ListDividerDecoration;
import app.listeners.NavigationClickListener4;

import app.printing.PrintJob;
import app.printing.PrintTask;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

public class ReportsExpensesActivity extends AppCompatActivity {

    public CompanyPrefs sessionManager;
    public AppDatabaseHelper dbHelper;

    public ExpenseList adapter;
    /**
     * The adapter keeps this list; updateTotal clears and refills it in place so the adapter's
     * reference stays valid.
     */
    public final ArrayList<Expense> expenses = new ArrayList<>();

    public EditText dateFrom, dateTo;
    public Spinner categorySpinner, subCategorySpinner;
    public Button printButton;
    public TextView totalText;

    public static final int DEFAULT_INDEX = 0;
    /**
     * Both date pickers write into this one calendar, so either dialog opens on whichever date was
     * picked last.
     */
    public final Calendar calendar = Calendar.getInstance();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        sessionManager = new CompanyPrefs(getApplicationContext());
        // A user id of 0 clears the session but keeps the company, then opens login.
        if (sessionManager.getModUser()==0){
            sessionManager.clearKeepCompany();
            Intent i = new Intent(getApplicationContext(), UserLoginActivity.class);
            startActivity(i);
            finish();
            // Returning stops the layout and database setup from running after finish.
            return;
        }
        //DB
        dbHelper = new AppDatabaseHelper(this);
        setContentView(R.layout.activity_reports_expenses);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //App Base setup
        Toolbar mToolbar = findViewById(R.id.my_toolbar);
        mToolbar.setTitle("Expenses");
        mToolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);
        mToolbar.setNavigationOnClickListener(new NavigationClickListener4(this,2));

        dateFrom = findViewById(R.id.txtExpDateFrom);
        dateTo = findViewById(R.id.txtExpDateTo);
        categorySpinner = findViewById(R.id.spnExpenseCategory);
        subCategorySpinner = findViewById(R.id.spnExpenseReportSubCategory);
        totalText = findViewById(R.id.txtExpensesReportTotal);
        printButton = findViewById(R.id.btnPrintExpensesReport);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        adapter = new ExpenseList(expenses);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        //get company id
        Cursor cursor = dbHelper.getCompanyId(sessionManager.getEmail());
        Integer companyId = 0;
        while (cursor.moveToNext()) {companyId = cursor.getInt(0);}
        cursor.close();

        // Both ends of the range start at today in the same yyyy-MM-dd text form that the pickers
        // write and that the filter query receives.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        dateFrom.setText(currentDate);
        dateTo.setText(currentDate);

        Cursor cursor2 = dbHelper.getCompanyId(sessionManager.getEmail());
        Integer companyId1 = 0;
        while (cursor2.moveToNext()) {companyId1 = cursor2.getInt(0);}
        cursor2.close();

        // Categories are loaded with flag 1, and the spinner starts on the entry named "ALL".
        ArrayList<String> categories = dbHelper.getExpenseCodes(companyId1, 1);
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setSelection(categoryAdapter.getPosition("ALL"));

        // The subcategory spinner has no adapter yet, so its selection is null here and
        // updateTotal filters with "ALL" for it.
        updateTotal();
        adapter.notifyDataSetChanged();

        // EmptyItemListener makes taps and long presses on rows do nothing.
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getApplicationContext(), recyclerView, new EmptyItemListener()));
        Drawable dividerDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.item_seperator);
        recyclerView.addItemDecoration(new ListDividerDecoration(dividerDrawable));

        // Stores the picked From date and keeps the range ordered: if From now lies after To, To
        // is set to the same day, so picking a From two days past To gives a one-day range.
        DatePickerDialog.OnDateSetListener fromDate = (view, year, monthOfYear, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Locale.US keeps the digits plain, so the text written here parses back with the same
            // format just below.
            SimpleDateFormat dtFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            dateFrom.setText(dtFmt.format(calendar.getTime()));

            try {
                Date fromD = dtFmt.parse(dateFrom.getText().toString().trim());
                Date toD = dtFmt.parse(dateTo.getText().toString().trim());
                // The difference is in milliseconds; only its sign is used.
                long diff  = toD.getTime() - fromD.getTime();

                if (diff < 0){
                    dateTo.setText(dateFrom.getText().toString().trim());
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            updateTotal();
            adapter.notifyDataSetChanged();
        };

        // Mirror of fromDate: a To date earlier than From pulls From down to the same day.
        DatePickerDialog.OnDateSetListener toDate = (view, year, monthOfYear, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            SimpleDateFormat dtFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            dateTo.setText(dtFmt.format(calendar.getTime()));

            try {
                Date fromD = dtFmt.parse(dateFrom.getText().toString().trim());
                Date toD = dtFmt.parse(dateTo.getText().toString().trim());
                long diff  = toD.getTime() - fromD.getTime();

                if (diff < 0){
                    dateFrom.setText(dateTo.getText().toString().trim());
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            updateTotal();
            adapter.notifyDataSetChanged();
        };

        // The dialog opens on the calendar's current date, which is today until either picker has
        // been used.
        dateFrom.setOnClickListener((View.OnClickListener) v -> new DatePickerDialog(ReportsExpensesActivity.this, fromDate,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH) ).show());

        dateTo.setOnClickListener((View.OnClickListener) v -> new DatePickerDialog(ReportsExpensesActivity.this, toDate,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH) ).show());

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.w("DDD",Integer.toString(position));
                // Spinners report -1 when nothing is selected; that case is skipped.
                if (position != -1) {
                    String mCategory = categorySpinner.getSelectedItem().toString();

                    Cursor cursor2 = dbHelper.getCompanyId(sessionManager.getEmail());
                    Integer companyId1 = 0;
                    while (cursor2.moveToNext()) {companyId1 = cursor2.getInt(0);}
                    cursor2.close();

                    // Subcategories come from the chosen category name, again with flag 1.
                    ArrayList<String> subCategories = dbHelper.getSubExpenseCodes(companyId1, mCategory, 1);
                    ArrayAdapter<String> subCategoryAdapter = new ArrayAdapter<String>(ReportsExpensesActivity.this, android.R.layout.simple_list_item_1, subCategories);
                    subCategoryAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                    subCategorySpinner.setAdapter(subCategoryAdapter);
                    subCategorySpinner.setSelection(subCategoryAdapter.getPosition("ALL"));

                    updateTotal();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        subCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A subcategory change only reloads the list; the category and dates stay as they
                // are.
                if (position != -1) {
                    updateTotal();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        printButton.setOnClickListener(new ActionClickListener6(this,2));

    }

    @Override
    public final void onBackPressed() {
        // Back always returns to ReportsActivity and finishes, whatever screen opened this one.
        Intent i = new Intent(getApplicationContext(), ReportsActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Reads the four filters from the views, queries getFilteredExpenses, copies each result into
     * expenses and sums the amounts; for example, amounts 12.5 and 7.25 show "Total: 19.75". It
     * does not refresh the adapter, so every caller follows it with notifyDataSetChanged.
     */
    public final void updateTotal(){

        String sDateFrom = dateFrom.getText().toString();
        String sDateTo = dateTo.getText().toString();
        String sCategory = categorySpinner.getSelectedItem().toString();
        // A null subcategory selection, as on first load, is filtered as "ALL".
        String sSubCategory = (subCategorySpinner.getSelectedItem()!=null) ? subCategorySpinner.getSelectedItem().toString() : "ALL" ;

        double sTotal = 0;

        dbHelper = new AppDatabaseHelper(ReportsExpensesActivity.this);
        // Clearing first drops the rows of the previous filter; when the query returns nothing,
        // the list ends up empty and the total shows 0.00.
        expenses.clear();
        Cursor cursor1 = dbHelper.getCompanyId(sessionManager.getEmail());
        Integer companyId1 = 0;
        while (cursor1.moveToNext()) {companyId1 = cursor1.getInt(0);}
        cursor1.close();

        ArrayList<Expense> tmpList = dbHelper.getFilteredExpenses(companyId1, sDateFrom, sDateTo, sCategory, sSubCategory);

        for (int u = 0; u < tmpList.size(); u++) {
            expenses.add(new Expense(tmpList.get(u).id, tmpList.get(u).companyId, tmpList.get(u).expenseDate, tmpList.get(u).expenseType, tmpList.get(u).subExpenseType, tmpList.get(u).status, tmpList.get(u).remarks, tmpList.get(u).userName, tmpList.get(u).amount));

            sTotal += tmpList.get(u).amount;
        }

        // String.format uses the default locale here, so the decimal separator follows the device
        // settings.
        totalText.setText("Total: " + String.format("%.2f", sTotal));

    }

    /**
     * Builds the receipt text from a fresh query with the current filters and sends it as one
     * print job; the list on screen is not touched.
     */
    public final void printReport() {
        // Without the permission nothing is printed on this call; the request uses code 1, which
        // onRequestPermissionsResult checks before calling this method again.
        if (ContextCompat.checkSelfPermission(ReportsExpensesActivity.this, Manifest.permission.BLUETOOTH)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ReportsExpensesActivity.this, new String[]{Manifest.permission.BLUETOOTH}, 1);
        } else {

            PrintTask printTask = new PrintTask(ReportsExpensesActivity.this);

            SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            //get company id, paper size
            Cursor cursor = dbHelper.getCompanyId(sessionManager.getEmail());
            Integer companyId = 0;
            while (cursor.moveToNext()) {companyId = cursor.getInt(0);}
            cursor.close();

            // The last row of the setting wins; an empty result falls back to "2 Inch" below.
            Cursor paperSizeCursor = dbHelper.getSettingValue1(companyId, "settings_printer_paper_size");
            String paperSize = "";
            while (paperSizeCursor.moveToNext()) {
                paperSize = paperSizeCursor.getString(0);
            }
            paperSizeCursor.close();

            Cursor cursor3 = dbHelper.getUserName(sessionManager.getModUser());
            String userName = "";
            while (cursor3.moveToNext()) {userName = cursor3.getString(0);}
            cursor3.close();

            if ("".equals(paperSize)) {
                paperSize = "2 Inch";
            }

            float printerWidthMM;
            int charsPerLine;

            // Only the exact text "3 Inch" selects 70 mm and 47 characters per line; every other
            // value, unknown ones included, gets 48 mm and 32.
            if("3 Inch".equals(paperSize)){
                printerWidthMM = 70;
                charsPerLine = 47;
            }else{
                printerWidthMM = 48;
                charsPerLine = 32;
            }

            // The job is created before its text exists; textToPrint is set on it after the chosen
            // layout has been built.
            PrintJob job = new PrintJob(null, 203, printerWidthMM, charsPerLine);

            String textToPrint = "";

            double totalProTotal = 0;

            //3 inch
            if("3 Inch".equals(paperSize)){

                String sDateFrom = dateFrom.getText().toString();
                String sDateTo = dateTo.getText().toString();
                String sCategory = categorySpinner.getSelectedItem().toString();
                // With no subcategory selected, the filter and the printed Sub Category line both
                // get an empty string.
                String sSubCategory = (subCategorySpinner.getSelectedItem()!=null) ? subCategorySpinner.getSelectedItem().toString() : "" ;

                dbHelper = new AppDatabaseHelper(ReportsExpensesActivity.this);
                // The printed rows come from tmpList; the list on screen stays as it is.

                ArrayList<Expense> tmpList = dbHelper.getFilteredExpenses(companyId, sDateFrom, sDateTo, sCategory, sSubCategory);

                for (int u = 0; u < tmpList.size(); u++) {
                    // Each expense becomes one line of category, subcategory and amount with two
                    // decimals, and its amount is added to the printed total.
                    textToPrint += "[L]" + tmpList.get(u).expenseType + "[R]" + tmpList.get(u).subExpenseType + "[R]" + String.format("%.2f", tmpList.get(u).amount) + "\n";

                    totalProTotal += tmpList.get(u).amount;
                }

                //header
                String header = "";
                // The header holds the company name in a bold tall font, then the word Expenses
                // and the user name found from the session user id.
                header += ("[L]\n" +
                        "[C]<b><font size='tall'>" + sessionManager.getCompany() + "</font></b>\n" +
                        "[C]Expenses " + userName + "\n");

                header += "[C]------------------------------------------------\n";
                // The header repeats the filters as shown in the views, so the printout states the
                // range and categories it covers.
                header += "[L]Date From[L]"+dateFrom.getText().toString()+"\n[L]Date To[L]"+dateTo.getText().toString()+"\n";
                header += "[L]Category[L]"+categorySpinner.getSelectedItem().toString()+"\n[L]Sub Category[L]"+sSubCategory+"\n";

                //Cols
                String Cols = "[C]================================================\n";
                Cols += "[L]Category[L]Sub Category[R]AMOUNT\n";
                Cols += "[C]================================================\n";

                //Footer
                String footer = "";
                footer += "[C]------------------------------------------------\n";
                // The footer gives the summed amount with two decimals, followed by the print time
                // in yyyy-MM-dd HH:mm:ss.
                footer += "[R]TOTAL AMOUNT :[R]"+String.format("%.2f", totalProTotal)+"\n[C]------------------------------------------------\n[C]";
                footer += mdformat.format(new Date());
                footer += "\n[C]Software by: www.receiptsuite.example";

                //final format
                textToPrint = header+Cols+textToPrint+footer;
            }else {
                //2 inch

                String sDateFrom = dateFrom.getText().toString();
                String sDateTo = dateTo.getText().toString();
                String sCategory = categorySpinner.getSelectedItem().toString();
                String sSubCategory = (subCategorySpinner.getSelectedItem()!=null) ? subCategorySpinner.getSelectedItem().toString() : "" ;

                dbHelper = new AppDatabaseHelper(ReportsExpensesActivity.this);

                // The 2-inch branch runs the same query and builds the same sections; only its
                // rule lines are shorter.
                ArrayList<Expense> tmpList = dbHelper.getFilteredExpenses(companyId, sDateFrom, sDateTo, sCategory, sSubCategory);

                for (int u = 0; u < tmpList.size(); u++) {
                    textToPrint += "[L]" + tmpList.get(u).expenseType + "[R]" + tmpList.get(u).subExpenseType + "[R]" + String.format("%.2f", tmpList.get(u).amount) + "\n";

                    totalProTotal += tmpList.get(u).amount;

                }
                //header
                String header = "";
                header += ("[L]\n" +
                        "[C]<b><font size='tall'>" + sessionManager.getCompany() + "</font></b>\n" +
                        "[C]Expenses " + userName + "\n");

                header += "[C]--------------------------------\n";
                header += "[L]Date From[L]"+dateFrom.getText().toString()+"\n[L]Date To[L]"+dateTo.getText().toString()+"\n";
                header += "[L]Category[L]"+categorySpinner.getSelectedItem().toString()+"\n[L]Sub Category[L]"+sSubCategory+"\n";

                //Cols
                String Cols = "[C]================================\n";
                Cols += "[L]Category[L]Sub Category[R]AMOUNT\n";
                Cols += "[C]================================\n";

                //Footer
                String footer = "";
                footer += "[C]--------------------------------\n";
                footer += "[R]TOTAL AMOUNT :[R]"+String.format("%.2f", totalProTotal)+"\n[C]--------------------------------\n[C]";
                footer += mdformat.format(new Date());
                footer += "\n[C]Software by: www.receiptsuite.example";

                //final format
                textToPrint = header+Cols+textToPrint+footer;
            }

            job.textToPrint = textToPrint;

            PrintJob[] jobs = new PrintJob[1];
            // The task receives the job inside a one-element array.
            jobs[0] = job;
            printTask.execute(jobs);

        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 with its first result granted starts printing; a denial or an empty
        // result does nothing.
        if ((requestCode == 1) && (grantResults.length > 0)
                && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            printReport();
        }

    }

}
