/*
 * Lets the user add lines to one existing purchase transaction, chosen by the TRANS_ID intent
 * extra, and shows the lines it already has. onCreate checks the login, reads the company id and
 * two company settings, and then builds two lists: the saved transaction lines and a searchable
 * item catalogue. The catalogue is filtered by the category spinner, the typed or scanned item
 * code and the search-by-code switch. Tapping a catalogue row copies its code, name and prices
 * into the entry fields. Each list is backed by a shared ArrayList that the load methods clear and
 * refill, so every load must be followed by notifyDataSetChanged on the adapter that
 * searchInUnicode selected.
 */
package com.lannoren.lannoren.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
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
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AltPriceTierAdapter;
import app.adapters.PriceTierAdapter;
import app.adapters.TransactionLineAdapter;
import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.data.CompanyProfile;
import app.data.InvoiceRecord;
import app.data.ItemRecord;
import app.handlers.GrnItemSwipeRemover;
import app.listeners.ActionClickListener6;
import app.listeners.ActivityLauncherListener;
import app.listeners.ClickHandler;
import app.listeners.ListDividerDecoration;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import com.lannoren.lannoren.R;
import com.lannoren.lannoren.RecyclerItemTouchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GrnContActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView grnNoText;
    public TextView agentText;
    public TextView storeLocationText;
    public Spinner categorySpinner;
    public Switch searchByCodeSwitch;
    public AutoCompleteTextView itemCodeInput;
    public TextView itemNameText;
    public EditText quantityInput;
    public EditText freeQtyInput;
    public EditText costPriceInput;
    public EditText retailPriceInput;
    public EditText totalAmountInput;
    public PriceTierAdapter itemListAdapter;
    public AltPriceTierAdapter unicodeItemListAdapter;
    public TransactionLineAdapter grnItemsAdapter;
    public RecyclerView grnItems;
    public RecyclerView itemList;
    /**
     * Set from the transaction header in loadTransactionHeader and then used to look up the store
     * location label.
     */
    public Integer storeId = 0;
    /**
     * Running total shown in totalAmountInput; loadTransactionHeader overwrites it with the
     * header's value.
     */
    public Double totalAmount = 0.00;
    public String currencySymbol = "Rs";
    public Integer disableDuplicateInvoicing = 0;
    /**
     * Company setting read in onCreate; 1 selects AltPriceTierAdapter, alternate item names and
     * the matching lookups, and 0 or an absent setting selects PriceTierAdapter.
     */
    public Integer searchInUnicode = 0;
    /**
     * Mirrors the search-by-code switch as 1 or 0 and decides which query argument gets the typed
     * text.
     */
    public Integer searchByItemCode = 0;
    public AppDatabaseHelper db;
    /**
     * Final so grnItemsAdapter keeps the same list instance while loadGrnItems clears and refills
     * it in place.
     */
    public final ArrayList<InvoiceRecord> grnItemList = new ArrayList<>();
    /**
     * Backs whichever item-list adapter was created; loadSearchResults clears and refills it, and
     * row taps index into it by adapter position.
     */
    public final ArrayList<ItemRecord> itemListData = new ArrayList<>();
    public CompanyPrefs session;
    public final static int NO_SELECTION = 0;
    public int companyId = 0;
    public String selectedCategory = "";
    /**
     * Code of the tapped catalogue row; emptied when the category changes or the entry fields are
     * cleared.
     */
    public String selectedItemCode = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard stays hidden at start, so the lists are visible before anything is typed.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_grn_cont);

        db = new AppDatabaseHelper(this);

        session = new CompanyPrefs(getApplicationContext());
        // A mod-user value of 0 sends the user to the login screen, and the return stops setup
        // from running on a finished activity.
        if ((session.getModUser() == 0)) {
            session.clearKeepCompany();
            startActivity(new Intent(getApplicationContext(), UserLoginActivity.class));
            finish();
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle("Purchasing");
        toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);

        toolbar.setNavigationOnClickListener(new ActionClickListener6(this, 1));

        grnNoText = (TextView) findViewById(R.id.txtGRNNo);
        agentText = (TextView) findViewById(R.id.txtGRNAgent);
        storeLocationText = (TextView) findViewById(R.id.lblGRNStoreLocation);

        categorySpinner = (Spinner) findViewById(R.id.spnGRNCat1);

        searchByCodeSwitch = (Switch) findViewById(R.id.swGRNSearchByItemCode);

        itemCodeInput = (AutoCompleteTextView) findViewById(R.id.txtGRNItemCode);

        itemNameText = (TextView) findViewById(R.id.txtGRNItemName);
        quantityInput = (EditText) findViewById(R.id.txtGRNQty);
        freeQtyInput = (EditText) findViewById(R.id.txtGRNFreeQty);
        costPriceInput = (EditText) findViewById(R.id.txtGRNCostPrice);
        retailPriceInput = (EditText) findViewById(R.id.txtGRNRetailPrice);
        totalAmountInput = (EditText) findViewById(R.id.txtGRNTotAmount);

        Button clearButton = (Button) findViewById(R.id.btnGRNClear);
        Button barCodeButton = (Button) findViewById(R.id.btnGRNBarcode);
        Button addButton = (Button) findViewById(R.id.btnGRNAddItem);
        Button saveButton = (Button) findViewById(R.id.btnGRNSave);

        barCodeButton.setOnClickListener(this);

        saveButton.setVisibility(View.GONE);

        clearButton.setOnClickListener(new ActivityLauncherListener(this, 3));

        // PRODUCT SETTING
        Cursor cc = db.getCompanyId(session.getEmail());
        // If the cursor has several rows, the last one wins; with no rows, companyId stays 0.
        while (cc.moveToNext()) {
            companyId = cc.getInt(0);
        }
        cc.close();

        // A setting with no row keeps its field default of 0.
        Cursor getSetting = db.getSettingValue1(companyId, "settings_search_in_unicode");
        while (getSetting.moveToNext()) {
            searchInUnicode = getSetting.getInt(0);
        }

        getSetting.close();
        getSetting = db.getSettingValue1(companyId, "settings_disable_duplicate_item_invoicing");
        while (getSetting.moveToNext()) {
            disableDuplicateInvoicing = getSetting.getInt(0);
        }
        getSetting.close();

        // GRN ITEM ADAPTOR
        grnItems = (RecyclerView) findViewById(R.id.rcwGRNItems);
        // The adapter is bound to grnItemList once, so later reloads only need
        // notifyDataSetChanged.
        grnItemsAdapter = new TransactionLineAdapter(grnItemList, 1);
        RecyclerView.LayoutManager grnLayoutManager = new LinearLayoutManager(getApplicationContext());
        grnItems.setLayoutManager(grnLayoutManager);
        grnItems.setItemAnimator(new DefaultItemAnimator());
        grnItems.setAdapter(grnItemsAdapter);

        // CATEGORY COMBO BOX
        String scategory = selectedCategory;
        Cursor cd = db.getCompanyId(session.getEmail());
        int cdId = 0;
        while (cd.moveToNext()) {
            cdId = cd.getInt(0);
        }
        cd.close();

        final List<String> catList = db.getCategories(cdId, 1);
        final ArrayAdapter<String> catAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, catList);
        catAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        categorySpinner.setAdapter(catAdapter);

        // selectedCategory is still "" here, so a preselection happens only if the category list
        // itself contains an empty string.
        if (catList.contains(scategory)) {
            int cdpos = catAdapter.getPosition(scategory);
            categorySpinner.setSelection(cdpos);
        }

        // Lines load before the header; loadTransactionHeader runs later and replaces the total
        // computed here with the header's stored total.
        loadGrnItems(searchInUnicode);
        grnItemsAdapter.notifyDataSetChanged();

        itemList = (RecyclerView) findViewById(R.id.rcvGRNItemList);
        // Only one of the two item adapters is ever created, and every listener below checks
        // searchInUnicode again so it never touches the null one.
        if (searchInUnicode == 1) {
            unicodeItemListAdapter = new AltPriceTierAdapter(itemListData, "CT");
            RecyclerView.LayoutManager orderSelectLayoutManager = new LinearLayoutManager(getApplicationContext());

            // set LayoutManager to RecyclerView
            itemList.setLayoutManager(orderSelectLayoutManager);

            itemList.setItemAnimator(new DefaultItemAnimator());
            // set the adapter object to the Recyclerview
            itemList.setAdapter(unicodeItemListAdapter);

            // Fills the catalogue with empty category, code and name filters before the user types
            // anything.
            loadSearchResults("", "", "");
            unicodeItemListAdapter.notifyDataSetChanged();
        } else {
            itemListAdapter = new PriceTierAdapter(itemListData, "CT");
            RecyclerView.LayoutManager orderSelectLayoutManager = new LinearLayoutManager(getApplicationContext());

            // set LayoutManager to RecyclerView
            itemList.setLayoutManager(orderSelectLayoutManager);

            itemList.setItemAnimator(new DefaultItemAnimator());
            // set the adapter object to the Recyclerview
            itemList.setAdapter(itemListAdapter);

            loadSearchResults("", "", "");
            itemListAdapter.notifyDataSetChanged();
        }

        // A tap fills only the item name and the two price fields; quantity and free quantity keep
        // whatever was entered before.
        itemList.addOnItemTouchListener(
                new RecyclerItemTouchListener(getApplicationContext(), itemList, new RecyclerItemTouchListener.ItemClickCallback() {
                    @Override
                    public void onItemClick(int position) {
                        hideKeyboard();
                        // NO_POSITION means the touch did not land on a row.
                        if (position != RecyclerView.NO_POSITION) {
                            selectedItemCode = itemListData.get(position).code;
                            if (searchInUnicode == 1) {
                                itemNameText.setText(itemListData.get(position).altName);
                            } else {
                                itemNameText.setText(itemListData.get(position).name);
                            }
                            // Two decimals with a dot, e.g. 12.5 shows as "12.50".
                            costPriceInput.setText(String.format(Locale.US, "%.2f", itemListData.get(position).costPrice));
                            retailPriceInput.setText(String.format(Locale.US, "%.2f", itemListData.get(position).retailPrice));
                        }
                    }

                    @Override
                    public void onItemLongClick(int position) {
                    }
                })
        );

        // Picking a category throws away the current item choice and typed code before reloading,
        // so a code from another category can't stay selected.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                hideKeyboard();

                selectedItemCode = "";
                itemCodeInput.setText("");
                costPriceInput.setText("0.00");
                retailPriceInput.setText("0.00");
                itemNameText.setText("*** NO ITEM SELECTED ***");

                selectedCategory = categorySpinner.getSelectedItem().toString();

                if (searchInUnicode == 1) {
                    // With the switch on, the typed text goes to the third parameter (sbItemName)
                    // and sbCode is empty; with it off the roles swap, so typing "A12" gives
                    // sbCode "A12" and sbItemName "".
                    loadSearchResults(selectedCategory, (searchByItemCode == 1 ? "" : itemCodeInput.getText().toString()), (searchByItemCode == 1 ? itemCodeInput.getText().toString() : ""));
                    unicodeItemListAdapter.notifyDataSetChanged();
                } else {
                    loadSearchResults(selectedCategory, (searchByItemCode == 1 ? "" : itemCodeInput.getText().toString()), (searchByItemCode == 1 ? itemCodeInput.getText().toString() : ""));
                    itemListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        itemCodeInput.setThreshold(1);

        // Must run after loadGrnItems, since its total replaces the one summed from the lines.
        loadTransactionHeader(searchInUnicode);

        itemCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Runs a full database query on every character change, including the text set by
                // barcode scans and by clearItemInputs.
                if (searchInUnicode == 1) {
                    loadSearchResults(selectedCategory, (searchByItemCode == 1 ? "" : itemCodeInput.getText().toString()), (searchByItemCode == 1 ? itemCodeInput.getText().toString() : ""));
                    unicodeItemListAdapter.notifyDataSetChanged();
                } else {
                    loadSearchResults(selectedCategory, (searchByItemCode == 1 ? "" : itemCodeInput.getText().toString()), (searchByItemCode == 1 ? itemCodeInput.getText().toString() : ""));
                    itemListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchByCodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Re-runs the search at once, so the current text is applied under the new mode
                // without retyping.
                searchByItemCode = isChecked ? 1 : 0;
                if (searchInUnicode == 1) {
                    loadSearchResults(selectedCategory, (searchByItemCode == 1 ? "" : itemCodeInput.getText().toString()), (searchByItemCode == 1 ? itemCodeInput.getText().toString() : ""));
                    unicodeItemListAdapter.notifyDataSetChanged();
                } else {
                    loadSearchResults(selectedCategory, (searchByItemCode == 1 ? "" : itemCodeInput.getText().toString()), (searchByItemCode == 1 ? itemCodeInput.getText().toString() : ""));
                    itemListAdapter.notifyDataSetChanged();
                }
            }
        });
        addButton.setOnClickListener(new ClickHandler(this, 3));

        // ItemTouchHelper passes swipe and drag gestures on the transaction-line list to this
        // callback, which gets the activity and the unicode setting.
        GrnItemSwipeRemover orderItemSwipeRemover = new GrnItemSwipeRemover(this, this, searchInUnicode);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(orderItemSwipeRemover);
        itemTouchHelper.attachToRecyclerView(grnItems);

        // The same separator drawable is used as the divider for both lists.
        itemList.addItemDecoration(new ListDividerDecoration(ContextCompat.getDrawable(getApplicationContext(), R.drawable.item_seperator)));
        grnItems.addItemDecoration(new ListDividerDecoration(ContextCompat.getDrawable(getApplicationContext(), R.drawable.item_seperator)));
    }

    /**
     * Reads the total back from its field, turning a comma into a dot so a value written by a
     * comma-decimal locale parses; for example "1234,50" becomes 1234.5 and is written back as
     * "1234.50" in the default locale. Text that isn't a number, including an empty field, makes
     * parseDouble throw NumberFormatException.
     */
    public final void updateTotal() {
        totalAmount = 0.00;
        totalAmount = Double.parseDouble(totalAmountInput.getText().toString().replace(',', '.'));
        totalAmountInput.setText(String.format("%.2f", totalAmount));
    }

    /**
     * Resets the entry fields to their empty state; c must be non-null because it is unboxed for
     * the comparison, and 1 also resets the category.
     */
    public final void clearItemInputs(Integer c) {
        selectedItemCode = "";
        itemCodeInput.clearListSelection();
        // Emptying the code fires the TextWatcher, so the catalogue reloads with an empty code
        // filter.
        itemCodeInput.setText("");
        itemNameText.setText("*** NO ITEM SELECTED ***");
        if (c == 1) {
            selectedCategory = "";
            // Moving the spinner back to its first entry can fire onItemSelected, which reloads
            // the catalogue for that category.
            categorySpinner.setSelection(NO_SELECTION);
        }
        quantityInput.setText("0.00");
        freeQtyInput.setText("0.00");
        costPriceInput.setText("0.00");
        retailPriceInput.setText("0.00");
        // Focus returns to the code field so the next item can be entered at once.
        itemCodeInput.requestFocus();
    }

    /**
     * Does nothing when no view has focus, since there is no window token to hide the keyboard
     * from.
     */
    public final void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager manager
                    = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Replaces the catalogue contents with copies of the rows returned by queryItems for the
     * current company; the caller must notify the active adapter afterwards.
     */
    public final void loadSearchResults(String sbCategory, String sbCode, String sbItemName) {

        // Opens a new AppDatabaseHelper on each search and stores it in the shared db field that
        // the other load methods use.
        db = new AppDatabaseHelper(this);
        itemListData.clear();

        // The company id is looked up again from the session email on each call; the last row wins
        // and 0 is used when there is none.
        Cursor cc = db.getCompanyId(session.getEmail());
        int cdId = 0;
        while (cc.moveToNext()) {
            cdId = cc.getInt(0);
        }
        cc.close();

        ArrayList<ItemRecord> items =
                db.queryItems(
                        cdId, //compId,
                        0, //itemId,
                        sbCategory,
                        "",
                        "",
                        "",
                        "",
                        sbCode,
                        sbItemName,
                        1
                );

        // Each row is copied field by field into a new ItemRecord before it is added to the shared
        // list.
        for (int i = 0; i < items.size(); i++) {

            ItemRecord item = items.get(i);
            itemListData.add(new ItemRecord(
                    item.id,
                    item.code,
                    item.name,
                    item.altName,
                    item.unit,
                    item.costPrice,
                    item.stock,
                    item.free,
                    item.retailPrice,
                    item.wholesalePrice,
                    item.price1,
                    item.price2,
                    item.price3,
                    item.price4,
                    item.price5,
                    item.mf,
                    item.ex,
                    item.bt,
                    item.im,
                    item.category
            ));
        }
    }

    /**
     * Fills the header labels and the total from the transaction named by the TRANS_ID extra; a
     * missing or non-numeric extra makes parseInt throw NumberFormatException.
     */
    public final void loadTransactionHeader(Integer searchInUnicodeValue) {
        // SHOW TRANSACTION HEADER
        Cursor c = db.getCompanyId(session.getEmail());
        int cId = 0;
        while (c.moveToNext()) {
            cId = c.getInt(0);
        }
        c.close();

        final ArrayList<CompanyProfile> headers = db.getTransactionById(cId, Integer.parseInt(getIntent().getStringExtra("TRANS_ID")), searchInUnicodeValue);

        for (int i = 0; i < headers.size(); i++) {
            CompanyProfile header = headers.get(i);

            // The number label shows the header's phone field, or its email field when phone is an
            // empty string.
            grnNoText.setText(!"".equals(header.phone)
                    ? header.phone : header.email);
            // If several header rows come back, each one overwrites these labels and fields, so
            // the last row wins.
            agentText.setText(header.street + " | " + header.fax);
            storeId = header.storeId;
            totalAmount = header.longitude;
            currencySymbol = header.logoUrl;
        }

        // get store location
        Cursor locationCursor = db.getStockLocationCode1(cId, storeId);
        while (locationCursor.moveToNext()) {
            storeLocationText.setText(locationCursor.getString(0));
        }
        locationCursor.close();

        // Writes the header total with the default locale, and updateTotal then parses it back and
        // reformats it.
        totalAmountInput.setText(String.format("%.2f", totalAmount));

        updateTotal();
    }

    /**
     * Reloads the transaction lines into grnItemList and writes the sum of subTotal times
     * unitPrice over all lines into the total field.
     */
    public final void loadGrnItems(Integer searchInUnicodeValue) {
        // LOAD ORDER ITEMS
        grnItemList.clear();

        // Closes the current helper and opens a new one, so db must already be set before the
        // first call.
        db.close();
        db = new AppDatabaseHelper(this);
        Cursor c = db.getCompanyId(session.getEmail());
        int cId = 0;
        while (c.moveToNext()) {
            cId = c.getInt(0);
        }
        c.close();

        final ArrayList<InvoiceRecord> lines = db.queryTransactionItems(cId, searchInUnicodeValue, Integer.parseInt(getIntent().getStringExtra("TRANS_ID")));

        double _totalAmount = 0.00;
        for (int i = 0; i < lines.size(); i++) {
            InvoiceRecord line = lines.get(i);
            grnItemList.add(new InvoiceRecord(
                    line.clientId,
                    line.invoiceNo,
                    line.orderId,
                    line.serviceId,
                    line.receiptNumber,
                    line.customerCode,
                    line.cardNumber,
                    line.unitPrice,
                    line.itemPrice,
                    line.lineTotal,
                    line.subTotal,
                    line.grandTotal,
                    line.paymentMethod,
                    line.memo,
                    line.status,
                    line.reference,
                    line.paidAmount,
                    line.changeAmount,
                    line.discountAmount,
                    line.taxAmount,
                    line.shippingFee,
                    line.roundingAdjust,
                    line.dueDate,
                    line.issueDate,
                    line.postedDate,
                    line.voidReason,
                    line.extraFee,
                    line.currencyCode,
                    line.netAmount,
                    line.grossAmount
            ));

            // Worked example: lines with subTotal 2 and unitPrice 50, and with subTotal 1 and
            // unitPrice 30, give 2*50 + 1*30 = 130, shown as "130.00".
            _totalAmount = _totalAmount + (line.subTotal * line.unitPrice);
        }

        grnItemsAdapter.notifyDataSetChanged();

        totalAmountInput.setText(String.format("%.2f", _totalAmount));

        updateTotal();
    }

    @Override
    public final void onActivityResult(int requestCode, int result, Intent intent) {
        // A null IntentResult means the result was not from the scanner and goes to super.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, result, intent);
        if (scanResult != null) {
            // handle scan result
            String resultContent = scanResult.getContents();
            // A cancelled scan returns null contents and leaves the code field as it was; a real
            // code is set as the field's text, which fires the TextWatcher search.
            if (resultContent != null) {
                itemCodeInput.setText(resultContent);
            }

        } else {
            super.onActivityResult(requestCode, result, intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the barcode button is registered with this listener, so any click here starts a
        // scan, and the result comes back through onActivityResult.
        IntentIntegrator scanner = new IntentIntegrator(this);
        scanner.setPrompt("Scan a barcode");
        scanner.setOrientationLocked(false);
        scanner.setBeepEnabled(true);
        scanner.initiateScan();
    }

    @Override
    public final void onBackPressed() {
        // Back starts GrnActivity fresh and finishes this screen, instead of popping the back
        // stack.
        startActivity(new Intent(getApplicationContext(), GrnActivity.class));
        finish();
    }
}
