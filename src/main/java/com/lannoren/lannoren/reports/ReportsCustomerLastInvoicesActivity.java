/*
 * Shows up to 20 transactions of one type for one customer code and opens a read-only view of one
 * on long press. onCreate first checks the session and, with a user id of 0, clears it and leaves
 * for login. It then reads the caller's extras, resolves the company id from the session email and
 * runs one raw SQL join of register and trans. The rows are copied into the invoices list that the
 * adapter holds. The back key and toolbar navigation both lead away: the toolbar through a
 * listener given this activity and its intent, the back key straight to TransActivity.
 */
package com.lannoren.lannoren.reports;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannoren.lannoren.R;
import com.lannoren.lannoren.RecyclerItemTouchListener;
import com.lannoren.lannoren.TransActivity;
import com.lannoren.lannoren.activities.TransContViewOnlyActivity;
import com.lannoren.lannoren.activities.UserLoginActivity;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import adapters.InvoiceAdapter;
import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.data.TransSummary;
import app.ui.handlers.CustomerInvoiceTransListener;
import app.listeners.ListDividerDecoration;
import androidx.core.content.ContextCompat;

public class ReportsCustomerLastInvoicesActivity extends AppCompatActivity {

    public CompanyPrefs sessionManager;
    public AppDatabaseHelper dbHelper;
    public String backTo = "BILLING", customerCode = "";
    /**
     * Filled from getIntExtra, which returns a primitive, so the toString calls on it below always
     * have a value.
     */
    public Integer transType = 0;

    public InvoiceAdapter adapter;
    /**
     * The adapter keeps this same list, so it is refilled in place and then announced with
     * notifyDataSetChanged instead of being replaced.
     */
    public final ArrayList<TransSummary> invoices = new ArrayList<>();


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        sessionManager = new CompanyPrefs(getApplicationContext());
        if (sessionManager.getModUser()==0){
            sessionManager.clearKeepCompany();
            Intent i = new Intent(getApplicationContext(), UserLoginActivity.class);
            startActivity(i);
            finish();
            // Returning here keeps the rest of onCreate from running after finish.
            return;
        }
        //DB
        dbHelper = new AppDatabaseHelper(this);
        setContentView(R.layout.activity_customer_last_invoices);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //App Base setup
        Toolbar mToolbar = findViewById(R.id.my_toolbar);
        mToolbar.setTitle("Billing History");
        mToolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);

        //get intents from previous activity
        Intent i = getIntent();
        backTo = i.getStringExtra("BACK_TO");
        customerCode = i.getStringExtra("CUS_CODE");
        // With no TRANS_TYPE extra the screen uses type 2.
        transType = getIntent().getIntExtra("TRANS_TYPE", 2);

        Cursor cursor = dbHelper.getCompanyId(sessionManager.getEmail());
        Integer companyId = 0;
        // The loop keeps the value from the last row; with no matching row the id stays 0 and the
        // query below finds nothing.
        while (cursor.moveToNext()) {companyId = cursor.getInt(0);}
        cursor.close();

        mToolbar.setNavigationOnClickListener(new CustomerInvoiceTransListener(this, i));

        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        adapter = new InvoiceAdapter(invoices);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        //getData
        String customerCode = this.customerCode;
        dbHelper = new AppDatabaseHelper(ReportsCustomerLastInvoicesActivity.this);
        invoices.clear();
        Cursor cursor1 = dbHelper.getCompanyId(sessionManager.getEmail());
        Integer companyId1 = 0;
        while (cursor1.moveToNext()) {companyId1 = cursor1.getInt(0);}

        // last 20 open transactions of the customer, newest first
        ArrayList<TransSummary> tmpList = new ArrayList<>();
        // The placeholders bind in order: the company id for register, the same id for trans, the
        // transaction type, register type "0", then the customer code; the join links trans.CUS_ID
        // to register.MAS_REG_ID, and LIMIT 0, 20 means no offset and at most 20 rows.
        Cursor cursor2 = dbHelper.getReadableDatabase().rawQuery(" SELECT register.REG_ID, register.REG_CODE, register.REG_NAME, trans.TRANS_ID, trans.TRANS_NO, trans.TRANS_DATE, trans.TRANS_TOT, trans.DISC_TOT FROM register INNER JOIN trans ON  trans.CUS_ID = register.MAS_REG_ID WHERE trans.FINACT = 0 AND register.COM_ID = ? AND trans.COM_ID = ? AND trans.TRANS_TYPE = ? AND  register.REG_TYPE = ? AND  register.REG_CODE = ? ORDER BY trans.TRANS_NO DESC LIMIT 0, 20",
                new String[]{Integer.toString(companyId1), Integer.toString(companyId1), Integer.toString(transType), "0", customerCode});
        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs and the list stays empty.
        cursor2.moveToFirst();
        while (!cursor2.isAfterLast()) {
            // Columns are found by name, so their order in the SELECT does not matter; the
            // constructor takes DISC_TOT before TRANS_TOT.
            tmpList.add(new TransSummary(
                    cursor2.getInt(cursor2.getColumnIndex("TRANS_ID")),
                    cursor2.getString(cursor2.getColumnIndex("REG_CODE")),
                    cursor2.getString(cursor2.getColumnIndex("REG_NAME")),
                    cursor2.getString(cursor2.getColumnIndex("TRANS_NO")),
                    cursor2.getString(cursor2.getColumnIndex("TRANS_DATE")),
                    cursor2.getDouble(cursor2.getColumnIndex("DISC_TOT")),
                    cursor2.getDouble(cursor2.getColumnIndex("TRANS_TOT"))));
            cursor2.moveToNext();
        }
        cursor2.close();

        // Each row is copied field by field into a new TransSummary, keeping the query's
        // newest-first order for the adapter.
        for (int i1 = 0; i1 < tmpList.size(); i1++) {
            invoices.add(new TransSummary(tmpList.get(i1).transId,tmpList.get(i1).regCode,tmpList.get(i1).regName,tmpList.get(i1).transNo,tmpList.get(i1).transDate,tmpList.get(i1).discTot,tmpList.get(i1).transTot));
        }

        cursor1.close();
        // The adapter was attached while the list was empty, so it must be told that rows arrived.
        adapter.notifyDataSetChanged();

        //listener for long click
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getApplicationContext(), recyclerView, new RecyclerItemTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(int pos) {

            }
            @Override
            public void onItemLongClick(int pos) {
                Intent i = new Intent(getApplicationContext(), TransContViewOnlyActivity.class);
                // pos indexes invoices in the order the adapter shows it; every extra is sent as a
                // string.
                i.putExtra("TRANS_ID", Integer.toString(invoices.get(pos).transId));
                i.putExtra("TRANS_TYPE", transType.toString());
                // This customerCode is the local copy taken in onCreate, not the field.
                i.putExtra("CUS_CODE", customerCode);
                i.putExtra("CUS_NAME", getIntent().getStringExtra("CUS_NAME"));
                startActivity(i);
            }
        }));


        Drawable dividerDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.item_seperator);
        recyclerView.addItemDecoration(new ListDividerDecoration(dividerDrawable));
    }

    @Override
    public final void onBackPressed() {
        // Sends an extra from the starting intent and the type as a string, then finishes so this
        // screen leaves the back stack.
        Intent i = new Intent(getApplicationContext(), TransActivity.class);
        i.putExtra("CUS_CODE", getIntent().getStringExtra("CUS_NAME"));
        i.putExtra("TRANS_TYPE", transType.toString());
        startActivity(i);
        finish();
    }

}
