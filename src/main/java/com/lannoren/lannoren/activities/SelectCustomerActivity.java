/*
 * Shows the customers of the signed-in user's company in a RecyclerView, optionally limited to one
 * trade route, and lets the user pick one with a long press. The adapter is built over the
 * customers list. loadCustomers refills that same list from SQLite, first in onCreate and then on
 * every edit of the search box, and each caller must call notifyDataSetChanged afterwards. A long
 * press hands the chosen customer, the incoming REF_NO and the incoming TRANS_TYPE to
 * TransActivity and closes this screen.
 */
package com.lannoren.lannoren.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannoren.lannoren.R;
import com.lannoren.lannoren.RecyclerItemTouchListener;
import com.lannoren.lannoren.TransActivity;

import java.util.ArrayList;

import app.listeners.CursorUtils;
import app.listeners.ListDividerDecoration;
import app.listeners.ScreenNavClickListener;

import app.adapters.CustomerAdapter;

import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.data.CustomerOutstandingItem;

public class SelectCustomerActivity extends AppCompatActivity {

    /**
     * Value of getModUser when no user is stored, and the company ID used when the company lookup
     * returns no rows.
     */
    private static final int DEFAULT_ID = 0;
    public static final int SELECTED_CUSTOMER = 0;

    public CompanyPrefs session;
    public AppDatabaseHelper dbHelper;
    public EditText searchInput;

    /**
     * Filled from the TRADE_ROUTE extra. When the extra is absent it stays empty, which is not
     * "ALL", so loadCustomers takes the route-filtered query with an empty route code.
     */
    public String tradeRoute = "";
    /**
     * Copied from the REF_NO extra and passed back unchanged to TransActivity on a long press.
     */
    public String refNo = "";

    /**
     * Shared with CustomerAdapter, so it is cleared and refilled in place rather than replaced;
     * assigning a new list would leave the adapter showing the old one.
     */
    public final ArrayList<CustomerOutstandingItem> customers = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_select_customer);

        //session
        session = new CompanyPrefs(getApplicationContext());
        // No stored user, so the session is cleared with clearKeepCompany and login is started.
        // finish does not return from onCreate, so the rest of setup still runs for this instance.
        if (session.getModUser() == DEFAULT_ID) {
            session.clearKeepCompany();
            startActivity(new Intent(getApplicationContext(), UserLoginActivity.class));
            finish();
        }

        //toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle("Select Customer");
        toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);

        searchInput = (EditText) findViewById(R.id.txtSearchCustomerByName);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        CustomerAdapter mAdapter = new CustomerAdapter(customers);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        //db
        dbHelper = new AppDatabaseHelper(this);

        Cursor c = dbHelper.getCompanyId(session.getEmail());
        int companyId = DEFAULT_ID;
        // If several rows come back, the last row's first column wins; with none, companyId stays
        // 0.
        while (c.moveToNext()) {
            companyId = c.getInt(0);
        }
        c.close();

        if (getIntent().getStringExtra("TRADE_ROUTE") != null) {
            tradeRoute = getIntent().getStringExtra("TRADE_ROUTE");
        }
        if (getIntent().getStringExtra("REF_NO") != null) {
            refNo = getIntent().getStringExtra("REF_NO");
        }

        // The search text is trimmed here and in the watcher, and loadCustomers relies on that so
        // its query choice and its argument count agree.
        loadCustomers(tradeRoute, searchInput.getText().toString().trim());
        mAdapter.notifyDataSetChanged();

        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getApplicationContext(), recyclerView, new RecyclerItemTouchListener.ItemClickCallback() {
            // A plain tap does nothing; only a long press selects a customer.
            @Override
            public final void onItemClick(int p) {

            }

            @Override
            public final void onItemLongClick(int p) {
                Intent intent = new Intent(getApplicationContext(), TransActivity.class);
                // The customer is sent as "name [code]", e.g. name Main Store and code C01 give
                // "Main Store [C01]". TRANS_TYPE is forwarded from this screen's own intent, so it
                // is null if that extra was never set.
                intent.putExtra("CUS_CODE", customers.get(p).name + " [" + customers.get(p).code + "]");
                intent.putExtra("REF_NO", refNo);
                intent.putExtra("TRANS_TYPE", getIntent().getStringExtra("TRANS_TYPE"));
                startActivity(intent);
                finish();
            }
        }));

        recyclerView.addItemDecoration(new ListDividerDecoration(ContextCompat.getDrawable(getApplicationContext(), R.drawable.item_seperator)));

        //toolbar nav
        toolbar.setNavigationOnClickListener(new ScreenNavClickListener(this, 3));

        //text changed
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change reloads, so clearing the box brings back the full list.
                loadCustomers(tradeRoute, searchInput.getText().toString().trim());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public final void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Rebuilds customers from the register table for the user's company. The tradeRoute "ALL"
     * reads every customer with REG_TYPE 0 and FINACT 0. Any other value joins codes and
     * traderoutes and keeps only customers linked to the route whose CODE_1 equals it. A non-empty
     * search adds a LIKE match on REG_NAME. The adapter is not notified here.
     */
    public final void loadCustomers(String tradeRoute, String search) {

        dbHelper = new AppDatabaseHelper(this);

        customers.clear();

        //session
        Cursor c = dbHelper.getCompanyId(session.getEmail());
        // Same lookup as in onCreate: the last row wins, and the ID is 0 when there are none.
        Integer companyId = DEFAULT_ID;
        while (c.moveToNext()) {
            companyId = c.getInt(0);
        }
        c.close();

        // "ALL" lists every customer, otherwise only the customers of the given trade route
        ArrayList<CustomerOutstandingItem> orders = new ArrayList<>();
        String query;
        if ("ALL".equals(tradeRoute)) {
            // This test and the one on search below must pick the same variant, because the
            // argument array needs exactly one value per placeholder. Callers pass trimmed text,
            // so "" means no filter in both places.
            query = !"".equals(search)
                    ? "SELECT register.MAS_REG_ID, register.REG_CODE, register.REG_NAME, register.ADDRESS, register.MOB_1, register.MOB_2, register.MOB_3, register.EMAIL, register.STOCK \nFROM register \nWHERE (register.REG_TYPE = 0) AND (register.FINACT = 0) AND (register.COM_ID = ?)\n AND (register.REG_NAME like ?) \n"
                    : "SELECT register.MAS_REG_ID, register.REG_CODE, register.REG_NAME, register.ADDRESS, register.MOB_1, register.MOB_2, register.MOB_3, register.EMAIL, register.STOCK \nFROM register \nWHERE (register.REG_TYPE = 0) AND (register.FINACT = 0) AND (register.COM_ID = ?)\n";
        } else {
            query = !"".equals(search)
                    ? "SELECT register.MAS_REG_ID, register.REG_CODE, register.REG_NAME, register.ADDRESS, register.MOB_1, register.MOB_2, register.MOB_3, register.EMAIL, register.STOCK \nFROM codes INNER JOIN\ntraderoutes ON codes.CODE_ID = traderoutes.ROUTE_ID INNER JOIN\nregister ON traderoutes.CUS_ID = register.MAS_REG_ID\nWHERE (codes.CODE_TYPE = 'TRADE ROUTES') AND (codes.CODE_1 = ?) AND (register.REG_TYPE = 0) AND (register.FINACT = 0) AND (traderoutes.FINACT = 0) AND (codes.FINACT = 0) AND \n(register.COM_ID = ?) AND (traderoutes.COM_ID = ?) AND (codes.COM_ID = ?)\n AND (register.REG_NAME like ?) \n"
                    : "SELECT register.MAS_REG_ID, register.REG_CODE, register.REG_NAME, register.ADDRESS, register.MOB_1, register.MOB_2, register.MOB_3, register.EMAIL, register.STOCK \nFROM codes INNER JOIN\ntraderoutes ON codes.CODE_ID = traderoutes.ROUTE_ID INNER JOIN\nregister ON traderoutes.CUS_ID = register.MAS_REG_ID\nWHERE (codes.CODE_TYPE = 'TRADE ROUTES') AND (codes.CODE_1 = ?) AND (register.REG_TYPE = 0) AND (register.FINACT = 0) AND (traderoutes.FINACT = 0) AND (codes.FINACT = 0) AND \n(register.COM_ID = ?) AND (traderoutes.COM_ID = ?) AND (codes.COM_ID = ?)\n";
        }
        // Every variant ends with a newline, so this clause starts on its own line; results come
        // sorted by customer name.
        query = query + "ORDER BY register.REG_NAME";

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String comId = Integer.toString(companyId.intValue());
        Cursor rows;
        // Placeholder order for "ALL" is company, then pattern. For a route it is the route code,
        // then the company ID three times (register, traderoutes, codes), then the pattern.
        if ("ALL".equals(tradeRoute)) {
            if ("".equals(search.trim())) {
                rows = db.rawQuery(query, new String[]{comId});
            } else {
                // The text is wrapped in % on both sides, so search "ver" matches any name
                // containing it, such as "Riverside"; SQLite's LIKE also ignores ASCII case.
                rows = db.rawQuery(query, new String[]{comId, "%" + search + "%"});
            }
        } else if ("".equals(search.trim())) {
            rows = db.rawQuery(query, new String[]{tradeRoute, comId, comId, comId});
        } else {
            rows = db.rawQuery(query, new String[]{tradeRoute, comId, comId, comId, "%" + search + "%"});
        }
        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop adds
        // nothing and customers ends up empty.
        rows.moveToFirst();
        while (!rows.isAfterLast()) {
            // Columns are found by name, so the SELECT list order can change without touching
            // this. STOCK is read through CursorUtils.getDoubleColumn and goes in as the last
            // constructor argument, the slot read back below as balance.
            orders.add(new CustomerOutstandingItem(rows.getInt(rows.getColumnIndex("MAS_REG_ID")),
                    rows.getString(rows.getColumnIndex("REG_CODE")),
                    rows.getString(rows.getColumnIndex("REG_NAME")),
                    rows.getString(rows.getColumnIndex("ADDRESS")),
                    rows.getString(rows.getColumnIndex("MOB_1")),
                    rows.getString(rows.getColumnIndex("MOB_2")),
                    rows.getString(rows.getColumnIndex("MOB_3")),
                    rows.getString(rows.getColumnIndex("EMAIL")),
                    CursorUtils.getDoubleColumn(rows, "STOCK")));
            rows.moveToNext();
        }
        rows.close();

        // Each row is copied into a fresh item in customers. The rows are already ordered by name,
        // so the list keeps that order.
        for (int i = 0; i < orders.size(); i++) {
            customers.add(new CustomerOutstandingItem(orders.get(i).id, orders.get(i).code,
                    orders.get(i).name, orders.get(i).getAddress(), orders.get(i).mobile1,
                    orders.get(i).mobile2, orders.get(i).mobile3, orders.get(i).email, orders.get(i).balance));
        }
    }

    @Override
    public final void onBackPressed() {
        // Back returns to TransActivity without any customer extras and closes this screen.
        startActivity(new Intent(getApplicationContext(), TransActivity.class));
        finish();
    }
}
