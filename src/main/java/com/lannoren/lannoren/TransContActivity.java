/*
 * Runs the billing screen for one stored transaction, whose id comes in the TRANS_ID extra.
 * onCreate reads company settings into Integer flags that decide which fields and actions are
 * live, loads the header and lines, and wires the item list, the code suggestions and the barcode
 * scan to the item entry fields. Totals exist both as text fields and as Double fields:
 * refreshTotals rebuilds one from the other, and saveItem, validatePayment, savePayment and
 * buildPrintJob all read those values. saveItem merges or inserts a line, adjusts stock, stores
 * the totals and then reloads through loadInvoiceHeader, which ends in loadCartItems and
 * refreshTotals.
 */
package com.lannoren.lannoren;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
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
import com.lannoren.lannoren.activities.UserLoginActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.adapters.AltPriceTierAdapter;
import app.adapters.PriceTierAdapter;
import app.adapters.TransactionLineAdapter;
import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.data.CompanyProfile;
import app.data.FilterableArrayAdapter;
import app.data.InvoiceRecord;
import app.data.ItemRecord;
import app.data.PaymentRecord;
import app.listeners.ActionClickListener4;
import app.listeners.ActionClickListener5;
import app.listeners.ActionClickListener6;
import app.listeners.ActivityLauncherListener;
import app.listeners.ClickHandler;
import app.listeners.QtyInputFilter;
import app.listeners.DialogActionListener2;
import app.listeners.ListDividerDecoration;
import app.listeners.NavigationClickListener;
import app.listeners.NavigationClickListener4;
import app.listeners.RemoveTransListener;
import app.listeners.TransItemRemoveHandler;
import app.listeners.TransLocationCallback;

import connection.PrintOptions;
import imaging.ImageTagBuilder;
import app.printing.PrintJob;
import app.printing.PrintTask;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import app.toast.ToastUtils;

/**
 * Implements View.OnClickListener only for the scan button; every other widget gets its own
 * listener object in onCreate.
 */
public class TransContActivity extends AppCompatActivity implements View.OnClickListener {

    public static final int DEFAULT_INDEX = 0;
    public static final int NO_SELECTION = 0;

    /**
     * Login session and company profile. A zero getModUser sends the user back to login, and its
     * company, slogan, address, phone, WhatsApp, website and email values head the printed
     * receipt.
     */
    public CompanyPrefs session;

    /**
     * Lines of the open transaction as InvoiceRecord objects, filled by loadCartItems and read by
     * the cart adapter, calculateDiscount, buildPrintJob and onBackPressed. The raw type is why
     * entries are cast wherever they are read.
     */
    public final ArrayList cartItems = new ArrayList<InvoiceRecord>();
    /**
     * ItemRecord rows for the pick list, refilled in place by loadItemList. A tap reads the entry
     * at the adapter position, so this list must match what the adapter shows.
     */
    public final ArrayList itemList  = new ArrayList<ItemRecord>();

    /**
     * Replaced with a new helper by loadItemList and loadCartItems; every other method uses
     * whichever instance is current.
     */
    public AppDatabaseHelper db;

    public TextView invoiceNoView;
    public TextView customerView;
    public TextView itemNameView;
    public TextView stockView;

    public EditText discountRateInput;
    public EditText discountPriceInput;
    public EditText subTotalInput;
    public EditText transportInput;
    public EditText totalInput;
    public EditText totalPaymentInput;

    public EditText finalBalanceInput;
    public RecyclerView cartRecyclerView;
    public TransactionLineAdapter cartAdapter;

    /**
     * Only one of the two item adapters is built, chosen by unicodeSearch, and the other stays
     * null; that is why every list refresh tests unicodeSearch before calling
     * notifyDataSetChanged.
     */
    public AltPriceTierAdapter unicodeItemAdapter;

    public PriceTierAdapter plainItemAdapter;

    public AutoCompleteTextView itemCodeInput;
    public EditText qtyInput;
    public EditText freeQtyInput;
    public EditText unitPriceInput;
    public EditText mrpInput;

    /**
     * oneBarcodeSwitch and twoBarcodesSwitch exclude each other and set barcodeMode, which
     * buildPrintJob reads when it adds barcodes.
     */
    public Switch oneBarcodeSwitch;

    public Switch twoBarcodesSwitch;

    /**
     * When on, the item query gets a return flag, free quantity is blocked, and saveItem applies
     * the rule for returned stock.
     */
    public Switch returnSwitch;

    public RadioButton rsRadio;
    public RadioButton percentRadio;

    public Spinner categorySpinner;
    public Spinner discountTypeSpinner;

    public EditText discRateInput;
    public EditText discTotalInput;
    public EditText transTotalInput;

    public TextView totalPaymentView;

    /**
     * Coordinates written by locationCallback. They start at 0.0 and savePayment passes them to
     * insertPayment as they stand, so a payment saved before any fix records 0.0 and 0.0.
     */
    public Double latitude;
    public Double longitude;

    /**
     * Working copies of the invoice totals. loadInvoiceHeader sets them from the database, and
     * refreshTotals or validatePayment overwrite them from the text fields. buildPrintJob prints
     * discountValue, transport and payment from here, so those values come from whichever of these
     * methods ran last.
     */
    public Double transTotal;
    public Double discountRate;
    public Double discountValue;
    public Double transport;
    public Double payment;

    public FusedLocationProviderClient locationClient;

    /**
     * Read once in onCreate; several methods look up the company again by session email into a
     * local comId instead of using this field.
     */
    public int companyId;
    /**
     * Parsed from the TRANS_TYPE extra. With 2, saveItem adjusts stock. With 9, the totals,
     * payment and discount fields and the Payments and Save buttons are hidden.
     */
    public int transType;

    /**
     * Price tier code. It starts as "RT" and is replaced by CODE_2 of the BILL TYPES code row that
     * matches the BILL_TYPE extra. It decides which ItemRecord price fills the unit price and
     * which trans_cont tier column saveItem compares.
     */
    public String  billType;
    public String  billTypeCode;
    public String  repCode;
    public String  selectedCategory;
    public String  selectedItemCode;
    public String  invoiceDate;
    public String  invoiceNo;
    public String  customerName;
    public String  customerAddress;
    public String  customerLocation;
    public String  discountType;
    public String  backTarget;

    /**
     * Tier price of the selected item. A list tap or the code lookup sets it, and clearItemInputs
     * resets it to 0.0.
     */
    public Double  itemPrice;

    /**
     * Flags read from company settings in onCreate. Each stays 0 unless its settings row holds
     * another value, and the code tests them against 1 or 0.
     */
    public Integer gpsTrackerEnabled;
    /**
     * 0 prints no barcode; 1 prints the invoice number barcode once and 2 prints it twice.
     */
    public Integer  barcodeMode;
    public Integer paymentsDisabled;
    public Integer discountsDisabled;
    public Integer transportDisabled;
    public Integer priceChangeDisabled;
    public Integer duplicateItemDisabled;
    public Integer freeItemDisabled;
    public Integer invoicedItemRemoveDisabled;
    public Integer itemListDisabled;
    /**
     * With 1, suggestions search REG_NAME_UNICODE, AltPriceTierAdapter is used for the list, and
     * the unicode name lookups are used.
     */
    public Integer unicodeSearch;
    /**
     * Starts at 0 and only changes with swSearchByItemCode. With 1, the typed text filters by item
     * code and barcodes instead of by name.
     */
    public Integer searchByItemCode;
    public Integer autoSettleCash;
    public Integer itemWiseDiscountDisabled;

    /**
     * Built in the constructor because the field is final. It touches rsRadio and percentRadio
     * only when clicked, which is after onCreate has bound those views.
     */
    public final View.OnClickListener rsClickListener;

    public final View.OnClickListener percentClickListener;

    public final LocationCallback locationCallback;

    /**
     * Gives every numeric and text field a non-null starting value, so code that unboxes or
     * compares them before the database lookups sees zeros and empty strings rather than null.
     */
    public TransContActivity() {

        longitude = 0.0;
        latitude = 0.0;

        billType = "RT";

        selectedItemCode = "";
        itemPrice = 0.0;

        invoiceDate = "";
        invoiceNo = "";
        customerName = "";
        customerAddress = "";
        customerLocation = "";

        transTotal = 0.0;
        discountType = "Rs";
        discountRate = 0.0;
        discountValue = 0.0;
        transport = 0.0;
        payment = 0.0;

        gpsTrackerEnabled = 0;
        barcodeMode = 0;

        paymentsDisabled = 0;
        discountsDisabled = 0;
        transportDisabled = 0;
        priceChangeDisabled = 0;
        duplicateItemDisabled = 0;
        freeItemDisabled = 0;
        invoicedItemRemoveDisabled = 0;
        itemListDisabled = 0;
        unicodeSearch = 0;
        searchByItemCode = 0;
        autoSettleCash = 0;
        itemWiseDiscountDisabled = 0;

        companyId = 0;
        transType = 2;

        billTypeCode = "";
        repCode = "";
        selectedCategory = "";
        backTarget = "TRANS";

        // Clears the other radio by hand, so exactly one is checked after a click and discountType
        // follows it. refreshTotals then reapplies the discount; calculateDiscount reads
        // percentRadio, not this field.
        rsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                percentRadio.setChecked(false);
                discountType = "Rs";
                refreshTotals();
            }
        };

        percentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rsRadio.setChecked(false);
                discountType = "%";
                refreshTotals();
            }
        };

        // Stores the coordinates of the latest fix in the shared fields that savePayment records.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                longitude = location.getLongitude();
                latitude = location.getLatitude();
            }
        };
    }

    /**
     * Works out the per-unit line discount from the unit price, the rate field and the discount
     * type spinner, then shows it in discTotalInput and returns it. An empty unit price or rate
     * counts as 0.0, and a zero in either gives 0.00. For example, "%" with rate 10 and unit price
     * 250 gives 10 * 250 / 100 = 25.00. Any other type gives the rate itself, so rate 10 gives
     * 10.00.
     */
    public static double updateItemDiscount(TransContActivity activity) {
        Double discTot = 0.0;
        Double unitPrice;
        if (!activity.unitPriceInput.getText().toString().equals("")) {
            unitPrice = Double.parseDouble(activity.unitPriceInput.getText().toString());
        } else {
            unitPrice = 0.0;
        }
        Double rate;
        if (!activity.discRateInput.getText().toString().equals("")) {
            rate = parseAmount(activity.discRateInput.getText().toString());
        } else {
            rate = 0.0;
        }
        // Every spinner entry other than "%" is treated as a fixed amount.
        String discType = activity.discountTypeSpinner.getSelectedItem().toString();
        if (rate > 0.0 && unitPrice > 0.0) {
            if ("%".equals(discType)) {
                discTot = rate * unitPrice / 100.0;
            } else {
                discTot = rate;
            }
        }
        activity.discTotalInput.setText(String.format(Locale.US, "%.2f", discTot));
        return discTot;
    }

    /** The number in text, or 0.0 where it holds none, such as a lone "." while a rate is typed. */
    public static double parseAmount(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens and keeps the screen awake while
        // billing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_trans_cont);

        session = new CompanyPrefs(getApplicationContext());

        // With no logged-in user, the session is reset through clearKeepCompany, the login screen
        // opens and onCreate returns at once, so none of the setup below runs.
        if (session.getModUser() == 0) {

            session.clearKeepCompany();

            Intent loginIntent = new Intent(getApplicationContext(), UserLoginActivity.class);
            startActivity(loginIntent);
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle("Billing");
        toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);
        // Replaces the "TRANS" default with the BACK_TO extra, which is null when the extra is
        // absent.
        backTarget = getIntent().getStringExtra("BACK_TO");

        Cursor cursor;

        // Integer.parseInt throws on a null or non-numeric TRANS_TYPE, so the launching intent
        // must carry it as a numeric string.
        transType = Integer.parseInt(getIntent().getStringExtra("TRANS_TYPE"));
        billTypeCode = getIntent().getStringExtra("BILL_TYPE");
        repCode = getIntent().getStringExtra("REP_CODE");

        db = new AppDatabaseHelper(this);
        // Each lookup loop here keeps the value of the last row returned. With no rows, the field
        // keeps its constructor default.
        cursor = db.getCompanyId(session.getEmail());
        while (cursor.moveToNext()) {
            companyId = cursor.getInt(0);
        }
        cursor.close();

        SQLiteDatabase readableDb = db.getReadableDatabase();
        // Finds the tier code for the BILL_TYPE code of this company. With no matching row,
        // billType stays "RT".
        cursor = readableDb.rawQuery("select CODE_2 from codes where CODE_TYPE = 'BILL TYPES' AND CODE_1 = ? AND COM_ID = ? ", new String[]{billTypeCode, Integer.toString(companyId)});
        while (cursor.moveToNext()) {
            billType = cursor.getString(0);
        }
        cursor.close();

        // Every flag below is read the same way; a missing settings row leaves it at 0, so each
        // feature takes its default behaviour.
        cursor = db.getSettingValue1(companyId, "settings_disable_invoice_payments");
        while (cursor.moveToNext()) {
            paymentsDisabled = cursor.getInt(0);
        }
        cursor.close();
        cursor = db.getSettingValue1(companyId, "settings_disable_delivery_charges");
        while (cursor.moveToNext()) {
            transportDisabled = cursor.getInt(0);
        }
        cursor.close();
        cursor = db.getSettingValue1(companyId, "settings_disable_invoice_discounts");
        while (cursor.moveToNext()) {
            discountsDisabled = cursor.getInt(0);
        }
        cursor.close();
        cursor = db.getSettingValue1(companyId, "settings_disable_invoicing_price_change");
        while (cursor.moveToNext()) {
            priceChangeDisabled = cursor.getInt(0);
        }
        cursor.close();
        cursor = db.getSettingValue1(companyId, "settings_search_in_unicode");
        while (cursor.moveToNext()) {
            unicodeSearch = cursor.getInt(0);
        }
        cursor.close();
        cursor = db.getSettingValue1(companyId, "settings_auto_settle_new_invoices_with_a_cash_payment");
        while (cursor.moveToNext()) {
            autoSettleCash = cursor.getInt(0);
        }
        cursor.close();
        cursor = db.getSettingValue1(companyId, "settings_disable_duplicate_item_invoicing");
        while (cursor.moveToNext()) {
            duplicateItemDisabled = cursor.getInt(0);
        }
        cursor.close();
        cursor = db.getSettingValue1(companyId, "settings_disable_free_item_billing");
        while (cursor.moveToNext()) {
            freeItemDisabled = cursor.getInt(0);
        }
        cursor.close();
        cursor = db.getSettingValue1(companyId, "settings_disable_invoiced_item_remove");
        while (cursor.moveToNext()) {
            invoicedItemRemoveDisabled = cursor.getInt(0);
        }
        cursor.close();
        cursor = db.getSettingValue1(companyId, "settings_disable_item_list_view");
        while (cursor.moveToNext()) {
            itemListDisabled = cursor.getInt(0);
        }
        cursor.close();
        cursor = db.getSettingValue1(companyId, "settings_enable_gps_tracker");
        while (cursor.moveToNext()) {
            gpsTrackerEnabled = cursor.getInt(0);
        }
        cursor.close();
        cursor = db.getSettingValue1(companyId, "settings_disable_item_wise_discounts");
        while (cursor.moveToNext()) {
            itemWiseDiscountDisabled = cursor.getInt(0);
        }
        cursor.close();

        invoiceNoView = findViewById(R.id.lblInvNo);
        customerView = findViewById(R.id.lblCustomer);
        itemCodeInput = findViewById(R.id.txtItemCode);
        stockView = findViewById(R.id.lblStock);
        itemNameView = findViewById(R.id.lblItemName);
        returnSwitch = findViewById(R.id.swReturn);

        Switch swSearchByItemCode = findViewById(R.id.swSearchByItemCode);

        qtyInput = findViewById(R.id.txtQTY);
        freeQtyInput = findViewById(R.id.txtFreeQTY);
        mrpInput = findViewById(R.id.txtMRP);
        unitPriceInput = findViewById(R.id.txtUnitPrice);

        oneBarcodeSwitch = findViewById(R.id.swOneBarcode);
        twoBarcodesSwitch = findViewById(R.id.swTwoBarcodes);
        Switch swPaymentSettledByCash = findViewById(R.id.swPaymentSettledByCash);

        TextView lblTransTotAmount = findViewById(R.id.lblTransTotAmount);

        TextView lblDiscountType = findViewById(R.id.lblDiscountType);
        rsRadio = findViewById(R.id.rdoRs);
        percentRadio = findViewById(R.id.rdoPer);

        TextView lblDiscRate = findViewById(R.id.lblDiscountRate);
        TextView lblDisountValue = findViewById(R.id.lblDisountValue);
        TextView lblSubTotal = findViewById(R.id.lblSubTotal);
        TextView lblTransport = findViewById(R.id.lblTransport);
        TextView lblTotal = findViewById(R.id.lblTotal);
        totalPaymentView = findViewById(R.id.lblTotalPayment);

        TextView lblFinalBalance = findViewById(R.id.lblFinalBalance);
        transTotalInput = findViewById(R.id.txtTransTotAmount);
        discountRateInput = findViewById(R.id.txtDiscountRate);

        discountPriceInput = findViewById(R.id.txtDiscountPrice);
        subTotalInput = findViewById(R.id.txtSubTotal);

        transportInput = findViewById(R.id.txtTransport);
        totalInput = findViewById(R.id.txtTotal);
        totalPaymentInput = findViewById(R.id.txtTotalPayment);
        finalBalanceInput = findViewById(R.id.txtFinalBalance);

        discRateInput = findViewById(R.id.txtDiscRate);
        discTotalInput = findViewById(R.id.txtDiscTot);

        qtyInput.setFilters(new InputFilter[] {new QtyInputFilter()});
        unitPriceInput.setFilters(new InputFilter[] {new QtyInputFilter()});

        categorySpinner = findViewById(R.id.spnItemCat1);
        discountTypeSpinner = findViewById(R.id.spnDiscType);

        Button btnPrintReport = findViewById(R.id.btnDS_PrintReport);
        Button btnRefreshReport = findViewById(R.id.btnDS_RefreshReport);
        Button btnPrint = findViewById(R.id.btnPrintBill);
        final Button btnPayments = findViewById(R.id.btnPayments);
        Button btnSave = findViewById(R.id.btnSaveTrans);
        Button btnScan = findViewById(R.id.btnBarcode);
        Button btnNew = findViewById(R.id.btnSaveAndNew);

        btnScan.setOnClickListener(this);
        // Both barcode switches start hidden, so barcodeMode stays 0 unless one of them is
        // checked.
        oneBarcodeSwitch.setVisibility(View.GONE);
        twoBarcodesSwitch.setVisibility(View.GONE);

        // The location client is created only when tracking is on. onResume and the permission
        // callback call requestLocation only under the same flag, so requestLocation never runs
        // while the client is null.
        if (gpsTrackerEnabled == 1) {
            locationClient = LocationServices.getFusedLocationProviderClient(this);

            requestLocation();
        }

        cartRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        cartAdapter = new TransactionLineAdapter(cartItems, transType);
        RecyclerView.LayoutManager cartLayoutManager = new LinearLayoutManager(getApplicationContext());
        cartRecyclerView.setLayoutManager(cartLayoutManager);
        cartRecyclerView.setItemAnimator(new DefaultItemAnimator());
        cartRecyclerView.setAdapter(cartAdapter);

        // selectedCategory is still empty at this point, so the spinner moves only when the
        // category list contains an empty entry.
        String category = selectedCategory;
        int comId = 0;
        cursor = db.getCompanyId(session.getEmail());
        while(cursor.moveToNext()){
            comId = cursor.getInt(0);
        }

        // Categories are read for the email-matched company, which is the same lookup that set
        // companyId above.
        ArrayList categories = db.getCategories(comId, 1);
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        categorySpinner.setAdapter(categoryAdapter);
        if(categories.contains(category)){
            int spinnerPosition = categoryAdapter.getPosition(category);
            categorySpinner.setSelection(spinnerPosition);
        }
        // Loads the lines early so the cart shows right away. loadInvoiceHeader at the end of
        // setup loads them again after putting the saved discount, transport and payment into
        // their fields.
        loadCartItems(unicodeSearch);
        cartAdapter.notifyDataSetChanged();

        final RecyclerView itemListRecyclerView = (RecyclerView) findViewById(R.id.rcvItemList);
        RecyclerView.LayoutManager itemLayoutManager = null;
        // Both branches load the full list with empty filters and differ only in which adapter
        // they build and notify.
        if (unicodeSearch == 1) {

            unicodeItemAdapter = new AltPriceTierAdapter(itemList, billType);
            itemLayoutManager = new LinearLayoutManager(getApplicationContext());
            itemListRecyclerView.setLayoutManager(itemLayoutManager);
            itemListRecyclerView.setItemAnimator(new DefaultItemAnimator());
            itemListRecyclerView.setAdapter(unicodeItemAdapter);

            loadItemList("","","");
            unicodeItemAdapter.notifyDataSetChanged();

        } else {

            plainItemAdapter = new PriceTierAdapter(itemList, billType);
            itemLayoutManager = new LinearLayoutManager(getApplicationContext());
            itemListRecyclerView.setLayoutManager(itemLayoutManager);
            itemListRecyclerView.setItemAnimator(new DefaultItemAnimator());
            itemListRecyclerView.setAdapter(plainItemAdapter);

            loadItemList("","","");
            plainItemAdapter.notifyDataSetChanged();
        }

        // A tap selects the item at that position. Its code becomes selectedItemCode, the price
        // for billType becomes both itemPrice and the unit price text, and stock and MRP come from
        // the same record. For example, with billType "WH" and a wholesalePrice of 42.5, the unit
        // price shows 42.50. A billType outside the eight handled codes leaves itemPrice and the
        // unit price as they were.
        itemListRecyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getApplicationContext(), itemListRecyclerView, new RecyclerItemTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(int position) {
                hideKeyboard();

                // Guards against a touch that resolves to no adapter position.
                if (position != RecyclerView.NO_POSITION) {

                    // Emptying the rate fires its watcher, which sets the line discount back to
                    // 0.00 for the newly picked item.
                    discRateInput.setText("");
                    selectedItemCode = ((ItemRecord)itemList.get(position)).code;
                    if(billType.isEmpty()){
                        billType = "RT";
                    }
                    itemNameView.setText(((ItemRecord)itemList.get(position)).name);

                    if(billType.equalsIgnoreCase("CT")){
                        itemPrice = ((ItemRecord)itemList.get(position)).costPrice;
                        unitPriceInput.setText(String.format(Locale.US, "%.2f", ((ItemRecord)itemList.get(position)).costPrice));
                    } else if(billType.equalsIgnoreCase("RT")){
                        itemPrice = ((ItemRecord)itemList.get(position)).retailPrice;
                        unitPriceInput.setText(String.format(Locale.US, "%.2f", ((ItemRecord)itemList.get(position)).retailPrice));
                    } else if(billType.equalsIgnoreCase("WH")){
                        itemPrice = ((ItemRecord)itemList.get(position)).wholesalePrice;
                        unitPriceInput.setText(String.format(Locale.US, "%.2f", ((ItemRecord)itemList.get(position)).wholesalePrice));
                    } else if(billType.equalsIgnoreCase("P1")){
                        itemPrice = ((ItemRecord)itemList.get(position)).price1;
                        unitPriceInput.setText(String.format(Locale.US, "%.2f", ((ItemRecord)itemList.get(position)).price1));
                    } else if(billType.equalsIgnoreCase("P2")){
                        itemPrice = ((ItemRecord)itemList.get(position)).price2;
                        unitPriceInput.setText(String.format(Locale.US, "%.2f", ((ItemRecord)itemList.get(position)).price2));
                    } else if(billType.equalsIgnoreCase("P3")){
                        itemPrice = ((ItemRecord)itemList.get(position)).price3;
                        unitPriceInput.setText(String.format(Locale.US, "%.2f", ((ItemRecord)itemList.get(position)).price3));
                    } else if(billType.equalsIgnoreCase("P4")){
                        itemPrice = ((ItemRecord)itemList.get(position)).price4;
                        unitPriceInput.setText(String.format(Locale.US, "%.2f", ((ItemRecord)itemList.get(position)).price4));
                    } else if(billType.equalsIgnoreCase("P5")){
                        itemPrice = ((ItemRecord)itemList.get(position)).price5;
                        unitPriceInput.setText(String.format(Locale.US, "%.2f", ((ItemRecord)itemList.get(position)).price5));
                    }

                    stockView.setText(String.format(Locale.US, "%.2f", ((ItemRecord)itemList.get(position)).stock));
                    // The MRP field always shows the record's retail price, whatever the tier.
                    mrpInput.setText(String.format("%.2f", ((ItemRecord)itemList.get(position)).retailPrice));
                    qtyInput.requestFocus();
                }
            }

            @Override
            public void onItemLongClick(int position) {
            }
        }));

        itemListRecyclerView.addItemDecoration(new ListDividerDecoration(ContextCompat.getDrawable(getApplicationContext(), R.drawable.item_seperator)));

        // Choosing a category drops the current item and reloads the list for that category.
        // Clearing the code text first fires its watcher, whose reload still uses the previous
        // category; the reload below then replaces it. Because the text is now empty, both search
        // filters passed below are empty and only the category narrows the list.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                hideKeyboard();

                selectedItemCode = "";
                itemCodeInput.setText("");
                stockView.setText("0.00");
                unitPriceInput.setText("0.00");
                mrpInput.setText("");
                itemNameView.setText("*** NO ITEM SELECTED ***");

                selectedCategory = categorySpinner.getSelectedItem().toString();

                // Setting "0.00" fires the rate watcher, which leaves the line discount at 0.00
                // for either discount type.
                discRateInput.setText("0.00");

                if (unicodeSearch == 1) {
                    loadItemList(selectedCategory,searchByItemCode == 1 ? "" : itemCodeInput.getText().toString(),searchByItemCode == 1 ? itemCodeInput.getText().toString():"");
                    unicodeItemAdapter.notifyDataSetChanged();
                } else {
                    loadItemList(selectedCategory,searchByItemCode == 1 ? "" : itemCodeInput.getText().toString(),searchByItemCode == 1 ? itemCodeInput.getText().toString():"");
                    plainItemAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // Switching between fixed and percent empties the rate and zeroes the line discount, so a
        // rate typed for one kind is never kept for the other.
        discountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                hideKeyboard();
                discRateInput.setText("");
                discTotalInput.setText("0.00");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        discRateInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The rate may not exceed 100 for a percentage or the unit price for a fixed amount
                if("%".equals(discountTypeSpinner.getSelectedItem().toString())
                        ? !discRateInput.getText().toString().equals("") && parseAmount(discRateInput.getText().toString()) <= 100.0
                        : !discRateInput.getText().toString().equals("") && !unitPriceInput.getText().toString().trim().equals("")
                        && parseAmount(discRateInput.getText().toString()) <= Double.parseDouble(unitPriceInput.getText().toString().trim())) {
                    TransContActivity.updateItemDiscount(TransContActivity.this);
                } else {
                    // Empty or out-of-range rates land here. For example, "%" with 120 shows 0.00,
                    // and a fixed 30 against a unit price of 25.00 also shows 0.00.
                    discTotalInput.setText("0.00");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // Every keystroke in the invoice discount rate recomputes the totals. refreshTotals never
        // writes this field, so the watcher does not fire itself again.
        discountRateInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshTotals();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // Each disabled feature hides its label and its field together, so no label is left
        // showing without its value.
        if (paymentsDisabled == 1) {
            findViewById(R.id.lblTotalPayment).setVisibility(View.GONE);
            findViewById(R.id.txtTotalPayment).setVisibility(View.GONE);
            findViewById(R.id.lblFinalBalance).setVisibility(View.GONE);
            findViewById(R.id.txtFinalBalance).setVisibility(View.GONE);
            findViewById(R.id.swPaymentSettledByCash).setVisibility(View.GONE);

            btnPayments.setVisibility(View.GONE);
        }

        if (transportDisabled == 1) {
            findViewById(R.id.lblTransport).setVisibility(View.GONE);
            findViewById(R.id.txtTransport).setVisibility(View.GONE);
        }

        if (discountsDisabled == 1) {
            findViewById(R.id.lblDiscountType).setVisibility(View.GONE);
            findViewById(R.id.rdoRs).setVisibility(View.GONE);
            findViewById(R.id.rdoPer).setVisibility(View.GONE);

            findViewById(R.id.lblDiscountRate).setVisibility(View.GONE);
            findViewById(R.id.txtDiscountRate).setVisibility(View.GONE);

            findViewById(R.id.lblDisountValue).setVisibility(View.GONE);
            findViewById(R.id.txtDiscountPrice).setVisibility(View.GONE);

            findViewById(R.id.lblSubTotal).setVisibility(View.GONE);
            findViewById(R.id.txtSubTotal).setVisibility(View.GONE);
        }

        // With payments, transport and discounts all off, the transaction total, subtotal, cash
        // switch and Save button are hidden as well.
        if (paymentsDisabled == 1 && transportDisabled == 1 && discountsDisabled == 1) {
            findViewById(R.id.lblTransTotAmount).setVisibility(View.GONE);
            findViewById(R.id.txtTransTotAmount).setVisibility(View.GONE);

            findViewById(R.id.lblSubTotal).setVisibility(View.GONE);
            findViewById(R.id.txtSubTotal).setVisibility(View.GONE);

            findViewById(R.id.swPaymentSettledByCash).setVisibility(View.GONE);
            btnSave.setVisibility(View.GONE);
        }

        // The line discount controls stay on screen but cannot be edited.
        if (itemWiseDiscountDisabled == 1) {
            discountTypeSpinner.setEnabled(false);
            discRateInput.setEnabled(false);
        }

        // Finds the unit price field again by id; it is the same view as unitPriceInput.
        if (priceChangeDisabled == 1) {
            findViewById(R.id.txtUnitPrice).setEnabled(false);
        }

        if (freeItemDisabled == 1) {
            freeQtyInput.setVisibility(View.GONE);
        }

        if (itemListDisabled == 1) {
            categorySpinner.setVisibility(View.GONE);
            itemListRecyclerView.setVisibility(View.GONE);
        }

        // Parses the extra again instead of reading transType; both give the same value. Type 9
        // keeps only line entry: every total, discount, transport and payment field and both the
        // Payments and Save buttons are hidden.
        if (Integer.parseInt(getIntent().getStringExtra("TRANS_TYPE")) == 9) {
            findViewById(R.id.lblTransTotAmount).setVisibility(View.GONE);
            findViewById(R.id.txtTransTotAmount).setVisibility(View.GONE);

            findViewById(R.id.lblDiscountType).setVisibility(View.GONE);
            findViewById(R.id.rdoRs).setVisibility(View.GONE);
            findViewById(R.id.rdoPer).setVisibility(View.GONE);
            findViewById(R.id.lblDiscountRate).setVisibility(View.GONE);
            findViewById(R.id.txtDiscountRate).setVisibility(View.GONE);
            findViewById(R.id.lblDisountValue).setVisibility(View.GONE);
            findViewById(R.id.txtDiscountPrice).setVisibility(View.GONE);
            findViewById(R.id.lblSubTotal).setVisibility(View.GONE);
            findViewById(R.id.txtSubTotal).setVisibility(View.GONE);

            findViewById(R.id.lblTransport).setVisibility(View.GONE);
            findViewById(R.id.txtTransport).setVisibility(View.GONE);
            findViewById(R.id.lblTotalPayment).setVisibility(View.GONE);
            findViewById(R.id.txtTotalPayment).setVisibility(View.GONE);
            findViewById(R.id.lblFinalBalance).setVisibility(View.GONE);
            findViewById(R.id.txtFinalBalance).setVisibility(View.GONE);

            btnPayments.setVisibility(View.GONE);
            btnSave.setVisibility(View.GONE);
        }

        // Cart rows take no tap or long-press action; changes to rows go only through the
        // ItemTouchHelper attached at the end of onCreate.
        cartRecyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getApplicationContext(), cartRecyclerView, new RecyclerItemTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(int position) {
            }

            @Override
            public void onItemLongClick(int position) {
            }
        }));
        cartRecyclerView.addItemDecoration(new ListDividerDecoration(ContextCompat.getDrawable(getApplicationContext(), R.drawable.item_seperator)));
        // Must run after the totals fields are bound. It fills transport, payment and discount
        // rate, reloads the lines, and opens or locks cash entry according to the saved payment.
        loadInvoiceHeader(unicodeSearch);

        // Suggestions start after one typed character.
        itemCodeInput.setThreshold(1);

        // With the item list hidden, this field is the only way to choose an item. onTextChanged
        // fills the suggestions, and once the text holds a bracketed code, afterTextChanged
        // resolves it to a name, price, stock and MRP. With the list shown, onTextChanged
        // refilters the list and afterTextChanged does nothing.
        itemCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                if (itemListDisabled == 1) {
                    String strInputResult = itemCodeInput.getText().toString();

                    String currentItemCode;
                    // Takes the text between the last "[" and the last "]", so a suggestion such
                    // as "Soap [S12]" gives "S12". Text without both brackets, including partly
                    // typed text, gives an empty code.
                    if (strInputResult.length() > 0 && strInputResult.contains("[") && strInputResult.contains("]")) {
                        int startCharIndex = strInputResult.lastIndexOf("[") + 1;
                        int endCharIndex = strInputResult.lastIndexOf("]");
                        currentItemCode = strInputResult.substring(startCharIndex, endCharIndex);
                    } else {
                        currentItemCode = "";
                    }

                    // Placeholder name that is kept when the code is empty or matches no register
                    // row.
                    String itemName = "*** NO ITEM SELECTED ***";

                    Cursor cursor;
                    int comId = 0;
                    cursor = db.getCompanyId(session.getEmail());
                    while(cursor.moveToNext()){
                        comId = cursor.getInt(0);
                    }
                    cursor.close();

                    // Looks up register type 2 rows by code, reading the unicode name when unicode
                    // search is on.
                    if (!"".equals(currentItemCode)) {
                        if (unicodeSearch == 1){
                            cursor = db.getRegisterNameUnicode(comId, currentItemCode, 2);
                            while(cursor.moveToNext()){
                                itemName = cursor.getString(0);
                            }
                            cursor.close();
                        }else {
                            cursor = db.getRegisterName(comId, currentItemCode, 2);
                            while(cursor.moveToNext()){
                                itemName = cursor.getString(0);
                            }
                            cursor.close();
                        }
                    }

                    // This local itemPrice hides the field of the same name; its value is copied
                    // to TransContActivity.this.itemPrice below.
                    double itemPrice = 0.0;
                    Double stock = 0.0;
                    Double mrp = 0.0;

                    int itemId = 0;
                    cursor = db.getRegisterId(comId, 2, currentItemCode);
                    while(cursor.moveToNext()){
                        itemId = cursor.getInt(0);
                    }
                    cursor.close();

                    // Stock is read at the location named by the default store location setting,
                    // converted to a code id under STOCK LOCATIONS. When no row matches, the id
                    // stays 0.
                    String storeLocCode = "";
                    cursor = db.getSettingValue1(comId, "settings_default_store_location");
                    while(cursor.moveToNext()){
                        storeLocCode = cursor.getString(0);
                    }
                    cursor.close();

                    int storeLocId = 0;
                    cursor = db.getCodeIdByTypeAndCode1(comId, "STOCK LOCATIONS", storeLocCode);
                    while(cursor.moveToNext()){
                        storeLocId = Integer.parseInt(cursor.getString(0));
                    }
                    cursor.close();

                    cursor = db.queryStock(comId, itemId, storeLocId, 0, "RT", mrp, "", "", "", "");
                    while(cursor.moveToNext()){
                        stock = cursor.getDouble(0);
                    }
                    cursor.close();

                    cursor = db.getRegisterRate(comId, itemId);
                    while (cursor.moveToNext()) {
                        mrp = cursor.getDouble(0);
                    }
                    cursor.close();

                    // An empty tier code falls back to "RT" before the price lookup.
                    if(billType.isEmpty()){
                        billType = "RT";
                    }

                    cursor = db.getRegisterPrice(comId, currentItemCode, billType);
                    while (cursor.moveToNext()) {
                        itemPrice = cursor.getDouble(0);
                    }
                    cursor.close();

                    // The code, price, name and stock all come from this single lookup; saveItem
                    // later reads the stock back from stockView.
                    selectedItemCode = currentItemCode;
                    TransContActivity.this.itemPrice = itemPrice;
                    itemNameView.setText(itemName);
                    unitPriceInput.setText(String.format(Locale.US, "%.2f", itemPrice));
                    // The placeholder name is not blank, so focus moves to the quantity field
                    // unless a register row holds a blank name.
                    if(!"".equals(itemName.trim())){
                        qtyInput.requestFocus();
                    }
                    stockView.setText(String.format(Locale.US, "%.2f", stock));
                    mrpInput.setText(String.format("%.2f", mrp));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Runs on every edit, before afterTextChanged. With the list hidden, it refreshes
            // stock and MRP for any bracketed code already present, then rebuilds the suggestion
            // adapter from this company's register rows of type 2.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String storeLocCode = "";
                if (itemListDisabled == 1) {
                    Double stock = 0.0;
                    Double mrp = 0.0;
                    Cursor cursor;

                    String strInputResult = itemCodeInput.getText().toString();

                    String currentItemCode = strInputResult.length() > 0 && strInputResult.contains("[") && strInputResult.contains("]")
                            ? strInputResult.substring(strInputResult.lastIndexOf("[") + 1, strInputResult.lastIndexOf("]")) : "";

                    int itemId = 0;
                    // Uses companyId from onCreate, where afterTextChanged makes a fresh email
                    // lookup.
                    cursor = db.getRegisterId(companyId, 2, currentItemCode);
                    while(cursor.moveToNext()){
                        itemId = cursor.getInt(0);
                    }
                    cursor.close();

                    cursor = db.getSettingValue1(companyId, "settings_default_store_location");
                    while(cursor.moveToNext()){
                        storeLocCode = cursor.getString(0);
                    }
                    cursor.close();

                    int storeLocId = 0;
                    cursor = db.getCodeIdByTypeAndCode1(companyId, "STOCK LOCATIONS", storeLocCode);
                    while(cursor.moveToNext()){
                        storeLocId = Integer.parseInt(cursor.getString(0));
                    }
                    cursor.close();

                    cursor = db.queryStock(companyId, itemId, storeLocId, 0, "RT", mrp, "", "", "", "");
                    while(cursor.moveToNext()){
                        stock = cursor.getDouble(0);
                    }
                    cursor.close();

                    cursor = db.getRegisterRate(companyId, itemId);
                    while (cursor.moveToNext()) {
                        mrp = cursor.getDouble(0);
                    }
                    cursor.close();

                    // Every single quote in the typed text becomes a space before it is placed
                    // inside a quoted LIKE pattern; the company id is the only bound value.
                    // Searching by code matches REG_CODE or any of the five barcode columns;
                    // otherwise only the name column is matched.
                    String searchText = itemCodeInput.getText().toString();
                    ArrayList<String> itemCodes = new ArrayList< String >();
                    String sql;
                    if (unicodeSearch == 1) {
                        if (searchByItemCode == 1) {
                            // A unicode suggestion falls back to REG_NAME when REG_NAME_UNICODE is
                            // empty. Every entry ends in " [REG_CODE]", which is the form
                            // afterTextChanged parses.
                            sql = "select CASE REG_NAME_UNICODE  WHEN '' THEN (REG_NAME || ' [' || REG_CODE ||']')  ELSE (REG_NAME_UNICODE || ' [' || REG_CODE ||']')  END  REG_CODE_LIST from register where REG_TYPE = 2 "
                                    + "AND (REG_CODE LIKE '%" + searchText.replace("'", " ")
                                    + "%' OR BAR_CODE_1 LIKE '%" + searchText.replace("'", " ")
                                    + "%' OR BAR_CODE_2 LIKE '%" + searchText.replace("'", " ")
                                    + "%' OR BAR_CODE_3 LIKE '%" + searchText.replace("'", " ")
                                    + "%' OR BAR_CODE_4 LIKE '%" + searchText.replace("'", " ")
                                    + "%' OR BAR_CODE_5 LIKE '%" + searchText.replace("'", " ") + "%') ";
                        } else {
                            sql = "select CASE REG_NAME_UNICODE  WHEN '' THEN (REG_NAME || ' [' || REG_CODE ||']')  ELSE (REG_NAME_UNICODE || ' [' || REG_CODE ||']')  END  REG_CODE_LIST from register where REG_TYPE = 2 "
                                    + "AND REG_NAME_UNICODE LIKE '%" + searchText.replace("'", " ") + "%' ";
                        }
                        sql += "AND COM_ID = ? order by REG_NAME_UNICODE";
                    } else {
                        if (searchByItemCode == 1) {
                            sql = "select (REG_NAME || ' [' || REG_CODE ||']') as REG_CODE_LIST from register where REG_TYPE = 2 "
                                    + "AND (REG_CODE LIKE '%" + searchText.replace("'", " ")
                                    + "%' OR BAR_CODE_1 LIKE '%" + searchText.replace("'", " ")
                                    + "%' OR BAR_CODE_2 LIKE '%" + searchText.replace("'", " ")
                                    + "%' OR BAR_CODE_3 LIKE '%" + searchText.replace("'", " ")
                                    + "%' OR BAR_CODE_4 LIKE '%" + searchText.replace("'", " ")
                                    + "%' OR BAR_CODE_5 LIKE '%" + searchText.replace("'", " ") + "%') ";
                        } else {
                            sql = "select (REG_NAME || ' [' || REG_CODE ||']') as REG_CODE_LIST from register where REG_TYPE = 2 "
                                    + "AND REG_NAME LIKE '%" + searchText.replace("'", " ") + "%' ";
                        }
                        sql += " AND COM_ID = ? order by REG_NAME";
                    }
                    cursor = db.getReadableDatabase().rawQuery(sql, new String[] { Integer.toString(companyId) });
                    // On an empty result, moveToFirst fails and isAfterLast is already true, so
                    // the suggestion list stays empty.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        itemCodes.add(cursor.getString(cursor.getColumnIndex("REG_CODE_LIST")));
                        cursor.moveToNext();
                    }
                    cursor.close();
                    // A new adapter is built for each edit and replaces the previous suggestions.
                    FilterableArrayAdapter adapter = new FilterableArrayAdapter(TransContActivity.this, itemCodes);
                    itemCodeInput.setAdapter(adapter);

                    stockView.setText(String.format(Locale.US, "%.2f", stock));
                    mrpInput.setText(String.format("%.2f", mrp));
                } else {
                    // With the list shown, each edit refilters it. Searching by code passes the
                    // text as the code filter and an empty name, and searching by name does the
                    // reverse. storeLocCode is set only in the branch above, so here it passes an
                    // empty code filter.
                    if (unicodeSearch == 1) {
                        loadItemList(selectedCategory,searchByItemCode == 1 ? "" : itemCodeInput.getText().toString(),searchByItemCode == 1 ? itemCodeInput.getText().toString():storeLocCode);
                        unicodeItemAdapter.notifyDataSetChanged();
                    } else {
                        loadItemList(selectedCategory,searchByItemCode == 1 ? "" : itemCodeInput.getText().toString(),searchByItemCode == 1 ? itemCodeInput.getText().toString():storeLocCode);
                        plainItemAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        toolbar.setNavigationOnClickListener(new NavigationClickListener4(this, 0));

        // Turning returns on empties free quantity and blocks it, and turning them off empties it
        // and unblocks it. Both then reload the whole list with no category or search filter, and
        // loadItemList passes the switch state to the query.
        returnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    freeQtyInput.setText("");
                    freeQtyInput.setEnabled(false);
                } else {
                    freeQtyInput.setText("");
                    freeQtyInput.setEnabled(true);
                }

                loadItemList("","","");
                if (unicodeSearch == 1) {
                    unicodeItemAdapter.notifyDataSetChanged();
                } else {
                    plainItemAdapter.notifyDataSetChanged();
                }
            }
        });

        swSearchByItemCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Moves the current text between the name and code filters at once; every later
                // refilter uses the new flag.
                searchByItemCode = isChecked ? 1 : 0;

                if (unicodeSearch == 1) {
                    loadItemList(selectedCategory,searchByItemCode == 1 ? "" : itemCodeInput.getText().toString(), searchByItemCode == 1 ? itemCodeInput.getText().toString():"");
                    unicodeItemAdapter.notifyDataSetChanged();
                } else {
                    loadItemList(selectedCategory,searchByItemCode == 1 ? "" : itemCodeInput.getText().toString(), searchByItemCode == 1 ? itemCodeInput.getText().toString():"");
                    plainItemAdapter.notifyDataSetChanged();
                }
            }
        });

        // Acts only while cash entry is open, which loadInvoiceHeader allows only when no payment
        // has been saved. Checking copies the invoice total into the payment and blocks the
        // Payments button, so refreshTotals shows a balance of 0.00; for example, a total of
        // 505.00 gives payment 505.00. Unchecking sets the payment back to 0.00.
        swPaymentSettledByCash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (totalPaymentInput.isEnabled()) {
                    if (isChecked) {
                        totalPaymentInput.setText(totalInput.getText());
                        btnPayments.setEnabled(false);
                    } else {
                        totalPaymentInput.setText("0.00");
                        btnPayments.setEnabled(true);
                    }

                    refreshTotals();
                }
            }
        });

        btnPrintReport.setOnClickListener(new ActionClickListener6(this, 0));
        btnRefreshReport.setOnClickListener(new ActivityLauncherListener(this, 1));
        btnPayments.setOnClickListener(new ClickHandler(this, 1));
        btnPrint.setOnClickListener(new ActionClickListener5(this, 0));
        btnNew.setOnClickListener(new ActionClickListener4(this, 0));
        rsRadio.setOnClickListener(rsClickListener);
        percentRadio.setOnClickListener(percentClickListener);

        // Focusing the unit price empties it so the new price is typed from scratch; until then,
        // updateItemDiscount counts it as 0.0.
        unitPriceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    unitPriceInput.setText("", TextView.BufferType.EDITABLE);
                }
            }
        });

        // Leaving the discount, transport or payment field recomputes and reformats every total,
        // so a typed 30 shows as 30.00.
        discountRateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    refreshTotals();
                }
            }
        });

        transportInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    refreshTotals();
                }
            }
        });

        totalPaymentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    refreshTotals();
                }
            }
        });

        btnSave.setOnClickListener(new NavigationClickListener(this, 2));

        // Checking one barcode switch unchecks the other, so barcodeMode holds a single mode.
        // Unchecking either one returns the mode to 0.
        oneBarcodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    twoBarcodesSwitch.setChecked(false);
                    barcodeMode = 1;

                } else {
                    barcodeMode = 0;
                }
            }
        });

        twoBarcodesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    oneBarcodeSwitch.setChecked(false);
                    barcodeMode = 2;

                } else {
                    barcodeMode = 0;
                }
            }
        });

        // Must follow loadInvoiceHeader, which decides whether cash entry is enabled. The switch
        // shows only when auto-settle is on, no payment is saved, payments are allowed and the
        // transaction type is not 9.
        swPaymentSettledByCash.setVisibility(autoSettleCash == 1 && totalPaymentInput.isEnabled() && paymentsDisabled != 1 && transType != 9 ? View.VISIBLE : View.GONE);

        // Row removal on the cart is attached only when the setting allows removing invoiced
        // items.
        if(invoicedItemRemoveDisabled == 0){
            final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new TransItemRemoveHandler(this, this, unicodeSearch));
            itemTouchHelper.attachToRecyclerView(cartRecyclerView);
        }

        itemCodeInput.requestFocus();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Both coarse and fine location must be granted.
        boolean locationGranted = (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED);

        // Asks for a fresh location each time the screen comes back, but only when permission is
        // already held; asking for permission is left to requestLocation.
        if (locationGranted && gpsTrackerEnabled == 1) {
            requestLocation();
        }
    }

    /**
     * Returns false and shows a dialog when the cart is empty. The dialog's OK resets the payment
     * to 0.00 and recomputes totals, but that runs later, after the false result has already
     * stopped the caller.
     */
    public final boolean hasItems() {
        boolean status = true;

        if (cartItems.size() == 0) {
            new AlertDialog.Builder(this)
                    .setTitle("Message")
                    .setMessage("No items found")
                    .setCancelable(false)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            totalPaymentInput.setText("0.00");
                            refreshTotals();
                            itemCodeInput.requestFocus();
                        }
                    }).show();
            status = false;
        }

        return status;
    }

    /**
     * Resets item entry so the next line can be keyed; resetCategory 1 also returns the category
     * spinner to its first entry. Several setters here fire listeners: clearing the code text runs
     * its watcher, unchecking returns reloads the list when it was on, and emptying the rate
     * zeroes the line discount.
     */
    public final void clearItemInputs(Integer resetCategory) {
        selectedItemCode = "";
        itemPrice = 0.0;
        itemCodeInput.clearListSelection();
        itemCodeInput.setText("");
        stockView.setText("0.00");
        returnSwitch.setChecked(false);
        qtyInput.setText("");
        freeQtyInput.setText("");
        unitPriceInput.setText("");
        mrpInput.setText("");
        itemNameView.setText("*** NO ITEM SELECTED ***");
        discountTypeSpinner.setSelection(0);
        discRateInput.setText("");
        discTotalInput.setText("0.00");
        if (resetCategory == 1) {
            selectedCategory = "";
            categorySpinner.setSelection(0);
        }
        itemCodeInput.requestFocus();
    }

    /**
     * Replaces the contents of itemList with items that match the category, name and code filters,
     * together with the return flag from returnSwitch; empty strings are passed as they are. Each
     * entry is a new ItemRecord built from the query row's fields. The list is refilled in place,
     * and every caller notifies the item adapter afterwards.
     */
    public final void loadItemList(String category, String itemName, String itemCode) {
        db = new AppDatabaseHelper(this);
        itemList.clear();

        Cursor cursor = db.getCompanyId(session.getEmail());
        int comId = 0;
        while (cursor.moveToNext()) {
            comId = cursor.getInt(0);
        }
        cursor.close();

        ArrayList<ItemRecord> data = db.queryItems(comId, 0, category, "", "", "", "", itemName, itemCode, returnSwitch.isChecked() ? 1 : 0);
        for (int j = 0; j < data.size(); j++) {
            final ItemRecord c = data.get(j);
            itemList.add(new ItemRecord(c.id, c.code, c.name, c.altName, c.unit, c.costPrice, c.stock, c.free, c.retailPrice, c.wholesalePrice,
                    c.price1, c.price2, c.price3, c.price4, c.price5, c.mf, c.ex, c.bt, c.im, c.category));
        }
    }

    /**
     * Reloads the lines of the TRANS_ID transaction into cartItems, writes their sum into the
     * transaction total field, and recomputes every total. Each line adds (grandTotal -
     * grossAmount) * subTotal: grandTotal 120, grossAmount 20 and subTotal 3 add 300, and a line
     * with a negative subTotal lowers the sum.
     */
    public final void loadCartItems(Integer unicodeSearch) {

        cartItems.clear();
        db = new AppDatabaseHelper(this);
        Cursor cursor = db.getCompanyId(session.getEmail());
        int comId = 0;
        while (cursor.moveToNext()) {
            comId = cursor.getInt(0);
        }
        cursor.close();
        ArrayList<InvoiceRecord> data = db.queryTransactionItems(comId, unicodeSearch, Integer.parseInt(getIntent().getStringExtra("TRANS_ID")));
        double transTotal = 0;
        for (int j = 0; j < data.size(); j++) {
            final InvoiceRecord c = data.get(j);
            cartItems.add(new InvoiceRecord(c.clientId, c.invoiceNo, c.orderId, c.serviceId, c.receiptNumber, c.customerCode,
                    c.cardNumber, c.unitPrice, c.itemPrice, c.lineTotal, c.subTotal, c.grandTotal, c.paymentMethod,
                    c.memo, c.status, c.reference, c.paidAmount, c.changeAmount, c.discountAmount,
                    c.taxAmount, c.shippingFee, c.roundingAdjust, c.dueDate, c.issueDate, c.postedDate, c.voidReason,
                    c.extraFee, c.currencyCode, c.netAmount, c.grossAmount));

            double qty = c.subTotal;
            double price = (c.grandTotal - c.grossAmount);
            transTotal += price * qty;
        }
        cartAdapter.notifyDataSetChanged();

        // Must be written before refreshTotals runs, because refreshTotals reads the total back
        // from this field; calculateDiscount's result is recomputed there.
        transTotalInput.setText(String.format(Locale.US, "%.2f", transTotal));

        calculateDiscount();
        refreshTotals();
    }

    /**
     * Reads the transaction header into the invoice, customer and totals fields, then reloads the
     * lines. The saved discount, transport and payment go into the text fields first, because
     * loadCartItems ends in refreshTotals, which rebuilds every total from those fields.
     */
    public final void loadInvoiceHeader(Integer unicodeSearch) {
        Cursor cursor = db.getCompanyId(session.getEmail());
        int comId = 0;
        while (cursor.moveToNext()) {
            comId = cursor.getInt(0);
        }
        cursor.close();

        ArrayList<CompanyProfile> data = db.getTransactionById(comId, Integer.parseInt(getIntent().getStringExtra("TRANS_ID")), unicodeSearch);
        for (int j = 0; j < data.size(); j++) {
            final CompanyProfile c = data.get(j);

            // Shows phone when it is present and email otherwise, while invoiceNo always takes
            // email.
            invoiceNoView.setText("".equals(c.phone) ? c.email : c.phone);
            customerView.setText(c.street);

            invoiceDate = c.code;
            invoiceNo = c.email;
            customerName = c.street;
            customerAddress = c.getAddress();

            // The customer's first two phone numbers (region, district) are joined with a comma
            // when both are present; for example "0771" and "0112" give "0771, 0112". With
            // neither, customerLocation keeps its previous value.
            if (!"".equals(c.region)) {
                customerLocation = "".equals(c.district) ? c.region : c.region + ", " + c.district;
            } else if(!"".equals(c.district)) {
                customerLocation = c.district;
            }

            // The totals are taken from the CompanyProfile fields exactly as assigned here; the
            // names on the two sides differ, so follow these lines rather than the names.
            transTotal = c.longitude;
            discountType = c.logoUrl;
            discountRate = c.discountRate;
            discountValue = c.taxRate;
            transport = c.totalAmount;
            payment = c.balance;
        }

        // A discount type other than "Rs" or "%" leaves both radios as they were.
        if ("Rs".equals(discountType)) {
            rsRadio.setChecked(true);
            percentRadio.setChecked(false);
        } else if ("%".equals(discountType)) {
            rsRadio.setChecked(false);
            percentRadio.setChecked(true);
        }

        transportInput.setText(String.format(Locale.US, "%.2f",transport));
        totalPaymentInput.setText(String.format(Locale.US, "%.2f",payment));
        // Setting the rate fires its watcher and runs refreshTotals early; the run inside
        // loadCartItems repeats it with the lines loaded.
        discountRateInput.setText(String.format(Locale.US, "%.2f",discountRate));

        loadCartItems(unicodeSearch);

        // refreshTotals has just read the payment back from the text set above, so this tests the
        // saved amount. No payment leaves cash entry open with the CASH label. Any payment locks
        // the field and relabels it TOTAL PAYMENT, which also keeps the cash switch idle.
        if(payment == 0){
            totalPaymentInput.setEnabled(true);
            totalPaymentView.setText("CASH");
        } else {
            totalPaymentInput.setEnabled(false);
            totalPaymentView.setText("TOTAL PAYMENT");
        }
    }

    /**
     * Adds one entry of an item to the TRANS_ID transaction, either merging it into a matching
     * open line or inserting a new line. It then adjusts stock for transaction type 2, stores the
     * invoice totals from the text fields, reloads header and lines, and sets the sync flag.
     * Arguments are the typed quantity, unit price up, rate and free quantity, every tier price of
     * the item, and the line discount type, rate and total.
     */
    public final void saveItem(Integer unicodeSearch, Integer transId, String itemCode, Integer batchId, Double qty, Double up, Double rate,
                               Double freeQty, String priceCode, Double priceCt, Double priceRt, Double priceWh, Double priceP1,
                               Double priceP2, Double priceP3, Double priceP4, Double priceP5, String createFlag, String createdBy,
                               String modFlag, String modUser, String discType, Double discRate, Double discTot) {

        // Timestamp in yyyy-MM-dd HH:mm:ss, formatted with the device's default locale.
        String modDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        Cursor cursor;
        int comId = 0;

        // Company, register and user ids each keep the last row of their lookup, or 0 when none is
        // found.
        cursor = db.getCompanyId(session.getEmail());
        while (cursor.moveToNext()) {
            comId = cursor.getInt(0);
        }

        int regId = 0;
        cursor = db.getRegisterId(comId, 2, itemCode);
        while (cursor.moveToNext()) {
            regId = cursor.getInt(0);
        }

        int userId = 0;
        cursor = db.getUserIdByMasterUser(session.getModUser());
        while (cursor.moveToNext()) {
            userId = cursor.getInt(0);
        }

        // Price of the item for the requested price code, used to find a matching invoice line
        Double price = 0.0;
        if("CT".equals(priceCode)) {
            price = priceCt;
        } else if("RT".equals(priceCode)) {
            price = priceRt;
        } else if("WH".equals(priceCode)) {
            price = priceWh;
        } else if("P1".equals(priceCode)) {
            price = priceP1;
        } else if("P2".equals(priceCode)) {
            price = priceP2;
        } else if("P3".equals(priceCode)) {
            price = priceP3;
        } else if("P4".equals(priceCode)) {
            price = priceP4;
        } else if("P5".equals(priceCode)) {
            price = priceP5;
        }

        SQLiteDatabase readableDb = db.getReadableDatabase();
        String sql;
        boolean tierCompared = true;
        // A zero tier price with a zero unit price marks a free issue, which merges only into a
        // free line of the same item (UP = 0, QTY > 0). A priced item merges only into a sold line
        // with the same tier price, the same unit price and the same discount type and rate. A
        // change in any of these starts a new line.
        if (price == 0.0 && up == 0.0) {
            sql = "select TRANS_CONT_ID from trans_cont where FINACT = 0 AND COM_ID = ? AND TRANS_ID = ? AND ITEM_ID = ? AND QTY > 0 AND UP = 0";
        } else {
            // The tier column is chosen by billType, while the price bound to it comes from
            // priceCode above.
            if("CT".equals(billType)) {
                sql = "select TRANS_CONT_ID from trans_cont where FINACT = 0 AND COM_ID = ? AND TRANS_ID = ? AND ITEM_ID = ? AND QTY > 0 AND UP <> 0  AND CT = ? ";
            } else if("RT".equals(billType)) {
                sql = "select TRANS_CONT_ID from trans_cont where FINACT = 0 AND COM_ID = ? AND TRANS_ID = ? AND ITEM_ID = ? AND QTY > 0 AND UP <> 0  AND RT = ? ";
            } else if("WH".equals(billType)) {
                sql = "select TRANS_CONT_ID from trans_cont where FINACT = 0 AND COM_ID = ? AND TRANS_ID = ? AND ITEM_ID = ? AND QTY > 0 AND UP <> 0  AND WH = ? ";
            } else if("P1".equals(billType)) {
                sql = "select TRANS_CONT_ID from trans_cont where FINACT = 0 AND COM_ID = ? AND TRANS_ID = ? AND ITEM_ID = ? AND QTY > 0 AND UP <> 0  AND P1 = ? ";
            } else if("P2".equals(billType)) {
                sql = "select TRANS_CONT_ID from trans_cont where FINACT = 0 AND COM_ID = ? AND TRANS_ID = ? AND ITEM_ID = ? AND QTY > 0 AND UP <> 0  AND P2 = ? ";
            } else if("P3".equals(billType)) {
                sql = "select TRANS_CONT_ID from trans_cont where FINACT = 0 AND COM_ID = ? AND TRANS_ID = ? AND ITEM_ID = ? AND QTY > 0 AND UP <> 0  AND P3 = ? ";
            } else if("P4".equals(billType)) {
                sql = "select TRANS_CONT_ID from trans_cont where FINACT = 0 AND COM_ID = ? AND TRANS_ID = ? AND ITEM_ID = ? AND QTY > 0 AND UP <> 0  AND P4 = ? ";
            } else if("P5".equals(billType)) {
                sql = "select TRANS_CONT_ID from trans_cont where FINACT = 0 AND COM_ID = ? AND TRANS_ID = ? AND ITEM_ID = ? AND QTY > 0 AND UP <> 0  AND P5 = ? ";
            } else {
                // No tier column is compared here, so the tier price is not bound below.
                sql = "select TRANS_CONT_ID from trans_cont where FINACT = 0 AND COM_ID = ? AND TRANS_ID = ? AND ITEM_ID = ? AND QTY > 0 AND UP <> 0 ";
                tierCompared = false;
            }
            sql += " AND UP = ? AND DISC_TYPE = ? AND DISC_RATE = ? ";
        }

        // The free-issue query takes three values and the priced one seven, or six with no tier
        // column; the argument arrays must stay in step with the placeholders.
        if (price == 0.0 && up == 0.0) {
            cursor = readableDb.rawQuery(sql
                    , new String[] { Integer.toString(comId), Integer.toString(transId), Integer.toString(regId)});
        } else if (tierCompared) {
            cursor = readableDb.rawQuery(sql
                    , new String[] { Integer.toString(comId), Integer.toString(transId), Integer.toString(regId), Double.toString(price)
                            , Double.toString(up), discType, Double.toString(discRate) });
        } else {
            cursor = readableDb.rawQuery(sql
                    , new String[] { Integer.toString(comId), Integer.toString(transId), Integer.toString(regId)
                            , Double.toString(up), discType, Double.toString(discRate) });
        }

        // Keeps the last matching line id; 0 means no line matched.
        int transContId = 0;
        while (cursor.moveToNext()) {
            transContId = cursor.getInt(0);
        }

        // The promotional discount setting decides whether the price comes from getDiscountedPrice
        // or is the typed unit price.
        cursor = db.getSettingValue1(comId, "settings_enable_promotional_discounts");

        int promoEnabled  = 0;
        while(cursor.moveToNext()){
            promoEnabled = cursor.getInt(0);
        }
        cursor.close();

        Double combinedQty = 0.0;
        Double currentPrice;

        // With promotions on, a priced line that is not a return asks getDiscountedPrice for the
        // price at the quantity the line will hold, counting any quantity already on the matched
        // line. For example, adding 3 to a line that holds 2 prices a quantity of 5.
        if(promoEnabled == 1){
            if(!returnSwitch.isChecked() && up != 0.0){
                Double priceQty = qty;
                if(transContId != 0){
                    priceQty = qty + db.getTransContQty(comId, transId, transContId, regId);
                    combinedQty = priceQty;
                }
                currentPrice = db.getDiscountedPrice(comId, regId, priceCode, priceQty, up);
            }else{
                currentPrice = up;
            }
        }else{
            // Without promotions, the typed unit price is kept, and when merging, combinedQty is
            // the new total quantity.
            if(transContId != 0){
                combinedQty = qty + db.getTransContQty(comId, transId, transContId, regId);
            }
            currentPrice = up;
        }

        long result;
        // A negative quantity, a zero final price or no match inserts a separate line. Otherwise
        // the matched line is rewritten with the combined quantity, the final price and the new
        // discount, with SYNC set to 0. For example, a line of 2 at 100.00 plus 3 more at 100.00
        // becomes one line of 5.
        if(qty < 0.0 || currentPrice == 0.0 || transContId == 0){
            result = db.insertTransactionContent(comId, modDate, transId, regId, qty, 0.0, currentPrice, rate, freeQty, 0, 0, userId,
                    priceCt, priceRt, priceWh, priceP1, priceP2, priceP3, priceP4, priceP5, createFlag, createdBy, modFlag, modUser,
                    0.0, discType, discRate, discTot);
        }else{

            SQLiteDatabase dbLite = db.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("QTY", combinedQty);
            cv.put("UP", currentPrice);
            cv.put("DISC_TYPE", discType);
            cv.put("DISC_RATE", discRate);
            cv.put("DISC_TOT", discTot);
            cv.put("SYNC", 0);

            dbLite.update("trans_cont", cv, " COM_ID = ? AND TRANS_ID = ? AND TRANS_CONT_ID = ? AND ITEM_ID = ? "
                    , new String[] { Integer.toString(comId), Integer.toString(transId), Integer.toString(transContId), Integer.toString(regId) });
            // result takes the line id, so the steps below run after an update just as they do
            // after an insert.
            result = transContId;
        }

        // A zero result from the insert shows Not Saved and skips the stock and totals updates.
        if (result != 0) {

            // Only transaction type 2 changes stock; all other types leave it untouched.
            if (transType == 2) {
                String locationCode = "";
                cursor = db.getSettingValue1(comId, "settings_default_store_location");
                while (cursor.moveToNext()) {
                    locationCode = cursor.getString(0);
                }

                int finalLocId = 0;
                cursor = db.getCodeIdByTypeAndCode1(comId, "STOCK LOCATIONS", locationCode);
                while (cursor.moveToNext()) {
                    finalLocId = Integer.parseInt(cursor.getString(0));
                }

                int dontAddReturnsToStock = 0;
                cursor = db.getSettingValue1(comId, "settings_dont_add_return_items_to_billing_stock");
                while (cursor.moveToNext()) {
                    dontAddReturnsToStock = cursor.getInt(0);
                }

                // Sales always set the location stock to the shown stock minus the quantity, and
                // returns do the same unless the setting keeps them out of stock. Selling 3 from
                // 10 stores 7, and a quantity of -2 stores 12. stockView must hold the selected
                // item's stock as a number, since it is parsed here.
                if (returnSwitch.isChecked()) {
                    if (dontAddReturnsToStock == 0) {
                        Double newStock = Double.parseDouble(stockView.getText().toString()) - qty;
                        db.updateStock(comId, regId, finalLocId, batchId, newStock, 0.0, priceCt, priceRt, priceWh, priceP1, priceP2, priceP3, priceP4, priceP5, createFlag, createdBy, modFlag, modUser);
                        db.addRegisterStock(comId, regId, batchId, qty);
                    }
                } else {
                    Double newStock = Double.parseDouble(stockView.getText().toString()) - qty;
                    db.updateStock(comId, regId, finalLocId, batchId, newStock, 0.0, priceCt, priceRt, priceWh, priceP1, priceP2, priceP3, priceP4, priceP5, createFlag, createdBy, modFlag, modUser);
                    db.addRegisterStock(comId, regId, batchId, qty);
                }

            }

            // The radio state, not the stored field, decides the discount type saved with the
            // totals.
            discountType = rsRadio.isChecked() ? "Rs" : "%";

            // Totals are parsed from the text fields as they stand, so they must hold numbers.
            // loadInvoiceHeader then reloads the header and recomputes every total.
            db.updateTransTotals(comId, transId, 0.0, Double.parseDouble(transTotalInput.getText().toString()), discountType,
                    parseAmount(discountRateInput.getText().toString()), Double.parseDouble(discountPriceInput.getText().toString()),
                    Double.parseDouble(transportInput.getText().toString()), Double.parseDouble(totalPaymentInput.getText().toString()));

            loadInvoiceHeader(unicodeSearch);
            // Sets the sync flag after every stored line.
            db.saveSetting(comId, "data_auto_sync_flag", "1");
        } else {
            ToastUtils.error(this, "Not Saved", Toast.LENGTH_LONG, true).show();
        }
    }

    /**
     * Returns the invoice discount amount: the rate as typed for a fixed discount, or that percent
     * of the sold lines when percentRadio is checked. Only lines with a positive subTotal count,
     * each as subTotal * (grandTotal - grossAmount); 5% over sold lines worth 400 gives 20.00, and
     * return lines do not lower the base. An empty rate gives 0.0.
     */
    public final Double calculateDiscount() {
        Double itemsTotal = 0.0;
        Double discount;
        if (!discountRateInput.getText().toString().equals("")) {
            discount = parseAmount(discountRateInput.getText().toString());
        } else {
            discount = 0.0;
        }
        // The sold lines are summed only when the transaction total field is not empty; otherwise
        // a percentage works out to 0.0.
        if (!transTotalInput.getText().toString().equals("")) {
            for (int j = 0; j < cartItems.size(); j++) {
                if (((InvoiceRecord) cartItems.get(j)).subTotal > 0.0) {
                    double price = ((InvoiceRecord) cartItems.get(j)).grandTotal - ((InvoiceRecord) cartItems.get(j)).grossAmount;
                    itemsTotal = ((InvoiceRecord) cartItems.get(j)).subTotal * price + itemsTotal;
                }
            }
        }
        // A percentage discount applies to the total of the sold lines
        if (percentRadio.isChecked()) {
            discount = discount * itemsTotal / 100.0;
        }
        return discount;
    }

    /**
     * Reloads the totals from the text fields and rejects a payment larger than the amount due,
     * which is transport plus transaction total minus discount. For example, a total of 500,
     * discount 20 and transport 30 give 510, so a payment of 600 leaves -90 and fails. A negative
     * transaction total skips the check. On failure, the dialog's OK resets the payment to 0.00.
     */
    public final boolean validatePayment() {
        boolean ret = true;

        transTotal = 0.0;
        discountRate = 0.0;
        discountValue = 0.0;
        transport = 0.0;
        payment = 0.0;

        if(!discountRateInput.getText().toString().equals("")){
            discountRate = parseAmount(discountRateInput.getText().toString());
        }

        if(!transportInput.getText().toString().equals("")){
            transport = Double.parseDouble(transportInput.getText().toString());
        }

        if(!totalPaymentInput.getText().toString().equals("")){
            payment = Double.parseDouble(totalPaymentInput.getText().toString());
        }

        // The transaction total field must hold a number here; refreshTotals always writes it as
        // %.2f.
        transTotal = Double.parseDouble(transTotalInput.getText().toString());
        discountValue = calculateDiscount();

        if(transTotal >= 0) {
            double invoiceTotal = transTotal - discountValue;
            if (transport + invoiceTotal - payment < 0) {
                new AlertDialog.Builder(this)
                        .setTitle("Message")
                        .setMessage("Payment should not exceed the invoice amount")
                        .setCancelable(false)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                totalPaymentInput.setText("0.00");
                                totalPaymentInput.requestFocus();
                            }
                        }).show();
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Rebuilds every total from the text fields, writes each one back to two decimals, and leaves
     * the values in the Double fields. Empty fields count as 0. For example, total 500 with a 5%
     * discount on sold lines worth 500, transport 30 and payment 200 gives discount 25.00,
     * subtotal 475.00, total 505.00 and balance 305.00.
     */
    public final void refreshTotals() {
        transTotal = 0.0;
        discountRate = 0.0;
        discountValue = 0.0;
        transport = 0.0;
        payment = 0.0;

        if(!discountRateInput.getText().toString().equals("")){
            discountRate = parseAmount(discountRateInput.getText().toString());
        }

        if(!transportInput.getText().toString().equals("")){
            transport = Double.parseDouble(transportInput.getText().toString());
        }

        if(!totalPaymentInput.getText().toString().equals("")){
            payment = Double.parseDouble(totalPaymentInput.getText().toString());
        }

        if(!transTotalInput.getText().toString().equals("")){
            transTotal = Double.parseDouble(transTotalInput.getText().toString());
        }

        // Writing the fields back normalises typed input, such as 30 to 30.00. None of the fields
        // written here has a watcher that calls back into this method.
        transTotalInput.setText(String.format(Locale.US, "%.2f", transTotal));

        discountValue = calculateDiscount();
        discountPriceInput.setText(String.format(Locale.US, "%.2f", discountValue));
        subTotalInput.setText(String.format("%.2f", transTotal - discountValue));
        transportInput.setText(String.format(Locale.US, "%.2f", transport));

        double invoiceTotal = transport + (transTotal - discountValue);
        totalInput.setText(String.format(Locale.US, "%.2f", invoiceTotal));

        totalPaymentInput.setText(String.format(Locale.US, "%.2f",payment));

        invoiceTotal = transport + (transTotal - discountValue);
        finalBalanceInput.setText(String.format("%.2f", invoiceTotal - payment));
    }

    /**
     * Stores the current totals for TRANS_ID. While cash entry is open and the amount is above
     * zero, it also records that amount as a payment under the CASH pay term, then locks the
     * field. Totals are parsed from the text fields, so refreshTotals or validatePayment should
     * have formatted them first.
     */
    public final void savePayment(){

        db.updateTransTotals(companyId, Integer.parseInt(getIntent().getStringExtra("TRANS_ID")), 0.0,
                Double.parseDouble(transTotalInput.getText().toString()), discountType,
                parseAmount(discountRateInput.getText().toString()), Double.parseDouble(discountPriceInput.getText().toString()),
                Double.parseDouble(transportInput.getText().toString()), Double.parseDouble(totalPaymentInput.getText().toString()));

        if(totalPaymentInput.isEnabled() && Double.parseDouble(totalPaymentInput.getText().toString()) > 0.0){
            int payTermId = 0;
            // payTermId stays 0 when no CASH code exists under PAY TERM.
            Cursor cursor = db.getCodeIdByTypeAndCode1(companyId, "PAY TERM", "CASH");
            while(cursor.moveToNext()){
                payTermId = cursor.getInt(0);
            }

            int modUserId = 0;
            cursor = db.getUserIdByMasterUser(session.getModUser());
            while(cursor.moveToNext()){
                modUserId = cursor.getInt(0);
            }
            cursor.close();

            String strDateFormat = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat, Locale.getDefault());
            String modDate = sdf.format(new Date());

            // The payment row carries the CASH term id, the user id and the current longitude and
            // latitude; the other arguments are fixed zeros or empty strings.
            db.insertPayment(companyId, Integer.parseInt(getIntent().getStringExtra("TRANS_ID")), modUserId, 0, modDate,
                    Double.parseDouble(totalPaymentInput.getText().toString()), payTermId, "", "", 0, longitude, latitude, 0, 0);

            if(Double.parseDouble(totalPaymentInput.getText().toString()) == 0.0){
                totalPaymentInput.setEnabled(true);
                totalPaymentView.setText("CASH");
            } else {
                totalPaymentInput.setEnabled(false);
                totalPaymentView.setText("TOTAL PAYMENT");
            }
        }

        // Sets the sync flag whether or not a payment row was inserted.
        db.saveSetting(companyId, "data_auto_sync_flag", "1");
    }

    /**
     * Checks the payment before the cart; a failed check stops there, so at most one error dialog
     * appears. Only when both checks pass are the payment stored, the totals redrawn and a
     * confirmation shown.
     */
    public final void saveTransaction() {
        hideKeyboard();
        if (validatePayment() && hasItems()) {
            savePayment();
            refreshTotals();
            new AlertDialog.Builder(this)
                    .setTitle("Save")
                    .setMessage("Successfully updated!")
                    .setCancelable(true)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
        }
    }

    /**
     * Does nothing when no view has focus.
     */
    public final void hideKeyboard() {

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Asks the fused client for the last known location when both location permissions are held
     * and a GPS or network provider is on, and hands the result to TransLocationCallback. With
     * both providers off, it shows a prompt and opens the location settings. Without permission,
     * it requests both permissions with code 44, which onRequestPermissionsResult handles.
     */
    @SuppressLint("MissingPermission")
    public final void requestLocation() {
        boolean locationGranted = (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED);

        if (locationGranted) {

            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationClient.getLastLocation().addOnCompleteListener(new TransLocationCallback(this));
            } else {
                ToastUtils.info(this, "Please enable location", true).show();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[] {
                            "android.permission.ACCESS_COARSE_LOCATION",
                            "android.permission.ACCESS_FINE_LOCATION"
                    },
                    44);
        }
    }

    /**
     * A scanned code goes into the item code field and fires its watchers as if typed. A cancelled
     * scan gives no contents and changes nothing. Results that are not from the scanner go to the
     * superclass.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            String contents = result.getContents();
            if (contents != null) {

                itemCodeInput.setText(contents);

            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }


    /**
     * Only the scan button registers this activity as its listener, so every click here starts a
     * barcode scan with a prompt, unlocked orientation and a beep.
     */
    @Override
    public void onClick(View view) {

        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.setPrompt("Scan a barcode");
        intentIntegrator.setOrientationLocked(false);
        intentIntegrator.setBeepEnabled(true);
        intentIntegrator.initiateScan();

    }

    /**
     * Requests the BLUETOOTH permission with code 1 when it is missing, and
     * onRequestPermissionsResult calls this method again once it is granted. Otherwise the receipt
     * is built and handed to PrintTask.
     */
    public final void printInvoice() {
        if(ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH")
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            "android.permission.BLUETOOTH"},
                    1);

        } else {
            new PrintTask(this).execute(new PrintJob[]{buildPrintJob(null)});
        }
    }

    /**
     * Gathers print settings, the user and rep names and the logo, then builds receipt text from
     * cartItems and the totals fields using alignment tags such as [L], [C] and [R]. Lines are
     * split into sold, free issue and return sections, each numbered from 1. The footer uses
     * discountValue, transport and payment as last computed.
     */
    @SuppressLint("SimpleDateFormat")
    public final PrintJob buildPrintJob(PrintOptions options) {

        String strDateFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat, Locale.getDefault());

        Cursor cursor;
        int company_id = 0;
        String printer_paper_size = "";
        int logoPrintEnabled = 0;
        String user = "";
        String repMobile = "";

        int showCreditCustomerSignature = 0;

        String repName = "";

        int includePaymentBreakdown = 0;
        String invoiceNote = "";

        cursor = db.getCompanyId(session.getEmail());
        while(cursor.moveToNext()){
            company_id = cursor.getInt(0);
        }

        cursor = db.getSettingValue1(company_id, "settings_printer_paper_size");
        while(cursor.moveToNext()){
            printer_paper_size = cursor.getString(0);
        }

        cursor = db.getEmployeeName(session.getModUser());
        while(cursor.moveToNext()){
            user = cursor.getString(0);
        }

        // Rep name and mobile are looked up only for a non-blank repCode, as register type 13.
        if ((repCode != null) && !repCode.isEmpty() && !repCode.trim().isEmpty() && !"".equals(repCode.trim())) {
            cursor = db.getRegisterName(company_id, repCode.trim(), 13);
            while(cursor.moveToNext()){
                repName = cursor.getString(0);
            }
            cursor = db.getRegisterMobile1(company_id, repCode.trim(), 13);
            while(cursor.moveToNext()){
                repMobile = cursor.getString(0);
            }
        }

        cursor = db.getSettingValue1(company_id, "settings_add_customer_signature_to_credit_invoices");
        while(cursor.moveToNext()){
            showCreditCustomerSignature = cursor.getInt(0);
        }

        cursor = db.getSettingValue1(company_id, "settings_add_payment_breakdown_to_invoice_print");
        while(cursor.moveToNext()){
            includePaymentBreakdown = cursor.getInt(0);
        }

        cursor = db.getSettingValue1(company_id, "settings_invoice_note");
        while(cursor.moveToNext()){
            invoiceNote = cursor.getString(0);
        }
        cursor.close();

        // A missing paper size setting counts as "2 Inch"; any value other than "3 Inch" uses the
        // narrow layout.
        if ("".equals(printer_paper_size)) {
            printer_paper_size = "2 Inch";
        }

        float sp_size;
        int chars_in_line;

        // 3 Inch paper gets 70 mm and 47 characters a line; every other size gets 48 mm and 32.
        if("3 Inch".equals(printer_paper_size)){
            sp_size = 70.0f;
            chars_in_line = 47;
        }else{
            sp_size = 48.0f;
            chars_in_line = 32;
        }

        Bitmap companyLogo = null;
        PrintJob printJob = new PrintJob(
                null,
                203,                            // printer DPI
                sp_size,                           // printer width in millimeters
                chars_in_line);                            // maximum characters per line

        Double total = 0.0;

        Cursor companyLogoCursor = db.getCompanyLogo(session.getEmail());

        // With several logo rows, the last one that holds bytes is used. With none, companyLogo
        // stays null and no logo prints.
        while (companyLogoCursor.moveToNext()) {
            byte[] logoBytes = companyLogoCursor.getBlob(0);

            // Skip rows with no logo
            if (logoBytes == null || logoBytes.length == 0) continue;

            companyLogo = BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.length);
        }
        companyLogoCursor.close();

        // Payments of this transaction, with "ALL" passed for each of the last three filters; they
        // are printed only when the breakdown setting is on.
        ArrayList<PaymentRecord> payments = db.queryPayments(company_id, Integer.parseInt(getIntent().getStringExtra("TRANS_ID")), 0, "", "", "ALL", "ALL", "ALL");
        PaymentRecord p;
        String data = "";

        int no = 0;
        // Sold lines have a positive grandTotal and subTotal. Each prints the item text, the
        // quantity, the price grandTotal - grossAmount and the line amount; a nonzero netAmount is
        // shown in brackets, with % when currencyCode is "%". For example, a quantity of 3 at
        // 100.00 prints 300.00.
        for (int k = 0; k < cartItems.size(); k++) {
            InvoiceRecord l = (InvoiceRecord)cartItems.get(k);
            if(l.getGrandTotal() > 0 && l.getSubTotal() > 0){
                no = no + 1;
                if(l.getNetAmount().doubleValue() != 0.0){
                    if("%".equals(l.getCurrencyCode())){

                        data += "[L]" + no +") " + l.getCustomerCode() + "\n[R]<b>" +
                                String.format("%.2f", l.getSubTotal()) + "</b>[R](" + String.format("%.2f", l.getNetAmount()) +"%) " +
                                String.format("%.2f", l.getGrandTotal() - l.getGrossAmount()) + "[R]" + String.format("%.2f", (l.getGrandTotal() - l.getGrossAmount()) * l.getSubTotal()) + "\n";

                    } else {

                        data += "[L]" + no +") " + l.getCustomerCode() + "\n[R]<b>" +
                                String.format("%.2f", l.getSubTotal()) + "</b>[R](" + String.format("%.2f", l.getNetAmount()) +") " +
                                String.format("%.2f", l.getGrandTotal() - l.getGrossAmount()) + "[R]" + String.format("%.2f", (l.getGrandTotal() - l.getGrossAmount()) * l.getSubTotal()) + "\n";

                    }
                    total += (l.getGrandTotal() - l.getGrossAmount()) * l.getSubTotal();
                } else {

                    data += "[L]" + no +") " + l.getCustomerCode() + " ~ (" + l.getItemPrice() + ")\n[R]<b>" +
                            String.format("%.2f", l.getSubTotal()) + "</b>[R]" +
                            String.format("%.2f", l.getGrandTotal() - l.getGrossAmount()) + "[R]" + String.format("%.2f", (l.getGrandTotal() - l.getGrossAmount()) * l.getSubTotal()) + "\n";

                    // Lines with a zero netAmount add grandTotal * subTotal to the total.
                    total += l.getGrandTotal() * l.getSubTotal();
                }
            }
        }

        no = 0;
        String freeIssues = "";
        // Free issues have a zero grandTotal and a positive subTotal. They are numbered again from
        // 1 and add nothing to either total.
        for (int k = 0; k < cartItems.size(); k++) {
            InvoiceRecord l = (InvoiceRecord)cartItems.get(k);
            if(l.getGrandTotal().doubleValue() == 0.0 && l.getSubTotal() > 0){
                no = no + 1;

                freeIssues += "[L]" + no +") " + l.getCustomerCode() + " ~ (" + l.getItemPrice() + ")\n[R]<b>" +
                        String.format("%.2f", l.getSubTotal()) + "</b>[R]" +
                        String.format("%.2f", l.getGrandTotal()) + "[R]" + String.format("%.2f", l.getGrandTotal() * l.getSubTotal()) + "\n";

            }
        }

        String paymentLines = "";
        for (int k = 0; k < payments.size(); k++) {
            p = payments.get(k);

            paymentLines += "[L]" + p.getPayTerm() + "[R]" +
                    String.format("%.2f", p.getAmount()) + "\n";

        }

        // Returns have a positive grandTotal and a negative subTotal. netTotal starts at the sold
        // total and each return adds its negative amount. Sold lines worth 300 plus a return of 2
        // at 50.00 give netTotal 200, and the returns TOTAL, netTotal - total, shows -100.00.
        no = 0;
        String returnItems = "";
        Double netTotal = total;
        for (int k = 0; k < cartItems.size(); k++) {
            InvoiceRecord l = (InvoiceRecord)cartItems.get(k);
            if(l.getGrandTotal() > 0 && l.getSubTotal() < 0){
                no = no + 1;
                if(l.getNetAmount().doubleValue() != 0.0){
                    if("%".equals(l.getCurrencyCode())){

                        returnItems +=  "[L]" + no +") " + l.getCustomerCode() + "\n[R]<b>" +
                                String.format("%.2f", l.getSubTotal()) + "</b>[R](" + String.format("%.2f", l.getNetAmount()) +"%) " +
                                String.format("%.2f", l.getGrandTotal() - l.getGrossAmount()) + "[R]" + String.format("%.2f", (l.getGrandTotal() - l.getGrossAmount()) * l.getSubTotal()) + "\n";

                    } else {

                        returnItems +=  "[L]" + no +") " + l.getCustomerCode() + "\n[R]<b>" +
                                String.format("%.2f", l.getSubTotal()) + "</b>[R](" + String.format("%.2f", l.getNetAmount()) +") " +
                                String.format("%.2f", l.getGrandTotal() - l.getGrossAmount()) + "[R]" + String.format("%.2f", (l.getGrandTotal() - l.getGrossAmount()) * l.getSubTotal()) + "\n";

                    }
                    netTotal += (l.getGrandTotal() - l.getGrossAmount()) * l.getSubTotal();
                } else {

                    returnItems +=  "[L]" + no +") " + l.getCustomerCode() + " ~ (" + l.getItemPrice() + ")\n[R]<b>" +
                            String.format("%.2f", l.getSubTotal()) + "</b>[R]" +
                            String.format("%.2f", l.getGrandTotal()) + "[R]" + String.format("%.2f", l.getGrandTotal() * l.getSubTotal()) + "\n";

                    netTotal += l.getGrandTotal() * l.getSubTotal();
                }
            }
        }

        // Joins the sections. The sold block closes with its TOTAL, then RETURNS with their own
        // TOTAL, then FREE ISSUES, and each section appears only when it has lines. The separator
        // rules are wider for 3 Inch paper.
        if(!"".equals(data)){
            if("".equals(freeIssues)){
                if(!"".equals(returnItems)){
                    if ("3 Inch".equals(printer_paper_size)){
                        data += "[C]------------------------------------------------\n[R]TOTAL :[R]" + String.format("%.2f", total)
                                + "\n[C]------------------------------------------------\n[L]<b>*** RETURNS ***</b>\n[C]------------------------------------------------\n"
                                + returnItems + "[R]TOTAL :[R]" + String.format("%.2f", netTotal - total)
                                + "\n[C]------------------------------------------------\n";
                    } else {
                        data += "[C]--------------------------------\n[R]TOTAL :[R]" + String.format("%.2f", total)
                                + "\n[C]--------------------------------\n[L]<b>*** RETURNS ***</b>\n[C]--------------------------------\n"
                                + returnItems + "[R]TOTAL :[R]" + String.format("%.2f", netTotal - total)
                                + "\n[C]--------------------------------\n";
                    }
                } else {
                    if ("3 Inch".equals(printer_paper_size)){
                        data += "[C]------------------------------------------------\n[R]TOTAL :[R]" + String.format("%.2f", total) + "\n";
                    } else {
                        data += "[C]--------------------------------\n[R]TOTAL :[R]" + String.format("%.2f", total) + "\n";
                    }
                }
            } else {
                if("".equals(returnItems)){
                    if ("3 Inch".equals(printer_paper_size)){
                        data += "[C]------------------------------------------------\n[R]TOTAL :[R]" + String.format("%.2f", total)
                                + "\n[C]------------------------------------------------\n[L]<b>*** FREE ISSUES ***</b>\n[C]------------------------------------------------\n"
                                + freeIssues + "\n";
                    } else {
                        data += "[C]--------------------------------\n[R]TOTAL :[R]" + String.format("%.2f", total)
                                + "\n[C]--------------------------------\n[L]<b>*** FREE ISSUES ***</b>\n[C]--------------------------------\n"
                                + freeIssues + "\n";
                    }
                } else if (!"3 Inch".equals(printer_paper_size)){
                    data += "[C]--------------------------------\n[R]TOTAL :[R]" + String.format("%.2f", total)
                            + "\n[C]--------------------------------\n[L]<b>*** RETURNS ***</b>\n[C]--------------------------------\n"
                            + returnItems + "[C]--------------------------------\n[R]TOTAL :[R]" + String.format("%.2f", netTotal - total)
                            + "\n[C]--------------------------------\n[L]<b>*** FREE ISSUES ***</b>\n[C]--------------------------------\n"
                            + freeIssues + "\n";
                } else {
                    data += "[C]------------------------------------------------\n[R]TOTAL :[R]" + String.format("%.2f", total)
                            + "\n[C]------------------------------------------------\n[L]<b>*** RETURNS ***</b>\n[C]------------------------------------------------\n"
                            + returnItems + "[C]------------------------------------------------\n[R]TOTAL :[R]" + String.format("%.2f", netTotal - total)
                            + "\n[C]------------------------------------------------\n[L]<b>*** FREE ISSUES ***</b>\n[C]------------------------------------------------\n"
                            + freeIssues + "\n";
                }
            }
        } else if("".equals(freeIssues)){
            if(!"".equals(returnItems)){
                if ("3 Inch".equals(printer_paper_size)){
                    data += "[C]------------------------------------------------\n[L]<b>*** RETURNS ***</b>\n[C]------------------------------------------------\n"
                            + returnItems + "[R]TOTAL :[R]" + String.format("%.2f", netTotal - total)
                            + "\n[C]------------------------------------------------\n";
                } else {
                    data += "[C]--------------------------------\n[L]<b>*** RETURNS ***</b>\n[C]--------------------------------\n"
                            + returnItems + "[R]TOTAL :[R]" + String.format("%.2f", netTotal - total)
                            + "\n[C]--------------------------------\n";
                }
            }
        } else {
            if("".equals(returnItems)){
                if ("3 Inch".equals(printer_paper_size)){
                    data += "[C]------------------------------------------------\n[L]<b>*** FREE ISSUES ***</b>\n[C]------------------------------------------------\n"
                            + freeIssues + "\n";
                } else {
                    data += "[C]--------------------------------\n[L]<b>*** FREE ISSUES ***</b>\n[C]--------------------------------\n"
                            + freeIssues + "\n";
                }
            } else if (!"3 Inch".equals(printer_paper_size)){
                data += "[C]--------------------------------\n[L]<b>*** RETURNS ***</b>\n[C]--------------------------------\n"
                        + returnItems + "[C]--------------------------------\n[R]TOTAL :[R]" + String.format("%.2f", netTotal - total)
                        + "\n[C]--------------------------------\n[L]<b>*** FREE ISSUES ***</b>\n[C]--------------------------------\n"
                        + freeIssues + "\n";
            } else {
                data += "[C]------------------------------------------------\n[L]<b>*** RETURNS ***</b>\n[C]------------------------------------------------\n"
                        + returnItems + "[C]------------------------------------------------\n[R]TOTAL :[R]" + String.format("%.2f", netTotal - total)
                        + "\n[C]------------------------------------------------\n[L]<b>*** FREE ISSUES ***</b>\n[C]------------------------------------------------\n"
                        + freeIssues + "\n";
            }
        }

        cursor = db.getSettingValue1(company_id, "settings_print_logo_in_invoice");
        while(cursor.moveToNext()){
            logoPrintEnabled = cursor.getInt(0);
        }
        cursor.close();

        // A rep mobile is shown in brackets after the Sales Rep label; without one, the label
        // stands alone.
        if(!"".equals(repMobile)){
            repMobile = " (" + repMobile + ")";
        } else {
            repMobile = "";
        }

        String body;
        String barcode;

        // 3 Inch layout: header text wraps at 40 counted characters, and the rules below are wide.
        if ("3 Inch".equals(printer_paper_size)) {
            String logoTag = (logoPrintEnabled == 1 && companyLogo != null)
                    ? "\n[C]<img>" + ImageTagBuilder.build(printJob, companyLogo) + "</img>\n"
                    : "";

            StringBuilder header = new StringBuilder();
            header.append(logoTag);
            header.append("[L]\n");
            // Company name in tall bold type; wrapText puts the prefix before each wrapped line
            // and the suffix after it.
            header.append(wrapText(session.getCompany().trim(), 40, "[C]<b><font size='tall'>", "</font></b>\n"));

            StringBuilder headerInfo = new StringBuilder(header.toString());
            // Slogan, phone, WhatsApp, website and email print only when set. The address always
            // prints, so an empty address gives a bare [C] line.
            if (!"".equals(session.getSlogan().trim())) {
                headerInfo.append(wrapText(session.getSlogan().trim(), 40, "[C]", "\n"));
            }
            headerInfo.append(wrapText(session.getAddress().trim(), 40, "[C]", "\n"));
            if (!"".equals(session.getPhone().trim())) {
                headerInfo.append(wrapText(session.getPhone().trim(), 40, "[C]", "\n"));
            }

            if (!"".equals(session.getWhatsapp().trim())) {
                headerInfo.append("[C]WhatsApp: ")
                        .append(session.getWhatsapp().trim())
                        .append("\n");
            }

            if (!"".equals(session.getWebsite().trim())) {
                headerInfo.append("[C]")
                        .append(session.getWebsite().trim())
                        .append("\n");
            }

            String contentHeader = headerInfo.toString();
            if (!"".equals(session.getEmail().trim())) {
                contentHeader += "[C]" + session.getEmail().trim() + "\n";
            }

            contentHeader += "[C]------------------------------------------------\n"
                    + "[L]" + customerName + "\n"
                    + "[L]" + customerAddress + "\n";

            if (!"".equals(customerLocation)) {
                contentHeader += "[L]" + customerLocation + "\n";
            }

            contentHeader += "[L]Invoice [L]: " + invoiceNo + "\n"
                    + "[L]Date [L]: " + invoiceDate + "\n";

            if (!"".equals(repName)) {
                contentHeader += "[L]Sales Rep." + repMobile + "[L]: " + repName + "\n";
            }

            // AMOUNT is netTotal, the sold total after returns.
            body = contentHeader
                    + "[C]================================================\n"
                    + "[R]ITEM QTY[R]UNIT PRICE[R]AMOUNT\n"
                    + "[C]================================================\n"
                    + data
                    + "[C]-----------------------------------------------\n"
                    + "[R]AMOUNT :[R]" + String.format("%.2f", netTotal)
                    + "\n";

            // DISCOUNT and SUB TOTAL print only when discounts are enabled; SUB TOTAL is netTotal
            // minus discountValue.
            if(discountsDisabled == 0) {
                body += "[R]DISCOUNT :[R]" + String.format("%.2f", discountValue)
                        + "\n[R]SUB TOTAL :[R]" + String.format("%.2f", netTotal - discountValue)
                        + "\n";
            }

            if (transportDisabled == 0) {
                body += "[R]TRANSPORT :[R]" + String.format("%.2f", transport)
                        + "\n";
            }

            // With payments disabled, a tall TOTAL of transport plus subtotal prints only when
            // transport is enabled, whatever the discount setting. With payments enabled, TOTAL
            // follows the same transport rule, and PAYMENT and BALANCE always print. For example,
            // netTotal 200, discount 10, transport 30 and payment 100 give TOTAL 220.00 and
            // BALANCE 120.00.
            if (paymentsDisabled == 1) {
                if (discountsDisabled == 1) {
                    if (transportDisabled != 1) {
                        body += "[R]<font size='tall'>TOTAL :[R]" + String.format("%.2f", transport + (netTotal - discountValue))
                                + "</font>"
                                + "\n[C]------------------------------------------------\n";
                    } else {
                        body += "[C]------------------------------------------------\n";
                    }
                } else {
                    if (transportDisabled != 1) {
                        body += "[R]<font size='tall'>TOTAL :[R]" + String.format("%.2f", transport + (netTotal - discountValue))
                                + "</font>"
                                + "\n[C]------------------------------------------------\n";
                    } else {
                        body += "[C]------------------------------------------------\n";
                    }
                }
            } else {
                if(transportDisabled == 0) {
                    body += "[R]<font size='tall'>TOTAL :[R]" + String.format("%.2f", transport + (netTotal - discountValue))
                            + "</font>"
                            + "\n";
                }
                body += "[R]PAYMENT :[R]" + String.format("%.2f", payment)
                        + "\n[R]BALANCE :[R]" + String.format("%.2f", transport + (netTotal - discountValue) - payment)
                        + "\n[C]------------------------------------------------\n";
            }

            if (includePaymentBreakdown == 1) {
                body = body + paymentLines + "[C]------------------------------------------------\n";
            }

            if (!"".equals(invoiceNote)) {
                body = body + "[C]<b>" + invoiceNote + "</b>\n[C]------------------------------------------------\n";
            }

            // The signature line prints only when the setting is on and the balance is above zero,
            // such as the 120.00 above.
            if (showCreditCustomerSignature == 1 && transport + (netTotal - discountValue) - payment > 0) {
                body += "\n\n[C]...........................\n[C]Customer's Signature\n[C]------------------------------------------------\n";
            }

            body += "[L]Software by: www.billing-software.example[R]" + user;

            // Mode 2 prints the invoice number barcode twice with a rule between the copies; mode
            // 1 prints it once.
            if (barcodeMode != 0) {
                StringBuilder barcodePart;
                if (barcodeMode == 2) {
                    barcodePart = new StringBuilder("\n[C]------------------------------------------------\n[C]<barcode type='128' height='10'>");
                    barcodePart.append(invoiceNo);
                    barcodePart.append("</barcode>\n\n[C]------------------------------------------------\n\n[C]<barcode type='128' height='10'>");
                } else {
                    barcodePart = new StringBuilder();
                    barcodePart.append("\n[C]------------------------------------------------\n[C]<barcode type='128' height='10'>");
                }
                barcodePart.append(invoiceNo)
                        .append("</barcode>\n");
                barcode = barcodePart.toString();
            } else {
                barcode = "";
            }

        } else {

            // 2 Inch layout: the same sections as above, with wrapping at 30 counted characters
            // and narrow rules; only some labels and alignment tags differ.
            String logoTag = (logoPrintEnabled == 1 && companyLogo != null)
                    ? "\n[C]<img>" + ImageTagBuilder.build(printJob, companyLogo) + "</img>\n"
                    : "";

            StringBuilder header = new StringBuilder();
            header.append(logoTag);
            header.append("[L]\n");
            header.append(wrapText(session.getCompany().trim(), 30, "[C]<b><font size='tall'>", "</font></b>\n"));

            StringBuilder headerInfo = new StringBuilder(header.toString());
            if (!"".equals(session.getSlogan().trim())) {
                headerInfo.append(wrapText(session.getSlogan().trim(), 30, "[C]", "\n"));
            }
            headerInfo.append(wrapText(session.getAddress().trim(), 30, "[C]", "\n"));
            if (!"".equals(session.getPhone().trim())) {
                headerInfo.append(wrapText(session.getPhone().trim(), 30, "[C]", "\n"));
            }

            if (!"".equals(session.getWhatsapp().trim())) {
                headerInfo.append("[C]WhatsApp: ")
                        .append(session.getWhatsapp().trim())
                        .append("\n");
            }

            if (!"".equals(session.getWebsite().trim())) {
                headerInfo.append("[C]")
                        .append(session.getWebsite().trim())
                        .append("\n");
            }

            String contentHeader = headerInfo.toString();
            if (!"".equals(session.getEmail().trim())) {
                contentHeader += "[C]" + session.getEmail().trim() + "\n";
            }

            contentHeader += "[C]--------------------------------\n"
                    + "[L]" + customerName + "\n"
                    + "[L]" + customerAddress + "\n";

            if (!"".equals(customerLocation)) {
                contentHeader += "[L]" + customerLocation + "\n";
            }

            contentHeader += "[L]Invoice : " + invoiceNo + "\n"
                    + "[L]Date : " + invoiceDate + "\n";

            if (!"".equals(repName)) {
                contentHeader += "[L]Sales Rep" + repMobile + "[L]: " + repName + "\n";
            }

            body = contentHeader
                    + "[C]================================\n"
                    + "[L]ITEM QTY[R]UNIT PRICE[R]AMOUNT\n"
                    + "[C]================================\n"
                    + data
                    + "[C]--------------------------------\n"
                    + "[R]AMOUNT :[R]" + String.format("%.2f", netTotal)
                    + "\n";

            if (discountsDisabled == 0) {
                body += "[R]DISCOUNT :[R]" + String.format("%.2f", discountValue)
                        + "\n[R]SUB TOTAL :[R]" + String.format("%.2f", netTotal - discountValue)
                        + "\n";
            }

            if (transportDisabled == 0) {
                body += "[R]TRANSPORT :[R]" + String.format("%.2f", transport)
                        + "\n";
            }

            if (paymentsDisabled == 1) {
                if (discountsDisabled == 1) {
                    if (transportDisabled != 1) {
                        body += "[R]<font size='tall'>TOTAL :[R]" + String.format("%.2f", transport + (netTotal - discountValue))
                                + "</font>"
                                + "\n[C]--------------------------------\n";
                    } else {
                        body += "[C]--------------------------------\n";
                    }
                } else {
                    if (transportDisabled != 1) {
                        body += "[R]<font size='tall'>TOTAL :[R]" + String.format("%.2f", transport + (netTotal - discountValue))
                                + "</font>"
                                + "\n[C]--------------------------------\n";
                    } else {
                        body += "[C]--------------------------------\n";
                    }
                }
            } else {
                if (transportDisabled == 0) {
                    body += "[R]<font size='tall'>TOTAL :[R]" + String.format("%.2f", transport + (netTotal - discountValue))
                            + "</font>"
                            + "\n";
                }
                body += "[R]PAYMENT :[R]" + String.format("%.2f", payment)
                        + "\n[R]BALANCE :[R]" + String.format("%.2f", transport + (netTotal - discountValue) - payment)
                        + "\n[C]--------------------------------\n";
            }

            if (includePaymentBreakdown == 1) {
                body = body + paymentLines + "[C]--------------------------------\n";
            }

            if (!"".equals(invoiceNote)) {
                body = body + "[C]<b>" + invoiceNote + "</b>\n[C]--------------------------------\n";
            }

            if (showCreditCustomerSignature == 1 && transport + (netTotal - discountValue) - payment > 0) {
                body += "\n\n[C].......................\n[C]Customer's Signature\n[C]--------------------------------\n";
            }

            body += "[C]Software by: www.billing-software.example[R]" + user;

            if (barcodeMode != 0) {
                StringBuilder barcodePart;
                if (barcodeMode == 2) {
                    barcodePart = new StringBuilder("\n[C]--------------------------------\n[C]<barcode type='128' height='10'>");
                    barcodePart.append(invoiceNo);
                    barcodePart.append("</barcode>\n\n[C]--------------------------------\n\n[C]<barcode type='128' height='10'>");
                } else {
                    barcodePart = new StringBuilder();
                    barcodePart.append("\n[C]--------------------------------\n[C]<barcode type='128' height='10'>");
                }
                barcodePart.append(invoiceNo)
                        .append("</barcode>\n");
                barcode = barcodePart.toString();
            } else {
                barcode = "";
            }
        }

        // The barcode part follows the body, so it prints last.
        printJob.textToPrint = body + barcode;

        return printJob;
    }

    /**
     * Builds lines of words, starting each line with eol and ending it with ins. Only word lengths
     * count toward width, not the spaces between words. For example, "aa bbb cc" at width 5 with
     * "[C]" and "\n" counts 2, then 5, then 7 at "cc", giving "[C]aa bbb\n[C]cc\n". An empty text
     * still yields eol followed by ins.
     */
    public final String wrapText(String text, int width, String eol, String ins) {
        String result = eol.trim(); // Text to be returned

        text = text.trim(); // Text to be split
        String arr[] = text.split("\\s+"); // Split text into words
        int sum = 0;

        for (int i = 0; i <= arr.length - 1; ++i) {
            String word = arr[i].trim();
            sum += (word.length());
            if (sum <= width) {
                // Only the first word goes straight after eol; every later word on a line is
                // preceded by one space.
                result = result.equals(eol) ? result + word : result + " " + word;
            } else {
                result += ins;
                result += eol + word;
                // The word that overflowed starts the new line, so the count restarts at its
                // length.
                sum = word.length();
            }
        }

        return result + ins;
    }

    /**
     * An empty cart asks whether to remove the transaction, with Yes handled by
     * RemoveTransListener and No by DialogActionListener2. Otherwise TransActivity opens and this
     * screen finishes.
     */
    @Override
    public final void onBackPressed() {

        if(cartItems.size() == 0){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Remove Trans");
            builder.setMessage("No items found.\n" + "Press YES to remove trans.\n" + "Press NO to keep empty trans.");
            builder.setCancelable(false);
            builder.setPositiveButton("Yes", new RemoveTransListener(this));
            builder.setNegativeButton("No", new DialogActionListener2(this, 0));
            builder.show();
            return;
        }
        Intent i = new Intent(getApplicationContext(), TransActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Code 44 retries the location request once both location results are granted, and code 1
     * retries printing.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] resultCodes) {
        super.onRequestPermissionsResult(requestCode, permissions, resultCodes);
        // Code 44 needs at least two results, in the order requested: coarse location, then fine
        // location.
        if (requestCode == 44) {
            if (resultCodes.length > 1 && resultCodes[0] == PackageManager.PERMISSION_GRANTED
                    && resultCodes[1] == PackageManager.PERMISSION_GRANTED && gpsTrackerEnabled == 1) {
                requestLocation();
            }
        } else if (requestCode == 1 && resultCodes.length > 0 && resultCodes[0] == PackageManager.PERMISSION_GRANTED) {
            printInvoice();
        }
    }

}
