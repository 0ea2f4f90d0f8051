/*
 * Shows one transaction's recorded payments and sets up the form for a new one: pay term, amount,
 * cheque, bank or reference fields. onCreate checks the login and reads the transaction amount and
 * credit flag from the launching intent. It then resolves the company from the session email,
 * fills the pay-term and bank-account spinners, and wires the list, swipe handling and buttons.
 * refreshPaymentTotals rebuilds the shared items list from stored payments and recomputes the
 * totals from the bill total on screen, so that text must be set first. When the company's GPS
 * tracker setting is 1, the activity requests location permission and fetches a location, retrying
 * after the grant and on every resume.
 */
package com.lannoren.lannoren.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.lannoren.lannoren.R;
import com.lannoren.lannoren.RecyclerItemTouchListener;
import com.lannoren.lannoren.TransContActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.adapters.BillListAdapter;
import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.data.PaymentRecord;
import app.handlers.ButtonClickListener;
import app.handlers.NavigationClickListener;
import app.handlers.RemovePaymentSwipeCallback;
import app.listeners.ActivityTaskCallback;
import app.listeners.ListDividerDecoration;
import app.listeners.ScreenNavClickListener;
import app.toast.ToastUtils;

public class PaymentsActivity extends AppCompatActivity {
    public RecyclerView recyclerView;
    public BillListAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so refreshPaymentTotals clears and refills
     * it in place; callers must notify the adapter afterwards for the list to redraw.
     */
    public final ArrayList items = new ArrayList<>();

    public AppDatabaseHelper database;
    public Spinner payTermSpinner;
    public Spinner bankAccountSpinner;
    public EditText cheqCcNumberInput;
    public EditText chequeDateInput;
    public EditText amountInput;
    public EditText refNumberInput;
    /**
     * Taken from the last row of the company lookup by session email; it stays 0 if the lookup
     * returns no rows.
     */
    public int companyId = 0;
    public String currentDate = "";

    public TextView billTotalText;
    public TextView paymentTotalText;
    public TextView balanceText;
    public TextView paymentDateText;
    public TextView cheqCcNumberLabel;
    public TextView chequeDateLabel;
    public TextView bankAccountLabel;
    public TextView refNumberLabel;

    /**
     * Parsed from the TRANS_AMOUNT extra, which must be a numeric string, and shown as the bill
     * total that refreshPaymentTotals reads back.
     */
    public Double transAmount = 0.00;

    /**
     * Both stay 0.00 until a location result arrives through locationCallback.
     */
    public Double longitude = 0.00;
    public Double latitude = 0.00;

    /**
     * Copied from the company's "settings_enable_gps_tracker" setting; location work only runs
     * when it is 1.
     */
    public Integer gpsTrackerEnabled = 0;

    /**
     * Parsed from IS_CREDIT_INVOICE; it filters the payment query, decides whether a total-payment
     * row is added and picks the screen returned to on back.
     */
    public int creditInvoice = 0;

    public final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // The result's most recent fix overwrites both coordinates, so only the latest
            // position is kept.
            Location location = locationResult.getLastLocation(); // get current location
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }
    };

    public FusedLocationProviderClient fusedLocationProviderClient;

    /**
     * Holds the last date picked for the cheque date, so the picker reopens on that date instead
     * of today.
     */
    public final Calendar myCalendar = Calendar.getInstance();

    public CompanyPrefs userSession;

    /**
     * The lint suppression covers the location call below, which runs only after the runtime
     * permission check has passed.
     */
    @SuppressLint("MissingPermission")
    public final void startLocationUpdates() {

        // Both coarse and fine location must be granted; otherwise both are requested under code
        // 44 and onRequestPermissionsResult retries once they are granted.
        boolean permitted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!permitted) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 44);
            return;
        }

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider is enough; if both are off, no location is
        // requested.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // The last-known-location task is handed to ActivityTaskCallback together with this
            // activity and the code 1.
            fusedLocationProviderClient.getLastLocation().addOnCompleteListener(new ActivityTaskCallback(this, 1));
        } else {
            // After the user returns from the settings screen, onResume calls this method again,
            // so the lookup is retried.
            ToastUtils.error(this, "Please enable location", Toast.LENGTH_LONG, true).show();
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }


    /**
     * Example: bill total "100.00", INV_PAYMENT "20" and stored payments of 30 and 10 give a
     * payment total of 60.00, a balance of 40.00, and 40.00 prefilled as the new amount.
     */
    public final void refreshPaymentTotals() {
        // A new helper replaces the database field on every call.
        database = new AppDatabaseHelper(this);
        items.clear();
        // This works because the bill total was written with Locale.US formatting, so the decimal
        // separator is always a dot.
        Double currentBalance = Double.parseDouble(billTotalText.getText().toString());
        Double currentPayment = 0.00;

        if (getIntent().getStringExtra("INV_PAYMENT") != null) {
            currentPayment += Double.parseDouble(getIntent().getStringExtra("INV_PAYMENT"));
        }

        // This local shadows the companyId field and repeats the email lookup, so the value is
        // current at refresh time.
        int companyId = 0;
        Cursor companyRes = database.getCompanyId(userSession.getEmail());
        while (companyRes.moveToNext()) {
            companyId = companyRes.getInt(0);
        }
        companyRes.close();

        // Requires a TRANS_ID extra that parses as an integer; the query is filtered by company,
        // transaction and the credit flag.
        List<PaymentRecord> paymentRecords = database.queryPayments(companyId, Integer.parseInt(getIntent().getStringExtra("TRANS_ID")), creditInvoice, "", "", "ALL", "ALL", "ALL");

        // For credit invoices with a positive INV_PAYMENT, a row with id 0 shows that amount
        // first. Its value was already added to currentPayment above, so it is not counted twice.
        if (creditInvoice==1 && getIntent().getStringExtra("INV_PAYMENT") != null && Double.parseDouble(getIntent().getStringExtra("INV_PAYMENT"))  > 0 ) {
            PaymentRecord pmtr= new PaymentRecord(0,0,0,0, 1,"",Double.parseDouble(getIntent().getStringExtra("INV_PAYMENT")),"LAST UPDATED TOTAL PAYMENT","","",0,"","","","");
            items.add(pmtr);
        }


        for (int i = 0; i < paymentRecords.size(); i++) {
            PaymentRecord pmt = paymentRecords.get(i);
            // Each stored record is copied field by field into a new object before it is listed,
            // and its amount adds to the running total.
            PaymentRecord pmtr= new PaymentRecord(pmt.id,pmt.transId,pmt.companyId,pmt.cashierId,pmt.isCreditInvoice,pmt.paidDate,pmt.amount,pmt.payTerm,pmt.chequeCcNumber,pmt.chequeDate,pmt.bankAccountId,pmt.payLocLog,pmt.payLocLat,pmt.invoiceNumber,pmt.customerName);
            items.add(pmtr);
            currentPayment += pmt.amount;
        }

        paymentTotalText.setText(String.format(Locale.US, "%.2f", currentPayment));
        balanceText.setText(String.format(Locale.US, "%.2f", currentBalance - currentPayment));
        // The outstanding balance is suggested as the amount of the next payment.
        amountInput.setText(String.format(Locale.US, "%.2f", currentBalance - currentPayment));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed on open even though the form starts with editable fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_add_payment);

        userSession = new CompanyPrefs(getApplicationContext());
        // A mod user of 0 means no valid login. The session is cleared while keeping the company,
        // and the user is sent to login. The return stops setup from running on a finishing
        // activity.
        if (userSession.getModUser() == 0) {
            userSession.clearKeepCompany();
            Intent loginIntent = new Intent(getApplicationContext(), UserLoginActivity.class);
            startActivity(loginIntent);
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle("Payments");
        toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);

        // Both extras must be present and numeric, or parsing fails before any view is bound.
        transAmount = Double.parseDouble(getIntent().getStringExtra("TRANS_AMOUNT"));
        creditInvoice  = Integer.parseInt(getIntent().getStringExtra("IS_CREDIT_INVOICE"));
        payTermSpinner = (Spinner) findViewById(R.id.spnPayTerm);
        bankAccountSpinner = (Spinner) findViewById(R.id.spnBankAccount);
        cheqCcNumberInput = (EditText) findViewById(R.id.txtCheqCCNumber);
        chequeDateInput = (EditText) findViewById(R.id.txtChequeDate);
        amountInput = (EditText) findViewById(R.id.txtAmount);
        refNumberInput = (EditText) findViewById(R.id.txtRefNumber);
        billTotalText = (TextView) findViewById(R.id.txtBillTotal);
        paymentTotalText = (TextView) findViewById(R.id.txtPaymentTotal);
        balanceText = (TextView) findViewById(R.id.txtBalance);
        paymentDateText = (TextView) findViewById(R.id.txtPaymentDate);
        cheqCcNumberLabel = (TextView) findViewById(R.id.lblChequeCCNumber);
        chequeDateLabel = (TextView) findViewById(R.id.lblChequeDate);
        bankAccountLabel = (TextView) findViewById(R.id.lblBankAccount);
        refNumberLabel = (TextView) findViewById(R.id.lblRefNumber);

        Button addPayment = (Button) findViewById(R.id.btnAddPayment);
        Button changePaymentDate = (Button) findViewById(R.id.btnChangePaymentDate);
        currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        paymentDateText.setText(currentDate);

        // Fixed to two decimals with Locale.US so refreshPaymentTotals can parse it back as the
        // starting balance.
        billTotalText.setText(String.format(Locale.US, "%.2f", transAmount));

        database = new AppDatabaseHelper(this);
        Cursor companyRes = database.getCompanyId(userSession.getEmail());
        while (companyRes.moveToNext()) {
            companyId = companyRes.getInt(0);
        }
        companyRes.close();

        // The last matching row wins; with no row the tracker stays disabled.
        Cursor settingsDmaCursor = database.getSettingValue1(companyId, "settings_enable_gps_tracker");

        while (settingsDmaCursor.moveToNext()) {
            gpsTrackerEnabled = settingsDmaCursor.getInt(0);
        }

        settingsDmaCursor.close();

        if (gpsTrackerEnabled == 1) {
            // The client is created only here, and every later location call is also guarded by
            // gpsTrackerEnabled == 1.
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
            startLocationUpdates();
        }

        int companyId1 = 0;
        Cursor companyRes1 = database.getCompanyId(userSession.getEmail());
        while (companyRes1.moveToNext()) {
            companyId1 = companyRes1.getInt(0);
        }
        companyRes1.close();
        // The distinct PAY TERM codes for the company fill the spinner; CASH is selected by its
        // position in that list.
        ArrayList payTerms = database.getDistinctCode1s("PAY TERM", companyId1, 0);
        ArrayAdapter payTermAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, payTerms);
        payTermAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        payTermSpinner.setAdapter(payTermAdapter);
        payTermSpinner.setSelection(payTerms.indexOf("CASH"));

        toolbar.setNavigationOnClickListener(new ScreenNavClickListener(this, 2));

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // The adapter shares the items list, so filling it later through refreshPaymentTotals
        // shows up after a notify.
        adapter = new BillListAdapter(items);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getApplicationContext(), recyclerView, new ItemClickHandler()));
        recyclerView.addItemDecoration(new ListDividerDecoration(ContextCompat.getDrawable(getApplicationContext(), R.drawable.item_seperator)));

        // Must run after billTotalText is set above, because the balance is computed from that
        // text.
        refreshPaymentTotals();
        adapter.notifyDataSetChanged();

        // The date button gets a NavigationClickListener with this activity and code 2; the add
        // button below gets a ButtonClickListener built the same way.
        changePaymentDate.setOnClickListener(new NavigationClickListener(this, 2));
        payTermSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // CASH hides every conditional field and falls through to hide the reference field
                // as well.
                if (payTermSpinner.getSelectedItem().toString().equals("CASH")) {
                    cheqCcNumberLabel.setVisibility(View.GONE);
                    cheqCcNumberInput.setVisibility(View.GONE);
                    chequeDateLabel.setVisibility(View.GONE);
                    chequeDateInput.setVisibility(View.GONE);
                    bankAccountLabel.setVisibility(View.GONE);
                    bankAccountSpinner.setVisibility(View.GONE);
                } else if (payTermSpinner.getSelectedItem().toString().equals("CHEQUE")) {
                    cheqCcNumberLabel.setVisibility(View.VISIBLE);
                    cheqCcNumberInput.setVisibility(View.VISIBLE);
                    chequeDateLabel.setVisibility(View.VISIBLE);
                    chequeDateInput.setVisibility(View.VISIBLE);
                    bankAccountLabel.setVisibility(View.GONE);
                    bankAccountSpinner.setVisibility(View.GONE);
                } else if (payTermSpinner.getSelectedItem().toString().equals("BANK DEPOSIT")) {
                    bankAccountLabel.setVisibility(View.VISIBLE);
                    bankAccountSpinner.setVisibility(View.VISIBLE);
                    cheqCcNumberLabel.setVisibility(View.GONE);
                    cheqCcNumberInput.setVisibility(View.GONE);
                    chequeDateLabel.setVisibility(View.GONE);
                    chequeDateInput.setVisibility(View.GONE);
                } else if (payTermSpinner.getSelectedItem().toString().equals("CREDIT CARD")) {
                    cheqCcNumberLabel.setVisibility(View.GONE);
                    cheqCcNumberInput.setVisibility(View.GONE);
                    chequeDateLabel.setVisibility(View.GONE);
                    chequeDateInput.setVisibility(View.GONE);
                    bankAccountLabel.setVisibility(View.GONE);
                    bankAccountSpinner.setVisibility(View.GONE);

                    // The return below skips the hiding step at the end, so the reference field
                    // stays visible and is relabelled for card numbers.
                    refNumberInput.setVisibility(View.VISIBLE);
                    refNumberLabel.setVisibility(View.VISIBLE);
                    refNumberLabel.setText("Credit Card Number");
                    return;
                } else {
                    // Any other pay term also shows the reference field, under a general label.
                    cheqCcNumberLabel.setVisibility(View.GONE);
                    cheqCcNumberInput.setVisibility(View.GONE);
                    chequeDateLabel.setVisibility(View.GONE);
                    chequeDateInput.setVisibility(View.GONE);
                    bankAccountLabel.setVisibility(View.GONE);
                    bankAccountSpinner.setVisibility(View.GONE);

                    refNumberInput.setVisibility(View.VISIBLE);
                    refNumberLabel.setVisibility(View.VISIBLE);
                    refNumberLabel.setText("Payment Ref. Number");
                    return;
                }

                // Reached only for CASH, CHEQUE and BANK DEPOSIT.
                refNumberInput.setVisibility(View.GONE);
                refNumberLabel.setVisibility(View.GONE);

            }

            @Override
            public final void onNothingSelected(AdapterView<?> parent) {
            }

        });

        addPayment.setOnClickListener(new ButtonClickListener(this, 2));
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar's, so monthOfYear is stored
                // without adjustment.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                // The date is written as yyyy-MM-dd with Locale.US, matching the payment date
                // format set above.
                chequeDateInput.setText(sdf.format(myCalendar.getTime()));
            }
        };

        chequeDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on myCalendar's date, which is today until a date has been
                // picked.
                new DatePickerDialog(PaymentsActivity.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // The swipe callback gets this activity both as a context and as the owner of the list and
        // totals.
        RemovePaymentSwipeCallback swipeHandler = new RemovePaymentSwipeCallback(this, this);
        new ItemTouchHelper(swipeHandler).attachToRecyclerView(recyclerView);

        int companyId2 = 0;
        Cursor companiesRes = database.getCompanyId(userSession.getEmail());
        while (companiesRes.moveToNext()) {
            companyId2 = companiesRes.getInt(0);
        }

        companiesRes.close();

        List<String> bankAccounts = new ArrayList<String>();

        // Lists this company's REG_CODE values where REG_TYPE is 9 and FINACT is 0. Sorting by
        // length first gives a numeric-like order, so "2" comes before "10".
        Cursor rsBankAccounts = database.getReadableDatabase().rawQuery("select REG_CODE from register where FINACT = 0 AND REG_TYPE = 9 AND COM_ID = ? ORDER BY length(REG_CODE), REG_CODE; ",
                new String[]{(Integer.toString(companyId2))});
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop adds
        // nothing and the spinner stays empty.
        rsBankAccounts.moveToFirst();
        while ((!rsBankAccounts.isAfterLast())) {
            bankAccounts.add( rsBankAccounts.getString(rsBankAccounts.getColumnIndex("REG_CODE")));
            rsBankAccounts.moveToNext();
        }

        rsBankAccounts.close();
        ArrayAdapter<String> bankAccountAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bankAccounts);
        bankAccountAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        bankAccountSpinner.setAdapter(bankAccountAdapter);

    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both results, coarse and fine location, must be granted before restarting.
        if (requestCode == 44 && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && gpsTrackerEnabled == 1) {
            startLocationUpdates();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Because onResume runs after onCreate, a first launch with permission already granted
        // starts the lookup twice, once from each.
        boolean permitted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (permitted && gpsTrackerEnabled==1) {
            startLocationUpdates();
        }
    }

    /**
     * Normal back handling is replaced; the screen is chosen by the credit flag.
     */
    @Override
    public void onBackPressed() {
        if (creditInvoice == 0 ) {
            // Returns to the transaction screen with its bill type, id and type, then finishes
            // this activity.
            Intent intent1 = new Intent(getApplicationContext(), TransContActivity.class);
            intent1.putExtra("BILL_TYPE", getIntent().getStringExtra("BILL_TYPE"));
            intent1.putExtra("TRANS_ID", getIntent().getStringExtra("TRANS_ID"));
            intent1.putExtra("TRANS_TYPE", getIntent().getStringExtra("TRANS_TYPE"));
            intent1.putExtra("BACK_TO", "TRANS");
            startActivity(intent1);
            finish();
        } else {
            // Credit invoices return to the outstanding report for the customer; this path does
            // not call finish, so this activity remains on the back stack.
            Intent intent1 = new Intent(getApplicationContext(), CreditInvoicesActivity.class);
            intent1.putExtra("CUS_ID", getIntent().getStringExtra("CUS_ID"));
            intent1.putExtra("DESTINATION", "OUTSTANDING_REPORT");
            startActivity(intent1);
        }
    }
}
