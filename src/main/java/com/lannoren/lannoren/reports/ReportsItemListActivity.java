/*
 * Lists the company's items for the category filters in the intent extras C1 to C5. It applies the
 * same getModUser() == 0 guard as the other reports and returns to login when it fails. It then
 * resolves the company id from the session e-mail, loads the rows once with db.queryItems and
 * shows them through PriceTierAdapter with the "CT" argument. The back key and the toolbar arrow
 * both use ActionClickListener5(this, 4).
 */
package com.lannoren.lannoren.reports;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannoren.lannoren.R;
import com.lannoren.lannoren.activities.UserLoginActivity;

import java.util.ArrayList;

import app.adapters.PriceTierAdapter;
import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.data.ItemRecord;
import app.listeners.ActionClickListener5;

/**
 * Item List: every registered item of the company (in stock or not) within the categories C1 to C5
 * (blank = any), with its code and base / cost price. Back returns to the reports menu.
 */
public class ReportsItemListActivity extends AppCompatActivity {

    public static final int DEFAULT_FLAG = 0;

    /**
     * Filled only in onCreate and handed to the adapter, which reads this same list.
     */
    public final ArrayList<ItemRecord> items = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        CompanyPrefs session = new CompanyPrefs(getApplicationContext());
        if (session.getModUser() == 0) {
            session.clearKeepCompany();
            startActivity(new Intent(getApplicationContext(), UserLoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_reports_item_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle("Item List");
        toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);
        toolbar.setNavigationOnClickListener(new ActionClickListener5(this, 4));

        AppDatabaseHelper db = new AppDatabaseHelper(this);
        // The last row for the session e-mail wins. With none, the query runs for company 0.
        int companyId = 0;
        Cursor c = db.getCompanyId(session.getEmail());
        while (c.moveToNext()) {
            companyId = c.getInt(0);
        }
        c.close();
        Intent i = getIntent();
        // A missing extra arrives as null and is passed to queryItems unchanged.
        items.addAll(db.queryItems(companyId, 0, i.getStringExtra("C1"), i.getStringExtra("C2"), i.getStringExtra("C3"),
                i.getStringExtra("C4"), i.getStringExtra("C5"), "", "", 1));

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(new PriceTierAdapter(items, "CT"));
    }

    @Override
    public void onBackPressed() {
        // Same navigation as the toolbar arrow, called with a null view.
        new ActionClickListener5(this, 4).onClick(null);
    }
}
