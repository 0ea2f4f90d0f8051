/*
 * Runs the purchasing screen: it lists transactions for the session's company in a RecyclerView
 * and sets up the inputs used to start a new one (date, supplier invoice, agent, distributor,
 * store location). onCreate checks the session, resolves the company id, fills the agent and
 * store-location choices, loads the list through loadGrns and attaches the listeners. grnList is
 * the one ArrayList handed to GrnAdapter, so every reload clears and refills it in place and then
 * calls adapter.refresh(). The listener and swipe classes are given this activity, and its public
 * fields and methods stay reachable from them.
 */
package com.lannoren.lannoren.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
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

import app.adapters.GrnAdapter;
import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.data.CompanyProfile;
import app.handlers.GrnSwipeCallback;
import app.listeners.ActionClickListener3;
import app.listeners.ButtonClickListener2;
import app.listeners.ListDividerDecoration;
import app.listeners.NavigateClickListener;
import app.listeners.NavigationClickListener3;
import app.listeners.NavigationClickListener4;

import com.lannoren.lannoren.R;
import com.lannoren.lannoren.RecyclerItemTouchListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GrnActivity extends AppCompatActivity {
    /**
     * Replaced with a new helper on every loadGrns call; loadStoreLocations and the listeners use
     * whichever instance was assigned last.
     */
    public AppDatabaseHelper database;
    public Switch cancelledSwitch;

    public RecyclerView recyclerView;
    public GrnAdapter adapter;

    /**
     * Zero serves three ways here: the company id when no row is found, the "no logged-in user"
     * value of getModUser, and the numeric fields left blank in the list rows.
     */
    public static final int DEFAULT_VALUE = 0;
    public CompanyPrefs session;
    /**
     * Despite the name, onCreate fills this from the first column of the last row getCompanyId
     * returns for the session email, and it is then used as the id for the unicode-search setting
     * lookup.
     */
    public int userId = 0;

    public EditText supplierInvoiceInput;
    public TextView dateText, agentNameText, distributorNameText;

    public Button changeDateButton, newGrnButton, createGrnButton, addStoreLocationButton;
    public AutoCompleteTextView agentInput, distributorInput;
    public Spinner storeLocationSpinner;

    public String currentDate = "";
    public String pendingSupplierInvoiceNo = "", pendingAgent = "", pendingDistributor = "", pendingStoreLocation = "";

    /**
     * showCancelled is 0 or 1 and follows the cancelled switch; unicodeSearchFlag holds the last
     * value read for the unicode-search setting and stays 0 when there is none.
     */
    public Integer showCancelled = 0, unicodeSearchFlag = 0;

    /**
     * Final so that the adapter, which was built around this instance, always sees the rows
     * loadGrns writes.
     */
    public final ArrayList<CompanyProfile> grnList = new ArrayList<>();

    // Handle the back button press
    @Override
    public final void onBackPressed() {
        // Back always returns to the dashboard and closes this screen rather than popping the back
        // stack.
        startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
        finish();
    }

    /**
     * Rebuilds grnList from getSalesTransactions. showDeleted comes from showCancelled, and
     * callers pass the date text as both searchTerm and filterTerm. The caller must call
     * adapter.refresh() afterwards for the view to update.
     */
    public final void loadGrns(Integer transType, Integer showDeleted, String searchTerm, String filterTerm) {
        database = new AppDatabaseHelper(GrnActivity.this);
        grnList.clear();

        // If getCompanyId returns no rows, comId stays 0; with several rows the last one wins.
        int comId = DEFAULT_VALUE;
        Cursor rsCom = database.getCompanyId(session.getEmail());
        while (rsCom.moveToNext()) {
            comId = rsCom.getInt(0);
        }
        rsCom.close();

        ArrayList<CompanyProfile> grns = database.getSalesTransactions(comId, session.getModUser(), showDeleted, searchTerm, filterTerm);

        for (int i = 0; i < grns.size(); i++) {
            CompanyProfile grn = grns.get(i);
            // Strip the time portion from the transaction date
            String transDate = grn.code;
            // Drops the last nine characters, so a value laid out as "yyyy-MM-dd HH:mm:ss" (19
            // characters) keeps its first 10, the date part. The stored value must be at least
            // nine characters long.
            transDate = transDate.substring(0, transDate.length() - 9);

            String telephone = grn.phone;
            String cellphone = grn.street;
            // A non-blank phone is wrapped in brackets before the street value. For example, phone
            // "123" and street "456" give "(123) 456"; a blank phone leaves the street alone.
            if (!"".equals(telephone.trim())) {
                cellphone = "(" + telephone + ") " + cellphone;
            }
            String fax = grn.fax;
            // The shown contact line becomes "<street part> | <fax>".
            String phoneNo = cellphone + " | " + fax;

            // Only the fields the list shows are carried over; the rest are filled with empty
            // strings or 0, and the trimmed date and the combined phone line take the slots of
            // code and phone.
            grnList.add(new CompanyProfile(DEFAULT_VALUE, grn.userId, "", grn.storeId, grn.email, grn.phone, DEFAULT_VALUE, grn.rank, transDate,
                    "", "", DEFAULT_VALUE, "", phoneNo, DEFAULT_VALUE, "", "", grn.getAddress(), "",
                    "", "", "", grn.pageCount, grn.latitude, grn.longitude, grn.logoUrl, grn.discountRate, grn.taxRate,
                    grn.totalAmount, grn.balance, "", ""));
        }
    }

    /**
     * Needs database and session to be set already, which onCreate does before calling it.
     */
    public final void loadStoreLocations() {
        int comId = DEFAULT_VALUE;
        Cursor rsCom = database.getCompanyId(session.getEmail());
        while (rsCom.moveToNext()) {
            comId = rsCom.getInt(0);
        }
        rsCom.close();

        String defaultLocation = "";
        // The default location comes from the setting "settings_default_store_location"; if
        // several rows come back, the last one is used.
        Cursor rsDefaultLocation = database.getSettingValue1(comId, "settings_default_store_location");
        while (rsDefaultLocation.moveToNext()) {
            defaultLocation = rsDefaultLocation.getString(0);
        }
        rsDefaultLocation.close();

        // The spinner choices are the distinct codes stored under "STOCK LOCATIONS" for the
        // company.
        ArrayList<String> siteCodes = database.getDistinctCode1s("STOCK LOCATIONS", comId, DEFAULT_VALUE);
        ArrayAdapter<String> storeLocationAdapter = new ArrayAdapter<>(GrnActivity.this, android.R.layout.simple_spinner_item, siteCodes);
        storeLocationAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        storeLocationSpinner.setAdapter(storeLocationAdapter);

        // An empty default leaves the spinner on its first item.
        if (!"".equals(defaultLocation)) {
            int pos = storeLocationAdapter.getPosition(defaultLocation);
            storeLocationSpinner.setSelection(pos);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard stays hidden when the screen opens, and the screen is fixed to portrait
        // before the layout is inflated.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_grn);

        session = new CompanyPrefs(getApplicationContext());
        // A modUser of 0 means nobody is logged in. The session is cleared apart from the company,
        // the login screen opens, and the return stops the view lookups and database work below.
        if (DEFAULT_VALUE == session.getModUser()) {
            session.clearKeepCompany();
            startActivity(new Intent(getApplicationContext(), UserLoginActivity.class));
            finish();
            return;
        }

        recyclerView = findViewById(R.id.recycler_view_grn);
        // The adapter is built over grnList, which is still empty here and is filled later by
        // loadGrns.
        adapter = new GrnAdapter(grnList, GrnActivity.this);
        RecyclerView.LayoutManager lManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(lManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        database = new AppDatabaseHelper(GrnActivity.this);

        Cursor rsCom = database.getCompanyId(session.getEmail());
        while (rsCom.moveToNext()) {
            userId = rsCom.getInt(0);
        }
        rsCom.close();

        // The flag is looked up with userId, which the loop above set from getCompanyId.
        Cursor rsUnicodeSearch = database.getSettingValue1(userId, "settings_search_in_unicode");
        while (rsUnicodeSearch.moveToNext()) {
            unicodeSearchFlag = rsUnicodeSearch.getInt(0);
        }
        rsUnicodeSearch.close();

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle("Purchasing");
        toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);
        toolbar.setNavigationOnClickListener(new NavigationClickListener3(GrnActivity.this, 1));

        dateText = findViewById(R.id.txtGRNDate);
        agentNameText = findViewById(R.id.lblGRNAgentName);
        distributorNameText = findViewById(R.id.lblGRNDistributorName);
        supplierInvoiceInput = findViewById(R.id.txtSupInvNo);
        agentInput = findViewById(R.id.txtGRNAgent);
        distributorInput = findViewById(R.id.txtGRNDistributor);
        changeDateButton = findViewById(R.id.btnChangeGRNDate);
        newGrnButton = findViewById(R.id.btnNewGRN);
        createGrnButton = findViewById(R.id.btnCreateGRN);
        storeLocationSpinner = findViewById(R.id.spnGRNStoreLocation);
        addStoreLocationButton = findViewById(R.id.btnGRNAddStoreLocation);
        cancelledSwitch = findViewById(R.id.swListCancelledGRNs);

        // The date field starts at today's date in yyyy-MM-dd form; that same text is later used
        // to filter the list.
        currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        dateText.setText(currentDate);

        int comId = DEFAULT_VALUE;
        Cursor rsCom2 = database.getCompanyId(session.getEmail());
        while (rsCom2.moveToNext()) {
            comId = rsCom2.getInt(0);
        }
        rsCom2.close();

        // Active agents (register type 1) of the company
        ArrayList<String> regs = new ArrayList<>();
        // FINACT = 0 and REG_TYPE = 1 select the company's agent codes, sorted A to Z, as
        // suggestions for agentInput.
        Cursor rsRegs = database.getReadableDatabase().rawQuery(
                "SELECT DISTINCT register.REG_CODE FROM register WHERE register.FINACT = 0 AND register.COM_ID = ? AND register.REG_TYPE = 1 ORDER BY register.REG_CODE ASC",
                new String[]{Integer.toString(comId)});
        // moveToFirst followed by an isAfterLast loop reads every row and skips the loop when the
        // result is empty.
        rsRegs.moveToFirst();
        while (!rsRegs.isAfterLast()) {
            regs.add(rsRegs.getString(rsRegs.getColumnIndex("REG_CODE")));
            rsRegs.moveToNext();
        }
        rsRegs.close();
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(GrnActivity.this, android.R.layout.simple_list_item_1, regs);
        adapter1.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        agentInput.setAdapter(adapter1);

        // Called only after database is assigned, because loadStoreLocations reads it without
        // creating one.
        loadStoreLocations();

        // With a threshold of 1, suggestions appear after the first typed character.
        agentInput.setThreshold(1);
        distributorInput.setThreshold(1);

        agentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not used
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change of the agent text, so each keystroke re-queries the
                // distributors. Blank text leaves the current distributor suggestions as they are.
                if (!"".equals(agentInput.getText().toString().trim())) {
                    String agentCode = agentInput.getText().toString().trim();

                    int comId = DEFAULT_VALUE;
                    Cursor rsCom = database.getCompanyId(session.getEmail());
                    while (rsCom.moveToNext()) {
                        comId = rsCom.getInt(0);
                    }
                    rsCom.close();

                    // Active distributors (register type 12) linked to the selected agent
                    ArrayList<String> regs = new ArrayList<>();
                    // Joins each REG_TYPE 12 register row to its agent through MAS_REG_ID =
                    // REP_ID, keeping only distributors whose agent code exactly matches the typed
                    // text. Both rows must belong to the company and have FINACT = 0.
                    Cursor rsRegs = database.getReadableDatabase().rawQuery(
                            "SELECT DISTINCT\nregister.REG_CODE\nFROM\nregister\nINNER JOIN register AS reg_agents ON reg_agents.MAS_REG_ID = register.REP_ID\nWHERE\nregister.FINACT = 0 AND\nregister.COM_ID = ? AND\nregister.REG_TYPE = 12 AND\nreg_agents.FINACT = 0 AND\nreg_agents.COM_ID = ? AND\nreg_agents.REG_TYPE = 1 AND\nreg_agents.REG_CODE = ?\nORDER BY\nregister.REG_CODE ASC\n",
                            new String[]{Integer.toString(comId), Integer.toString(comId), agentCode});
                    rsRegs.moveToFirst();
                    while (!rsRegs.isAfterLast()) {
                        int columnIndex = rsRegs.getColumnIndex("REG_CODE");
                        // getColumnIndex returns -1 for an unknown column; that case adds nothing
                        // and still moves the cursor on.
                        if (columnIndex != -1) {
                            regs.add(rsRegs.getString(columnIndex));
                        }
                        rsRegs.moveToNext();
                    }
                    rsRegs.close();
                    ArrayAdapter<String> adapter2 = new ArrayAdapter<>(GrnActivity.this, android.R.layout.simple_list_item_1, regs);
                    adapter2.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                    distributorInput.setAdapter(adapter2);
                    // Copies the agent code into the distributor field each time the agent text
                    // changes.
                    distributorInput.setText(agentCode);
                }
            }

            @Override
            public final void afterTextChanged(Editable s) {
                // Not used
            }
        });

        // Each listener gets this activity and a mode number, so the create, change-date, new and
        // add-location actions run in those listener classes.
        createGrnButton.setOnClickListener(new ActionClickListener3(GrnActivity.this, 2));

        changeDateButton.setOnClickListener(new ButtonClickListener2(GrnActivity.this, 2));

        newGrnButton.setOnClickListener(new NavigateClickListener(GrnActivity.this, 2));

        addStoreLocationButton.setOnClickListener(new NavigationClickListener4(GrnActivity.this, 1));

        // Loads the list for today's date with cancelled rows hidden, because showCancelled starts
        // at 0.
        loadGrns(1, showCancelled, dateText.getText().toString().trim(), dateText.getText().toString().trim());
        adapter.refresh();

        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getApplicationContext(), recyclerView,
                new RecyclerItemTouchListener.ItemClickCallback() {
                    @Override
                    public final void onItemClick(int position) {

                    }

                    @Override
                    public final void onItemLongClick(int position) {
                        // Only a real row position is used to index grnList.
                        if (position != RecyclerView.NO_POSITION) {
                            Intent nextPage = new Intent(getApplicationContext(), GrnContActivity.class);
                            // The id is passed as a string extra together with a fixed "GRN"
                            // destination, and this screen closes once the next one is opened.
                            nextPage.putExtra("TRANS_ID", Long.toString(grnList.get(position).userId));
                            nextPage.putExtra("DESTINATION", "GRN");
                            startActivity(nextPage);
                            finish();
                        }
                    }
                }));

        // Draws the item_seperator drawable between rows.
        recyclerView.addItemDecoration(new ListDividerDecoration(ContextCompat.getDrawable(getApplicationContext(), R.drawable.item_seperator)));

        // Both branches differ only in the 0/1 stored in showCancelled; the list is then reloaded
        // with the current date text and redrawn.
        cancelledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showCancelled = 1;
                    loadGrns(1, showCancelled, dateText.getText().toString().trim(), dateText.getText().toString().trim());
                } else {
                    showCancelled = 0;
                    loadGrns(1, showCancelled, dateText.getText().toString().trim(), dateText.getText().toString().trim());
                }
                adapter.refresh();
            }
        });

        // Swiping rows is handled by GrnSwipeCallback, which gets this activity twice, as its
        // context and as its owning activity.
        GrnSwipeCallback swipeHandler = new GrnSwipeCallback(GrnActivity.this, GrnActivity.this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeHandler);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }
}
