/*
 * Shows a billing summary report where the user picks invoice or quotation, a date range, a trade
 * route, a bill type and a payment filter, and the matching transactions are listed with a total.
 * Each filter change ends in refreshSummary, which queries the database, refills the shared
 * billingSummary list in place and sets the total label; the caller then tells listAdapter to
 * redraw. printSummary turns the same list into marked-up text for a print task. It asks for the
 * Bluetooth permission first and is called again from onRequestPermissionsResult once that is
 * granted. onCreate must run first, because the handlers read the widgets, session and database it
 * sets up.
 */
package com.lannoren.lannoren.reports;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.lannoren.lannoren.TransActivity;
import com.lannoren.lannoren.TransContActivity;
import com.lannoren.lannoren.activities.UserLoginActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.listeners.ListDividerDecoration;
import app.listeners.MoneyMath;
import app.listeners.NavigationClickListener3;

import app.adapters.BillDetailAdapter;

import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.data.CompanyProfile;

import app.printing.PrintJob;
import app.printing.PrintTask;

public class ReportsBillingValueSummaryActivity extends AppCompatActivity {
    /**
     * Filler passed to CompanyProfile for the positions a summary row does not use.
     */
    public static final int ZERO_VALUE = 0;
    /**
     * Request code matched in onRequestPermissionsResult; printSummary uses it for its Bluetooth
     * permission request.
     */
    private static final int STORAGE_PERMISSION_CODE = 1;
    public AppDatabaseHelper database;
    public CompanyPrefs session;
    public RadioButton rdoInvoice, rdoQuotation;
    public BillDetailAdapter listAdapter;
    public EditText dtpDateFrom;
    public EditText dtpDateTo;
    public TextView lblTradeRoute;
    public Spinner spnTradeRoute;
    public Spinner spnBilling;
    public Spinner spnPaymentFilter;
    public TextView txtBillingTotal;
    /**
     * Set in onCreate from the first column of the last getCompanyId row, or 0 if there is none;
     * onBackPressed uses it to look up the invoicing setting.
     */
    public int branch;
    /**
     * 2 lists invoices and 9 lists quotations. The radio buttons and the TRANS_TYPE extra switch
     * it, and it is passed to refreshSummary and to the transaction screen on long press.
     */
    public int transType = 2;
    /**
     * Both stay 0 within this class and are handed unchanged to searchTransactions.
     */
    public Integer filterFrom = 0, filterTo = 0;
    /**
     * Shared by both date pickers, so each dialog opens on the last date picked in either one.
     */
    public final Calendar myCalendar = Calendar.getInstance();
    /**
     * onCreate overwrites this with the BACK_TO extra, so it becomes null when the extra is
     * missing; only the exact value REPORTS leads back to the reports screen.
     */
    public String backTo = "REPORTS";

    /**
     * The single list the adapter is built on. refreshSummary clears and refills it, and the
     * long-click handler and printSummary read its current rows.
     */
    public final ArrayList<CompanyProfile> billingSummary = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //session
        session = new CompanyPrefs(getApplicationContext());
        // A user id of 0 means nobody is logged in, so the session is cleared except for the
        // company and the login screen opens. Returning before setContentView leaves every widget
        // and the database unset.
        if (session.getModUser() == 0) {
            session.clearKeepCompany();
            Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
            startActivity(intent);
            finish();
            return;
        } //prevent return to dashboard

        //database
        database = new AppDatabaseHelper(this);

        setContentView(R.layout.activity_reports_billing);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The action bar uses the first toolbar, while the title and back arrow are set on
        // my_toolbar, whose arrow calls onBackPressed.
        Toolbar tb = (Toolbar) findViewById(R.id.my_toolbar);
        tb.setTitle("Billing Summary");
        tb.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);
        backTo = getIntent().getStringExtra("BACK_TO");

        //get references to widgets
        rdoInvoice = (RadioButton) findViewById(R.id.rdoRBInvoice);
        rdoQuotation = (RadioButton) findViewById(R.id.rdoRBQuotation);
        dtpDateFrom = (EditText) findViewById(R.id.dtpRBDateFrom);
        dtpDateTo = (EditText) findViewById(R.id.dtpRBDateTo);
        lblTradeRoute = (TextView) findViewById(R.id.lblRBTradeRoute);
        spnTradeRoute = (Spinner) findViewById(R.id.spnRBTradeRoute);
        spnBilling = (Spinner) findViewById(R.id.spnRBBilling);
        spnPaymentFilter = (Spinner) findViewById(R.id.spnRBType);
        txtBillingTotal = (TextView) findViewById(R.id.txtRBBillingTotal);
        Button btnPrint = (Button) findViewById(R.id.btnRBPrint);

        // Both dates start at today in yyyy-MM-dd, the pattern the pickers also write and parse,
        // so the first load covers a single day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String strDate = simpleDateFormat.format(new Date());
        dtpDateFrom.setText(strDate);
        dtpDateTo.setText(strDate);

        //highlight modules based on transaction type
        if (getIntent().getStringExtra("TRANS_TYPE") != null) {
            // parseInt throws NumberFormatException if the extra is not a whole number. Without
            // the extra, transType stays 2 and the radio buttons keep their layout state.
            transType = Integer.parseInt(getIntent().getStringExtra("TRANS_TYPE"));

            //check which check-box is checked based on transaction type (9 = quotation)
            if (transType == 9) {
                // 9 checks Quotation; any other number checks Invoice, though transType keeps that
                // number.
                rdoQuotation.setChecked(true);
                rdoInvoice.setChecked(false);
            } else {
                rdoInvoice.setChecked(true);
                rdoQuotation.setChecked(false);
            }
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // The adapter is built once on billingSummary; refreshes refill that list and then call
        // notifyDataSetChanged.
        listAdapter = new BillDetailAdapter(billingSummary);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(listAdapter);

        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //get branch
        Cursor c = database.getCompanyId(session.getEmail());
        // Keeps the first column of the last row, so branch stays 0 when the email matches no
        // company.
        while (c.moveToNext()) {
            branch = c.getInt(0);
        }
        c.close();

        //populate company
        int company = 0;
        // Same query as for branch, so company takes the same value.
        Cursor dCEmp = database.getCompanyId(session.getEmail());
        while (dCEmp.moveToNext()) {
            company = dCEmp.getInt(0);

        }
        dCEmp.close();

        // Codes of kind BILL TYPES for this company fill the bill-type spinner, which starts on
        // its ALL entry.
        ArrayList<String> paymentCodes = database.getDistinctCode1s("BILL TYPES", company, 1);
        ArrayAdapter<String> aP = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_item, paymentCodes);
        aP.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnBilling.setAdapter(aP);
        spnBilling.setSelection(aP.getPosition("ALL"));

        //populate company
        company = 0;
        Cursor dCEmp3 = database.getCompanyId(session.getEmail());
        while (dCEmp3.moveToNext()) {
            company = dCEmp3.getInt(0);
        }
        dCEmp3.close();

        //create trade route spinner adapter
        paymentCodes = database.getDistinctCode1s("TRADE ROUTES", company, 1);
        aP = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_item, paymentCodes);

        //specify the layout to use when the list of choices appears
        aP.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

        //apply the adapter to the spinner
        spnTradeRoute.setAdapter(aP);
        // Starts on ALL; a later change fires the trade-route listener set further down.
        spnTradeRoute.setSelection(aP.getPosition("ALL"));

        // Fixed payment filters. refreshSummary passes the selected text to the query, and the
        // value CREDIT INVOICES also changes how each row and the total are computed.
        String[] paymentTypes = new String[]{
                "ALL",
                "CREDIT INVOICES",
                "PAID INVOICES",
                "DISCOUNTED INVOICES"
        };

        final List<String> paymentTypesList = new ArrayList<>(Arrays.asList(paymentTypes));

        //specify the layout to use when the list of choices appears
        aP = new ArrayAdapter<String>
                (this, android.R.layout.simple_spinner_item, paymentTypesList);

        // Specify the layout to use when the list of choices appears
        aP.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

        //apply the adapter to the spinner
        spnPaymentFilter.setAdapter(aP);
        spnPaymentFilter.setSelection(aP.getPosition("ALL"));

        final DatePickerDialog.OnDateSetListener dateFrom = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                // The picked date goes into the shared calendar first, so the next dialog reopens
                // on it.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "yyyy-MM-dd";
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                dtpDateFrom.setText(sdf.format(myCalendar.getTime()));

                //keep date to on or after date from
                Date date1;
                Date date2;

                try {
                    //Setting dates
                    date1 = sdf.parse(dtpDateFrom.getText().toString().trim());
                    date2 = sdf.parse(dtpDateTo.getText().toString().trim());

                    //Comparing dates
                    long difference = date2.getTime() - date1.getTime();
                    // Whole days from From to To; a From later than To gives a negative count.
                    // Example: a From one day after To gives a difference of -86400000 ms, which
                    // divides to -1, so To is set equal to From.
                    float daysBetween = (difference / (1000 * 60 * 60 * 24));

                    if (daysBetween < 0) {
                        dtpDateTo.setText(dtpDateFrom.getText().toString().trim());
                    }

                } catch (ParseException e1) {
                    // A parse failure is only logged; the range is left as it is and the refresh
                    // still runs.
                    e1.printStackTrace();
                }

                // Every filter change ends with this pair: rebuild the rows, then tell the adapter
                // to redraw.
                refreshSummary(transType, filterFrom, filterTo);
                listAdapter.notifyDataSetChanged();
            }
        };

        final DatePickerDialog.OnDateSetListener dateTo = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "yyyy-MM-dd";
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                dtpDateTo.setText(sdf.format(myCalendar.getTime()));

                //keep date from on or before date to
                Date date1;
                Date date2;

                try {
                    //Setting dates
                    date1 = sdf.parse(dtpDateFrom.getText().toString().trim());
                    date2 = sdf.parse(dtpDateTo.getText().toString().trim());

                    //Comparing dates
                    long difference = date2.getTime() - date1.getTime();
                    // The same check mirrored: a To earlier than From pulls From back to match To.
                    float daysBetween = (difference / (1000 * 60 * 60 * 24));

                    if (daysBetween < 0) {
                        dtpDateFrom.setText(dtpDateTo.getText().toString().trim());
                    }

                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                refreshSummary(transType, filterFrom, filterTo);
                listAdapter.notifyDataSetChanged();
            }
        };

        dtpDateFrom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calendar months are zero-based, the same form DatePickerDialog takes and
                // returns.
                new DatePickerDialog(ReportsBillingValueSummaryActivity.this, dateFrom, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        dtpDateTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(ReportsBillingValueSummaryActivity.this, dateTo, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // First load, using today's dates and the ALL selections set above.
        refreshSummary(transType, filterFrom, filterTo);
        listAdapter.notifyDataSetChanged();

        recyclerView.addOnItemTouchListener(
                new RecyclerItemTouchListener(getApplicationContext(), recyclerView, new RecyclerItemTouchListener.ItemClickCallback() {
                    // Short taps are ignored; only a long press opens a transaction.
                    @Override
                    public void onItemClick(int position) {
                    }

                    @Override
                    public void onItemLongClick(int position) {
                        // A long press opens the pressed row's transaction. Its userId goes as
                        // TRANS_ID, along with the current bill type and transType, and BACK_TO is
                        // REPORTS. Finishing here drops this screen from the back stack.
                        Intent trans = new Intent(getApplicationContext(), TransContActivity.class);
                        trans.putExtra("TRANS_ID", Long.toString(billingSummary.get(position).userId));
                        trans.putExtra("BILL_TYPE", spnBilling.getSelectedItem().toString());
                        trans.putExtra("TRANS_TYPE", Integer.toString(transType));
                        trans.putExtra("BACK_TO", "REPORTS");
                        startActivity(trans);
                        finish();
                    }
                })
        );

        Drawable divider_drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.item_seperator);

        RecyclerView.ItemDecoration divider = new ListDividerDecoration(divider_drawable);

        recyclerView.addItemDecoration(divider);

        // Spinner selection listeners also run when a spinner reports its first selection after
        // layout, so the list can be rebuilt again right after the first load.
        spnTradeRoute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
                                       final int position, final long id) {

                // the user selected an item from your Spinner
                database.linkTradeRoutes(branch, spnTradeRoute.getSelectedItem().toString());

                // The label shows the first column of the last matching row. With no rows the code
                // stays empty and the label reads just Trade Route.
                Cursor c = database.getTradeRouteCode2(branch, spnTradeRoute.getSelectedItem().toString());
                String tradeRouteCode = "";
                while (c.moveToNext()) {
                    tradeRouteCode = c.getString(0);
                }
                c.close();

                if (("").equals(tradeRouteCode)) {
                    lblTradeRoute.setText("Trade Route");
                } else {
                    lblTradeRoute.setText("Trade Route: " + tradeRouteCode);
                }

                refreshSummary(transType, filterFrom, filterTo);
                listAdapter.notifyDataSetChanged();

            }

            public void onNothingSelected(final AdapterView<?> parent) {
                // Do nothing
            }
        });

        spnBilling.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
                                       final int position, final long id) {

                // the user selected an item from your Spinner
                refreshSummary(transType, filterFrom, filterTo);
                listAdapter.notifyDataSetChanged();
            }

            public void onNothingSelected(final AdapterView<?> parent) {
                // Do nothing
            }
        });

        spnPaymentFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
                                       final int position, final long id) {

                // the user selected an item from your Spinner
                refreshSummary(transType, filterFrom, filterTo);
                listAdapter.notifyDataSetChanged();
            }

            public void onNothingSelected(final AdapterView<?> parent) {
                // Do nothing
            }
        });

        // Each handler unchecks the other button itself, so only one of the two choices stays
        // checked.
        rdoQuotation.setOnClickListener(quotationClickListener);
        rdoInvoice.setOnClickListener(invoiceClickListener);

        // Asks "Print" first, and only when rows are listed (NavigationClickListener3's default).
        btnPrint.setOnClickListener(new NavigationClickListener3(this, 3));
    }

    public final View.OnClickListener quotationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            rdoInvoice.setChecked(false);
            transType = 9;
            refreshSummary(transType, filterFrom, filterTo);
            listAdapter.notifyDataSetChanged();
        }
    };

    public final View.OnClickListener invoiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            rdoQuotation.setChecked(false);
            transType = 2;
            refreshSummary(transType, filterFrom, filterTo);
            listAdapter.notifyDataSetChanged();
        }
    };

    /**
     * The parameters hide the fields of the same names, so callers must pass the values they want.
     * Dates, trade route, bill type and payment filter are read from the widgets at call time.
     * Each spinner needs an adapter with a selected item, or getSelectedItem returns null and
     * toString throws.
     */
    public final void refreshSummary(Integer transType, Integer filterFrom, Integer filterTo) {
        Double total = 0.00;
        // Always 0 here; it is passed to the search as the voucher filter.
        Integer filterVoucher = 0;
        String dateFrom = dtpDateFrom.getText().toString();
        String dateTo = dtpDateTo.getText().toString();
        String tradeRoute = spnTradeRoute.getSelectedItem().toString();
        String billType = spnBilling.getSelectedItem().toString();
        String type = spnPaymentFilter.getSelectedItem().toString();

        // A new helper is made on every call and replaces the field.
        database = new AppDatabaseHelper(this);

        // Cleared before the query, so when nothing matches the list ends empty and the total
        // shows 0.00.
        billingSummary.clear();

        // A local branch from the same lookup as in onCreate, 0 when no company row matches.
        Cursor dCEmp = database.getCompanyId(session.getEmail());
        int branch = 0;
        while (dCEmp.moveToNext()) {
            branch = dCEmp.getInt(0);
        }
        dCEmp.close();

        ArrayList<CompanyProfile> transactionList = database.searchTransactions(branch, session.getModUser(), transType, filterFrom, filterTo, filterVoucher, dateFrom, dateTo, tradeRoute, type, billType);

        for (int i = 0; i < transactionList.size(); i++) {
            // Each row copies the transaction's fields into a new CompanyProfile. The code loses
            // its last three characters, so a code shorter than three characters makes substring
            // throw. The street gets a (state) prefix unless the state is blank. The computed slot
            // gets MoneyMath.subtract of balance and longitude minus taxRate for CREDIT INVOICES,
            // or of taxRate and longitude for every other filter.
            billingSummary.add(new CompanyProfile(ZERO_VALUE, transactionList.get(i).userId, "", transactionList.get(i).zipCode, transactionList.get(i).email, transactionList.get(i).state, ZERO_VALUE, transactionList.get(i).companyId, transactionList.get(i).code.substring(0, transactionList.get(i).code.length() - 3), "", "", ZERO_VALUE, transactionList.get(i).phone, "".equals(transactionList.get(i).state.trim()) ? transactionList.get(i).street : "(" + transactionList.get(i).state + ") " + transactionList.get(i).street, ZERO_VALUE, "", "", transactionList.get(i).getAddress(), "", "", "", "", transactionList.get(i).pageCount, transactionList.get(i).latitude, MoneyMath.subtract("CREDIT INVOICES".equals(type) ? transactionList.get(i).balance : transactionList.get(i).taxRate, "CREDIT INVOICES".equals(type) ? transactionList.get(i).longitude - transactionList.get(i).taxRate : transactionList.get(i).longitude), transactionList.get(i).logoUrl, transactionList.get(i).longitude, transactionList.get(i).taxRate, transactionList.get(i).totalAmount, transactionList.get(i).balance, transactionList.get(i).bankName, transactionList.get(i).country));

            // Under CREDIT INVOICES each row adds longitude minus taxRate minus balance; under any
            // other filter it adds longitude minus taxRate. Example: longitude 100, taxRate 10 and
            // balance 30 add 60 under CREDIT INVOICES and 90 otherwise.
            total = "CREDIT INVOICES".equals(type) ? total + transactionList.get(i).longitude - transactionList.get(i).taxRate - transactionList.get(i).balance : total + transactionList.get(i).longitude - transactionList.get(i).taxRate;
        }


        // %.2f follows the default locale, so the decimal separator may be a comma.
        txtBillingTotal.setText("Total: " + String.format("%.2f", total));

    }

    /**
     * Called from onBackPressed when invoicing is disabled; the user stays on this screen.
     */
    public final void showNotAuthorized() {
        new AlertDialog.Builder(ReportsBillingValueSummaryActivity.this)
                .setTitle("Message")
                .setMessage("Not Authorized")
                .setCancelable(true)
                .setPositiveButton("ok", new NotAuthorizedOkListener())
                .show();
    }

    @Override
    public final void onBackPressed() {
        Intent i = null;
        // Back is fully replaced here: this code picks the target screen. A null backTo, from a
        // missing BACK_TO extra, takes the other branch toward TransActivity.
        if ("REPORTS".equals(backTo)) {
            i = new Intent(getApplicationContext(), ReportsActivity.class);
        } else {
            Integer disable = 0;

            // Uses the branch field set in onCreate. A 1 in the last row blocks leaving toward
            // TransActivity and shows the dialog instead; no row counts as enabled.
            Cursor dCDisable = database.getSettingValue1(branch, "settings_disable_invoicing");
            while (dCDisable.moveToNext()) {
                disable = dCDisable.getInt(0);
            }
            dCDisable.close();

            //if module is disabled exit
            if (disable == 1) {
                showNotAuthorized();
                return;
            }

            i = new Intent(getApplicationContext(), TransActivity.class);

            // The incoming TRANS_TYPE extra is forwarded as given, so the transaction screen opens
            // on the same type.
            if (getIntent().getStringExtra("TRANS_TYPE") != null) {
                i.putExtra("TRANS_TYPE", getIntent().getStringExtra("TRANS_TYPE"));
            }
        }
        // Finishing after starting keeps this report from staying under the next screen.
        startActivity(i);
        finish();
    }

    public final void printSummary() {
        // Without the permission, this only asks for it and returns; onRequestPermissionsResult
        // calls printSummary again if it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH}, STORAGE_PERMISSION_CODE);
        } else //You already have the permission, just go ahead.
        {
            PrintTask task = new PrintTask(this);
            // The rows are gathered into text first. The header is added around them afterwards,
            // because it ends with totals that need every row.
            String text = "";

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            String printerPaperSize = "", userName = "";

            //application settings acquisition
            Cursor dCEmp = database.getCompanyId(session.getEmail());
            int branch = 0;
            while (dCEmp.moveToNext()) {
                branch = dCEmp.getInt(0);
            }
            dCEmp.close();

            // The paper size setting picks one of two layouts. An empty or missing setting becomes
            // 2 Inch, and any value other than exactly 3 Inch also gets the narrow layout.
            Cursor dCEmp1 = database.getSettingValue1(branch, "settings_printer_paper_size");
            while (dCEmp1.moveToNext()) {
                printerPaperSize = dCEmp1.getString(0);
            }
            dCEmp1.close();

            // The user name for the header. It is empty when no row matches.
            Cursor dC = database.getUserName(session.getModUser());
            while (dC.moveToNext()) {
                userName = dC.getString(0);
            }
            dC.close();

            if ("".equals(printerPaperSize)) {
                printerPaperSize = "2 Inch";
            }
            PrintJob printJob = null;
            if ("3 Inch".equals(printerPaperSize)) {
                printJob = new PrintJob(null, 203, 70f, 47);
            } else {
                printJob = new PrintJob(null, 203, 48f, 32);
            }

            // Totals over the current billingSummary rows: amount sums discountRate, discount sums
            // taxRate and payment sums balance, matching the three columns printed for each row.
            Double amountTotal = 0.00, discountTotal = 0.00, paymentTotal = 0.00, balanceTotal = 0.00;

            if ("3 Inch".equals(printerPaperSize)) {
                for (int j = 0; j < billingSummary.size(); j++) {
                    // Each row prints the code, then the street in bold, then its discountRate,
                    // taxRate and balance to two decimals under AMOUNT, DISCOUNT and PAYMENT, and
                    // ends with a 48-dash rule.
                    text += "[L]" + billingSummary.get(j).code + "\n[L]<b>" + billingSummary.get(j).street + "</b>\n[R]" + String.format("%.2f", billingSummary.get(j).discountRate) + "[R]" + String.format("%.2f", billingSummary.get(j).taxRate) + "[R]" + String.format("%.2f", billingSummary.get(j).balance) + "\n[C]------------------------------------------------\n";

                    amountTotal = billingSummary.get(j).discountRate + amountTotal;
                    discountTotal = billingSummary.get(j).taxRate + discountTotal;
                    paymentTotal = billingSummary.get(j).balance + paymentTotal;
                }
                // Computed after the loop because it needs all three totals. Example: amount 100,
                // discount 10 and payment 50 pass 50 and 90 to MoneyMath.subtract.
                balanceTotal = MoneyMath.subtract(paymentTotal, amountTotal - discountTotal);
                // The header names the company, then Invoicing or Quotation according to the radio
                // button, the user name and every filter. It adds a Listed line only for invoices
                // whose payment filter is not ALL.
                text = "[L]\n[C]<b><font size='tall'>" + session.getCompany() + "</font></b>\n[C]" + (rdoInvoice.isChecked() ? "Invoicing" : "Quotation") + " Summary of " + userName +
                        "\n" + "[C]------------------------------------------------\n[L]Date From[L]" + dtpDateFrom.getText().toString() + "\n[L]Date To[L]" + dtpDateTo.getText().toString() + "\n[L]Trade Route[L]" + spnTradeRoute.getSelectedItem().toString() + "\n[L]Bill Type[L]" + spnBilling.getSelectedItem().toString() + "\n" + ((rdoInvoice.isChecked() && !"ALL".equals(spnPaymentFilter.getSelectedItem().toString()) ? "[L]Listed[L]" + spnPaymentFilter.getSelectedItem().toString() + "\n" : "")) + "[C]================================================\n[R]AMOUNT[R]DISCOUNT[R]PAYMENT\n[C]================================================\n" + text + "[R]TOTAL AMOUNT :[R]" + String.format("%.2f", amountTotal) + "\n[R]DISCOUNT :[R]" + String.format("%.2f", discountTotal) + "\n[R]PAYMENT :[R]" + String.format("%.2f", paymentTotal) + "\n[R]BALANCE :[R]" + String.format("%.2f", balanceTotal) + "\n[C]------------------------------------------------\n[C]" + format.format(new Date()) + "\n[C]Software by: www.softwarehouse.example";
            } else {
                // The narrow layout has the same rows, totals and header as the wide one, but uses
                // 32-character rules. Its code line carries an extra [R]<b>, and the AMOUNT
                // heading is tagged [L] instead of [R].
                for (int j = 0; j < billingSummary.size(); j++) {
                    text += "[L]" + billingSummary.get(j).code + "[R]<b>\n[L]<b>" + billingSummary.get(j).street + "</b>\n[R]" + String.format("%.2f", billingSummary.get(j).discountRate) + "[R]" + String.format("%.2f", billingSummary.get(j).taxRate) + "[R]" + String.format("%.2f", billingSummary.get(j).balance) + "\n[C]--------------------------------\n";

                    amountTotal = billingSummary.get(j).discountRate + amountTotal;
                    discountTotal = billingSummary.get(j).taxRate + discountTotal;
                    paymentTotal = billingSummary.get(j).balance + paymentTotal;
                }
                balanceTotal = MoneyMath.subtract(paymentTotal, amountTotal - discountTotal);
                text = "[L]\n[C]<b><font size='tall'>" + session.getCompany() + "</font></b>\n[C]" + (rdoInvoice.isChecked() ? "Invoicing" : "Quotation") + " Summary of " + userName +
                        "\n" + "[C]--------------------------------\n[L]Date From[L]" + dtpDateFrom.getText().toString() + "\n[L]Date To[L]" + dtpDateTo.getText().toString() + "\n[L]Trade Route[L]" + spnTradeRoute.getSelectedItem().toString() + "\n[L]Bill Type[L]" + spnBilling.getSelectedItem().toString() + "\n" + ((rdoInvoice.isChecked() && !"ALL".equals(spnPaymentFilter.getSelectedItem().toString()) ? "[L]Listed[L]" + spnPaymentFilter.getSelectedItem().toString() + "\n" : "")) + "[C]================================\n[L]AMOUNT[R]DISCOUNT[R]PAYMENT\n[C]================================\n" + text + "[R]TOTAL AMOUNT :[R]" + String.format("%.2f", amountTotal) + "\n[R]DISCOUNT :[R]" + String.format("%.2f", discountTotal) + "\n[R]PAYMENT :[R]" + String.format("%.2f", paymentTotal) + "\n[R]BALANCE :[R]" + String.format("%.2f", balanceTotal) + "\n[C]--------------------------------\n[C]" + format.format(new Date()) + "\n[C]Software by: www.softwarehouse.example";
            }

            // textToPrint must be set before execute hands the job to the task.
            printJob.textToPrint = text;
            task.execute(printJob);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //Checking the request code of our request
        if (requestCode == STORAGE_PERMISSION_CODE) {

            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A grant retries printing from the start. A denial, or an empty result array,
                // leaves printing undone with no message.
                printSummary();
            }
        }
    }

}
