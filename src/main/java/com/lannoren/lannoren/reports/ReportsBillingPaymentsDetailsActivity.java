/*
 * Shows the payments collected for a company over a date range, filtered by trade route, bill type
 * and pay term, with their total, and prints them as a receipt in detail or summary form. onCreate
 * checks for a signed-in user, fills the three filter spinners from database lookups and wires
 * each filter control so that a change calls refreshTotals and then notifies the list adapter.
 * refreshTotals rebuilds paymentList from two queryPayments calls and writes the total label,
 * while printCollection runs the same queries again itself to build the print text. Printing needs
 * the Bluetooth permission; when it is missing, printCollection asks for it with request code 1,
 * and onRequestPermissionsResult calls printCollection again once it is granted. The shared
 * calendar seeds both date pickers, and paymentTotals is set back to zero at the start of each
 * print.
 */
package com.lannoren.lannoren.reports;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannoren.lannoren.R;
import com.lannoren.lannoren.RecyclerItemTouchListener;
import com.lannoren.lannoren.ReportsActivity;
import com.lannoren.lannoren.activities.UserLoginActivity;

import app.adapters.BillListAdapter;
import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.data.CompanyProfile;
import app.data.PaymentRecord;
import app.listeners.ActionClickListener2;
import app.listeners.ListDividerDecoration;
import app.listeners.MoneyMath;
import app.listeners.ReportNavClickListener;
import app.printing.PrintJob;
import app.printing.PrintTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The activity passes itself to ReportNavClickListener and ActionClickListener2, and its view and
 * data fields are public.
 */
public class ReportsBillingPaymentsDetailsActivity extends AppCompatActivity {

    /**
     * Supplies the signed-in user id from getModUser, the email used to look up the company id,
     * and the company name printed in the receipt header.
     */
    public CompanyPrefs globalVariable;
    /**
     * Reassigned to a new AppDatabaseHelper on every refreshTotals call and on every print, so it
     * always holds the most recently created helper.
     */
    public AppDatabaseHelper db;
    /**
     * Set once in onCreate from the last row of the company lookup and read only by the trade
     * route listener; refreshTotals and printCollection look the id up again into locals of the
     * same name.
     */
    public int companyId = 0;

    public static final int DEFAULT_INDEX = 0;

    /**
     * Holds the start date as yyyy-MM-dd text, and refreshTotals and printCollection pass that
     * text unchanged to queryPayments; the date listeners keep it no later than dateToInput.
     */
    public EditText dateFromInput;
    public EditText dateToInput;
    /**
     * Shows "Trade Route", followed by the selected route's second code when the database has one.
     */
    public TextView tradeRouteLabel;
    public Spinner tradeRouteSpinner;
    public Spinner billTypeSpinner;
    public Spinner payTermSpinner;
    public TextView totalLabel;
    /**
     * Chooses the print layout: when checked, printCollection prints totals per pay term plus a
     * credit total; when unchecked, it prints one line per payment.
     */
    public Switch summarizeSwitch;
    /**
     * Maps a pay term to a running amount and is used only by the summary print. The summary adds
     * to the existing value, and a payment method that is not yet a key starts from zero.
     */
    public HashMap paymentTotals = new HashMap();

    /**
     * Shared by both date pickers. It starts at today, and each pick overwrites it, so either
     * dialog opens on the last date chosen in either picker rather than on its own field's text.
     */
    public final Calendar calendar = Calendar.getInstance();
    public BillListAdapter paymentsAdapter;
    /**
     * refreshTotals clears and refills this same list instead of replacing it, and every caller of
     * refreshTotals then calls notifyDataSetChanged on the adapter built over it.
     */
    public final ArrayList paymentList = new ArrayList<>();



    /**
     * The steps must run in order: the session check comes first, setContentView comes before any
     * findViewById, and each spinner gets its adapter and selection before the first
     * refreshTotals, because refreshTotals calls toString on each spinner's selected item.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The date fields are EditTexts that open pickers on click, so the soft keyboard is kept
        // hidden when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        globalVariable = new CompanyPrefs(getApplicationContext());
        // A user id of 0 means no one is signed in. The company is kept, the login screen is
        // started, and the return stops the rest of onCreate from running on an activity that is
        // finishing.
        if (globalVariable.getModUser() == 0) {
            //no user signed in, back to login
            globalVariable.clearKeepCompany();
            startActivity(new Intent(getApplicationContext(), UserLoginActivity.class));
            finish();
            return;
        }

        db = new AppDatabaseHelper(this);

        setContentView(R.layout.activity_reports_payments);

        //build toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The title and back icon are set on my_toolbar. Its navigation clicks go to
        // ReportNavClickListener, not to onBackPressed.
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle("Collection Details");
        toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);


        dateFromInput = (EditText) findViewById(R.id.dtpPDDateFrom);
        dateToInput = (EditText) findViewById(R.id.dtpPDDateTo);
        tradeRouteLabel = (TextView) findViewById(R.id.lblPDTradeRoute);
        tradeRouteSpinner = (Spinner) findViewById(R.id.spnPDTradeRoute);
        billTypeSpinner = (Spinner) findViewById(R.id.spnPDBillType);
        payTermSpinner = (Spinner) findViewById(R.id.spnPDPayTerm);
        totalLabel = (TextView) findViewById(R.id.lblPDTotal);
        summarizeSwitch = (Switch) findViewById(R.id.swSummarizePrintToPaymentMethod);

        Button printHistoryButton = (Button) findViewById(R.id.btnPDPrint);

        SimpleDateFormat dateFormatLocale = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String lsCurrentDate = dateFormatLocale.format(calendar.getTime());

        // Both fields start on today's date, so the first list covers a single day.
        dateFromInput.setText(lsCurrentDate);
        dateToInput.setText(lsCurrentDate);


        // The list uses a vertical LinearLayoutManager with default item animations over
        // paymentList.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rwPDPayments);
        paymentsAdapter = new BillListAdapter(paymentList);
        RecyclerView.LayoutManager recyclerLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(recyclerLayoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setAdapter(paymentsAdapter);

        toolbar.setNavigationOnClickListener(new ReportNavClickListener(this, 2));

        //company id used by the trade route listener
        Cursor lcGetCompanyId = db.getCompanyId(globalVariable.getEmail());
        while (lcGetCompanyId.moveToNext()) {
            companyId = lcGetCompanyId.getInt(0);
        } lcGetCompanyId.close();

        //filter bill types
        Cursor billTypeCursor = db.getCompanyId(globalVariable.getEmail());
        int billTypeCompanyId = 0;
        while (billTypeCursor.moveToNext()) {
            billTypeCompanyId = billTypeCursor.getInt(0);
        } billTypeCursor.close();

        String category = "BILL TYPES";
        int status = 1;
        // Loads the active ("status" 1) distinct first codes of the BILL TYPES category for this
        // company, which become the spinner entries.
        ArrayList billTypesArray = db.getDistinctCode1s(category, billTypeCompanyId, status);

        ArrayAdapter billAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, billTypesArray);
        billAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        billTypeSpinner.setAdapter(billAdapter);
        // Preselects "ALL" so that the first query does not filter by bill type name. getPosition
        // returns -1 when "ALL" is not among the entries.
        billTypeSpinner.setSelection(billAdapter.getPosition("ALL"));

        // load trade routes

        Cursor tradeRouteCursor = db.getCompanyId(globalVariable.getEmail());
        int tradeRouteCompanyId = 0;
        while (tradeRouteCursor.moveToNext()) {
            tradeRouteCompanyId = tradeRouteCursor.getInt(0);
        } tradeRouteCursor.close();

        category = "TRADE ROUTES";
        status = 1;
        ArrayList tradeRoutesArray = db.getDistinctCode1s(category, tradeRouteCompanyId, status);

        ArrayAdapter tradeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, tradeRoutesArray);
        tradeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        tradeRouteSpinner.setAdapter(tradeAdapter);
        // The trade route spinner also starts on "ALL". Its listener below later reads the route's
        // second code for the label.
        tradeRouteSpinner.setSelection(tradeAdapter.getPosition("ALL"));

        // load pay terms

        Cursor payTermCursor = db.getCompanyId(globalVariable.getEmail());
        int payTermCompanyId = 0;
        while (payTermCursor.moveToNext()) {
            payTermCompanyId = payTermCursor.getInt(0);
        } payTermCursor.close();

        category = "PAY TERM";
        status = 1;
        final ArrayList payTerms = db.getDistinctCode1s(category, payTermCompanyId, status);

        ArrayAdapter myAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, payTerms);
        myAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        payTermSpinner.setAdapter(myAdapter);
        payTermSpinner.setSelection(myAdapter.getPosition("ALL"));

        // Seeds a zero total for each real pay term and skips "ALL" and blank entries. Keys are
        // trimmed to match the trimmed payTerm lookups in printCollection; for entries ["ALL",
        // "CASH ", "CHEQUE"] the map becomes {CASH=0.0, CHEQUE=0.0}. The summary prints only
        // totals above zero, so seeded terms with no payments stay off the receipt.
        for (int x = 0; x < payTerms.size(); x++) {
            if (!"ALL".equals(payTerms.get(x).toString().trim()) && !"".equals(payTerms.get(x).toString().trim())) {
                paymentTotals.put(payTerms.get(x).toString().trim(), 0.00);
            }
        }

        //date from
        final DatePickerDialog.OnDateSetListener dateFrom = new DatePickerDialog.OnDateSetListener() {

            @Override
            public final void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Formats with Locale.US and parses back the text it just wrote, so the From field
                // always parses. The To field can still throw if its text is not yyyy-MM-dd.
                SimpleDateFormat dateFormatLocale = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                dateFromInput.setText(dateFormatLocale.format(calendar.getTime()));

                try {
                    Date d1 = dateFormatLocale.parse(dateFromInput.getText().toString().trim());
                    Date d2 = dateFormatLocale.parse(dateToInput.getText().toString().trim());
                    // Only the sign of the millisecond difference matters. Zero means the same day
                    // and leaves both fields alone.
                    long diff = d2.getTime() - d1.getTime();
                    if (diff < 0) {
                        dateToInput.setText(dateFromInput.getText().toString().trim());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // refreshTotals rebuilds paymentList first, and notifyDataSetChanged then makes
                // the RecyclerView redraw from the new contents.
                refreshTotals();
                paymentsAdapter.notifyDataSetChanged();

            }
        };

        //date to
        final DatePickerDialog.OnDateSetListener dateTo = new DatePickerDialog.OnDateSetListener() {

            @Override
            public final void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat dateFormatLocale = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                dateToInput.setText(dateFormatLocale.format(calendar.getTime()));

                try {
                    Date d1 = dateFormatLocale.parse(dateFromInput.getText().toString().trim());
                    Date d2 = dateFormatLocale.parse(dateToInput.getText().toString().trim());
                    long diff = d2.getTime() - d1.getTime();
                    if (diff < 0) {
                        dateFromInput.setText(dateToInput.getText().toString().trim());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                refreshTotals();
                paymentsAdapter.notifyDataSetChanged();
            }
        };



        // Each click builds a new dialog seeded from the shared calendar, so it opens on the last
        // picked date, not necessarily on this field's value.
        dateFromInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DatePickerDialog(ReportsBillingPaymentsDetailsActivity.this, dateFrom, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        dateToInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DatePickerDialog(ReportsBillingPaymentsDetailsActivity.this, dateTo, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        // Fills the list and total for the default filters (today, and "ALL" wherever it exists)
        // before any spinner listener is attached.
        refreshTotals();
        paymentsAdapter.notifyDataSetChanged();


        //Add an item touch listener to the recyclerView
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getApplicationContext(), recyclerView,new RowEventListener()));


        //draw a line Divider to recycler view
        Drawable myDivider =  ContextCompat.getDrawable(getApplicationContext(), R.drawable.item_seperator);
        // Draws the item_seperator drawable between rows through ListDividerDecoration.
        recyclerView.addItemDecoration(new ListDividerDecoration(myDivider));

        tradeRouteSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // Passes the field companyId, set earlier in onCreate, together with the
                        // selected route name.
                        db.linkTradeRoutes(companyId, tradeRouteSpinner.getSelectedItem().toString());

                        // The loop keeps the second code from the last row. With no rows it stays
                        // empty and the label shows plain "Trade Route"; a code such as "R1" gives
                        // "Trade Route: R1".
                        Cursor lcGetTradeRouteCode2 = db.getTradeRouteCode2(companyId, tradeRouteSpinner.getSelectedItem().toString());
                        String tradeRouteCode2 = "";
                        while (lcGetTradeRouteCode2.moveToNext()) {
                            tradeRouteCode2 = lcGetTradeRouteCode2.getString(0);
                        } lcGetTradeRouteCode2.close();

                        if ("".equals(tradeRouteCode2)) {
                            tradeRouteLabel.setText("Trade Route");
                        } else {
                            tradeRouteLabel.setText("Trade Route: " + tradeRouteCode2);
                        }
                        // A route change also refilters the list, because refreshTotals reads the
                        // route spinner.
                        refreshTotals();
                        paymentsAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public final void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        // Bill type and pay term changes only refilter. Each one rereads all filters through
        // refreshTotals.
        billTypeSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        refreshTotals();
                        paymentsAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public final void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        payTermSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        refreshTotals();
                        paymentsAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public final void onNothingSelected(AdapterView<?> parent) {
                    }
                });


        //====================================== Print Text Button ====================================================//
        printHistoryButton.setOnClickListener(
                new ActionClickListener2(this, 4));


    }


    /**
     * Starts ReportsActivity and finishes this screen, so back always lands on the reports screen,
     * whatever opened this one.
     */
    @Override
    public final void onBackPressed() {
        Intent settingsActivity = new Intent(getApplicationContext(), ReportsActivity.class);
        startActivity(settingsActivity);
        finish();
    }

    /**
     * Reads the two date texts and the three selected spinner values, queries payments twice
     * (third argument 0, then 1) and appends both results to paymentList, first-query rows first.
     * It sums every amount into the label, so amounts 100.5 and 49.5 show "Total: 150.00".
     * String.format uses the default locale, so the decimal separator follows the device. The
     * caller must notify the adapter afterwards.
     */
    public final void refreshTotals() {
        String startDateFilter = dateFromInput.getText().toString();
        String endDateFilter = dateToInput.getText().toString();

        String strTradeRouteCode1 = tradeRouteSpinner.getSelectedItem().toString();
        String strBillTypeFilter = billTypeSpinner.getSelectedItem().toString();
        String strPayTermFilter = payTermSpinner.getSelectedItem().toString();

        db = new AppDatabaseHelper(this);
        // The list is cleared before the queries, so it holds only rows for the current filters,
        // and an empty result shows an empty list with "Total: 0.00".
        paymentList.clear();

        Cursor lcGetCompanyId = db.getCompanyId(globalVariable.getEmail());
        // Shadows the field. The id is looked up again here, keeping the last row or 0 when none
        // is found.
        int companyId = 0;
        while (lcGetCompanyId.moveToNext()) {
            companyId = lcGetCompanyId.getInt(0);
        } lcGetCompanyId.close();

        double totPayments = 0;

        ArrayList payments = db.queryPayments(companyId, 0, 0, startDateFilter, endDateFilter,
                strTradeRouteCode1, strBillTypeFilter, strPayTermFilter);
        for (int x = 0; x < payments.size(); x++) {

            PaymentRecord invc = (PaymentRecord) payments.get(x);

            // Each row is added as a new PaymentRecord built field by field from the query result.
            paymentList.add(new PaymentRecord(invc.id, invc.transId, invc.companyId, invc.cashierId,
                    invc.isCreditInvoice, invc.paidDate, invc.amount, invc.payTerm, invc.chequeCcNumber, invc.chequeDate,
                    invc.bankAccountId, invc.payLocLog, invc.payLocLat, invc.invoiceNumber, invc.customerName));

            totPayments = invc.amount + totPayments;
        }

        // Same filters, with the third argument set to 1. These rows come after the first query's
        // rows, and their amounts join the same total.
        payments = db.queryPayments(companyId, 0, 1, startDateFilter, endDateFilter,
                strTradeRouteCode1, strBillTypeFilter, strPayTermFilter);
        for (int x = 0; x < payments.size(); x++) {

            PaymentRecord invc = (PaymentRecord) payments.get(x);

            paymentList.add(new PaymentRecord(invc.id, invc.transId, invc.companyId, invc.cashierId,
                    invc.isCreditInvoice, invc.paidDate, invc.amount, invc.payTerm, invc.chequeCcNumber, invc.chequeDate,
                    invc.bankAccountId, invc.payLocLog, invc.payLocLat, invc.invoiceNumber, invc.customerName));

            totPayments = invc.amount + totPayments;
        }


        totalLabel.setText("Total: " + String.format("%.2f", totPayments));
    }

    /**
     * Request code 1 is the one printCollection uses. Only a grant restarts the print; a denial,
     * an empty result array or any other request code does nothing beyond the superclass call.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, final String permissions[], final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                printCollection();
            }
        }
    }

    /**
     * Builds the whole receipt text from the current filters and hands it to PrintTask as a single
     * PrintJob. The paper-size setting chooses between two near-identical branches, and
     * summarizeSwitch chooses summary or detail inside each. Without the Bluetooth permission it
     * only requests it, and onRequestPermissionsResult calls this method again after a grant.
     */
    public final void printCollection() {
        //Let's print via bluetooth
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH);

        // Any value other than PERMISSION_GRANTED means the permission is not held.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Nothing is printed on this call. Printing resumes through onRequestPermissionsResult
            // with request code 1.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH}, 1);
        } else {
            // The task runs asynchronously, so printCollection returns before the printer has
            // finished.
            AsyncTask<PrintJob, Integer, Integer> printTask = new PrintTask(this);
            PrintJob[] printJobs = new PrintJob[1];
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            String employeeName = "";
            String printerPaperSize = "";
            String pCheckDetails = "";

            // Looked up again into a local; the loop keeps the last row, or 0.
            Cursor companyCursor = db.getCompanyId(globalVariable.getEmail());
            int companyId = 0;
            while (companyCursor.moveToNext()) {
                companyId = companyCursor.getInt(0);
            } companyCursor.close();
            // Reads the company's paper-size setting. With no row, printerPaperSize stays empty
            // and the default below applies.
            Cursor paperSizeCursor = db.getSettingValue1(companyId, "settings_printer_paper_size");
            while (paperSizeCursor.moveToNext()) {
                printerPaperSize = paperSizeCursor.getString(0);
            } paperSizeCursor.close();

            // The signed-in user's employee name goes into the receipt heading; it stays empty
            // when no row is found.
            Cursor employeeCursor = db.getEmployeeName(globalVariable.getModUser());
            while (employeeCursor.moveToNext()) {
                employeeName = employeeCursor.getString(0);
            } employeeCursor.close();


            // These are the 2-inch defaults. Only the exact text "3 Inch" switches to 47 and 70;
            // any other non-empty setting keeps 32 and 48.
            int lineSize = 32;
            float paperSize = 48;

            if ("".equals(printerPaperSize)) {
                printerPaperSize = "2 Inch";            //default
            }

            if ("3 Inch".equals(printerPaperSize)) {
                lineSize = 47;
                paperSize = 70;
            }

            // The line size and paper size chosen above go into the job; the text is attached
            // after the branches below.
            PrintJob printJob = new PrintJob(null, 203, paperSize, lineSize);

            // The payment and credit totals are accumulated separately, and the summary prints
            // their sum as the invoicing total.
            Double totPayments = 0.00;
            Double totPaymentsCredit = 0.00;

            StringBuilder printData = new StringBuilder();
            // These three zeros are passed unchanged as arguments to searchTransactions.
            int statusId = 0;
            int topId = 0;
            int printPreview = 0;

            //start every print from zero pay term totals
            for (Object key : paymentTotals.keySet()) {
                paymentTotals.put(key, 0.0);
            }

            // True only for the "3 Inch" setting, since 70 is assigned exactly from a literal.
            // This branch uses 48-character rules and puts date and invoice number on one detail
            // line; the else branch uses 32-character rules and breaks the line after the date.
            if (paperSize == 70) {
                String startDate = dateFromInput.getText().toString();
                String endDate = dateToInput.getText().toString();
                String strTradeRouteCode = tradeRouteSpinner.getSelectedItem().toString();
                String strBillType = billTypeSpinner.getSelectedItem().toString();
                String strPayTerm = payTermSpinner.getSelectedItem().toString();

                // Rereads the filter values and repeats the two queryPayments calls of
                // refreshTotals, so the print matches the list when the filters have not changed
                // since the last refresh.
                db = new AppDatabaseHelper(ReportsBillingPaymentsDetailsActivity.this);

                ArrayList alInvoices = db.queryPayments(companyId, 0, 0, startDate, endDate,
                        strTradeRouteCode, strBillType, strPayTerm);
                if (summarizeSwitch.isChecked()) {// if summary is checked

                    // Credit transactions use the "CREDIT INVOICES" category with the same
                    // company, user, dates, route and bill type. The pay term filter is not
                    // passed.
                    ArrayList<CompanyProfile> crdTransactions = db.searchTransactions(companyId, globalVariable.getModUser(), 2, statusId, printPreview, topId,
                            startDate, endDate, strTradeRouteCode, "CREDIT INVOICES", strBillType);

                    //retrieve credit transactions
                    for (int crd = 0; crd < crdTransactions.size(); crd++) {
                        CompanyProfile cpr = crdTransactions.get(crd);
                        // Each credit transaction feeds its balance, longitude and taxRate into
                        // the running credit total through MoneyMath.subtract.
                        totPaymentsCredit = MoneyMath.subtract(cpr.balance, totPaymentsCredit + cpr.longitude - cpr.taxRate);

                        Log.w("CREDIT TOT", Double.toString(totPaymentsCredit));
                    }

                    for (int x = 0; x < alInvoices.size(); x++) {

                        PaymentRecord invc = (PaymentRecord) alInvoices.get(x);

                        //add the payment to its pay term total
                        paymentTotals.put(invc.payTerm.trim(), paymentTotalFor(invc.payTerm.trim()) + invc.amount);
                        totPayments = invc.amount + totPayments;

                        Log.w("PAID TOT", invc.payTerm.trim() + "-" + Double.toString((double) paymentTotals.get(invc.payTerm.trim()) + invc.amount));
                    }

                    // Only a positive credit total is stored under "CREDIT AMOUNT". The reset loop
                    // zeroes that key on the next print, and zero entries are not printed, so an
                    // old credit never reappears.
                    if (totPaymentsCredit > 0.0) {
                        paymentTotals.put("CREDIT AMOUNT", totPaymentsCredit);
                    }

                } else {

                    for (int x = 0; x < alInvoices.size(); x++) {

                        PaymentRecord invc = (PaymentRecord) alInvoices.get(x);

                        // Each detail line is date, invoice number, pay term and amount.
                        // substring(0, 10) keeps the first ten characters of paidDate, and a
                        // shorter string throws StringIndexOutOfBoundsException.
                        pCheckDetails = pCheckDetails + "[L]" + invc.paidDate.substring(0, 10) + "[L]" + invc.invoiceNumber + "[R]" + invc.payTerm + "[R]"
                                + String.format("%.2f", invc.amount) + "\n";

                        totPayments = invc.amount + totPayments;
                    }
                }

                // The second query (third argument 1) is handled the same way, adding to the same
                // pay term totals or detail lines and to the same running total.
                alInvoices = db.queryPayments(companyId, 0, 1, startDate, endDate,
                        strTradeRouteCode, strBillType, strPayTerm);
                if (summarizeSwitch.isChecked()) {// if summary is checked

                    for (int x = 0; x < alInvoices.size(); x++) {

                        PaymentRecord invc = (PaymentRecord) alInvoices.get(x);

                        //add the payment to its pay term total
                        paymentTotals.put(invc.payTerm.trim(), paymentTotalFor(invc.payTerm.trim()) + invc.amount);
                        totPayments = invc.amount + totPayments;

                    }

                } else {

                    for (int x = 0; x < alInvoices.size(); x++) {

                        PaymentRecord invc = (PaymentRecord) alInvoices.get(x);

                        pCheckDetails = pCheckDetails + "[L]" + invc.paidDate.substring(0, 10) + "[L]" + invc.invoiceNumber + "[R]" + invc.payTerm + "[R]"
                                + String.format("%.2f", invc.amount) + "\n";

                        totPayments = invc.amount + totPayments;
                    }
                }

                // Entries print in HashMap iteration order, not in spinner order, and only amounts
                // above zero are printed, including "CREDIT AMOUNT".
                if (summarizeSwitch.isChecked()) {     //print summary if checked

                    Set set = paymentTotals.entrySet();
                    Iterator iterator = set.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry mentry = (Map.Entry) iterator.next();
                        if ((double) mentry.getValue() > 0.00) {
                            pCheckDetails = pCheckDetails + "[L]" + mentry.getKey() + "[R]"
                                    + String.format("%.2f", mentry.getValue()) + "\n";
                        }
                    }

                    // The summary header lists date range, trade route and bill type, but not the
                    // pay term, even though the queries above filtered by it.
                    printData.append("[L]\n[C]" + "<b><font size='tall'>"+ globalVariable.getCompany() + "</font></b>\n" + "[C]Collection Summary of " + employeeName + "\n" + "[C]------------------------------------------------");
                    printData.append("\n[L]Date From[L]");
                    printData.append(dateFromInput.getText().toString());
                    printData.append("\n[L]Date To[L]");
                    printData.append(dateToInput.getText().toString());
                    printData.append("\n[L]Trade Route[L]");
                    printData.append(tradeRouteSpinner.getSelectedItem().toString());
                    printData.append("\n[L]Bill Type[L]")
                            .append(billTypeSpinner.getSelectedItem().toString() + "\n");
                    printData.append("[C]================================================\n[L]")
                            .append("PAYMENT METHOD[R]AMOUNT\n")
                            .append("[C]================================================\n");
                    printData.append(pCheckDetails);
                    printData.append("[C]------------------------------------------------\n[R]")
                            .append("TOTAL PAYMENTS :[R]")
                            .append(String.format("%.2f", totPayments) + "\n")
                            .append("[R]TOTAL INVOICING :[R]")
                            .append(String.format("%.2f", totPaymentsCredit + totPayments));            //payment amount plus credit transaction
                    printData.append("\n[C]------------------------------------------------\n")
                            .append("[C]").append(dateFormatter.format(new Date()));
                    printData.append("\n[C]Software by: www.vendor.example");


                } else { //if summary is unchecked



                    // The detail header adds a Pay Term line, and its columns match the
                    // per-payment lines built above.
                    printData.append("[L]\n[C]" + "<b><font size='tall'>"+ globalVariable.getCompany() + "</font></b>\n" + "[C]Collection Details of " + employeeName + "\n" + "[C]------------------------------------------------");
                    printData.append("\n[L]Date From[L]");
                    printData.append(dateFromInput.getText().toString());
                    printData.append("\n[L]Date To[L]");
                    printData.append(dateToInput.getText().toString());
                    printData.append("\n[L]Trade Route[L]");
                    printData.append(tradeRouteSpinner.getSelectedItem().toString());
                    printData.append("\n[L]Bill Type[L]");
                    printData.append(billTypeSpinner.getSelectedItem().toString());
                    printData.append("\n[L]Pay Term[L]");
                    printData.append(payTermSpinner.getSelectedItem().toString() + "\n");          //to get the new line
                    printData.append("[C]================================================\n[L]")
                            .append("DATE[L]INVOICE #[R]TERM[R]AMOUNT\n")
                            .append("[C]================================================\n");
                    printData.append(pCheckDetails);
                    printData.append("[C]------------------------------------------------\n[R]")
                            .append("TOTAL AMOUNT :[R]")
                            .append(String.format("%.2f", totPayments));
                    printData.append("\n[C]------------------------------------------------\n")
                            .append("[C]").append(dateFormatter.format(new Date()));
                    printData.append("\n[C]Software by: www.vendor.example");

                }


            }
            else {
                // This is the 2-inch path, used for every paper-size setting other than "3 Inch".
                // It runs the same queries and totals as the branch above.
                String startDate = dateFromInput.getText().toString();
                String endDate = dateToInput.getText().toString();
                String strTradeRouteCode = tradeRouteSpinner.getSelectedItem().toString();
                String strBillType = billTypeSpinner.getSelectedItem().toString();
                String strPayTerm = payTermSpinner.getSelectedItem().toString();

                db = new AppDatabaseHelper(ReportsBillingPaymentsDetailsActivity.this);

                ArrayList alInvoices = db.queryPayments(companyId, 0, 0, startDate, endDate,
                        strTradeRouteCode, strBillType, strPayTerm);
                if (summarizeSwitch.isChecked()) {// if summary is checked

                    ArrayList<CompanyProfile> crdTransactions = db.searchTransactions(companyId, globalVariable.getModUser(), 2, statusId, printPreview, topId,
                            startDate, endDate, strTradeRouteCode, "CREDIT INVOICES", strBillType);

                    //retrieve credit transactions
                    for (int crd = 0; crd < crdTransactions.size(); crd++) {
                        CompanyProfile cpr = crdTransactions.get(crd);
                        // The same credit accumulation as the 3-inch branch, without the log line.
                        totPaymentsCredit = MoneyMath.subtract(cpr.balance, totPaymentsCredit + cpr.longitude - cpr.taxRate);
                    }

                    for (int x = 0; x < alInvoices.size(); x++) {

                        PaymentRecord invc = (PaymentRecord) alInvoices.get(x);

                        //add the payment to its pay term total
                        paymentTotals.put(invc.payTerm.trim(), paymentTotalFor(invc.payTerm.trim()) + invc.amount);
                        totPayments = invc.amount + totPayments;
                    }

                    // As above, an empty or non-positive credit total adds no "CREDIT AMOUNT"
                    // entry.
                    if (totPaymentsCredit > 0.0) {
                        paymentTotals.put("CREDIT AMOUNT", totPaymentsCredit);
                    }

                } else {

                    for (int x = 0; x < alInvoices.size(); x++) {

                        PaymentRecord invc = (PaymentRecord) alInvoices.get(x);

                        // The newline after the date puts the invoice number, term and amount on a
                        // second line to fit the narrower paper.
                        pCheckDetails = pCheckDetails + "[L]" + invc.paidDate.substring(0, 10) + "\n[L]" + invc.invoiceNumber + "[R]" + invc.payTerm + "[R]"
                                + String.format("%.2f", invc.amount) + "\n";

                        totPayments = invc.amount + totPayments;
                    }
                }

                alInvoices = db.queryPayments(companyId, 0, 1, startDate, endDate,
                        strTradeRouteCode, strBillType, strPayTerm);
                if (summarizeSwitch.isChecked()) {// if summary is checked

                    for (int x = 0; x < alInvoices.size(); x++) {

                        PaymentRecord invc = (PaymentRecord) alInvoices.get(x);

                        //add the payment to its pay term total
                        paymentTotals.put(invc.payTerm.trim(), paymentTotalFor(invc.payTerm.trim()) + invc.amount);
                        totPayments = invc.amount + totPayments;

                    }

                } else {

                    for (int x = 0; x < alInvoices.size(); x++) {

                        PaymentRecord invc = (PaymentRecord) alInvoices.get(x);

                        pCheckDetails = pCheckDetails + "[L]" + invc.paidDate.substring(0, 10) + "\n[L]" + invc.invoiceNumber + "[R]" + invc.payTerm + "[R]"
                                + String.format("%.2f", invc.amount) + "\n";

                        totPayments = invc.amount + totPayments;
                    }
                }

                // Builds the pay-term lines from the same map, skipping zero totals.
                if (summarizeSwitch.isChecked()) {     //print summary if checked

                    Set set = paymentTotals.entrySet();
                    Iterator iterator = set.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry mentry = (Map.Entry) iterator.next();
                        if ((double) mentry.getValue() > 0.00) {
                            pCheckDetails = pCheckDetails + "[L]" + mentry.getKey() + "[R]"
                                    + String.format("%.2f", mentry.getValue()) + "\n";
                        }
                    }

                    // The rules here are 32 characters wide, matching the 2-inch line size.
                    printData.append("[L]\n[C]" + "<b><font size='tall'>" + globalVariable.getCompany() + "</font></b>\n" + "[C]Collection Summary of " + employeeName + "\n" + "[C]--------------------------------");
                    printData.append("\n[L]Date From[L]");
                    printData.append(dateFromInput.getText().toString());
                    printData.append("\n[L]Date To[L]");
                    printData.append(dateToInput.getText().toString());
                    printData.append("\n[L]Trade Route[L]");
                    printData.append(tradeRouteSpinner.getSelectedItem().toString());
                    printData.append("\n[L]Bill Type[L]")
                            .append(billTypeSpinner.getSelectedItem().toString() + "\n");
                    printData.append("[C]================================\n[L]")
                            .append("PAYMENT METHOD[R]AMOUNT\n")
                            .append("[C]================================\n");
                    printData.append(pCheckDetails);
                    printData.append("[C]--------------------------------\n[R]")
                            .append("TOTAL PAYMENTS :[R]")
                            .append(String.format("%.2f", totPayments) + "\n")
                            .append("[R]TOTAL INVOICING :[R]")
                            .append(String.format("%.2f", totPaymentsCredit + totPayments));            //payment amount plus credit transaction
                    printData.append("\n[C]--------------------------------\n")
                            .append("[C]").append(dateFormatter.format(new Date()));
                    printData.append("\n[C]Software by: www.vendor.example");


                } else { //if summary is unchecked



                    // The 2-inch detail report uses the same header fields as the 3-inch one,
                    // including Pay Term.
                    printData.append("[L]\n[C]" + "<b><font size='tall'>" + globalVariable.getCompany() + "</font></b>\n" + "[C]Collection Details of " + employeeName + "\n" + "[C]--------------------------------");
                    printData.append("\n[L]Date From[L]");
                    printData.append(dateFromInput.getText().toString());
                    printData.append("\n[L]Date To[L]");
                    printData.append(dateToInput.getText().toString());
                    printData.append("\n[L]Trade Route[L]");
                    printData.append(tradeRouteSpinner.getSelectedItem().toString());
                    printData.append("\n[L]Bill Type[L]");
                    printData.append(billTypeSpinner.getSelectedItem().toString());
                    printData.append("\n[L]Pay Term[L]");
                    printData.append(payTermSpinner.getSelectedItem().toString() + "\n");          //to get the new line
                    printData.append("[C]================================\n[L]")
                            .append("DATE[L]INVOICE #[R]TERM[R]AMOUNT\n")
                            .append("[C]================================\n");
                    printData.append(pCheckDetails);
                    printData.append("[C]--------------------------------\n[R]")
                            .append("TOTAL AMOUNT :[R]")
                            .append(String.format("%.2f", totPayments));
                    printData.append("\n[C]--------------------------------\n")
                            .append("[C]").append(dateFormatter.format(new Date()));
                    printData.append("\n[C]Software by: www.vendor.example");

                }

            }


            // The finished text becomes the only job in the array, and execute starts the
            // background print.
            printJob.textToPrint = printData.toString();
            printJobs[0] = printJob;
            printTask.execute(printJobs);
        }

    }

    /**
     * Returns the running amount for a pay term, or 0.0 when the term is not a key yet. Stored
     * values are always Doubles put by this class, so the unboxing cast holds.
     */
    private double paymentTotalFor(String payTerm) {
        Object total = paymentTotals.get(payTerm);
        return total == null ? 0.0 : (double) total;
    }

}
