/*
 * Shows a form for creating or editing one item and fills it from the local database. onCreate
 * first requires a signed-in user, then reads the ITEM_ID extra, which must be a decimal integer
 * string or parseInt throws. It then finds the company id from the session email, loads category
 * and unit lists into the two spinners and, when the id is not 0, copies the stored record into
 * the form. The scan button starts the ZXing scanner through onClick, and onActivityResult writes
 * the scanned text into the code field; clearForm resets the form to the new-item state.
 */
package com.lannoren.lannoren.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.lannoren.lannoren.R;

import androidx.appcompat.app.AppCompatActivity;
import app.data.AppDatabaseHelper;
import app.data.ItemRecord;
import app.data.CompanyPrefs;
import app.listeners.ActionClickListener;
import app.listeners.ActionDialogClickListener;
import app.listeners.ActivityActionListener;
import app.listeners.ButtonClickListener;
import app.listeners.DataSyncNavClickListener;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Locale;

public class ItemsActivity extends AppCompatActivity implements View.OnClickListener {

    // [DEFAULT]
    public static final int DEFAULT_INDEX = 0;

    // [VARIABLES]
    public Integer itemId = 0;
    public String codeDefault = "";
    public String descriptionDefault = "";
    public String categoryDefault = "";
    public String unitDefault = "";
    public Double costPriceValue = 0.00D;
    public Double sellingPriceValue = 0.00D;

    // [OBJECTS, WIDGETS, ...]
    public CompanyPrefs session;
    public AppDatabaseHelper database;
    public EditText codeInput;
    public EditText descriptionInput;
    public EditText costPriceInput;
    public EditText sellingPriceInput;
    public Spinner categorySpinner;
    public Spinner unitSpinner;
    public Button scanBarcodeButton;
    public Button clearButton;
    public Button saveButton;
    public Button addCategoryButton;
    public Button addUnitButton;
    public ArrayAdapter categoryAdapter;
    public ArrayList categories;
    public ArrayAdapter unitAdapter;
    public ArrayList units;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Locks the screen to portrait and keeps the keyboard hidden when the form opens.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_items);

        // Check for session.
        session = new CompanyPrefs(getApplicationContext());
        // A mod user of 0 is read as no signed-in user; the return is needed because finish() does
        // not stop the rest of onCreate from running.
        if (session.getModUser() == 0) {
            // Clear any exising preferences and redirect to login.
            session.clearKeepCompany();
            startActivity(new Intent(getApplicationContext(), UserLoginActivity.class));
            finish();
            return;
        }
        // Initialize database.
        database = new AppDatabaseHelper(ItemsActivity.this);

        // Get item id.
        itemId = Integer.parseInt(getIntent().getStringExtra("ITEM_ID"));

        // Setup toolbar.
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle("Items");
        toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);
        toolbar.setNavigationOnClickListener(new DataSyncNavClickListener(ItemsActivity.this, 2));

        // Initialize widgets.
        codeInput = findViewById(R.id.txtNewItemCode);
        descriptionInput = findViewById(R.id.txtNewItemDescription);
        costPriceInput = findViewById(R.id.txtCostPrice);
        sellingPriceInput = findViewById(R.id.txtSellingPrice);
        categorySpinner = findViewById(R.id.spnNewItemCategory);
        unitSpinner = findViewById(R.id.spnNewItemUnit);
        scanBarcodeButton = findViewById(R.id.btnNewItemScanBarcode);
        clearButton = findViewById(R.id.btnNewItemClear);
        saveButton = findViewById(R.id.btnNewItemSave);
        addCategoryButton = findViewById(R.id.btnAddCategory);
        addUnitButton = findViewById(R.id.btnAddUnit);

        // Add button click event.
        scanBarcodeButton.setOnClickListener(ItemsActivity.this);

        // Get company id.
        Cursor comId = database.getCompanyId(session.getEmail());
        // Only the first column of the last row is kept; when the email matches no row the id
        // stays 0 and the lists below are queried for company 0.
        int companyId = 0;
        while (comId.moveToNext()) {
            companyId = comId.getInt(0);
        }
        comId.close();
        // Initialize array adapter for category spinner.
        categories = database.getCategories(companyId, DEFAULT_INDEX);
        categoryAdapter = new ArrayAdapter(ItemsActivity.this, android.R.layout.simple_spinner_item, categories);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        categorySpinner.setAdapter(categoryAdapter);

        // Get company id.
        comId = database.getCompanyId(session.getEmail());
        // Repeats the lookup above with the same email, so it reaches the same id by the same
        // last-row rule.
        companyId = 0;
        while (comId.moveToNext()) {
            companyId = comId.getInt(0);
        }
        comId.close();
        // Load the unit codes of the company, falling back to "NO" when there are none.
        ArrayList unitList = new ArrayList<>();
        // Selects distinct unit codes for this company, limited to rows with FINACT 0 and
        // CODE_TYPE 'UNITS' and sorted by code; the company id is bound as a string parameter.
        Cursor unitCursor = database.getReadableDatabase()
                .rawQuery("SELECT DISTINCT CODE_1 FROM codes WHERE FINACT = 0 AND CODE_TYPE = 'UNITS' AND COM_ID = ? ORDER BY CODE_1;",
                new String[]{Integer.toString(companyId)});
        // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
        // runs.
        unitCursor.moveToFirst();
        while (!unitCursor.isAfterLast()) {
            unitList.add(unitCursor.getString(unitCursor.getColumnIndex("CODE_1")));
            unitCursor.moveToNext();
        }
        unitCursor.close();
        // With no unit rows the list holds the single entry "NO", so the unit spinner always has
        // one entry to select.
        if (unitList.size() == 0) {
            unitList.add("NO");
        }
        // Initialize array adapter for unit spinner.
        units = unitList;
        unitAdapter = new ArrayAdapter(ItemsActivity.this, android.R.layout.simple_spinner_item, units);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        unitSpinner.setAdapter(unitAdapter);

        // Populate form if editing an existing item.
        if (itemId != 0) {
            // Get company id.
            Cursor comIdEdit = database.getCompanyId(session.getEmail());
            // A third lookup of the same company id, used only for the item query below.
            int companyIdEdit = 0;
            while (comIdEdit.moveToNext()) {
                companyIdEdit = comIdEdit.getInt(0);
            }
            comIdEdit.close();
            // Initialize.
            ArrayList<ItemRecord> _resultsList = database.queryItems(companyIdEdit, itemId, "", "", "", "", "", "", "", 1);
            // DEFAULT_INDEX is 0 here, so this only checks that at least one record came back; if
            // several do, each overwrites the form and the last one stays shown.
            if (_resultsList.size() != DEFAULT_INDEX) {
                for (int i = 0; i < _resultsList.size(); i++) {
                    // Get record.
                    ItemRecord _itemRecord = _resultsList.get(i);
                    // Set widgets.
                    itemId = _itemRecord.id;
                    codeInput.setText(_itemRecord.code);
                    descriptionInput.setText(_itemRecord.name);
                    // Prices are shown with two decimals and a dot, for example 12.5
                    // becomes "12.50".
                    costPriceInput.setText(String.format(Locale.US, "%.2f", _itemRecord.costPrice));
                    sellingPriceInput.setText(String.format(Locale.US, "%.2f", _itemRecord.retailPrice));
                    // getPosition finds the stored text by equality in the loaded list and returns
                    // -1 when that category or unit is not in it.
                    categorySpinner.setSelection(categoryAdapter.getPosition(_itemRecord.category));
                    unitSpinner.setSelection(unitAdapter.getPosition(_itemRecord.unit));
                }
            }
        }

        // Set listeners.
        clearButton.setOnClickListener(new ButtonClickListener(ItemsActivity.this, 2));
        // Clear, save and the two add buttons each get a different listener class built with this
        // activity and the argument 2.
        saveButton.setOnClickListener(new ActionDialogClickListener(ItemsActivity.this, 2));
        addCategoryButton.setOnClickListener(new ActivityActionListener(ItemsActivity.this, 2));
        addUnitButton.setOnClickListener(new ActionClickListener(ItemsActivity.this, 2));
    }

    /**
     * Only the scan button registers this activity as its click listener, so any click here starts
     * a scan without checking which view was pressed.
     */
    @Override
    public void onClick(View v) {
        // Initialize barcode scanner.
        IntentIntegrator _scanner = new IntentIntegrator(ItemsActivity.this);
        _scanner.setPrompt("Scan a barcode");
        // Accepts every barcode format ZXing supports and beeps on a read; the result comes back
        // through onActivityResult.
        _scanner.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        _scanner.setBeepEnabled(true);
        _scanner.initiateScan();
    }

    /**
     * parseActivityResult returns null when the request code is not the scanner's, and then the
     * event goes to the superclass; null contents mean the scan was cancelled, so the code field
     * is left unchanged.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Parse the barcode scan result.
        IntentResult _scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (_scanResult != null) {
            // Check if we have data.
            if (_scanResult.getContents() != null) {
                // Set the result text.
                codeInput.setText(_scanResult.getContents());
            }
        } else {
            // Pass the event to the parent class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Method to clear form.
     */
    public final void clearForm() {
        // Reset variables.
        itemId = 0;
        // Reset widgets.
        codeInput.setText("");
        descriptionInput.setText("");
        // Prices reset to 0.00, the same two-decimal text used when a stored item is loaded, and
        // itemId above returns to 0, the value onCreate treats as a new item.
        costPriceInput.setText("0.00");
        sellingPriceInput.setText("0.00");
        categorySpinner.setSelection(DEFAULT_INDEX);
        unitSpinner.setSelection(DEFAULT_INDEX);
        // Focus goes back to the code field so typing starts there.
        codeInput.requestFocus();
    }

    @Override
    public final void onBackPressed() {
        // Back opens the dashboard and closes this form instead of returning to the screen that
        // launched it.
        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
        startActivity(intent);
        finish();
    }
}
