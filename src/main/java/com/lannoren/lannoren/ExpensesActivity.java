/*
 * Shows the expenses recorded on one date for the signed-in company, with their total, and offers
 * type suggestions, a date change, an add button and a swipe callback on the list. onCreate wires
 * the list, checks the session, takes the date from the "Date" extra or from today, and then fills
 * the suggestions and the list. populateExpenses and loadTypeSuggestions each get the company id
 * from the session email through db.getCompanyId. expenseData is shared with the adapter, so it is
 * cleared and refilled in place rather than replaced. Typing an expense type reloads the sub-type
 * suggestions shown in the second field.
 */
package com.lannoren.lannoren;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ExpenseList;
import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.data.Expense;
import app.listeners.AddExpenseClickListener;
import app.listeners.ExpenseSwipeCallback;
import app.listeners.ListDividerDecoration;
import app.listeners.SubmitClickListener;
import app.listeners.ReportNavClickListener;

import com.lannoren.lannoren.activities.DashboardActivity;
import com.lannoren.lannoren.activities.UserLoginActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ExpensesActivity extends AppCompatActivity {
    public CompanyPrefs session;
    public AppDatabaseHelper db;
    /**
     * Passed as the trailing int argument to several listener constructors and to getExpenseCodes
     * and getSubExpenseCodes; what it selects is decided by those callees.
     */
    public static final int DEFAULT_VALUE = 0;
    public AutoCompleteTextView txtExpenseType;
    public AutoCompleteTextView txtCheqCCNum;
    public RecyclerView recyclerView;
    public EditText txtExpenseRemarks;
    public TextView lblAmount;
    public TextView lblExpoenseDate;
    public TextView lblExpenseTotal;
    public Button btnChangeExpenseDate;
    public Button btnAddExpense;
    public Button btnAddExpenseCat1;

    /**
     * The same list instance is given to the adapter at construction, so populateExpenses must
     * mutate it rather than assign a new list, or the adapter would keep showing the old rows.
     */
    public final ArrayList<Expense> expenseData = new ArrayList<Expense>();
    public ExpenseList expenseAdapter;
    /**
     * Holds the day being shown in yyyy-MM-dd form, or the raw "Date" extra; populateExpenses uses
     * it as both the start and end of its filter, so it must be set before that call.
     */
    public String expenseDate = "";
    public String strExpenseType = "";
    public String strExpenseRemarks = "";
    public String strCheqCCNum = "";
    public Double expenseAmount = 0.0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_expenses);
        // Two toolbar ids are looked up: R.id.toolbar becomes the support action bar, while
        // my_toolbar is the one that gets the title, back icon and navigation listener.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);

        toolbar.setTitle("Expenses");
        toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);
        toolbar.setNavigationOnClickListener(new SubmitClickListener(this, DEFAULT_VALUE));

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // At this point db and session are not yet created and expenseData is empty, so the notify
        // below only shows an empty list.
        expenseAdapter = new ExpenseList(expenseData);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(expenseAdapter);
        expenseAdapter.notifyDataSetChanged();

        // The callback has empty handlers, so taps and long presses on rows have no effect through
        // this listener.
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getApplicationContext(), recyclerView, new EmptyItemListener()));
        recyclerView.addItemDecoration(new ListDividerDecoration(ContextCompat.getDrawable(getApplicationContext(), R.drawable.item_seperator)));

        db = new AppDatabaseHelper(this);

        session = new CompanyPrefs(getApplicationContext());

        // A mod user of 0 clears the session but keeps the company, then opens login.
        if ( session.getModUser() == 0) {
            session.clearKeepCompany();

            logoutUser();
            // Returning here skips all the view lookups below, so fields such as lblExpenseTotal
            // stay null for this instance.
            return;
        }

        lblExpoenseDate = (TextView) findViewById(R.id.lblExpenseDate);
        txtExpenseType=(AutoCompleteTextView)this.findViewById(R.id.txtExpenseType);
        txtCheqCCNum=(AutoCompleteTextView)this.findViewById(R.id.txtCheqCCNumber);
        txtExpenseRemarks=(EditText)this.findViewById(R.id.txtExpenseRemarks);
        lblAmount=(TextView)this.findViewById(R.id.txtAmount);
        lblExpenseTotal=(TextView)this.findViewById(R.id.lblExpenseTotal);
        btnChangeExpenseDate=(Button)this.findViewById(R.id.btnChangeExpenseDate);

        btnAddExpense = (Button) findViewById(R.id.btnAddExpense);
        btnAddExpenseCat1 = (Button) findViewById(R.id.btnAddExpenseCat1);
        // Today's date is the fallback; an extra, when present, replaces it as given, with no
        // format check, and becomes both the label text and the query date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String currentDateTimeString = sdf.format(new Date());
        // A date picked in ExpenseDatePickActivity comes back in the "Date" extra.
        if (getIntent().getStringExtra("Date") != null) {
            currentDateTimeString = getIntent().getStringExtra("Date");
        }
        expenseDate = currentDateTimeString;
        lblExpoenseDate.setText(currentDateTimeString);
        // Order matters: db and session are created above and expenseDate is set just before,
        // because populateExpenses filters on it.
        loadTypeSuggestions();
        populateExpenses();
        // populateExpenses changes expenseData without notifying the adapter, so the refresh is
        // triggered here.
        expenseAdapter.notifyDataSetChanged();

        btnChangeExpenseDate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The label's current text goes out as "Date" with "Dest" set to "2"; finish()
                // removes this instance, so a date comes back only through a new launch that reads
                // the extra in onCreate.
                Intent i=new Intent(getApplicationContext(),ExpenseDatePickActivity.class);
                i.putExtra("Date",lblExpoenseDate.getText().toString());
                i.putExtra("Dest","2");
                startActivity(i);
                finish();
            }
        });

        // A threshold of 1 makes suggestions drop down after a single typed character in either
        // field.
        txtExpenseType.setThreshold(1);
        txtCheqCCNum.setThreshold(1);

        txtExpenseType.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the type text is blank or only whitespace, the previous sub-type adapter is
                // left in place.
                if ( !"".equals(txtExpenseType.getText().toString().trim())) {
                    // The company id is looked up again on every text change; the loop keeps the
                    // last row's id, and an empty cursor leaves it at 0.
                    Cursor cursorCompany = db.getCompanyId(session.getEmail());
                    int companyId = 0;

                    while(cursorCompany.moveToNext()) {
                        companyId = cursorCompany.getInt(0);
                    }
                    cursorCompany.close();

                    // Sub-type codes are fetched for the trimmed type text and replace
                    // txtCheqCCNum's suggestion list.
                    ArrayList<String> subExpenseCodes = db.getSubExpenseCodes(companyId, txtExpenseType.getText().toString().trim(), DEFAULT_VALUE);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ExpensesActivity.this, android.R.layout.simple_list_item_1, subExpenseCodes);
                    adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                    txtCheqCCNum.setAdapter(adapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        btnAddExpense.setOnClickListener(new AddExpenseClickListener(this));

        btnAddExpenseCat1.setOnClickListener(new ReportNavClickListener(this, DEFAULT_VALUE));

        // The activity is passed to ExpenseSwipeCallback twice; the helper binds the callback to
        // this list.
        ExpenseSwipeCallback callback = new ExpenseSwipeCallback(this, this);
        new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
    }

    /**
     * Rebuilds expenseData from the database for the single day in expenseDate, with "ALL" for the
     * two remaining filters, and writes the sum of the amounts to lblExpenseTotal. It needs
     * session and lblExpenseTotal set, which happens only when onCreate passes the login check.
     */
    public void populateExpenses() {

        // db is recreated when null, but session has no such guard.
        if (db == null) {
            db = new AppDatabaseHelper(this);
        }

        // Clearing first keeps repeated calls from appending duplicate rows.
        expenseData.clear();

        Cursor cursorCompany = db.getCompanyId(session.getEmail());
        int companyId = 0;

        // Keeps the last row's id; if no row matches, companyId stays 0 and the filter runs with
        // company 0.
        while(cursorCompany.moveToNext()) {
            companyId = cursorCompany.getInt(0);
        }
        cursorCompany.close();

        ArrayList<Expense> expenses = db.getFilteredExpenses(companyId, expenseDate, expenseDate, "ALL", "ALL");
        Double totalExpense = 0.00;
        for ( int i = 0; i < expenses.size(); i++ ) {
            Expense e = expenses.get(i);
            // Each row is copied into a new Expense instead of adding the returned object.
            expenseData.add(new Expense(e.id, e.companyId, e.expenseDate, e.expenseType, e.subExpenseType, e.status, e.remarks, e.userName, e.amount));

            // Example: amounts of 12.5 and 7.25 give 19.75, shown as "19.75"; with no rows the
            // label reads "0.00". The format uses the default locale, so the decimal separator can
            // be a comma.
            totalExpense += e.amount;
        }

        lblExpenseTotal.setText(String.format("%.2f",totalExpense));
    }

    /**
     * Fills the expense type suggestions with the company's expense codes; it reads db and
     * session, so it must run after both are created.
     */
    public void loadTypeSuggestions() {
        Cursor cursorCompany = db.getCompanyId(session.getEmail());
        int companyId = 0;

        while(cursorCompany.moveToNext()) {
            companyId = cursorCompany.getInt(0);
        }
        cursorCompany.close();

        ArrayList<String> expenseCodes = db.getExpenseCodes(companyId, DEFAULT_VALUE);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ExpensesActivity.this,android.R.layout.simple_list_item_1,expenseCodes);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        txtExpenseType.setAdapter(adapter);
    }
    /**
     * Opens the login screen and finishes this one; onCreate calls it after clearing the session.
     */
    private void logoutUser() {
        Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Back always opens the dashboard and finishes this screen, without calling super.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(),DashboardActivity.class);

        startActivity(i);
        finish();
    }
}
