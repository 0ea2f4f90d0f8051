/*
 * Lets a signed-in user pick a stock item of their company and view its cost, retail, wholesale
 * and five numbered prices, each with minimum and maximum bounds, in editable boxes. onCreate
 * checks the session, resolves the company id from the session email, labels or hides each price
 * row from company code settings, then fills the list through loadItems and wires up the search
 * box, list clicks and update button. loadItems builds a SQL query whose joins, filters and bind
 * arguments depend on which of the five category filters and the search text are non-empty, and
 * stores the rows in itemRows, which each new TwoColumnAdapter reads. A list click records
 * selectedItemCode and loads that item's prices, and back navigation reopens the category screen
 * with the same filters.
 */
package com.lannoren.lannoren;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.adapters.TwoColumnAdapter;
import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.listeners.ActivityLauncherListener;
import app.listeners.ClickHandler;

import com.lannoren.lannoren.activities.UserLoginActivity;


import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class PriceUpdateActivity extends AppCompatActivity {
    /**
     * Sentinel for companyId before the company lookup has found a row; it is also the value left
     * in place when the lookup returns nothing.
     */
    public static final int NO_VALUE = 0;
    public ListView itemList;
    /**
     * Price boxes come in three rows per price type (minimum, actual, maximum), except cost, which
     * has only an actual box; search input feeds loadItems.
     */
    public EditText retailMinInput,wholesaleMinInput,price1MinInput,price2MinInput,price3MinInput,price4MinInput,price5MinInput,costInput,retailInput,wholesaleInput,price1Input,price2Input,price3Input,price4Input,price5Input,retailMaxInput,wholesaleMaxInput,price1MaxInput,price2MaxInput,price3MaxInput,price4MaxInput,price5MaxInput, searchInput;
    /**
     * Set once in onCreate from the last row of the company lookup and used for the price-name
     * queries; loadItems and the item click repeat the lookup themselves.
     */
    public int companyId = NO_VALUE;
    public TextView costPriceNameLabel, retailPriceNameLabel,wholesalePriceNameLabel,price1NameLabel,price2NameLabel,price3NameLabel,price4NameLabel,price5NameLabel;
    public AppDatabaseHelper dbHelper;
    public CompanyPrefs userSession;
    /**
     * Rows built by loadItems, each a map with key "F" for the item name and "S" for the item
     * code; a new TwoColumnAdapter is built over it after every reload.
     */
    public ArrayList<HashMap<String, String>> itemRows;
    /**
     * Category filters and destination arrive as intent extras and are forwarded unchanged by
     * onBackPressed; an empty filter means that category level is not applied.
     */
    public String categoryFilter1 = "", categoryFilter2 = "", categoryFilter3 = "", categoryFilter4 = "",categoryFilter5 = "", destination = "";
    /**
     * Item code of the last clicked list row, empty until the user picks an item.
     */
    public String  selectedItemCode = "";
    public Double cost = 0.00, retail = 0.00, retailMin = 0.00, retailMax = 0.00, wholesale = 0.00, wholesaleMin = 0.00,
            wholesaleMax = 0.00, price1 = 0.00, price1Min = 0.00, price1Max = 0.00,price2 = 0.00, price2Min = 0.00,
            price2Max = 0.00, price3 = 0.00, price3Min = 0.00, price3Max = 0.00,price4 = 0.00, price4Min = 0.00,
            price4Max = 0.00, price5 = 0.00, price5Min = 0.00, price5Max = 0.00;
    public TextView itemNameLabel;
    public Button updatePriceButton;

    /** Called when the activity is first created. */
    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though the search box can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_price_update);
        dbHelper = new AppDatabaseHelper(this);
        Intent intent = getIntent();
        // The five category levels come from the launching screen; loadItems compares each against
        // the empty string to decide whether that level is joined and filtered.
        categoryFilter1 = intent.getStringExtra("C1");
        categoryFilter2 = intent.getStringExtra("C2");
        categoryFilter3 = intent.getStringExtra("C3");
        categoryFilter4 = intent.getStringExtra("C4");
        categoryFilter5 = intent.getStringExtra("C5");
        destination = intent.getStringExtra("DEST");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        myToolbar.setTitle("Price Update");
        myToolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);// set drawable icon to back arrow
        myToolbar.setNavigationOnClickListener(new ActivityLauncherListener(this,0));
        // Session
        userSession = new CompanyPrefs(getApplicationContext());
        // A zero user marker means no valid login; the session is cleared except for the company,
        // login is opened, and return stops the rest of setup, which needs the session email.
        if (userSession.getModUser() == 0) {
            userSession.clearKeepCompany();
            startActivity(new Intent(getApplicationContext(), UserLoginActivity.class));
            finish();
            return;
        }
        Cursor cursorCompanyId = dbHelper.getCompanyId(userSession.getEmail());
        // If the lookup yields several rows the last one wins; with none, companyId stays
        // NO_VALUE.
        while (cursorCompanyId.moveToNext()) {
            companyId = cursorCompanyId.getInt(0);
        }
        cursorCompanyId.close();
        itemList = (ListView) findViewById(R.id.listViewItemListForPriceUpdate);
        searchInput = (EditText) findViewById(R.id.txtSearchItemByName);
        itemNameLabel = (TextView) findViewById(R.id.lblPriceChangeItemName);
        updatePriceButton= (Button) findViewById(R.id.btnUpdatePrice);

        //PriceTypes
        costPriceNameLabel =(TextView) findViewById(R.id.lblPriceChangeCTPriceName);
        retailPriceNameLabel =(TextView) findViewById(R.id.lblPriceChangeRTPriceName);
        wholesalePriceNameLabel =(TextView) findViewById(R.id.lblPriceChangeWHPriceName);
        price1NameLabel =(TextView) findViewById(R.id.lblPriceChangeP1PriceName);
        price2NameLabel =(TextView) findViewById(R.id.lblPriceChangeP2PriceName);
        price3NameLabel =(TextView) findViewById(R.id.lblPriceChangeP3PriceName);
        price4NameLabel =(TextView) findViewById(R.id.lblPriceChangeP4PriceName);
        price5NameLabel =(TextView) findViewById(R.id.lblPriceChangeP5PriceName);

        //PriceBoxes - Min
        retailMinInput = (EditText)  findViewById(R.id.txtPCRTMin);
        wholesaleMinInput = (EditText)  findViewById(R.id.txtPCWHMin);
        price1MinInput = (EditText)  findViewById(R.id.txtPCP1Min);
        price2MinInput = (EditText)  findViewById(R.id.txtPCP2Min);
        price3MinInput = (EditText)  findViewById(R.id.txtPCP3Min);
        price4MinInput = (EditText)  findViewById(R.id.txtPCP4Min);
        price5MinInput = (EditText)  findViewById(R.id.txtPCP5Min);
//        PriceBoxes - Actual
        costInput  = (EditText)  findViewById(R.id.txtPCCT);
        retailInput = (EditText)  findViewById(R.id.txtPCRT);
        wholesaleInput = (EditText)  findViewById(R.id.txtPCWH);
        price1Input = (EditText)  findViewById(R.id.txtPCP1);
        price2Input = (EditText)  findViewById(R.id.txtPCP2);
        price3Input = (EditText)  findViewById(R.id.txtPCP3);
        price4Input = (EditText)  findViewById(R.id.txtPCP4);
        price5Input = (EditText)  findViewById(R.id.txtPCP5);
        //PriceBoxes - Max
        retailMaxInput = (EditText)  findViewById(R.id.txtPCRTMax);
        wholesaleMaxInput = (EditText)  findViewById(R.id.txtPCWHMax);
        price1MaxInput = (EditText)  findViewById(R.id.txtPCP1Max);
        price2MaxInput = (EditText)  findViewById(R.id.txtPCP2Max);
        price3MaxInput = (EditText)  findViewById(R.id.txtPCP3Max);
        price4MaxInput = (EditText)  findViewById(R.id.txtPCP4Max);
        price5MaxInput = (EditText)  findViewById(R.id.txtPCP5Max);

        //GETTING PRICE NAMES AND SETTING ACCORDINGLY

                                /////////Cost Price
        Cursor cursorCostPriceName = dbHelper.getCodesByType(companyId, "COST PRICE NAME");
        while (cursorCostPriceName.moveToNext()) {
            costPriceNameLabel.setText(cursorCostPriceName.getString(0));
            if (cursorCostPriceName.getInt(1) == 0) {
                costPriceNameLabel.setVisibility(View.GONE);
                costInput.setVisibility(View.GONE);
            }
        }
        cursorCostPriceName.close();
                                /////////Retail Price Settings
        Cursor cursorRetailPriceName = dbHelper.getCodesByType(companyId, "RETAIL PRICE NAME");
        while (cursorRetailPriceName.moveToNext()) {
            retailPriceNameLabel.setText(cursorRetailPriceName.getString(0));
            if (cursorRetailPriceName.getInt(1) == 0) {
                retailPriceNameLabel.setVisibility(View.GONE);
                retailMinInput.setVisibility(View.GONE);
                retailInput.setVisibility(View.GONE);
                retailMaxInput.setVisibility(View.GONE);
            }
        }
        cursorRetailPriceName.close();
                                /////////Wholesale Price Settings
        Cursor cursorWholesalePriceName = dbHelper.getCodesByType(companyId, "WHOLESALE PRICE NAME");
        while (cursorWholesalePriceName.moveToNext()) {
            wholesalePriceNameLabel.setText(cursorWholesalePriceName.getString(0));
            if (cursorWholesalePriceName.getInt(1) == 0) {
                wholesalePriceNameLabel.setVisibility(View.GONE);
                wholesaleMinInput.setVisibility(View.GONE);
                wholesaleInput.setVisibility(View.GONE);
                wholesaleMaxInput.setVisibility(View.GONE);
            }
        }
        cursorWholesalePriceName.close();
                                /////////Price 1 Settings
        Cursor cursorPrice1Name = dbHelper.getCodesByType(companyId, "PRICE 1 NAME");
        while (cursorPrice1Name.moveToNext()) {
            price1NameLabel.setText(cursorPrice1Name.getString(0));
            if (cursorPrice1Name.getInt(1) == 0) {
                price1NameLabel.setVisibility(View.GONE);
                price1MinInput.setVisibility(View.GONE);
                price1Input.setVisibility(View.GONE);
                price1MaxInput.setVisibility(View.GONE);
            }
        }
        cursorPrice1Name.close();
                                /////////Price 2 Settings
        Cursor cursorPrice2Name = dbHelper.getCodesByType(companyId, "PRICE 2 NAME");
        while (cursorPrice2Name.moveToNext()) {
            price2NameLabel.setText(cursorPrice2Name.getString(0));
            if (cursorPrice2Name.getInt(1) == 0) {
                price2NameLabel.setVisibility(View.GONE);
                price2MinInput.setVisibility(View.GONE);
                price2Input.setVisibility(View.GONE);
                price2MaxInput.setVisibility(View.GONE);
            }
        }
        cursorPrice2Name.close();
                                /////////Price 3 Settings
        Cursor cursorPrice3Name = dbHelper.getCodesByType(companyId, "PRICE 3 NAME");
        while (cursorPrice3Name.moveToNext()) {
            price3NameLabel.setText(cursorPrice3Name.getString(0));
            if (cursorPrice3Name.getInt(1) == 0) {
                price3NameLabel.setVisibility(View.GONE);
                price3MinInput.setVisibility(View.GONE);
                price3Input.setVisibility(View.GONE);
                price3MaxInput.setVisibility(View.GONE);
            }
        }
        cursorPrice3Name.close();
                                /////////Price 4 Settings
        Cursor cursorPrice4Name = dbHelper.getCodesByType(companyId, "PRICE 4 NAME");
        while (cursorPrice4Name.moveToNext()) {
            price4NameLabel.setText(cursorPrice4Name.getString(0));
            if (cursorPrice4Name.getInt(1) == 0) {
                price4NameLabel.setVisibility(View.GONE);
                price4MinInput.setVisibility(View.GONE);
                price4Input.setVisibility(View.GONE);
                price4MaxInput.setVisibility(View.GONE);
            }
        }
        cursorPrice4Name.close();
                                /////////Price 5 Settings
        Cursor cursorPrice5Name = dbHelper.getCodesByType(companyId, "PRICE 5 NAME");
        while (cursorPrice5Name.moveToNext()) {
            price5NameLabel.setText(cursorPrice5Name.getString(0));
            if (cursorPrice5Name.getInt(1) == 0) {
                price5NameLabel.setVisibility(View.GONE);
                price5MinInput.setVisibility(View.GONE);
                price5Input.setVisibility(View.GONE);
                price5MaxInput.setVisibility(View.GONE);
            }

        }
        cursorPrice5Name.close();
        // The search box is normally empty on first load, so this lists every matching item for
        // the given categories.
        loadItems(categoryFilter1, categoryFilter2,categoryFilter3,categoryFilter4,categoryFilter5,searchInput.getText().toString().trim());
        final TwoColumnAdapter adapter = new TwoColumnAdapter(this, itemRows);
        itemList.setAdapter(adapter);
        // keep the list scrollable inside its scrolling parent
        itemList.setOnTouchListener(new TouchDisallowListener());

        //searchInput textchange
        this.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke re-runs the full query with the trimmed text and swaps in a
                // fresh adapter, so the list always mirrors the current search; clearing the box
                // restores the unfiltered list.
                loadItems(categoryFilter1, categoryFilter2,categoryFilter3,categoryFilter4,categoryFilter5,searchInput.getText().toString().trim());
                final TwoColumnAdapter adapter = new TwoColumnAdapter(PriceUpdateActivity.this, itemRows);
                itemList.setAdapter(adapter);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are the HashMaps built by loadItems, so "F" is the name and "S" the item
                // code.
                HashMap<String, String> map = (HashMap<String, String>) itemList.getItemAtPosition(position);
                String itemName = map.get("F");
                selectedItemCode = map.get("S");
                // Shows the pick as "name - code", for example an item named "Soap " with code
                // "S01" becomes "Soap - S01".
                itemNameLabel.setText(itemName.trim()+" - "+selectedItemCode.trim());

                Cursor cursorCompanyId = dbHelper.getCompanyId(userSession.getEmail());
                int itemCompanyId = 0;
                while (cursorCompanyId.moveToNext()) {
                    itemCompanyId = cursorCompanyId.getInt(0);
                }
                cursorCompanyId.close();
                // The price cursor is laid out as seven maximums (columns 0 to 6), seven minimums
                // (7 to 13), seven actual prices (14 to 20) and cost (21), each group in the order
                // retail, wholesale, price 1 to price 5. If no row is found the boxes keep their
                // previous values.
                Cursor cursorGetPrices = dbHelper.getRegisterPrices(itemCompanyId, selectedItemCode);
                while (cursorGetPrices.moveToNext()) {
                    // Fixed two decimals, no grouping, and a US decimal point regardless of device
                    // locale, so 1234.5 shows as "1234.50" and 0.5 as "0.50".
                    DecimalFormat finalFormatter = new DecimalFormat("########0.00", DecimalFormatSymbols.getInstance(Locale.US));
                    retailMinInput.setText(finalFormatter.format(cursorGetPrices.getDouble(7)));
                    wholesaleMinInput.setText(finalFormatter.format(cursorGetPrices.getDouble(8)));
                    price1MinInput.setText(finalFormatter.format(cursorGetPrices.getDouble(9)));
                    price2MinInput.setText(finalFormatter.format(cursorGetPrices.getDouble(10)));
                    price3MinInput.setText(finalFormatter.format(cursorGetPrices.getDouble(11)));
                    price4MinInput.setText(finalFormatter.format(cursorGetPrices.getDouble(12)));
                    price5MinInput.setText(finalFormatter.format(cursorGetPrices.getDouble(13)));

                    retailInput.setText(finalFormatter.format(cursorGetPrices.getDouble(14)));
                    wholesaleInput.setText(finalFormatter.format(cursorGetPrices.getDouble(15)));
                    price1Input.setText(finalFormatter.format(cursorGetPrices.getDouble(16)));
                    price2Input.setText(finalFormatter.format(cursorGetPrices.getDouble(17)));
                    price3Input.setText(finalFormatter.format(cursorGetPrices.getDouble(18)));
                    price4Input.setText(finalFormatter.format(cursorGetPrices.getDouble(19)));
                    price5Input.setText(finalFormatter.format(cursorGetPrices.getDouble(20)));

                    costInput.setText(finalFormatter.format(cursorGetPrices.getDouble(21)));

                    retailMaxInput.setText(finalFormatter.format(cursorGetPrices.getDouble(0)));
                    wholesaleMaxInput.setText(finalFormatter.format(cursorGetPrices.getDouble(1)));
                    price1MaxInput.setText(finalFormatter.format(cursorGetPrices.getDouble(2)));
                    price2MaxInput.setText(finalFormatter.format(cursorGetPrices.getDouble(3)));
                    price3MaxInput.setText(finalFormatter.format(cursorGetPrices.getDouble(4)));
                    price4MaxInput.setText(finalFormatter.format(cursorGetPrices.getDouble(5)));
                    price5MaxInput.setText(finalFormatter.format(cursorGetPrices.getDouble(6)));
                }
                cursorGetPrices.close();

                // Clears any error marks on the search box and all price boxes so the newly loaded
                // item starts without messages left from earlier input.
                searchInput.setError(null);
                retailMinInput.setError(null);
                wholesaleMinInput.setError(null);
                price1MinInput.setError(null);
                price2MinInput.setError(null);
                price3MinInput.setError(null);
                price4MinInput.setError(null);
                price5MinInput.setError(null);
                //cost, retail, etc
                costInput.setError(null);
                retailInput.setError(null);
                wholesaleInput.setError(null);
                price1Input.setError(null);
                price2Input.setError(null);
                price3Input.setError(null);
                price4Input.setError(null);
                price5Input.setError(null);
                //max boxes
                retailMaxInput.setError(null);
                wholesaleMaxInput.setError(null);
                price1MaxInput.setError(null);
                price2MaxInput.setError(null);
                price3MaxInput.setError(null);
                price4MaxInput.setError(null);
                price5MaxInput.setError(null);

            }

        });


        // The update button's handling lives in ClickHandler, which receives this activity and so
        // can read the public boxes and selectedItemCode.
        updatePriceButton.setOnClickListener(new ClickHandler(this,0));

    }

    /**
     * Rebuilds itemRows for the given category names and search text; any argument equal to the
     * empty string is skipped. Results are limited to register rows with FINACT 0 and REG_TYPE 2
     * for the current company, sorted by name.
     */
    public final void loadItems(String category1,String category2,String category3,String category4,String category5,String searchValue) {
        // A local companyId, looked up again from the session email, shadows the field of the same
        // name for this query.
        Cursor cursorCompanyId = dbHelper.getCompanyId(userSession.getEmail());
        int companyId = 0;
        while (cursorCompanyId.moveToNext()) {
            companyId = cursorCompanyId.getInt(0);
        }
        cursorCompanyId.close();

        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // one join and one filter per non-empty category level
        String query;
        // Category 1 decides the query's base: with a value it starts with the CAT1 join,
        // otherwise the plain register select.
        if (!"".equals(category1)) {
            query = "SELECT\nregister.REG_NAME,\nregister.REG_CODE\nFROM\nregister\nINNER JOIN codes AS CAT1 ON CAT1.CODE_ID = register.CAT1\n";
        } else {
            query = "SELECT\nregister.REG_NAME,\nregister.REG_CODE\nFROM\nregister\n";
        }
        if (!"".equals(category2)) {
            query = query + "INNER JOIN codes AS CAT2 ON CAT2.CODE_ID = register.CAT2\n";
        }
        if (!"".equals(category3)) {
            query = query + "INNER JOIN codes AS CAT3 ON CAT3.CODE_ID = register.CAT3\n";
        }
        if (!"".equals(category4)) {
            query = query + "INNER JOIN codes AS CAT4 ON CAT4.CODE_ID = register.CAT4\n";
        }
        if (!"".equals(category5)) {
            query = query + "INNER JOIN codes AS CAT5 ON CAT5.CODE_ID = register.CAT5\n";
        }
        // SQLite binds "?" in order of appearance, so the argument arrays below always start with
        // the company id, then two search patterns if searching, then a name and company id per
        // category join.
        query = query + "WHERE\nregister.FINACT = 0 AND\nregister.REG_TYPE = 2 AND\nregister.COM_ID = ? \n";
        if (!"".equals(searchValue)) {
            query = query + " AND (register.REG_NAME like ? OR register.REG_CODE like ?) \n";
        }
        if (!"".equals(category1)) {
            // Each category level matches its joined codes row by type CATEGORIES, by the given
            // name in CODE_1, and by company, so a category name only matches within this company.
            query = query + " AND CAT1.CODE_TYPE = 'CATEGORIES' AND\nCAT1.CODE_1 = ? AND CAT1.COM_ID = ? \n";
        }
        if (!"".equals(category2)) {
            query = query + " AND CAT2.CODE_TYPE = 'CATEGORIES' AND\nCAT2.CODE_1 = ? AND CAT2.COM_ID = ? \n";
        }
        if (!"".equals(category3)) {
            query = query + " AND  CAT3.CODE_TYPE = 'CATEGORIES' AND\nCAT3.CODE_1 = ? AND CAT3.COM_ID = ? \n";
        }
        if (!"".equals(category4)) {
            query = query + " AND CAT4.CODE_TYPE = 'CATEGORIES' AND\nCAT4.CODE_1 = ? AND CAT4.COM_ID = ? \n";
        }
        if (!"".equals(category5)) {
            query = query + " AND CAT5.CODE_TYPE = 'CATEGORIES' AND\nCAT5.CODE_1 = ? AND CAT5.COM_ID = ? \n";
        }
        query = query + " ORDER BY\nregister.REG_NAME ASC;";

        String comId = Integer.toString(companyId);
        // Wraps the search text for a substring LIKE on name or code, for example "ab" becomes
        // "%ab%".
        String searchPattern = "%" + searchValue + "%";
        Cursor cursorItems;
        // The blocks below run in turn and each later one that matches replaces cursorItems, so
        // the deepest consecutive run of filled categories from level 1 picks the arguments.
        // Example: categories "A" and "B" with search "x" end at the second block with comId,
        // "%x%", "%x%", "A", comId, "B", comId.
        if (!"".equals(category1)) {
            if ("".equals(searchValue)) {
                cursorItems = db.rawQuery(query, new String[]{comId, category1, comId});
            } else {
                cursorItems = db.rawQuery(query, new String[]{comId, searchPattern, searchPattern, category1, comId});
            }
        } else {
            cursorItems = null;
        }
        if (!"".equals(category1) && !"".equals(category2)) {
            if ("".equals(searchValue)) {
                cursorItems = db.rawQuery(query, new String[]{comId, category1, comId, category2, comId});
            } else {
                cursorItems = db.rawQuery(query, new String[]{comId, searchPattern, searchPattern, category1, comId, category2, comId});
            }
        }
        if (!"".equals(category1) && !"".equals(category2) && !"".equals(category3)) {
            if ("".equals(searchValue)) {
                cursorItems = db.rawQuery(query, new String[]{comId, category1, comId, category2, comId, category3, comId});
            } else {
                cursorItems = db.rawQuery(query, new String[]{comId, searchPattern, searchPattern, category1, comId, category2, comId,
                        category3, comId});
            }
        }
        if (!"".equals(category1) && !"".equals(category2) && !"".equals(category3) && !"".equals(category4)) {
            if ("".equals(searchValue)) {
                cursorItems = db.rawQuery(query, new String[]{comId, category1, comId, category2, comId, category3, comId,
                        category4, comId});
            } else {
                cursorItems = db.rawQuery(query, new String[]{comId, searchPattern, searchPattern, category1, comId, category2, comId,
                        category3, comId, category4, comId});
            }
        }
        if (!"".equals(category1) && !"".equals(category2) && !"".equals(category3) && !"".equals(category4) && !"".equals(category5)) {
            if ("".equals(searchValue)) {
                cursorItems = db.rawQuery(query, new String[]{comId, category1, comId, category2, comId, category3, comId,
                        category4, comId, category5, comId});
            } else {
                cursorItems = db.rawQuery(query, new String[]{comId, searchPattern, searchPattern, category1, comId, category2, comId,
                        category3, comId, category4, comId, category5, comId});
            }
        }
        // With no category at all, only the company id and optional search patterns are bound.
        if ("".equals(category1) && "".equals(category2) && "".equals(category3) && "".equals(category4) && "".equals(category5)) {
            if ("".equals(searchValue)) {
                cursorItems = db.rawQuery(query, new String[]{comId});
            } else {
                cursorItems = db.rawQuery(query, new String[]{comId, searchPattern, searchPattern});
            }
        }
        // Walks every result row, turning name and code columns into the "F" and "S" map entries
        // that the adapter and click handler read.
        cursorItems.moveToFirst();
        while (!cursorItems.isAfterLast()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("F", cursorItems.getString(cursorItems.getColumnIndex("REG_NAME")));
            map.put("S", cursorItems.getString(cursorItems.getColumnIndex("REG_CODE")));
            rows.add(map);
            cursorItems.moveToNext();
        }
        cursorItems.close();
        // Replaces the list wholesale; callers must build a new adapter afterwards, as onCreate
        // and the search watcher do.
        itemRows = rows;
   }
  /**
   * Reopens the category screen with the trimmed filters and destination; super.onBackPressed is
   * not called here, so the default back handling does not run.
   */
  @Override public void onBackPressed()
   {
       Intent j = new Intent(getApplicationContext(), ItemCategoryActivity.class);
       j.putExtra("C1",categoryFilter1.trim());
       j.putExtra("C2",categoryFilter2.trim());
       j.putExtra("C3",categoryFilter3.trim());
       j.putExtra("C4",categoryFilter4.trim());
       j.putExtra("C5",categoryFilter5.trim());
       j.putExtra("DEST",destination.trim());
       startActivity(j);

   }


}
