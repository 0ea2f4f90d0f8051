/*
 * Builds a per-item sales summary for the logged-in user's company, filtered by a date range,
 * trade route, bill type and show mode, and can send a text version of it to a printer. onCreate
 * checks the session, wires the views, fills the spinners from the database and attaches
 * listeners. Each filter change calls loadSummaryItems, which refills the shared itemList shown by
 * the RecyclerView adapter and resets the total label. printSummary first asks for Bluetooth
 * permission, then builds markup text from itemList or from fresh queries and hands it to a
 * PrintTask. itemList, the filter views and the integer fields unicodeSearch, cancelledBills and
 * transType are the state that loading and printing share.
 */
package com.lannoren.lannoren.reports;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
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

import app.adapters.BillItemAdapter;
import app.data.AppDatabaseHelper;
import app.data.BillLineItem;
import app.data.CompanyPrefs;
import app.handlers.ButtonClickListener;
import app.handlers.NavigationClickListener;
import app.listeners.ListDividerDecoration;

import com.lannoren.lannoren.R;
import com.lannoren.lannoren.ReportsActivity;
import com.lannoren.lannoren.RecyclerItemTouchListener;
import com.lannoren.lannoren.TransActivity;
import com.lannoren.lannoren.activities.UserLoginActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.printing.PrintJob;
import app.printing.PrintTask;

/**
 * Listeners created in onCreate change the public fields. loadSummaryItems reads the date fields
 * and spinners at call time, so only the three integer flags are passed to it as arguments.
 */
public class ReportBillingItemSummaryActivity extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;
    /**
     * 1 makes the list and the itemList-based printouts use unicodeItemName in place of itemName;
     * 0 keeps itemName. It starts from the stored setting and then follows the switch.
     */
    public int unicodeSearch = 0;

    /**
     * Both date dialogs share this calendar. Each pick writes into it, and each dialog opens at
     * its current value, so the To dialog opens on whatever date was last picked in either dialog,
     * not on the To field's text.
     */
    public final Calendar myCalendar = Calendar.getInstance();
    /**
     * session supplies the user id, email and company name used in queries and print headers. db
     * is replaced in loadSummaryItems and in printSummary's full-summary paths.
     */
    public CompanyPrefs session; public AppDatabaseHelper db;
    public EditText txtDateFrom, txtDateTo, txtAmount;
    public TextView lblTradeRoute, lblTotal;
    public Spinner spnTradeRoute, spnBillType, spnShow;
    public BillItemAdapter adapter;
    /**
     * shopId is resolved once here and used by the trade route listener. cancelledBills and
     * transType come from the intent and are passed to every getItemSales call; transType 2
     * selects the invoice-style print titles, and any other value selects the quotation title.
     */
    public int shopId = 0, cancelledBills = 0, syncBills = 0, transType = 2;
    /**
     * Overwritten in onCreate by the BACK_TO extra, so it is null when that extra is absent.
     * onBackPressed then treats it like any value other than "REPORTS".
     */
    public String backTo = "REPORTS";
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place and never
     * reassigned. Replacing it would leave the adapter showing the old list.
     */
    public final ArrayList<BillLineItem> itemList = new ArrayList<>();

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // A user id of 0 means no one is logged in. The session is cleared except for the company,
        // the login screen is started, and the early return stops the rest of onCreate, which
        // depends on a user.
        session = new CompanyPrefs(getApplicationContext()); if (session.getModUser() == 0) { session.clearKeepCompany();
        startActivity(new Intent(getApplicationContext(), UserLoginActivity.class)); finish(); return; }

        // getStringExtra returns null when BACK_TO is missing. db must exist here because the
        // lookups below use it.
        backTo = getIntent().getStringExtra("BACK_TO"); db = new AppDatabaseHelper(this);
        setContentView(R.layout.activity_report_billing_item_summary);

        // The support action bar comes from R.id.toolbar, while the title, icon and navigation
        // handler are set on R.id.my_toolbar. Navigation is delegated to NavigationClickListener
        // with code 4.
        setSupportActionBar(findViewById(R.id.toolbar));
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle("Billing Item Summary");
        toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(ReportBillingItemSummaryActivity.this, 4));

        txtDateFrom = findViewById(R.id.dtpISDateFrom); txtDateTo = findViewById(R.id.dtpISDateTo);
        lblTradeRoute = findViewById(R.id.lblISTradeRoute); spnTradeRoute = findViewById(R.id.spnISTradeRoute);
        spnBillType = findViewById(R.id.spnISBillType); spnShow = findViewById(R.id.spnISShow);
        lblTotal = findViewById(R.id.lblISTotal); Button btnPrint = findViewById(R.id.btnISPrint); txtAmount = findViewById(R.id.txtAmount);
        Switch swUnicode = findViewById(R.id.swUnicode);

        RecyclerView rcvBillItems = findViewById(R.id.recycler_view);
        // The adapter wraps itemList directly, so list changes show only after
        // notifyDataSetChanged.
        adapter = new BillItemAdapter(itemList); RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rcvBillItems.setLayoutManager(mLayoutManager); rcvBillItems.setItemAnimator(new DefaultItemAnimator()); rcvBillItems.setAdapter(adapter);

        // Both dates start at today as yyyy-MM-dd text. getItemSales receives these strings
        // exactly as typed into the fields, and the pickers later write the same pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()); String currentDate = sdf.format(new Date());
        txtDateFrom.setText(currentDate); txtDateTo.setText(currentDate);

        // Keeps the first column of the last returned row. If the email matches no company, shopId
        // stays 0.
        Cursor shopIdCursor = db.getCompanyId(session.getEmail());
        while (shopIdCursor.moveToNext()) { shopId = shopIdCursor.getInt(0); } shopIdCursor.close();

        // searchInUnicode
        Cursor searchInUnicodeRs = db.getSettingValue1(shopId, "settings_search_in_unicode");
        // The switch is set before its listener is attached further down, so this setChecked does
        // not trigger a reload. With no stored setting, unicodeSearch stays 0 and the switch keeps
        // its layout state.
        while (searchInUnicodeRs.moveToNext()) { unicodeSearch = searchInUnicodeRs.getInt(0); swUnicode.setChecked(unicodeSearch == 1); }
        searchInUnicodeRs.close();

        Cursor shopIdRc = db.getCompanyId(session.getEmail()); int billTypeShopId = 0; while (shopIdRc.moveToNext()) { billTypeShopId = shopIdRc.getInt(0); }
        // Bill type names come from the database through getDistinctCode1s with "BILL TYPES".
        // "ALL" is preselected by position, which works only if the list contains that exact
        // string.
        shopIdRc.close(); ArrayList<String> billTypeList = db.getDistinctCode1s("BILL TYPES", billTypeShopId, 1);
        ArrayAdapter<String> billTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, billTypeList);
        billTypeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice); spnBillType.setAdapter(billTypeAdapter);
        spnBillType.setSelection(billTypeAdapter.getPosition("ALL"));

        Cursor shopIdTRc = db.getCompanyId(session.getEmail()); int shopIdT = 0; while (shopIdTRc.moveToNext()) { shopIdT = shopIdTRc.getInt(0); }
        // Same lookup as for bill types, but for "TRADE ROUTES". The chosen name is later passed
        // to getItemSales and shown in the print header.
        shopIdTRc.close(); ArrayList<String> trList = db.getDistinctCode1s("TRADE ROUTES", shopIdT, 1);
        ArrayAdapter<String> trAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, trList);
        trAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice); spnTradeRoute.setAdapter(trAdapter);
        spnTradeRoute.setSelection(trAdapter.getPosition("ALL"));

        // These four literals are also compared in printSummary and passed to getItemSales as the
        // show filter, so renaming one here means changing every matching string below.
        ArrayList<String> showList = new ArrayList<>(); showList.add("ALL"); showList.add("BILLED ITEMS");
        showList.add("FREE ISSUES"); showList.add("RETURNS");
        ArrayAdapter<String> showAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, showList);
        showAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice); spnShow.setAdapter(showAdapter);
        spnShow.setSelection(showAdapter.getPosition("ALL"));

        // Missing extras default to 0 cancelled bills, trans type 2 and 0 sync bills.
        // TRANS_TYPE arrives as a String (MultiScreenClickListener); without it the type is 2.
        cancelledBills = getIntent().getIntExtra("CANCELLED_BILLS", 0); transType = getIntent().getStringExtra("TRANS_TYPE") != null ? Integer.parseInt(getIntent().getStringExtra("TRANS_TYPE")) : 2; syncBills = getIntent().getIntExtra("SYNC_BILLS", 0);
        // The first load uses the intent-derived flags. loadSummaryItems only changes the list, so
        // the adapter must be notified afterwards, as every caller in this file does.
        loadSummaryItems(unicodeSearch, cancelledBills, transType);
        adapter.notifyDataSetChanged();

        // set adapter events
        rcvBillItems.addOnItemTouchListener(new RecyclerItemTouchListener(getApplicationContext(), rcvBillItems, new ItemCallback()));

        // The divider drawable is loaded through ContextCompat and drawn between rows by
        // ListDividerDecoration.
        rcvBillItems.addItemDecoration(new ListDividerDecoration(ContextCompat.getDrawable(getApplicationContext(), R.drawable.item_seperator)));

        // Create an OnDateSetListener
        DatePickerDialog.OnDateSetListener dateFrom = new DatePickerDialog.OnDateSetListener() {
            // Writes the picked date into the From field. If To is now earlier than From, To is
            // moved up to match, so the range is never inverted. For example, picking a From date
            // two days after the current To makes both fields show the new date.
            @Override public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Set calendar
                myCalendar.set(Calendar.YEAR, year); myCalendar.set(Calendar.MONTH, month); myCalendar.set(Calendar.DATE, day);

                // Display selected date
                SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                txtDateFrom.setText(myFormat.format(myCalendar.getTime()));

                try {
                    // Both fields are re-parsed from their text. A ParseException skips only the
                    // ordering check; the reload below still runs.
                    Date date1 = myFormat.parse(txtDateFrom.getText().toString().trim()); Date date2 = myFormat.parse(txtDateTo.getText().toString().trim());

                    // get diff
                    long difference = date2.getTime() - date1.getTime();
                    if (difference < 0) { txtDateTo.setText(txtDateFrom.getText().toString().trim()); }

                } catch (ParseException e) { e.printStackTrace(); }

                // Refresh data
                loadSummaryItems(unicodeSearch, cancelledBills, transType); adapter.notifyDataSetChanged();
            }
        };

        // Create an OnDateSetListener
        DatePickerDialog.OnDateSetListener dateTo = new DatePickerDialog.OnDateSetListener() {
            // Mirror of the From listener: it writes the To field and, when To falls before From,
            // pulls From back to the same day.
            @Override public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Set calendar
                myCalendar.set(Calendar.YEAR, year); myCalendar.set(Calendar.MONTH, month); myCalendar.set(Calendar.DATE, day);

                // Display selected date
                SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                txtDateTo.setText(myFormat.format(myCalendar.getTime()));

                try {
                    Date date1 = myFormat.parse(txtDateFrom.getText().toString().trim()); Date date2 = myFormat.parse(txtDateTo.getText().toString().trim());

                    // get diff
                    long difference = date2.getTime() - date1.getTime();
                    // Only From changes here, which keeps the date the user just picked.
                    if (difference < 0) { txtDateFrom.setText(txtDateTo.getText().toString().trim()); }

                } catch (ParseException e) { e.printStackTrace(); }

                // Refresh data
                loadSummaryItems(unicodeSearch, cancelledBills, transType); adapter.notifyDataSetChanged();
            }
        };

        // The dialog opens at myCalendar's value rather than at the field's text. Before any pick,
        // that value is the time the activity was created.
        txtDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Creating a new 'DatePickerDialog' and passing the 'dateFrom'
                new DatePickerDialog(ReportBillingItemSummaryActivity.this, dateFrom, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Shares myCalendar with the From dialog, so it opens on whichever date was picked last.
        txtDateTo.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Creating a new 'DatePickerDialog' and passing the 'dateTo'
                new DatePickerDialog(ReportBillingItemSummaryActivity.this, dateTo, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Reloads on every edit while the field is non-empty. Clearing the field leaves the list
        // unchanged.
        txtAmount.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!txtAmount.getText().toString().equals("")) { loadSummaryItems(unicodeSearch, cancelledBills, transType); adapter.notifyDataSetChanged(); } }

            @Override public void afterTextChanged(Editable s) { }
        });

        // Both branches reload with the new flag, because loadSummaryItems picks the display name
        // per row from it.
        swUnicode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) { unicodeSearch = 1; loadSummaryItems(unicodeSearch, cancelledBills, transType); }
                else { unicodeSearch = 0; loadSummaryItems(unicodeSearch, cancelledBills, transType); }

                adapter.notifyDataSetChanged();
            }
        });

        // Android normally delivers the initial spinner selection to a listener attached before
        // the first layout. So this listener, like the two below, usually runs once at startup,
        // calling linkTradeRoutes and reloading the list.
        spnTradeRoute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // set Trade Route
                db.linkTradeRoutes(shopId, spnTradeRoute.getSelectedItem().toString());

                // Looks up the code for the chosen route and keeps the last row's value. With no
                // row or an empty code, the label falls back to plain "Trade Route".
                Cursor tradeRouteCodeRs = db.getTradeRouteCode2(shopId, spnTradeRoute.getSelectedItem().toString());
                String tradeRouteCode = ""; while (tradeRouteCodeRs.moveToNext()) { tradeRouteCode = tradeRouteCodeRs.getString(0); }
                tradeRouteCodeRs.close();
                if ("".equals(tradeRouteCode)) { lblTradeRoute.setText("Trade Route"); } else { lblTradeRoute.setText("Trade Route: " + tradeRouteCode); }

                // Reloads after the label update so the list reflects the new route filter.
                loadSummaryItems(unicodeSearch, cancelledBills, transType); adapter.notifyDataSetChanged();
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        spnBillType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The bill type is read inside loadSummaryItems, so a reload is all this listener
                // needs.
                loadSummaryItems(unicodeSearch, cancelledBills, transType); adapter.notifyDataSetChanged();
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        spnShow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The show mode changes which rows getItemSales returns and which layout
                // printSummary uses.
                loadSummaryItems(unicodeSearch, cancelledBills, transType); adapter.notifyDataSetChanged();
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        // The print button is handled by ButtonClickListener with code 3.
        btnPrint.setOnClickListener(new ButtonClickListener(ReportBillingItemSummaryActivity.this, 3));
    }

    /**
     * Reads all filters from the views at call time, clears itemList and fills it from
     * getItemSales with a fixed -1 argument. Each row is copied, and the display name is swapped
     * for the unicode name when searchInUnicode is 1. The total is the signed sum of quantities,
     * so return rows (negative quantity, as printSummary treats them) reduce it: rows of 10, 2 and
     * -3 show "Total: 9.00". The caller must notify the adapter.
     */
    public final void loadSummaryItems(Integer searchInUnicode, Integer cancelledBills, Integer transType){
        String dateFrom = txtDateFrom.getText().toString(); String dateTo = txtDateTo.getText().toString();
        String tradeRoute = spnTradeRoute.getSelectedItem().toString(); String billType = spnBillType.getSelectedItem().toString();
        String show = spnShow.getSelectedItem().toString();

        // A new helper is created on every load and assigned to the field, which the listeners
        // then use.
        db = new AppDatabaseHelper(this); itemList.clear();
        // The shop id is resolved again into a local that shadows the field, so this query uses
        // the current session email.
        Cursor shopIdRc = db.getCompanyId(session.getEmail()); int shopId = 0; while (shopIdRc.moveToNext()) { shopId = shopIdRc.getInt(0); } shopIdRc.close();

        double totalQty = 0.0;
        ArrayList<BillLineItem> itemsList = db.getItemSales(shopId, session.getModUser(), cancelledBills, -1, transType, dateFrom, dateTo, tradeRoute, billType, show);
        for (int i = 0; i < itemsList.size(); i++) {
            BillLineItem item = itemsList.get(i);
            // The name swap affects printing too. The FREE ISSUES and RETURNS printouts read
            // itemName from itemList, so they show unicode names when the switch is on. The
            // full-summary printout queries fresh rows and uses their own itemName.
            BillLineItem billLineItem = new BillLineItem(item.id, item.billId, item.billDate, item.itemCode, item.itemId, item.unitId, item.unitName,
                    searchInUnicode == 1 ? item.unicodeItemName : item.itemName, item.unicodeItemName, item.barcode, item.categoryName, item.locationName,
                    item.discount, item.quantity, item.unitPrice);
            itemList.add(billLineItem);
            totalQty += item.quantity;
        }

        // String.format without a locale uses the device default, so the decimal separator can
        // vary between devices.
        lblTotal.setText("Total: " + String.format("%.2f", totalQty));
    }

    /**
     * Request code 1 matches the Bluetooth request in printSummary, and a grant retries printing.
     * A denial, or the empty result arrays of a cancelled request, does nothing, so the user must
     * press print again.
     */
    @Override public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { printSummary(); }
        }
    }

    /**
     * If Bluetooth permission is missing, it only sends the request and returns;
     * onRequestPermissionsResult re-enters on grant. Otherwise it picks a 3 Inch or 2 Inch layout
     * and builds rows and totals for the selected show mode. It then adds a title, filter header,
     * column heading, footer totals and timestamp, and runs a PrintTask.
     */
    public final void printSummary(){
        // Check Permission
        if (ContextCompat.checkSelfPermission(ReportBillingItemSummaryActivity.this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ReportBillingItemSummaryActivity.this,
                    new String[] { Manifest.permission.BLUETOOTH }, 1);
        } else {
            // Printing
            AsyncTask<PrintJob, Integer, Integer> printTask = new PrintTask(ReportBillingItemSummaryActivity.this);
            // Used only for the timestamp line printed under the footer.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // employee name
            String employeeName = "";

            // The shop id is re-resolved locally for the settings and item queries below.
            Cursor shopIdRc = db.getCompanyId(session.getEmail()); int shopId = 0; while (shopIdRc.moveToNext()) { shopId = shopIdRc.getInt(0); } shopIdRc.close();

            // With no stored paper size, it falls back to "2 Inch". Any value other than exactly
            // "3 Inch" takes the narrower layout.
            Cursor printSizecursor = db.getSettingValue1(shopId, "settings_printer_paper_size"); String printSize = "";
            while (printSizecursor.moveToNext()) { printSize = printSizecursor.getString(0); } printSizecursor.close();

            // get employee name
            Cursor userRs = db.getEmployeeName(session.getModUser());
            while (userRs.moveToNext()) { employeeName = userRs.getString(0); } userRs.close();

            // Defaulted to 2 Inch
            if ("".equals(printSize)) { printSize = "2 Inch"; }

            // 47 characters per line at 70 mm for 3 Inch, and 32 characters at 48 mm otherwise.
            // The divider strings in each branch are drawn to match these widths.
            float charPerLine = ("3 Inch".equals(printSize) ? 47 : 32);
            float charPerLineMM = ("3 Inch".equals(printSize) ? 70f : 48f);

            String billsText = ""; String text;
            // The job is created before its text exists; textToPrint is assigned just before
            // execution.
            PrintJob printJob = new PrintJob(null, 203, charPerLineMM, (int) charPerLine);
            // These totals are filled only by the branch the show mode selects; the other totals
            // stay 0.
            double totalAmount = 0, totalQty = 0, returnQty = 0, returnValue = 0;

            // The 3 Inch and 2 Inch branches follow the same logic and differ only in divider
            // width and some formatting, so a change to one usually needs the same change in the
            // other.
            if ("3 Inch".equals(printSize)) {
                if (spnShow.getSelectedItem().toString().equals("FREE ISSUES")) {
                    // Free Issues
                    for (int x = 0; x < itemList.size(); x++) {
                        // A free issue here is a row with a positive quantity and a unit price of
                        // exactly 0. itemList was already loaded with the FREE ISSUES show filter.
                        if (itemList.get(x).quantity > 0 && itemList.get(x).unitPrice == 0) {
                                billsText += "[L]" + itemList.get(x).itemName + "[R]"; billsText += String.format("%.2f", itemList.get(x).quantity) + "\n";
                                totalQty = itemList.get(x).quantity + totalQty; totalAmount = itemList.get(x).quantity + totalAmount; }
                    }
                } else if (spnShow.getSelectedItem().toString().equals("RETURNS")) {
                    // Returns
	                for (int x = 0; x < itemList.size(); x++) {
		                // Returns are rows with negative quantity; they are printed and totalled
		                // as positive amounts.
		                if (itemList.get(x).quantity < 0) {

		                    billsText += "[L]" + itemList.get(x).itemName;
		                    // Each return prints its name on one line, then a bold quantity, the
		                    // unit price and the value as right-aligned columns matching the
		                    // QTY/PRICE/VALUE heading. For example, quantity -3 at 25.00 prints
		                    // 3.00, 25.00 and 75.00.
		                    billsText += "\n[R]<b>" + String.format("%.2f", (itemList.get(x).quantity * -1)) + "</b>[R]";
		                    billsText += String.format("%.2f", itemList.get(x).unitPrice) + "[R]";
		                    billsText += String.format("%.2f", (itemList.get(x).unitPrice * (itemList.get(x).quantity * -1))) + "\n";

		                    // The sign flip makes both return totals positive, so the footer shows
		                    // returned amounts without minus signs.
		                    returnQty = (itemList.get(x).quantity * -1) + returnQty;
		                    returnValue = (itemList.get(x).unitPrice * (itemList.get(x).quantity * -1)) + returnValue;
		                }
	                }
                } else {
                    // For ALL and BILLED ITEMS, itemList is ignored and three queries are run with
                    // the same filters, one per category. The printout therefore always has
                    // billed, free and return sections whenever rows exist, even in BILLED ITEMS
                    // mode.
                    String dateFrom = txtDateFrom.getText().toString(); String dateTo = txtDateTo.getText().toString();
                    String tradeRoute = spnTradeRoute.getSelectedItem().toString(); String billType = spnBillType.getSelectedItem().toString();

                    // A fresh helper is assigned to the field before the three queries.
                    db = new AppDatabaseHelper(this);
                    // Print Free Issues
                    ArrayList<BillLineItem> freeItemsList = db.getItemSales(shopId, session.getModUser(), cancelledBills, -1, transType, dateFrom, dateTo, tradeRoute, billType, "FREE ISSUES");
                    // Free rows are listed with their quantities only.
                    String freePrint = "";
                    for (int i = 0; i < freeItemsList.size(); i++) {
                        BillLineItem item = freeItemsList.get(i);

                        // Free issue quantities are added to both totalQty and totalAmount.
                        freePrint += "[L]" + item.itemName + "[R]"; freePrint += String.format("%.2f", item.quantity) + "\n";
                        totalQty = item.quantity + totalQty; totalAmount = item.quantity + totalAmount;
                    }

                    // Print Returns
                    ArrayList<BillLineItem> returnItemsList = db.getItemSales(shopId, session.getModUser(), cancelledBills, -1, transType, dateFrom, dateTo, tradeRoute, billType, "RETURNS");
                    // Return lines print only the name and the positive quantity, not price or
                    // value, unlike the RETURNS-only layout.
                    String returnPrint = "";
                    for (int i = 0; i < returnItemsList.size(); i++) {
                        BillLineItem item = returnItemsList.get(i);

                        // Return value is unit price times returned quantity, using the same sign
                        // flip as the RETURNS-only path.
                        returnPrint += "[L]" + item.itemName + "[R]"; returnPrint += String.format("%.2f", (item.quantity * -1)) + "\n";
                        returnQty = (item.quantity * -1) + returnQty; returnValue = (item.unitPrice * (item.quantity * -1)) + returnValue;
                    }

                    // Print Billed Items
                    ArrayList<BillLineItem> billedItemsList = db.getItemSales(shopId, session.getModUser(), cancelledBills, -1, transType, dateFrom, dateTo, tradeRoute, billType, "BILLED ITEMS");
                    // Billed rows add only to totalQty.
                    String billedPrint = "";
                    for (int i = 0; i < billedItemsList.size(); i++) {
                        BillLineItem item = billedItemsList.get(i);

                        billedPrint += "[L]" + item.itemName + "[R]"; billedPrint += String.format("%.2f", item.quantity) + "\n";
                        // Only quantities are summed here; billed rows add nothing to any amount
                        // total.
                        totalQty = item.quantity + totalQty;
                    }

                    // Added Free Issues,Returns to Billed Items
                    String fullPrint = "" + billedPrint;
                    // Each extra section, with its divider and heading, is added only when it has
                    // at least one row. Sections print in the order billed, free issues, returns.
                    if (!"".equals(freePrint)) {
                        fullPrint = fullPrint + "[C]------------------------------------------------\n[L]<b>*** FREE ISSUES ***</b>\n[C]------------------------------------------------\n" + freePrint;
                    }
                    if (!"".equals(returnPrint)) {
                        fullPrint = fullPrint + "[C]------------------------------------------------\n[L]<b>*** RETURNS ***</b>\n[C]------------------------------------------------\n" + returnPrint;
                    }

                    // billsText now holds all three sections and is used like the item rows of the
                    // other modes.
                    billsText = fullPrint;
                }

                String header = "";

                // Title
                if (transType == 2) {
                    // With transType 2, the title follows the show mode. Any other transType
                    // always prints the quotation title, even for FREE ISSUES or RETURNS.
                    if (spnShow.getSelectedItem().toString().equals("FREE ISSUES")) {
                        header = "[L]\n[C]<b><font size='tall'>" + session.getCompany() + "</font></b>\n[C]Free Issue Summary of " + employeeName + "\n";
                    } else if (spnShow.getSelectedItem().toString().equals("RETURNS")) {
                        header = "[L]\n[C]<b><font size='tall'>" + session.getCompany() + "</font></b>\n[C]Return Item Summary of " + employeeName + "\n";
                    } else {
                        header = "[L]\n[C]<b><font size='tall'>" + session.getCompany() + "</font></b>\n[C]Invoiced Item Summary of " + employeeName + "\n";
                    }
                } else {
                    header = "[L]\n[C]<b><font size='tall'>" + session.getCompany() + "</font></b>\n[C]Quotation Summary of " + employeeName + "\n";
                }

                // Filters
                header += "[C]------------------------------------------------\n" + "[L]" + "Date From" + "[L]";
                // The filter block repeats the exact values used for the queries, so the printout
                // records which range, route and bill type produced it.
                header += txtDateFrom.getText().toString() + "\n" + "[L]" + "Date To" + "[L]";
                header += txtDateTo.getText().toString() + "\n" + "[L]Trade Route" + "[L]";
                header += spnTradeRoute.getSelectedItem().toString() + "\n" + "[L]Bill Type" + "[L]";
                header += spnBillType.getSelectedItem().toString() + "\n";

                // A "Listed" line is added only when the show mode narrows the output.
                if (!spnShow.getSelectedItem().toString().equals("ALL")) {
                    header += "[L]Listed" + "[L]";
                    header += spnShow.getSelectedItem().toString() + "\n";
                }

                // This ITEM/QTY heading is the default; the RETURNS branch below replaces it with
                // QTY/PRICE/VALUE to match its three-column rows.
                String billsFormat = "[C]================================================\n[L]ITEM[R]QTY\n" +
                        "[C]================================================\n";

                // Each mode gets its own footer. FREE ISSUES prints totalAmount, RETURNS prints
                // the two return totals, and ALL or BILLED ITEMS prints all four.
                if (spnShow.getSelectedItem().toString().equals("FREE ISSUES")) {
                    // for Free Issues | Item Print
                    String footer = "[C]------------------------------------------------\n";
                    footer += "[R]FREE ISSUES :" + "[R]";
                    footer += String.format("%.2f", totalAmount) + "\n[C]------------------------------------------------\n";
                    // Assembly order: header, column heading, rows, footer, timestamp, then a
                    // fixed closing line. All three modes end the same way.
                    text = header + billsFormat + billsText + footer + "[C]" + df.format(new Date()) + "\n[C]Software by: www.softwarevendor.example";
                } else if (spnShow.getSelectedItem().toString().equals("RETURNS")) {
                    billsFormat = "[C]================================================\n[R]QTY[R]PRICE[R]VALUE\n" +
                            "[C]================================================\n";
                    // for Returns | Item Print
                    String footer = "[C]------------------------------------------------\n";
                    footer += "[R]RETURN QTY :" + "[R]";
                    footer += String.format("%.2f", returnQty) + "\n" + "[R]RETURN VALUE :" + "[R]";
                    footer += String.format("%.2f", returnValue);
                    footer += "\n[C]------------------------------------------------\n";
                    text = header + billsFormat + billsText + footer + "[C]" + df.format(new Date()) + "\n[C]Software by: www.softwarevendor.example";
                } else {
                    // for Billed Items | Item Print
                    String footer = "[C]------------------------------------------------\n";
                    // All four totals print, including those that were never filled when their
                    // section was empty.
                    footer += "[R]BILLED QTY :" + "[R]";
                    footer += String.format("%.2f", totalQty) + "\n" + "[R]FREE ISSUES :" + "[R]";
                    footer += String.format("%.2f", totalAmount) + "\n" + "[R]RETURN QTY :" + "[R]";
                    footer += String.format("%.2f", returnQty) + "\n" + "[R]RETURN VALUE :" + "[R]";
                    footer += String.format("%.2f", returnValue) + "\n[C]------------------------------------------------\n";
                    text = header + billsFormat + billsText + footer + "[C]" + df.format(new Date()) + "\n[C]Software by: www.softwarevendor.example";
                }

            } else {

	            // The 2 Inch layout repeats the 3 Inch logic using the 32-character dividers.
	            if (spnShow.getSelectedItem().toString().equals("FREE ISSUES"))
                {
                    // Free Issues
                    for (int x = 0; x < itemList.size(); x++) {
	                    if (itemList.get(x).quantity > 0){
		                    // The nested tests apply the same positive-quantity, zero-price rule
		                    // as the 3 Inch path.
		                    if (itemList.get(x).unitPrice == 0) {
			                      billsText += "[L]" + itemList.get(x).itemName + "[R]"; billsText += String.format("%.2f", itemList.get(x).quantity) + "\n";
                                totalQty = itemList.get(x).quantity + totalQty; totalAmount = itemList.get(x).quantity + totalAmount;
		                    }
	                    }
                    }
                }
	            else if (spnShow.getSelectedItem().toString().equals("RETURNS"))
                {
                    // Returns
                    for (int x = 0; x < itemList.size(); x++) {
                        // Same negative-quantity selection and column layout as the 3 Inch
                        // returns.
                        if (itemList.get(x).quantity<0) {
                            billsText += "[L]" + itemList.get(x).itemName;

                            billsText += "\n[R]<b>" + String.format("%.2f", (itemList.get(x).quantity * -1)) + "</b>[R]";
	                        billsText += String.format("%.2f",
                                    itemList.get(x).unitPrice) + "[R]";
                            billsText += String.format("%.2f",
                                    (itemList.get(x).unitPrice * (itemList.get(x).quantity * -1))) + "\n";

                            // The sign flip keeps the return totals positive.
                            returnQty = (itemList.get(x).quantity * -1) + returnQty;
                            returnValue = (itemList.get(x).unitPrice * (itemList.get(x).quantity * -1)) + returnValue;
                        }
                    }
                }
                else
                {
                    // Same three category queries as the 3 Inch path, with the filters read from
                    // the views at this moment.
                    String dateFrom = txtDateFrom.getText().toString(); String dateTo = txtDateTo.getText().toString();
                    String tradeRoute = spnTradeRoute.getSelectedItem().toString(); String billType = spnBillType.getSelectedItem().toString();

                    db = new AppDatabaseHelper(this);
                    // Print Free Issues
                    ArrayList<BillLineItem> freeItemsList = db.getItemSales(shopId, session.getModUser(), cancelledBills, -1, transType, dateFrom, dateTo, tradeRoute, billType, "FREE ISSUES");
                    String freePrint = "";
	                for (int i = 0; i < freeItemsList.size(); i++) {
		                BillLineItem item = freeItemsList.get(i);

		                freePrint += "[L]" + item.itemName + "[R]";
		                freePrint += String.format("%.2f", item.quantity) + "\n";
		                // Free quantities again feed both totalQty and totalAmount.
		                totalQty = item.quantity + totalQty;
		                totalAmount = item.quantity + totalAmount;
	                }

                    // Print Returns
                    ArrayList<BillLineItem> returnItemsList = db.getItemSales(shopId, session.getModUser(), cancelledBills, -1, transType, dateFrom, dateTo, tradeRoute, billType, "RETURNS");
                    String returnPrint = "";
	                for (int i = 0; i < returnItemsList.size(); i++) {
		                BillLineItem item = returnItemsList.get(i);

		                returnPrint += "[L]" + item.itemName + "[R]";
		                returnPrint += String.format("%.2f", item.quantity * -1) + "\n";
		                returnQty = (item.quantity * -1) + returnQty;
		                // Same value formula as the 3 Inch path, written with +=.
		                returnValue += (item.unitPrice * (item.quantity * -1));
	                }

                    // Print Billed Items
                    ArrayList<BillLineItem> billedItemsList = db.getItemSales(shopId, session.getModUser(), cancelledBills, -1, transType, dateFrom, dateTo, tradeRoute, billType, "BILLED ITEMS");
                    String billedPrint = "";
	                for (int i = 0; i < billedItemsList.size(); i++) {
		                BillLineItem item = billedItemsList.get(i);

		                billedPrint += "[L]" + item.itemName + "[R]"; billedPrint += String.format("%.2f", item.quantity) + "\n";
		                // Billed rows add only to totalQty, as in the 3 Inch path.
		                totalQty = item.quantity + totalQty;
	                }

                    // Added Free Issues,Returns to Billed Items
                    String fullPrint = "" + billedPrint;

                    if (!"".equals(freePrint))
                    {
                        // The section breaks use the 32-character dividers that fit the 2 Inch
                        // width.
                        fullPrint = fullPrint + "[C]--------------------------------\n" + "[L]<b>*** FREE ISSUES ***</b>\n" + "[C]--------------------------------\n" + freePrint;
                    }

                    if (!"".equals(returnPrint))
                    {
                        fullPrint = fullPrint + "[C]--------------------------------\n" + "[L]<b>*** RETURNS ***</b>\n" + "[C]--------------------------------\n" + returnPrint;
                    }

                    billsText = fullPrint;
                }

                String header = "";

                // Title
                if (transType == 2)
                {
	                // The title follows the same rules as the 3 Inch branch: transType 2 picks by
	                // show mode, and any other value prints the quotation title.
	                if (spnShow.getSelectedItem().toString().equals("FREE ISSUES"))
                    {
                        header = "[L]\n[C]<b><font size='tall'>" + session.getCompany() + "</font></b>\n[C]Free Issue Summary of " + employeeName + "\n";
                    }
	                else  if (spnShow.getSelectedItem().toString().equals("RETURNS"))
                    {
                        header = "[L]\n[C]<b><font size='tall'>" + session.getCompany() + "</font></b>\n[C]Return Item Summary of " + employeeName + "\n";
                    }
                    else
                    {
                        header = "[L]\n[C]<b><font size='tall'>" + session.getCompany() + "</font></b>\n[C]Invoiced Item Summary of " + employeeName + "\n";
                    }
                }
                else
                {
                    header = "[L]\n[C]<b><font size='tall'>" + session.getCompany() + "</font></b>\n[C]Quotation Summary of " + employeeName + "\n";
                }

                // Filters
                header += "[C]--------------------------------\n" + "[L]" + "Date From" + "[L]"; header += txtDateFrom.getText().toString() + "\n" + "[L]" + "Date To" + "[L]";
                // Filter lines match the 3 Inch header, with a 32-character divider before them.
                header += txtDateTo.getText().toString() + "\n" + "[L]Trade Route" + "[L]"; header += spnTradeRoute.getSelectedItem().toString() + "\n" + "[L]Bill Type" + "[L]";
                header += spnBillType.getSelectedItem().toString() + "\n";

	            // As in the 3 Inch branch, the "Listed" line is skipped for ALL.
	            if (!spnShow.getSelectedItem().toString().equals("ALL")) {
		            header += "[L]Listed" + "[L]"; header += spnShow.getSelectedItem().toString() + "\n";
	            }

                // The default 2 Inch column heading, which RETURNS replaces.
                String billsFormat = "[C]================================\n[L]ITEM[R]QTY\n" +
                        "[C]================================\n";

	            if (spnShow.getSelectedItem().toString().equals("FREE ISSUES"))
                {
                        // for Free Issues | Item Print
                            String footer = "[C]--------------------------------\n"; footer += "[R]FREE ISSUES :" + "[R]";
                            footer += String.format("%.2f", totalAmount) + "\n[C]--------------------------------\n";
                            text = header + billsFormat + billsText + footer + "[C]" + df.format(new Date()) + "\n[C]Software by: www.softwarevendor.example";
                }
	            else if(spnShow.getSelectedItem().toString().equals("RETURNS"))
                {
                    // A three-column heading for the QTY, PRICE and VALUE return rows.
                    billsFormat = "[C]================================\n[R]QTY[R]PRICE[R]VALUE\n" +
                            "[C]================================\n";
                    // for Returns | Item Print
                    String footer = "[C]--------------------------------\n"; footer += "[R]RETURN QTY :" + "[R]";
                    footer += String.format("%.2f", returnQty) + "\n" + "[R]RETURN VALUE :" + "[R]";

                    footer += String.format("%.2f", returnValue);
                    footer += "\n[C]--------------------------------\n";
                    text = header + billsFormat + billsText + footer + "[C]" + df.format(new Date()) + "\n[C]Software by: www.softwarevendor.example";
                }
                else
                {
                    // for Billed Items | Item Print
                    String footer = "[C]--------------------------------\n"; footer += "[R]BILLED QTY :" + "[R]";
                    // Footer for ALL and BILLED ITEMS, with all four totals in the same order as
                    // the 3 Inch footer.
                    footer += String.format("%.2f", totalQty) + "\n" + "[R]FREE ISSUES :" + "[R]";
                    footer += String.format("%.2f", totalAmount) + "\n" + "[R]RETURN QTY :" + "[R]";
                    footer += String.format("%.2f", returnQty) + "\n" + "[R]RETURN VALUE :" + "[R]";
                    footer += String.format("%.2f", returnValue) + "\n[C]--------------------------------\n";
                    text = header + billsFormat + billsText + footer + "[C]" + df.format(new Date()) + "\n[C]Software by: www.softwarevendor.example";
                }
            }

            // text is assigned in every size and mode branch, so it is always set before the job
            // is sent to the background print task.
            printJob.textToPrint = text; printTask.execute(printJob);
        }
    }

    /**
     * When backTo is "REPORTS", it returns to the reports screen. Otherwise it opens TransActivity
     * and forwards the TRANS_TYPE string when one was received. finish removes this screen so that
     * back does not return to it.
     */
    @Override public final void onBackPressed() {
        Intent intent = "REPORTS".equals(backTo) ? new Intent(getApplicationContext(), ReportsActivity.class) : (getIntent().getStringExtra("TRANS_TYPE") != null ? new Intent(getApplicationContext(), TransActivity.class).putExtra("TRANS_TYPE", getIntent().getStringExtra("TRANS_TYPE")) : new Intent(getApplicationContext(), TransActivity.class));
        startActivity(intent); finish();
    }

    /**
     * Passed to RecyclerItemTouchListener in onCreate; both of its handlers have empty bodies, so
     * touching a row triggers nothing.
     */
    public static final class ItemCallback implements RecyclerItemTouchListener.ItemClickCallback {

        @Override
        public final void onItemClick(int position) {
        }

        @Override
        public final void onItemLongClick(int position) {
        }
    }
}
