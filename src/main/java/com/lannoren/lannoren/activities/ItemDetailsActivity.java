/*
 * Shows one item's code, names, unit, stock and prices for the item whose id comes in the ITEM_ID
 * intent extra, after the same login check used by the other screens. The C1 to C5 and DEST extras
 * are not used for the display; they are kept only so that back navigation can pass them on when
 * it reopens ReportPhysicalStockActivity.
 */
package com.lannoren.lannoren.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.data.ItemRecord;
import app.listeners.NavigationClickListener;

import com.lannoren.lannoren.R;
import com.lannoren.lannoren.reports.ReportPhysicalStockActivity;

import java.util.ArrayList;

public class ItemDetailsActivity extends AppCompatActivity {

    /**
     * Parsed from the ITEM_ID extra; a missing or non-numeric value makes parseInt throw
     * NumberFormatException.
     */
    public Integer itemId = 0;
    /**
     * Despite its name, it holds the company id read from getCompanyId and is passed as the
     * company argument of the queries below.
     */
    public Integer storeId = 0;

    public TextView codeView;
    public TextView nameView;
    public TextView unicodeNameView;
    public TextView unitView;
    public TextView stockView;
    public TextView costPriceView;
    public TextView unitPriceView;
    public TextView stockValueView;

    /**
     * These hold the C1 to C5 extras unchanged and are sent back in onBackPressed, where trim is
     * called on each one, so every extra must be present.
     */
    public String filter1 = "";
    public String filter2 = "";
    public String filter3 = "";
    public String filter4 = "";
    public String filter5 = "";
    public String destination = "";

    public CompanyPrefs session;
    public final static int NO_SELECTION = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        session = new CompanyPrefs(getApplicationContext());
        if ((session.getModUser() == 0)) {
            session.clearKeepCompany();
            startActivity(new Intent(getApplicationContext(), UserLoginActivity.class));
            finish();
            return;
        }

        // Created before setContentView, because the company id and setting lookups below don't
        // touch the views.
        AppDatabaseHelper db = new AppDatabaseHelper(this);

        setContentView(R.layout.activity_item_details);

        Cursor cc = db.getCompanyId(session.getEmail());
        while (cc.moveToNext()) {
            storeId = cc.getInt(0);
        }
        cc.close();

        // the unicode search setting is read but its value is not used here
        Cursor rsUnicodeSearch = db.getSettingValue1(storeId, "settings_search_in_unicode");
        while (rsUnicodeSearch.moveToNext()) {
            rsUnicodeSearch.getInt(0);
        }
        rsUnicodeSearch.close();

        codeView = (TextView) findViewById(R.id.lblItemCode);
        nameView = (TextView) findViewById(R.id.lblItemName);
        unicodeNameView = (TextView) findViewById(R.id.lblItemNameUnicode);
        unitView = (TextView) findViewById(R.id.lblItemUnit);
        stockView = (TextView) findViewById(R.id.lblStock);
        costPriceView = (TextView) findViewById(R.id.lblCostPrice);
        unitPriceView = (TextView) findViewById(R.id.lblUnitPrice);
        stockValueView = (TextView) findViewById(R.id.lblStockValue);

        //display filter
        Intent i = getIntent();
        itemId = Integer.parseInt(i.getStringExtra("ITEM_ID"));
        filter1 = i.getStringExtra("C1");
        filter2 = i.getStringExtra("C2");
        filter3 = i.getStringExtra("C3");
        filter4 = i.getStringExtra("C4");
        filter5 = i.getStringExtra("C5");
        destination = i.getStringExtra("DEST");

        final ArrayList<ItemRecord>
                items =
                db.queryItems(
                        storeId, //compId,
                        itemId, //itemId,
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        1
                );

        // If several rows match, each one overwrites the labels and the last row wins; with no
        // rows the labels keep their layout text.
        for (int ia = 0; ia < items.size(); ia++) {
            ItemRecord item = items.get(ia);

            codeView.setText(item.code);
            nameView.setText(item.name);
            // A dash stands in for an empty alternate name so the label never shows blank.
            unicodeNameView.setText((("".equals(item.altName)) ? "-" : item.altName));
            unitView.setText("UNIT: " + item.unit);
            stockView.setText("STOCK: " + String.format("%.2f", item.stock));
            costPriceView.setText("COST PRICE: " + String.format("%.2f", item.costPrice));
            unitPriceView.setText("UNIT PRICE: " + String.format("%.2f", item.retailPrice));
            // Stock value is cost price times stock; for example 12.50 * 4 shows "STOCK VALUE:
            // 50.00", formatted with the default locale.
            stockValueView.setText("STOCK VALUE: " + String.format("%.2f", ((item.costPrice * item.stock))));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle("Item Details");
        toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);

        toolbar.setNavigationOnClickListener(new NavigationClickListener(this, 3));
    }

    @Override
    public final void onBackPressed() {

        // The report screen is started fresh with the trimmed filters and destination, so its
        // filtered view can be rebuilt, and this screen is finished.
        final Intent backIntent = new Intent(getApplicationContext(), ReportPhysicalStockActivity.class);
        backIntent.putExtra("C1", filter1.trim());
        backIntent.putExtra("C2", filter2.trim());
        backIntent.putExtra("C3", filter3.trim());
        backIntent.putExtra("C4", filter4.trim());
        backIntent.putExtra("C5", filter5.trim());
        backIntent.putExtra("DEST", destination.trim());
        startActivity(backIntent);
        finish();
    }
}
